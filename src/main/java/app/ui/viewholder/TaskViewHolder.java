/*
 * Renders one enlarge task in the home list and deletes it on request. bindViews looks up the
 * row's views once and gives each button a ConfigClickListener with its own action code.
 * bindConfig resets every button to hidden and disabled, loads the thumbnail, and shows one status
 * layout chosen from the over-limit flag and the task status, then writes the size and dimension
 * line. The context, image size and home fragment fields are assigned from outside and read during
 * binding and deletion. deleteTask removes the bound config from the fragment's list, its stored
 * payload and the download manager's active set, then saves and refreshes the list.
 */
package app.ui.viewholder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.ui.widget.SwipeRevealLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.EnlargeTaskStore;
import app.ui2.HomeFragment;

import java.util.ArrayList;
import java.util.Locale;

/*
  Enlarge task item holder
 */
public final class TaskViewHolder extends ConfigHolder {
    // width and height
    public int imageWidth, imageHeight;

    // basic
    public Context context;

    // config
    public EnlargeConfig config;
    /**
     * Owner of the task list; deleteTask does nothing while this is null.
     */
    public HomeFragment homeFragment;

    // views
    public SimpleDraweeView thumbnail;
    public TextView nameText, descText, statusText;
    public ProgressBar progressBar;
    // button
    public TextView enlargeButton, downloadButton, retryButton;
    public TextView deleteButton, deleteInlineButton;
    public SwipeRevealLayout swipeLayout;

    @Override
    public void bindViews(View v) {
        thumbnail = v.findViewById(R.id.task_image);
        thumbnail.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        nameText = v.findViewById(R.id.task_name);
        descText = v.findViewById(R.id.task_desc);
        progressBar = v.findViewById(R.id.task_progress);
        statusText = v.findViewById(R.id.task_status);
        downloadButton = v.findViewById(R.id.task_download);
        enlargeButton = v.findViewById(R.id.task_enlarge);
        deleteButton = v.findViewById(R.id.task_delete);
        deleteInlineButton = v.findViewById(R.id.task_delete_inline);
        retryButton = v.findViewById(R.id.task_retry);
        swipeLayout = v.findViewById(R.id.task_swipe);

        // Each listener gets this holder and an action code from 0 to 4, one code per button.
        enlargeButton.setOnClickListener(new ConfigClickListener(this, 0));
        downloadButton.setOnClickListener(new ConfigClickListener(this, 1));
        deleteButton.setOnClickListener(new ConfigClickListener(this, 2));
        deleteInlineButton.setOnClickListener(new ConfigClickListener(this, 3));
        retryButton.setOnClickListener(new ConfigClickListener(this, 4));
    }

    @Override
    public void bind(int position, Object value) {
        // The value must be an EnlargeConfig; any other type fails the cast.
        bindConfig((EnlargeConfig) value, position);
    }

