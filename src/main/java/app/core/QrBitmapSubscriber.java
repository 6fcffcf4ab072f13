/*
 * Bridges an image pipeline data source to the pay page: a failure posts an UpgradeUiJob of kind
 * 12, a usable bitmap posts a QrSaveJob of kind 13, both built around the same RxJob and run on
 * the host activity's UI thread. job.target must be the PayFragment, and when it has no host
 * activity nothing is posted on either path.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;

import app.ui2.PayFragment;
import app.ui2.QrSaveJob;
import app.ui2.UpgradeUiJob;

import tasks.RxJob;

/**
 * Hands the decoded pay QR bitmap to the job's PayFragment on the UI thread, or reports failure
 * there.
 */
public final class QrBitmapSubscriber extends BaseDataSubscriber {
   /**
    * Carries the PayFragment as its target and is handed on unchanged to whichever UI job gets
    * posted.
    */
   public final RxJob job;

   public QrBitmapSubscriber(RxJob job) {
      this.job = job;
   }

   @Override
   public final void onFailureImpl(DataSource source) {
      // Nothing is posted when there is no host activity.
      final Activity activity = ((PayFragment) job.target).getHostActivity();
      if (activity != null) {
         activity.runOnUiThread(new UpgradeUiJob(12, job));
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
                  Activity activity = ((PayFragment) job.target).getHostActivity();
                  if (activity != null) {
                     // The QrSaveJob receives the Bitmap itself rather than either reference; both
                     // references are closed in finally right after this call.
                     activity.runOnUiThread(new QrSaveJob(job, bitmap, 13, false));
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
