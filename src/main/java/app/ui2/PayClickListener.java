/*
 * Handles the two buttons of the payment screen. Mode 0 passes the fragment's payUrl to
 * AppUtils.openUrl and does nothing while that URL is null. Any other mode saves the QR image. It
 * needs the fragment marked ready and storage permission. It then asks the image pipeline for the
 * decoded image at imageUrl and passes it to a QrBitmapSubscriber that wraps an RxJob callback on
 * the fragment.
 */
package app.ui2;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fendanex.R;

import app.core.AppUtils;
import app.core.QrBitmapSubscriber;
import tasks.RxJob;

public final class PayClickListener implements View.OnClickListener {
    public final int mode;
    public final PayFragment pay;

    public PayClickListener(PayFragment pay, int mode) {
        this.mode = mode;
        this.pay = pay;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                if (pay.payUrl != null) {
                    AppUtils.openUrl(pay.getActivity(), pay.payUrl);
                }

                return;
            }

            default: {
                if (pay.ready) {
                    // Without permission only the request broadcast is sent, so the user must tap
                    // again once it is granted.
                    if (!AppUtils.hasStoragePermission()) {
                        AppUtils.sendBroadcast(pay.getActivity(), "com.fendanex.action.permission");
                    } else {
                        pay.showLoading(R.string.begin_download);

                        Context context = pay.getActivity();
                        String url = pay.imageUrl;
                        RxJob callback = new RxJob(25, pay);

                        Uri uri = Uri.parse(url);
                        QrBitmapSubscriber subscriber = new QrBitmapSubscriber(callback);

                        // CallerThreadExecutor runs the subscriber's callbacks on whatever thread
                        // the pipeline delivers them on, with no extra thread switch.
                        Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(uri).build(), context.getApplicationContext()).subscribe(subscriber, CallerThreadExecutor.getInstance());
                    }
                } else {
                    pay.showToast("Please wait");
                }

                return;
            }
        }
    }
}
