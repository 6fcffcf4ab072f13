/*
 * Binds one EnlargeLog to a history row and wires its checkbox, download, retry and delete
 * controls to HistoryClickListener codes 0 to 3. bind shows a thumbnail found on disk when
 * possible and otherwise loads the input image, tagging the image view with a cache key so
 * rebinding the same log skips the reload. It then builds a summary of scale, style and noise,
 * resets the buttons and shows status-specific labels and buttons. The checkbox area appears only
 * in selection mode and only for finished logs.
 */
package app.ui.viewholder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ThumbnailCache;
import app.ui2.HistoryCallback;
import app.ui2.HistoryFragment;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.ui.widget.SwipeRevealLayout;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.concurrent.ExecutorService;

public final class HistoryHolder extends ItemHolder {

  /**
   * Indexed by conf.x2 when it is below 5; x2 = 2 yields "4×", and x2 = 0 yields "×" alone.
   */
  public static final String[] scaleLabels = {"", "2", "4", "8", "16"};
  /**
   * Fragment the click listeners act on; a null owner makes download, retry and delete taps do
   * nothing.
   */
  public HistoryFragment owner;
  public EnlargeLog log;
  public TextView configText;
  public TextView statusText;
  public TextView dateText;
  public TextView downloadButton;
  public View retryButton;
  public CheckBox checkBox;
  public View checkBoxArea;
  public SwipeRevealLayout swipeLayout;
  /**
   * bind reads colors and strings from this context, so it must be set before bind runs.
   */
  public Context context;
  public SimpleDraweeView image;
  /**
   * When true, bind shows the checkbox area on finished rows; otherwise the area is removed.
   */
  public boolean selectionMode;

  public HistoryHolder(View itemView) {
    super(itemView);
  }

  @Override
  public final void bindViews(View view) {
    image = view.findViewById(R.id.history_image);
    image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
    configText = view.findViewById(R.id.history_config);
    statusText = view.findViewById(R.id.history_status);
    dateText = view.findViewById(R.id.history_date);
    downloadButton = view.findViewById(R.id.history_download);
    retryButton = view.findViewById(R.id.history_retry);
    checkBox = view.findViewById(R.id.history_check);
    checkBoxArea = view.findViewById(R.id.history_cb);
    swipeLayout = view.findViewById(R.id.history_swipe);
    // The action codes here select the branches in HistoryClickListener.onClick.
    checkBox.setOnClickListener(new HistoryClickListener(this, 0));
    downloadButton.setOnClickListener(new HistoryClickListener(this, 1));
    retryButton.setOnClickListener(new HistoryClickListener(this, 2));
    view.findViewById(R.id.history_delete).setOnClickListener(new HistoryClickListener(this, 3));
  }

  @Override
  public final void bind(int index, Object object) {
    EnlargeLog log = (EnlargeLog) object;
    Context context = this.context;
    // Recycled rows may have been left swiped open, so the row is closed without animation first.
    swipeLayout.close(false);
    this.log = log;
    
    EnlargeConfig config = log.conf;
    if (config != null && !AppUtils.isNullOrEmpty(config.input)) {
      Uri inputUri = Uri.parse(log.conf.input);
      String baseCacheKey = inputUri.getScheme() + "://" + inputUri.getAuthority() + inputUri.getPath();
      String cacheKey = !AppUtils.isNullOrEmpty(log.fid) ? "fid:" + log.fid + "|" + baseCacheKey : "url:" + baseCacheKey;
      Object tag = image.getTag();
      // A matching tag means the view already shows this image, so the load is skipped on rebind.
      if (!cacheKey.equals(tag)) {
        File cachedFile = null;
        ExecutorService executor = ThumbnailCache.executor;
        // The thumbnail cache is used only with a context and only for a file that exists and is
        // non-empty.
        if (context != null && !TextUtils.isEmpty(cacheKey)) {
          File thumbnailFile = ThumbnailCache.getThumbnailFile(context, cacheKey);
          if (thumbnailFile.isFile() && thumbnailFile.length() > 0L) {
            cachedFile = thumbnailFile;
          }
        }
        // Falls back to the file AppUtils maps from the input URI.
        if (cachedFile == null) {
          cachedFile = AppUtils.getCachedFile(inputUri);
        }
        if (cachedFile != null && cachedFile.exists()) {
          SimpleDraweeView imageView = this.image;
          String filePath = cachedFile.getAbsolutePath();
          if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(filePath)) {
            Uri fileUri = Uri.parse("file://" + filePath);
            imageView.setImageURI(fileUri);
          }
          // The file that was shown is also handed to the thumbnail cache under the same key.
          ThumbnailCache.cacheThumbnail(context, cachedFile, cacheKey);
        } else {
          // With no local file the image is loaded from the input, and HistoryCallback receives
          // the key and URI for the result.
          AppUtils.loadImage(this.image, log.conf.input, 
                  new HistoryCallback(this, cacheKey, inputUri, 20));
        }
        // The tag is set as soon as a load starts, so a rebind before it finishes does not start
        // another.
        this.image.setTag(cacheKey);
      }
    } else {
      // Without an input the image and tag are cleared, so a later bind with an input always
      // loads.
      this.image.setImageURI((Uri) null);
      this.image.setTag(null);
    }
    
