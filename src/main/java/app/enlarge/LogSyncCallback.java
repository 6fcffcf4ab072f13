package app.enlarge;

import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.v0_2;
import androidx.recyclerview.widget.b_2;
import androidx.recyclerview.widget.l_2;
import androidx.recyclerview.widget.m_2;
import androidx.recyclerview.widget.n_2;
import androidx.recyclerview.widget.o_2;
import androidx.recyclerview.widget.p_2;
import androidx.recyclerview.widget.q_2;

import app.adapter.HistoryAdapter;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MultiDispatcher;
import app.net.BaseResponseSubscriber;
import app.ui2.HistoryFragment;
import app.view.AccountViewProxy;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.UserResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Handles the result of one log fetch started by LogSyncManager.syncLogs. It diffs the fetched
 * logs against the shown ones, refills the shared list in place and reports the changes to the
 * adapter.
 */
public final class LogSyncCallback extends BaseResponseSubscriber {

    public final long requestId;
    public final androidx.recyclerview.widget.c_2 session;
    public final LogSyncManager manager;

    /**
     * Set on the first response, so onComplete can tell a completion with no response from a
     * normal one.
     */
    public boolean responded;

    public LogSyncCallback(LogSyncManager manager, AccountViewProxy proxy, long requestId,
                    androidx.recyclerview.widget.c_2 session) {
        super(proxy, true, false);
        this.manager = manager;
        this.requestId = requestId;
        this.session = session;
    }

