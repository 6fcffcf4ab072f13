/*
 * Payment screen with a QR code view and two buttons. onCreate reads "type" and "pay_type" from
 * the arguments, and createPresenter copies them into a PayPresenter. onActivityCreated then asks
 * that presenter to make its request. PayClickListener reads payUrl, imageUrl and ready from the
 * public fields.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendanex.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.enlarge.PayPresenter;
import app.ui.BasePresenter;
import app.ui.LoadingFragment;

public class PayFragment extends LoadingFragment {
    public SimpleDraweeView qrCodeView;
    public Button startPayButton;

    public String type;
    public int payType;
    public String payUrl;
    public String imageUrl;
    /**
     * Gate for saving the QR image: while it is false, tapping save only shows a "Please wait"
     * toast.
     */
    public boolean ready;

    public PayPresenter presenter;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // presenter must already be set by createPresenter, or this call fails.
        presenter.request();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is used without a null check, so the fragment must be created with an
        // arguments bundle.
        type = args.getString("type");
        payType = args.getInt("pay_type");
    }

    @Override
    public final void onViewInit(View view) {
        qrCodeView = (SimpleDraweeView) view.findViewById(R.id.qr_code);
        startPayButton = (Button) view.findViewById(R.id.start_pay);
        startPayButton.setOnClickListener(new PayClickListener(this, 0));
        view.findViewById(R.id.qr_save).setOnClickListener(new PayClickListener(this, 1));
    }

    @Override
    public final BasePresenter createPresenter() {
        presenter = new PayPresenter();
        // The "type" argument is handed to the presenter as its order ID.
        presenter.orderId = type;
        presenter.payType = payType;
        return presenter;
    }

    @Override
    public final View createLoadingContent(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_pay, container, false);
    }
}
