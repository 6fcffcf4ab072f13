package app.enlarge;

import android.app.Activity;

import androidx.appcompat.widget.s3_2;

import com.fendanex.model.entity.PurchaseRecord;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.UpgradeResponse;
import com.google.android.gms.internal.play_billing.r_2;
import com.google.android.gms.internal.play_billing.u_2;
import com.google.android.gms.internal.play_billing.v0_2;
import com.google.android.gms.internal.play_billing.y_2;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

import api.ApiProvider;
import app.adapter.ProductListAdapter;
import app.core.AppUtils;
import app.core.MultiDispatcher;
import app.core.UserSession;
import app.ui2.UpgradeFragment;
import billing.BillingCallbacks;
import rx.MainThreadScheduler;
import views.AccountViewProxy;

/**
 * Drives the upgrade screen. It loads the product list, handles the billing connection and
 * purchase updates, and acknowledges and uploads purchases. b is cast to UpgradeFragment or
 * AccountViewProxy depending on the call.
 */
public final class PurchaseManager extends RequestPresenter implements com.android.billingclient.api.c_2 {
    public com.android.billingclient.api.b_2 billingClient;

    @Override
    public final void c(com.android.billingclient.api.g_2 result) {
        // The BillingClient is ready. You can query purchases here.
        if (result.a == 0 && billingClient.c()) {
            com.android.billingclient.api.b_2 client = billingClient;
            com.android.billingclient.api.m_2 listener = new BillingCallbacks(2, this);
            // Query in-app purchases; on a null result, report the client's error to the listener.
            if (com.android.billingclient.api.b_2.h(new com.android.billingclient.api.s(client, listener, "inapp"), 30000L,
                    new v0_2(client, 2, listener), client.i(), client.g()) == null) {
                com.android.billingclient.api.g_2 error = client.l();
                client.u(25, 9, error);
                r_2 ignored = u_2.c;
                listener.a(error, y_2.f);
            }
        }
    }

    @Override
    public final void g() {

    }

    @Override
    public final void onResponse(HttpResponse res) {
        // Refills the shared products list in place. The adapter is created once and only
        // refreshed afterwards through loader.c().
        UpgradeResponse upgradeResponse = (UpgradeResponse) res;
        ((UpgradeFragment) b).products.clear();
        ((UpgradeFragment) b).products.addAll(upgradeResponse.getList());
        if (((UpgradeFragment) b).loader == null) {
            androidx.appcompat.app.j_2 activity = ((UpgradeFragment) b).u();
            ProductListAdapter adapter = new ProductListAdapter(activity, ((UpgradeFragment) b).products);
            adapter.context = activity;
            adapter.listener = (UpgradeFragment) b;
            ((UpgradeFragment) b).loader = adapter;
            ((UpgradeFragment) b).recyclerView.setAdapter(adapter);
        } else {
            ((UpgradeFragment) b).loader.c();
        }
    }

    @Override
    public final boolean isError(HttpResponse res) {
        UpgradeResponse upgradeResponse = (UpgradeResponse) res;
        // A null or empty product list is treated as an error.
        return upgradeResponse.getList() == null || upgradeResponse.getList().isEmpty();
    }

    @Override
    public final Call createCall() {
        return ApiProvider.getService().getUpgradeList();
    }

    public static void runOnActivity(Runnable r) {
        MultiDispatcher dispatcher = MultiDispatcher.getInstance();
        Activity a = dispatcher.getTopActivity();
        // The runnable is dropped when there is no top activity or that activity is finishing.
        if (a != null && !a.isFinishing()) {
            a.runOnUiThread(r);
        }
    }

    public final void onPurchasesUpdated(com.android.billingclient.api.g_2 result, List<com.android.billingclient.api.l_2> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            // With no purchases, code 1 posts kind 3 and any other code posts kind 4; neither
            // changes the screen.
            if (result.a == 1) {
                //user canceled
                if (l()) {
                    runOnActivity(new UiRunnable(this, result, 3));
                }
            } else {
                if (l()) {
                    runOnActivity(new UiRunnable(this, result,4));
                }
            }
        } else if (result.a == 0) {
            if (l()) {
                runOnActivity(new UiRunnable(this, result, 0));
            }
            //acknowledgePurchase
            for (com.android.billingclient.api.l_2 purchase : purchases) {
                acknowledgePurchase(purchase);
            }
        } else {
            // A non-zero code with purchases hides the loading indicator.
            if (l()) {
                runOnActivity(new UiRunnable(this, 2));
            }
        }
    }

    public final void acknowledgePurchase(com.android.billingclient.api.l_2 purchaseToken) {
        JSONObject purchaseJson = purchaseToken.c;
        // token is preferred, with purchaseToken as the fallback.
        String purchaseToken_v = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
        if ( purchaseToken_v!= null) {
            com.android.billingclient.api.h_2 acknowledgePurchaseParams =
                    new com.android.billingclient.api.h_2();
            acknowledgePurchaseParams.a = purchaseToken_v;
            // The whole purchase is passed as payload, not just its token, because
            // PurchaseSaveTask.a reads its JSON to save and upload it.
            PurchaseSaveTask resListener = new PurchaseSaveTask(this, 0, purchaseToken);
            billingClient.a(acknowledgePurchaseParams, resListener);
        } else {
            s3_2.p("Purchase token must be set");
        }
    }

    public final void loadUpgradeItems() {
        UserSession capabilities = AppUtils.capabilities;
        // Does nothing for a logged-out user.
        if (!capabilities.isLoggedIn()) {
            return;
        }
        androidx.recyclerview.widget.c_2 key = capabilities.getSessionKey();
        ResponseCallback c = new ResponseCallback(this, (AccountViewProxy) b, key, 3);
        ApiProvider.getService().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(c);
        d(c);
    }

    public final void uploadPurchase(PurchaseRecord purchase) {
        if (l()) {
            // Kind 5 shows the loading indicator before the upload starts.
            runOnActivity(new UiRunnable(this, 5));
        }
        ActionSubscriber sub = new ActionSubscriber(this, ((AccountViewProxy) b), 3);
        // The request runs on the io scheduler, and its result is delivered on the main thread.
        ApiProvider.getService().submitPurchase(purchase.username, purchase.productId, purchase.token)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(sub);
        d(sub);
    }

}
