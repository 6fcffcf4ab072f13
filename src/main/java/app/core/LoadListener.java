/*
 * Adapts a Fresco controller listener to LoadCallback: a failure calls onError and the final image
 * being set calls onSuccess. The listener field must be assigned before either event fires.
 */
package app.core;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;

public final class LoadListener extends BaseControllerListener {
   public LoadCallback listener;

   @Override
   public final void onFailure(String id, Throwable throwable) {
      this.listener.onError();
   }

   @Override
   public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
      this.listener.onSuccess();
   }
}
