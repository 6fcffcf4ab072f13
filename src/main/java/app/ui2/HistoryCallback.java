/*
 * One class serves as both a DiffUtil.Callback and a LoadCallback, reading first and second
 * differently per kind: as lists for the diff, as key and uri for the load. No method checks kind,
 * so only the methods matching the chosen kind may be called; the list methods cast first and
 * second to List, and onSuccess casts second to Uri and owner to HistoryHolder.
 */
package app.ui2;

import android.net.Uri;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.fendanex.model.entity.EnlargeLog;

import java.io.File;
import java.util.List;

import app.core.AppUtils;
import app.core.LoadCallback;
import app.core.ThumbnailCache;
import app.ui.viewholder.HistoryHolder;

/**
 * Two small jobs, chosen by kind.
 * 14: DiffUtil callback over the history logs (owner = HistoryFragment, first = old
 * list, second = new list).
 * Items are the same when their HistoryFragment.logKey matches, and unchanged when isSameLog.
 * 20: image load callback of a history row (owner = HistoryHolder, first = cache key,
 * second = source uri).
 * On success the file Fresco cached for the uri is kept as the row's thumbnail under the key.
 */
public final class HistoryCallback extends DiffUtil.Callback implements LoadCallback {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public HistoryCallback(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public int getOldListSize() {
        // Sizes come straight from the two lists, which must not change while DiffUtil is
        // comparing them.
        return ((List) first).size();
    }

    @Override
    public int getNewListSize() {
        return ((List) second).size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // TextUtils.equals treats two null keys as equal, so two logs without a key count as the
        // same item.
        return TextUtils.equals(HistoryFragment.logKey((EnlargeLog) ((List) first).get(oldItemPosition)),
                HistoryFragment.logKey((EnlargeLog) ((List) second).get(newItemPosition)));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame already matched.
        return HistoryFragment.isSameLog((EnlargeLog) ((List) first).get(oldItemPosition),
                (EnlargeLog) ((List) second).get(newItemPosition));
    }

    @Override
    public void onError() {
    }

    @Override
    public void onSuccess() {
        File file = AppUtils.getCachedFile((Uri) second);
        // getCachedFile may find no file for the uri; then nothing is cached under the key.
        if (file != null) {
            ThumbnailCache.cacheThumbnail(((HistoryHolder) owner).context, file, (String) first);
        }
    }
}