    @Override
    public void bindConfig(EnlargeConfig config, int position) {
        // swipe layout
        swipeLayout.close(false);
        swipeLayout.setRevealEnabled(true);

        // default button
        downloadButton.setText(R.string.download);
        // context must be assigned before binding, because it is used here and below without a
        // null check.
        downloadButton.setTextColor(AppUtils.getColorRes(context, R.color.text_black));
        downloadButton.setEnabled(false);
        downloadButton.setVisibility(View.GONE);

        enlargeButton.setText(R.string.enlarge);
        enlargeButton.setTextColor(context.getResources().getColor(R.color.text_black));
        enlargeButton.setEnabled(false);
        enlargeButton.setVisibility(View.GONE);

        retryButton.setText(R.string.retry);
        retryButton.setTextColor(context.getResources().getColor(R.color.text_orange));
        retryButton.setEnabled(false);
        retryButton.setVisibility(View.GONE);

        deleteInlineButton.setVisibility(View.GONE);

        this.config = config;

        // thumb controller.
        Uri fileUri = config.file_uri;
        SimpleDraweeView thumbnailView = thumbnail;
        if (fileUri != null) {
            // The request is decoded at imageWidth by imageHeight, which the owner sets. Passing
            // the old controller lets Fresco reuse the existing controller for the new request.
            ResizeOptions resizeOptions = new ResizeOptions(imageWidth, imageHeight);
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(fileUri);
            requestBuilder.setResizeOptions(resizeOptions);
            ImageRequest request = requestBuilder.build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setOldController(thumbnailView.getController());
            controllerBuilder.setImageRequest(request);
            thumbnailView.setController(controllerBuilder.build());
        } else {
            // Without a URI the view is cleared, so no thumbnail from a previous task stays
            // visible.
            thumbnailView.setImageURI((Uri) null);
        }

        // image info
        String fileName = config.file_name;
        // A null, empty or blank name falls back to the generic file string.
        if (fileName == null || fileName.trim().isEmpty())
            fileName = context.getString(R.string.file);
        nameText.setText(fileName);

        // status 
        if (config.isOverLimit) {
            progressBar.setProgress(0);
            AppUtils.setTextSafe(statusText, context.getString(R.string.over));
            int color = context.getResources().getColor(R.color.text_red);
            statusText.setTextColor(color);
            AppUtils.setVisible(statusText, true);
            AppUtils.setVisible(deleteInlineButton, true);
        } else {
            switch (config.status) {
                case "new":
                    // A new task with zero progress is offered for enlarging. A new task that
                    // already has progress is drawn like one in process.
                    if (config.progress == 0) {
                        progressBar.setProgress(config.progress);
                        enlargeButton.setText(R.string.enlarge);
                        enlargeButton.setTextColor(context.getResources().getColor(R.color.text_black));
                        enlargeButton.setEnabled(true);
                        statusText.setText(R.string.waiting);
                        int color = context.getResources().getColor(R.color.text_deep_gray);
                        statusText.setTextColor(color);
                        AppUtils.setVisible(statusText, true);
                        AppUtils.setVisible(enlargeButton, true);
                    } else {
                        showProgress(config);
                    }
                    break;
                case "queued":
                    // Queued tasks show the waiting text with no button.
                    progressBar.setProgress(0);
                    // waiting state
                    statusText.setText(R.string.waiting);
                    int waitingColor = context.getResources().getColor(R.color.text_deep_gray);
                    statusText.setTextColor(waitingColor);
                    AppUtils.setVisible(statusText, true);
                    break;
                case "process":
                    showProgress(config);
                    break;
                case "success":
                    progressBar.setProgress(100);
                    String imageUrl = config.image_url;
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    // While DownloadManager reports this image URL as in progress, the download
                    // button shows its percent and stays disabled. Otherwise the button is enabled
                    // and shows done in green if the URL is in downloadedUrls, or plain download
                    // if the URL is empty or not listed.
                    if (downloadManager.isEnlarging(imageUrl)) {
                        int progress = downloadManager.getProgress(imageUrl);
                        downloadButton.setText(progress + "%");
                        downloadButton.setTextColor(context.getResources().getColor(R.color.text_black));
                        downloadButton.setEnabled(false);
                    } else {
                        boolean isDownloaded = !TextUtils.isEmpty(imageUrl) && downloadManager.downloadedUrls.contains(imageUrl);
                        if (isDownloaded) {
                            downloadButton.setText(R.string.download_success);
                            int successColor = context.getResources().getColor(R.color.text_green);
                            downloadButton.setTextColor(successColor);
                            downloadButton.setEnabled(true);
                        } else {
                            // default text
                            downloadButton.setText(R.string.download);
                            int defaultColor = context.getResources().getColor(R.color.text_black);
                            downloadButton.setTextColor(defaultColor);
                            downloadButton.setEnabled(true);
                        }
                    }
                    // finish notice
                    String finishText = context.getResources().getString(R.string.finish);
                    AppUtils.setTextSafe(statusText, finishText);
                    int finishColor = context.getResources().getColor(R.color.text_green);
                    statusText.setTextColor(finishColor);
                    AppUtils.setVisible(statusText, true);
                    AppUtils.setVisible(downloadButton, true);
                    break;
                case "error":
                    showFailure();
                    break;
                // Any status not matched above is drawn the same as error, with the retry button.
                default:
                    showFailure();
                    break;
            }
        }

        // size
        float fileSize = config.files_size;
        String sizeText = "";
        // A size of zero or less leaves the size text empty.
        if (fileSize > 0) {
            String[] units = {"KB", " MB", " GB", " TB", "PB", "EB", "ZB", "YB"};
            // digitGroups starts at -1 because the loop divides at least once. 1536 becomes 1.5
            // with index 0 and shows as 1.5KB. 5242880 is divided twice to 5.0 with index 1 and
            // shows as 5.0 MB. The loop stops once the value is at most 1024, so exactly 1048576
            // shows as 1024.0KB.
            int digitGroups = -1;
            do {
                fileSize /= 1024;
                digitGroups++;
            } while (fileSize > 1024);
            // The index is capped at the last unit, so it stays inside the eight-entry table.
            if (digitGroups >= 8)
                digitGroups = 7;
            StringBuilder formatBuilder = new StringBuilder();
            double shownSize = Double.isInfinite(fileSize) || Double.isNaN(fileSize) ? 0.0d : fileSize;
            // Locale.ENGLISH keeps the decimal point a dot whatever the device locale.
            String sizeNumber = String.format(Locale.ENGLISH, "%.1f", shownSize);
            sizeText = formatBuilder.append(sizeNumber)
                    .append(units[digitGroups])
                    .toString();
        }
        String dimensionText = "";
        int fileWidth = config.file_width;
        int fileHeight = config.file_height;
        // Dimensions appear only when both width and height are positive.
        if (fileWidth > 0 && fileHeight > 0)
            dimensionText = String.format("%d \u00D7 %d", fileWidth, fileHeight);

        // Either part alone is shown by itself, and both are joined with a middle dot, as in 1920
        // × 1080 · 1.5 MB. With neither part the text is empty.
        String description = sizeText.isEmpty() ? dimensionText : dimensionText.isEmpty() ? sizeText : dimensionText + " \u00B7 " + sizeText;
        descText.setText(description);
    }