    @Override
    public void onResponse(Object o) {
        UserResponse userResponse = (UserResponse) o;
        responded = true;

        LogSyncManager manager = this.manager;
        // Every early return below leaves the list untouched; busy is still cleared later in
        // onComplete or onError.
        if (!manager.l()) {
            return;
        }
        // A newer sync has been started; this response is stale.
        if (requestId != manager.requestSeq) {
            return;
        }
        // Checked after the sequence test; a response failing either check is dropped without
        // stopping the refresh indicator.
        if (!AppUtils.capabilities.isSessionValid(session)) {
            return;
        }

        // Error responses go to the fragment before stopRefreshing, so the fragment handles that
        // case itself.
        if (!HttpResponse.isResponseOk(userResponse)) {
            ((HistoryFragment) manager.b).onUserResponse(userResponse);
            return;
        }

        HistoryFragment view = (HistoryFragment) manager.b;
        view.stopRefreshing();

        // Remember the fids of checked logs so the selection survives the refresh. Logs with an
        // empty fid cannot be matched and lose their selection.
        HashSet<String> loadingIds = new HashSet<>();
        ArrayList<EnlargeLog> previous = view.logs;
        for (EnlargeLog log : previous) {
            if (log.isChecked && !TextUtils.isEmpty(log.fid)) {
                loadingIds.add(log.fid);
            }
        }

        // Copies are diffed because previous is cleared and refilled further down, while the diff
        // still needs the old order.
        List<EnlargeLog> oldList = new ArrayList<>(previous);
        // A null log list counts as empty, so every shown log is reported as removed.
        List<EnlargeLog> newList = (userResponse.getLogs() == null)
                ? new ArrayList<>()
                : new ArrayList<>(userResponse.getLogs());

        for (EnlargeLog incoming : newList) {
            // The selection carries over only while the view is loading; otherwise every incoming
            // log starts unchecked.
            incoming.isChecked = view.loading && loadingIds.contains(incoming.fid);
        }

        v0_2 callback =
                new v0_2(view, oldList, newList, 14);

        // Myers diff of the old and new log lists (DiffUtil's algorithm).
        int oldSize = oldList.size();
        int newSize = newList.size();
        ArrayList<l_2> diagonals = new ArrayList<>();
        ArrayList<o_2> stack = new ArrayList<>();
        o_2 initial = new o_2();
        initial.a = 0;
        initial.b = oldSize;
        initial.c = 0;
        initial.d = newSize;
        stack.add(initial);
        // Sized for the widest diagonal range and kept odd so mid sits in the centre. For example,
        // old 3 and new 4 give (3+4+1)/2*2+1 = 9 slots and mid 4, so k from -4 to 4 maps to
        // indices 0..8.
        int max = (oldSize + newSize + 1) / 2 * 2 + 1;
        int[] forward = new int[max];
        int mid = max / 2;
        int[] backward = new int[max];
        ArrayList<o_2> rangePool = new ArrayList<>();
        // Ranges are popped depth-first. Each snake found splits its range into the part before
        // and the part after it, and both are pushed back.
        while (!stack.isEmpty()) {
            o_2 range = stack.remove(stack.size() - 1);
            p_2 snake;
            findSnake:
            {
                if (range.b() >= 1 && range.a() >= 1) {
                    int rangeOldSize = range.b();
                    int maxStep = (range.a() + rangeOldSize + 1) / 2;
                    forward[1 + mid] = range.a;
                    backward[1 + mid] = range.b;
                    for (int step = 0; step < maxStep; step++) {
                        // Forward pass
                        boolean checkInForward = Math.abs(range.b() - range.a()) % 2 == 1;
                        int delta = range.b() - range.a();
                        int minK = -step;
                        int k = minK;
                        while (true) {
                            if (k > step) {
                                snake = null;
                                break;
                            }
                            int startX;
                            int x;
                            // Extend from the neighbouring diagonal that reached further. The edge
                            // diagonals k == -step and k == step have only one neighbour.
                            if (k != minK && (k == step || forward[k + 1 + mid] <= forward[k - 1 + mid])) {
                                startX = forward[k - 1 + mid];
                                x = startX + 1;
                            } else {
                                startX = forward[k + 1 + mid];
                                x = startX;
                            }
                            int y = x - range.a + range.c - k;
                            int startY;
                            // When x did not advance, the step came from the row above, so the
                            // snake starts one row earlier.
                            if (step != 0 && x == startX) {
                                startY = y - 1;
                            } else {
                                startY = y;
                            }
                            // Follow matching items along the diagonal as far as the range allows.
                            for (; x < range.b && y < range.d && callback.m(x, y); x++, y++) {
                            }
                            forward[k + mid] = x;
                            if (checkInForward) {
                                int backwardK = delta - k;
                                // Overlap test: the backward path on the mirrored diagonal has
                                // already reached x or less.
                                if (backwardK >= minK + 1 && backwardK <= step - 1 && backward[backwardK + mid] <= x) {
                                    snake = new p_2();
                                    snake.a = startX;
                                    snake.b = startY;
                                    snake.c = x;
                                    snake.d = y;
                                    snake.e = false;
                                    break;
                                }
                            }
                            k += 2;
                        }
                        if (snake != null) {
                            break findSnake;
                        }

                        // Backward pass
                        boolean checkInBackward = (range.b() - range.a()) % 2 == 0;
                        int backwardDelta = range.b() - range.a();
                        int backK = minK;
                        while (true) {
                            if (backK > step) {
                                snake = null;
                                break;
                            }
                            int startX;
                            int x;
                            if (backK != minK && (backK == step || backward[backK + 1 + mid] >= backward[backK - 1 + mid])) {
                                startX = backward[backK - 1 + mid];
                                x = startX - 1;
                            } else {
                                startX = backward[backK + 1 + mid];
                                x = startX;
                            }
                            int y = range.d - (range.b - x - backK);
                            int startY = step != 0 && x == startX ? y + 1 : y;
                            for (; x > range.a && y > range.c && callback.m(x - 1, y - 1); x--, y--) {
                            }
                            backward[backK + mid] = x;
                            if (checkInBackward) {
                                int forwardK = backwardDelta - backK;
                                if (forwardK >= minK && forwardK <= step && forward[forwardK + mid] >= x) {
                                    snake = new p_2();
                                    snake.a = x;
                                    snake.b = y;
                                    snake.c = startX;
                                    snake.d = startY;
                                    snake.e = true;
                                    break;
                                }
                            }
                            backK += 2;
                        }
                        if (snake != null) {
                            break findSnake;
                        }
                    }
                }
                snake = null;
            }
            // A range with no snake is finished and goes to rangePool for reuse.
            if (snake != null) {
                if (snake.a() > 0) {
                    int endY = snake.d;
                    int startY = snake.b;
                    int yDiff = endY - startY;
                    int endX = snake.c;
                    int startX = snake.a;
                    int xDiff = endX - startX;
                    // If the x and y spans differ, the snake includes one non-matching step. The
                    // start is moved past that step so that only the matching run becomes a
                    // diagonal.
                    diagonals.add(yDiff != xDiff
                            ? snake.e ? new l_2(startX, startY, snake.a())
                            : yDiff > xDiff ? new l_2(startX, startY + 1, snake.a())
                            : new l_2(startX + 1, startY, snake.a())
                            : new l_2(startX, startY, xDiff));
                }
                o_2 left;
                if (rangePool.isEmpty()) {
                    left = new o_2();
                } else {
                    left = rangePool.remove(rangePool.size() - 1);
                }
                left.a = range.a;
                left.c = range.c;
                left.b = snake.a;
                left.d = snake.b;
                stack.add(left);
                range.b = range.b;
                range.d = range.d;
                range.a = snake.c;
                range.c = snake.d;
                stack.add(range);
            } else {
                rangePool.add(range);
            }
        }
        // Diagonals are found out of order and must be sorted before use.
        Collections.sort(diagonals, q_2.a);
        m_2 diff = new m_2(callback, diagonals, forward, backward);

        // Keyed by logKey; if two old logs share a key, the later one wins.
        HashMap<String, EnlargeLog> oldIndex = new HashMap<>();
        for (EnlargeLog log : oldList) {
            oldIndex.put(HistoryFragment.logKey(log), log);
        }
        ArrayList<EnlargeLog> merged = new ArrayList<>(newList.size());
        for (EnlargeLog incoming : newList) {
            // Logs already shown keep their object instance; changed fields are copied onto it.
            EnlargeLog existing = oldIndex.get(HistoryFragment.logKey(incoming));
            if (existing == null) {
                merged.add(incoming);
                continue;
            }
            if (!HistoryFragment.isSameLog(existing, incoming)) {
                existing.conf = incoming.conf;
                existing.fid = incoming.fid;
                existing.status = incoming.status;
                existing.time = incoming.time;
                existing.enlargeUrl = incoming.enlargeUrl;
                existing.enlargeFileSize = incoming.enlargeFileSize;
                existing.isChecked = incoming.isChecked;
            }
            merged.add(existing);
        }

        // The view's list is refilled in place, so anything holding view.logs sees the new
        // contents.
        previous.clear();
        previous.addAll(merged);

        HistoryAdapter adapter = view.adapter;
        MultiDispatcher dispatcher = new MultiDispatcher(4, adapter);

        // Dispatch the diff result to the adapter through a batching callback.
        b_2 batching = new b_2(dispatcher);
        ArrayDeque<n_2> postponed = new ArrayDeque<>();
        ArrayList<?> diffDiagonals = diff.a;
        // Diagonals are walked from last to first, so positions not yet visited are not shifted by
        // updates already sent.
        int diagonalIndex = diffDiagonals.size() - 1;
        int currentListSize = diff.e_2;
        int posNew = diff.f;
        int posOld = currentListSize;
        while (diagonalIndex >= 0) {
            l_2 diagonal = (l_2) diffDiagonals.get(diagonalIndex);
            int diagonalX = diagonal.a;
            int diagonalY = diagonal.b;
            int diagonalSize = diagonal.c;
            int endX = diagonalX + diagonalSize;
            int endY = diagonalY + diagonalSize;
            int[] oldStatuses = diff.b;
            while (posOld > endX) {
                posOld--;
                int status = oldStatuses[posOld];
                // Statuses with bit 4 or 8 set are paired through postponed, keyed by status >> 4.
                // The first of a pair is queued and the second sends the move.
                if ((status & 0xc) != 0) {
                    n_2 update = m_2.a(postponed, status >> 4, false);
                    if (update != null) {
                        int updatedNewPos = currentListSize - update.b - 1;
                        batching.c(posOld, updatedNewPos);
                        if ((status & 4) != 0) {
                            batching.b(updatedNewPos, 1);
                        }
                    } else {
                        postponed.add(new n_2(posOld, currentListSize - posOld - 1, true));
                    }
                } else {
                    // Removal
                    int start;
                    // Walking backward, a removal at or just before the pending removal start
                    // grows that batch: removals at 5 then 4 become one removal of 2 starting at
                    // 4.
                    if (batching.b == 2 && (start = batching.c) >= posOld && start <= posOld + 1) {
                        batching.d++;
                        batching.c = posOld;
                    } else {
                        batching.a();
                        batching.c = posOld;
                        batching.d = 1;
                        batching.b = 2;
                    }
                    // Each removal shrinks the current size, so later offsets stay correct.
                    currentListSize--;
                }
            }
            while (posNew > endY) {
                posNew--;
                int status = diff.c[posNew];
                if ((status & 0xc) != 0) {
                    n_2 update = m_2.a(postponed, status >> 4, true);
                    if (update == null) {
                        postponed.add(new n_2(posNew, currentListSize - posOld, false));
                        continue;
                    }
                    batching.c(currentListSize - update.b - 1, posOld);
                    if ((status & 4) != 0) {
                        batching.b(posOld, 1);
                    }
                    continue;
                }
                // Insertion
                if (batching.b == 1 && posOld >= batching.c && posOld <= batching.c + batching.d) {
                    batching.d++;
                    batching.c = Math.min(posOld, batching.c);
                } else {
                    batching.a();
                    batching.c = posOld;
                    batching.d = 1;
                    batching.b = 1;
                }
                currentListSize++;
            }
            int oldPos = diagonalX;
            for (int i = 0; i < diagonalSize; i++) {
                // Items on a diagonal kept their place; a low nibble of 2 marks one whose contents
                // changed.
                if ((oldStatuses[oldPos] & 0xf) == 2) {
                    batching.b(oldPos, 1);
                }
                oldPos++;
            }
            diagonalIndex--;
            posOld = diagonalX;
            posNew = diagonalY;
        }
        // Flush the last batched operation.
        batching.a();

        // Logs still in process or new register their fid with DownloadManager and request the
        // service.
        for (EnlargeLog log : view.logs) {
            boolean inProgress = !AppUtils.isNullOrEmpty(log.fid)
                    && ("process".equals(log.status) || "new".equals(log.status));
            if (!inProgress) {
                continue;
            }
            DownloadManager.getInstance().addActiveFid(log.fid);
            DownloadManager downloader = DownloadManager.getInstance();
            downloader.wantsService = true;
            Handler handler = downloader.handler;
            // Only one delayed 153 message is queued at a time, so several in-progress logs share
            // it.
            if (!handler.hasMessages(153)) {
                handler.sendEmptyMessageDelayed(153, 3500L);
            }
        }

        view.updateUi();
        view.notifyMainActivity();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        LogSyncManager manager = this.manager;
        // A completion without any response still notifies the current fragment with null; stale
        // requests stay silent.
        if (!responded && manager.l() && requestId == manager.requestSeq) {
            ((HistoryFragment) manager.b).onUserResponse(null);
        }
        // Clearing busy lets the queued sync start. Calls made while busy collapse into one rerun.
        manager.busy = false;
        if (manager.pending) {
            manager.pending = false;
            manager.syncLogs();
        }
    }

    @Override
    public void onError(Throwable error) {
        super.onError(error);
        LogSyncManager manager = this.manager;
        // Mirrors onComplete, so busy is released and a pending sync restarted on failure too.
        if (manager.l() && requestId == manager.requestSeq) {
            ((HistoryFragment) manager.b).onUserResponse(null);
        }
        manager.busy = false;
        if (manager.pending) {
            manager.pending = false;
            manager.syncLogs();
        }
    }
}
