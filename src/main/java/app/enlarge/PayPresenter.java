/*
 * Loads a payment order for PayFragment through the RequestPresenter request cycle. createCall
 * picks the endpoint from payType. isError rejects replies whose isOk is false. handleResponse
 * puts the QR image into the fragment and, when the fragment's payType is 1, a pay link as well.
 * payType and orderId are read when request builds the call.
 */
package app.enlarge;

import android.text.TextUtils;
import android.view.View;

import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.PayResponse;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

import retrofit2.Call;

import api.ApiProvider;
import app.core.AppUtils;
import app.core.MultiDispatcher;
import app.ui2.PayFragment;

public final class PayPresenter extends RequestPresenter {
    public int payType;
    public String orderId;

    @Override
    public final void handleResponse(HttpResponse res) {
        PayResponse payResponse = (PayResponse) res;
        PayFragment payFragment = (PayFragment) this.view;

        String str = payResponse.getQr();
        if (!TextUtils.isEmpty(str)) {
            payFragment.imageUrl = str;
            SimpleDraweeView simpleDraweeView = payFragment.qrCodeView;
            MultiDispatcher multiDispatcher = new MultiDispatcher(19);
            // Held weakly so the pending image load does not keep the fragment reachable.
            multiDispatcher.target = new WeakReference<>(payFragment);
            AppUtils.loadImage(simpleDraweeView, str, multiDispatcher);
        }

        // Reads the fragment's payType, not this presenter's. Only type 1 with a non-empty qr_url
        // reveals the pay button.
        if (payFragment.payType == 1) {
            String str2 = payResponse.getQr_url();
            if (!TextUtils.isEmpty(str2)) {
                payFragment.payUrl = str2;
                payFragment.startPayButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public final boolean isError(HttpResponse res) {
        return !((PayResponse) res).isOk();
    }

    @Override
    public final Call createCall() {
        String str = this.orderId;
        // A payType other than 0 or 1 returns null, which request turns into the reload view.
        if (this.payType == 0) {
            return ApiProvider.getService().getXorpayOrder(str);
        } else if (this.payType == 1) {
            return ApiProvider.getService().getBill(1, str, AppUtils.userSession.getUser().username);
        }
        return null;
    }
}
