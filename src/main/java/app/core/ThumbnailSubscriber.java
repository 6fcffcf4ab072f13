package app.core;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.activity.j_2;

import app.concurrent.FutureBase;
import app.concurrent.FutureListener;
import app.image.BitmapImage;
import app.presenter.ThumbnailPresenter;
import app.reference.CloseableRef;
import app.ui2.PayFragment;

import com.google.android.gms.internal.play_billing.v0_2;

/**
 * Hands a decoded thumbnail bitmap to the presenter on the UI thread, or reports failure there.
 */
public final class ThumbnailSubscriber extends FutureListener {
   public final ThumbnailPresenter presenter;

   public ThumbnailSubscriber(ThumbnailPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public final void onFailure(FutureBase source) {
      final ThumbnailPresenter presenter = this.presenter;
      // Nothing is posted when there is no host activity.
      final Activity activity = ((PayFragment) presenter.fragment).requireHostActivity();
      if (activity != null) {
         activity.runOnUiThread(new j_2(12, presenter));
      }
   }

   @Override
   public final void onSuccess(FutureBase source) {
      // Only a finished source has a value to read.
      if (source.isFinished()) {
         CloseableRef ref = (CloseableRef) source.getValue();
         if (ref != null) {
            // The result reference and this clone are both closed in finally, even if the cast or
            // get throws.
            CloseableRef copy = ref.clone();
            try {
               Bitmap bitmap = ((BitmapImage) copy.get()).bitmap;
               // A recycled bitmap cannot be drawn, so it is not passed on.
               if (bitmap != null && !bitmap.isRecycled()) {
                  ThumbnailPresenter presenter = this.presenter;
                  Activity activity = ((PayFragment) presenter.fragment).requireHostActivity();
                  if (activity != null) {
                     activity.runOnUiThread(new v0_2(presenter, bitmap, 13, false));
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
