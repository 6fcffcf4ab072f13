/*
 * Handles taps on a task row's controls, choosing the behaviour by the action code fixed at
 * construction and acting on the holder's current config and HomeFragment. Code 0 hands the config
 * to handleItemClick, 1 queues the result image for download, 2 and 3 both delete the task, and
 * any other code retries it. A config with a fid is retried by a server request whose result
 * reaches ResponseCallback on the main thread; a config without one is reset, saved and
 * resubmitted through the presenter.
 */
package app.ui.viewholder;

import android.view.View;

import api.ApiProvider;
import app.view.BaseView;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.EnlargeTaskStore;
import app.enlarge.EnlargePresenter;
import app.enlarge.ResponseCallback;
import app.ui2.HomeFragment;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;

public final class ConfigClickListener implements View.OnClickListener {

  public final int action;
  public final TaskViewHolder holder;

  public ConfigClickListener(TaskViewHolder holder, int action) {
    this.action = action;
    this.holder = holder;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0: {
        HomeFragment fragment = holder.homeFragment;
        if (fragment != null) {
          EnlargeConfig config = holder.config;
          // Pending batch ids are cleared first, so handleItemClick never sees ids left from an
          // earlier batch.
          fragment.pendingBatchTaskIds.clear();
          fragment.handleItemClick(config);
        }
        break;
      }
      case 1: {
        HomeFragment fragment = holder.homeFragment;
        if (fragment != null) {
          EnlargeConfig config = holder.config;
          // Without storage permission a permission broadcast goes to the host activity and
          // nothing is queued; the user has to tap again.
          if (!AppUtils.hasStoragePermission()) {
            AppUtils.sendBroadcast(fragment.getHostActivity(), "com.fendanex.action.permission");
            break;
          }

          String url = config.image_url;
          // A null or empty image_url is skipped without feedback.
          if (!AppUtils.isNullOrEmpty(url)) {
            DownloadManager manager = DownloadManager.getInstance();
            manager.enqueue(url, true, true, false);
          }
        }
        break;
      }
      case 2:
        holder.deleteTask();
        break;
      case 3:
        holder.deleteTask();
        break;
      default: {
        HomeFragment fragment = holder.homeFragment;
        if (fragment != null) {
          EnlargeConfig config = holder.config;
          if (!AppUtils.isNullOrEmpty(config.fid)) {
            EnlargePresenter presenter = fragment.enlargePresenter;
            String fid = config.fid;
            ((BaseView) presenter.view).showLoading(R.string.loading);
            ResponseCallback callback = new ResponseCallback(presenter, (BaseView) presenter.view, fid);
            // The endpoint takes a JSON array of fids, so the single fid is wrapped, e.g. "abc"
            // becomes ["abc"].
            JSONArray fids = new JSONArray();
            fids.put(fid);
            ApiProvider.getService().retryTask(fids.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
            // Registering the callback lets the presenter dispose the subscription together with
            // its other work.
            presenter.addDisposable(callback);
          } else {
            // Without a fid the retry is local: input cleared, progress zeroed, status set to
            // "process", then the whole task list is persisted and the adapter redrawn before this
            // config alone is resubmitted.
            config.input = null;
            config.progress = 0;
            config.status = "process";
            EnlargeTaskStore.saveTasks(fragment.requireContext(), fragment.configs);
            fragment.listAdapter.notifyDataSetChanged();
            // enlargeFiles takes a list, here holding just this config.
            ArrayList configs = new ArrayList();
            configs.add(config);
            fragment.enlargePresenter.enlargeFiles(configs);
          }
        }
        break;
      }
    }
  }
}