    // show state-failure
    public void showFailure() {
        // Used for error and unknown statuses. It turns on the retry button, which bindConfig left
        // hidden and disabled.
        progressBar.setProgress(0);
        AppUtils.setTextSafe(statusText, AppUtils.getStringRes(context, R.string.fail));
        int color = context.getResources().getColor(R.color.text_red);
        statusText.setTextColor(color);
        AppUtils.setVisible(statusText, true);
        AppUtils.setVisible(retryButton, true);
        retryButton.setEnabled(true);
    }

    // show progress
    public void showProgress(EnlargeConfig config) {
        // Used for the process status and for new tasks that already have progress. The disabled
        // enlarge button doubles as the percent label, so 42 shows as 42%.
        progressBar.setProgress(config.progress);
        enlargeButton.setText(config.progress + "%");
        enlargeButton.setTextColor(AppUtils.getColorRes(context, R.color.text_black));
        enlargeButton.setEnabled(false);
        AppUtils.setTextSafe(statusText, context.getString(R.string.process));
        int color = AppUtils.getColorRes(context, R.color.text_orange);
        statusText.setTextColor(color);
        AppUtils.setVisible(statusText, true);
        AppUtils.setVisible(enlargeButton, true);
    }

    /**
     * Does nothing without a home fragment, or when the bound config is no longer in its task list.
     * This means a second tap cannot delete the same task twice.
     */
    public void deleteTask() {
        HomeFragment home = this.homeFragment;
        if (home != null) {
            EnlargeConfig config = this.config;
            ArrayList<EnlargeConfig> list = home.configs;
            // ArrayList.indexOf compares with equals and returns -1 when the config is absent,
            // which the check below turns into an early return.
            int index = list.indexOf(config);
            if (index < 0 || index >= list.size()) return;
            // Removed from the list before saveAll, so the saved list no longer holds this task.
            // The index taken beforehand, shifted past the header row, is the position used for the
            // removal notice.
            list.remove(index);
            // After the list removal, the task's stored payload is deleted and its fid is dropped
            // from the download manager's active set, which is persisted at once.
            EnlargeTaskStore.deletePayload(config);
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.activeFids.remove(config.fid);
            downloadManager.persistActiveFids();

            EnlargeTaskStore.saveTasks(home.requireContext(), list);
            home.listAdapter.notifyItemRangeRemoved(index + 1, 1);
            // Tips and empty views are refreshed last, once the list and the adapter already
            // reflect the removal.
            home.updateOverLimitTips();
            home.updateEmptyViews();
        }
    }

    public TaskViewHolder(View v) {
        super(v);
    }
}