    EnlargeConfig conf = log.conf;
    TextView configTextView = configText;
    if (conf != null) {
      StringBuilder configBuilder = new StringBuilder();
      int x2 = conf.x2;
      // An x2 of 5 or more omits the scale part entirely.
      if (x2 < 5) {
        configBuilder.append(scaleLabels[x2]);
        configBuilder.append("×");
      }
      // Only the styles "art" and "photo" add a label; any other style adds nothing.
      if ("art".equals(conf.style)) {
        configBuilder.append(" · ");
        configBuilder.append(AppUtils.getStringRes(context, R.string.carton));
      } else if ("photo".equals(conf.style)) {
        configBuilder.append(" · ");
        configBuilder.append(AppUtils.getStringRes(context, R.string.photo));
      }
      // Example: x2 = 1, style "photo", noise 0 gives "2×", " · ", the photo string, " · ", then
      // the low string.
      configBuilder.append(" · ");
      int noise = conf.noise;
      // Noise -1 and any value outside 0 to 3 both show the "none" string.
      if (noise == -1) {
        configBuilder.append(AppUtils.getStringRes(context, R.string.none));
      } else if (noise == 0) {
        configBuilder.append(AppUtils.getStringRes(context, R.string.low));
      } else if (noise == 1) {
        configBuilder.append(AppUtils.getStringRes(context, R.string.mid));
      } else if (noise == 2) {
        configBuilder.append(AppUtils.getStringRes(context, R.string.high));
      } else if (noise == 3) {
        configBuilder.append(AppUtils.getStringRes(context, R.string.highest));
      } else {
        configBuilder.append(AppUtils.getStringRes(context, R.string.none));
      }
      AppUtils.setTextSafe(configTextView, configBuilder.toString());
    } else {
      AppUtils.setTextSafe(configTextView, "");
    }
    
    // Both buttons are reset to hidden and disabled because the holder may carry a previous log's
    // state; only the success and error branches show them again.
    this.downloadButton.setText(R.string.download);
    this.downloadButton.setTextColor(AppUtils.getColorRes(context, R.color.text_black));
    this.downloadButton.setEnabled(false);
    this.downloadButton.setVisibility(View.GONE);
    this.retryButton.setEnabled(false);
    this.retryButton.setVisibility(View.GONE);
    
    TextView dateTextView = this.dateText;
    String timeString = log.time;
    // A null time is shown as an empty string.
    if (timeString == null) {
      timeString = "";
    }
    AppUtils.setTextSafe(dateTextView, timeString);
    // Finished logs show a green label and a download button whose state comes from
    // DownloadManager.
    if ("success".equals(log.status)) {
      this.statusText.setTextColor(context.getResources().getColor(R.color.text_green));
      AppUtils.setTextSafe(this.statusText, context.getResources().getString(R.string.finish));
      AppUtils.setVisible(this.statusText, true);
      String enlargeUrl = log.enlargeUrl;
      DownloadManager downloadManager = DownloadManager.getInstance();
      boolean isEnlarging = downloadManager.isEnlarging(enlargeUrl);
      // While the URL is being fetched the button shows its progress, e.g. 42 gives "42%", and is
      // disabled.
      if (isEnlarging) {
        this.downloadButton.setText(downloadManager.getProgress(enlargeUrl) + "%");
        this.downloadButton.setTextColor(context.getResources().getColor(R.color.text_black));
        this.downloadButton.setEnabled(false);
      } else {
        // An empty URL is never counted as downloaded.
        boolean isDownloaded = !TextUtils.isEmpty(enlargeUrl) && downloadManager.downloadedUrls.contains(enlargeUrl);
        if (isDownloaded) {
          this.downloadButton.setText(R.string.download_success);
          this.downloadButton.setTextColor(context.getResources().getColor(R.color.text_green));
          // Stays enabled after success, so the same image can be queued again.
          this.downloadButton.setEnabled(true);
        } else {
          this.downloadButton.setText(R.string.download);
          this.downloadButton.setTextColor(context.getResources().getColor(R.color.text_black));
          this.downloadButton.setEnabled(true);
        }
      }
      AppUtils.setVisible(this.downloadButton, true);
    } else if ("error".equals(log.status)) {
      this.statusText.setTextColor(context.getResources().getColor(R.color.text_red));
      AppUtils.setVisible(this.statusText, true);
      AppUtils.setTextSafe(this.statusText, context.getResources().getString(R.string.fail));
      AppUtils.setVisible(this.retryButton, true);
      this.retryButton.setEnabled(true);
    } else if ("process".equals(log.status)) {
      this.statusText.setTextColor(context.getResources().getColor(R.color.text_orange));
      AppUtils.setVisible(this.statusText, true);
      AppUtils.setTextSafe(this.statusText, context.getResources().getString(R.string.process));
    } else {
      boolean isWaiting = "new".equals(log.status);
      if (isWaiting) {
        this.statusText.setTextColor(context.getResources().getColor(R.color.text_deep_gray));
        AppUtils.setVisible(this.statusText, true);
        AppUtils.setTextSafe(this.statusText, context.getResources().getString(R.string.waiting));
      } else {
        // An unknown status hides the label entirely.
        this.statusText.setVisibility(View.GONE);
      }
    }
    
    // The checkbox is restored from the log because it is not kept per view.
    this.checkBox.setChecked(log.isChecked);
    if (this.selectionMode) {
      boolean isSuccess = "success".equals(log.status);
      View checkBoxArea = this.checkBoxArea;
      if (isSuccess) {
        AppUtils.setVisible(checkBoxArea, true);
      } else {
        // INVISIBLE keeps the space so non-selectable rows stay aligned with selectable
        // ones.
        checkBoxArea.setVisibility(View.INVISIBLE);
      }
    } else {
      this.checkBoxArea.setVisibility(View.GONE);
    }
  }

}
