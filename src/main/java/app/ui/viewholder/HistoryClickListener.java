/*
 * Handles taps on a history row's controls by the action code fixed at construction, using the
 * holder's current log and owning HistoryFragment. Code 0 copies the checkbox state into the log,
 * 1 queues the enlarged image for download, 2 asks the server to retry the task and any other code
 * asks it to delete the task. Both server requests send the fid as a one-element JSON array, run
 * on the io scheduler and report to their callback on the main thread after a loading indicator is
 * shown.
 */
package app.ui.viewholder;

import android.view.View;

import api.ApiProvider;
import app.view.BaseView;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.SessionKey;
import app.enlarge.LogDeleteCallback;
import app.enlarge.LogSyncManager;
import app.enlarge.ResponseCallback;
import app.ui2.HistoryFragment;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;

public final class HistoryClickListener implements View.OnClickListener {

  public final int action;
  public final HistoryHolder holder;

  public HistoryClickListener(HistoryHolder holder, int action) {
    this.action = action;
    this.holder = holder;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0:
        // Storing the flag on the log lets bind restore the checkbox when the row is recycled.
        holder.log.isChecked = holder.checkBox.isChecked();
        break;
      case 1: {
        HistoryFragment fragment = holder.owner;
        if (fragment != null) {
          EnlargeLog log = holder.log;
          // Without storage permission only a permission broadcast is sent; the user must tap
          // again after granting it.
          if (!AppUtils.hasStoragePermission()) {
            AppUtils.sendBroadcast(fragment.getHostActivity(), "com.fendanex.action.permission");
            break;
          }

          // Logs rejected by hasHttpSource are not downloaded, so the tap does nothing.
          if (HistoryFragment.hasHttpSource(log)) {
            String url = log.enlargeUrl;
            DownloadManager manager = DownloadManager.getInstance();
            manager.enqueue(url, true, true, false);
          }
        }
        break;
      }
      case 2: {
        HistoryFragment fragment = holder.owner;
        if (fragment != null) {
          EnlargeLog log = holder.log;
          LogSyncManager presenter = fragment.logSyncManager;
          // The session key is read at tap time and passed with the log to the callback.
          SessionKey sessionKey = AppUtils.userSession.getSessionKey();
          ((BaseView) presenter.view).showLoading(R.string.loading);
          JSONArray fids = new JSONArray();
          fids.put(log.fid);
          ResponseCallback callback = new ResponseCallback(presenter, (BaseView) presenter.view, sessionKey, log);
          ApiProvider.getService().retryTask(fids.toString()).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
          // The subscription is registered with the manager so it can be disposed with the
          // manager's other work.
          presenter.addDisposable(callback);
        }
        break;
      }
      default: {
        HistoryFragment fragment = holder.owner;
        if (fragment != null) {
          EnlargeLog log = holder.log;
          LogSyncManager presenter = fragment.logSyncManager;
          SessionKey sessionKey = AppUtils.userSession.getSessionKey();
          ((BaseView) presenter.view).showLoading(R.string.loading);
          JSONArray fids = new JSONArray();
          fids.put(log.fid);
          // The delete path mirrors the retry path, differing only in endpoint and callback type.
          LogDeleteCallback callback = new LogDeleteCallback(presenter, (BaseView) presenter.view, sessionKey, log);
          ApiProvider.getService().deleteFreeTask(fids.toString()).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
          presenter.addDisposable(callback);
        }
        break;
      }
    }
  }
}
