package app.core;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;

import tasks.ThumbnailPresenter;
import app.ui2.PayFragment;
import app.ui2.QrSaveJob;
import app.ui2.UpgradeUiJob;

/**
 * Hands a decoded thumbnail bitmap to the presenter on the UI thread, or reports failure there.
 */
public final class ThumbnailSubscriber extends BaseDataSubscriber {
   public final ThumbnailPresenter presenter;

   public ThumbnailSubscriber(ThumbnailPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public final void onFailureImpl(DataSource source) {
      final ThumbnailPresenter presenter = this.presenter;
      // Nothing is posted when there is no host activity.
      final Activity activity = ((PayFragment) presenter.fragment).getHostActivity();
      if (activity != null) {
         activity.runOnUiThread(new UpgradeUiJob(12, presenter));
      }
   }

   @Override
   public final void onNewResultImpl(DataSource source) {
      // Only a finished source has a value to read.
      if (source.isFinished()) {
         CloseableReference ref = (CloseableReference) source.getResult();
         if (ref != null) {
            // The result reference and this clone are both closed in finally, even if the cast or
            // get throws.
            CloseableReference copy = ref.clone();
            try {
               Bitmap bitmap = ((CloseableBitmap) copy.get()).getUnderlyingBitmap();
               // A recycled bitmap cannot be drawn, so it is not passed on.
               if (bitmap != null && !bitmap.isRecycled()) {
                  ThumbnailPresenter presenter = this.presenter;
                  Activity activity = ((PayFragment) presenter.fragment).getHostActivity();
                  if (activity != null) {
                     activity.runOnUiThread(new QrSaveJob(presenter, bitmap, 13, false));
                  }
               }
            } finally {
               ref.close();
               copy.close();
            }
         }
      }
   }
}
