/*
 * Runs the in-app upgrade screen against the store billing library and the app's server.
 * createCall and handleResponse load the product list and fill the fragment's RecyclerView.
 * onBillingSetupFinished queries existing purchases once the client connects, and
 * onPurchasesUpdated reacts to a finished purchase flow. Each bought item goes through
 * acknowledgePurchase, whose PurchaseSaveTask listener saves it and calls uploadPurchase to verify
 * it with the server, while UI work from billing callbacks is posted through runOnActivity after
 * an isViewAttached check.
 */
package app.enlarge;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fendanex.model.entity.PurchaseRecord;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.UpgradeResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;

import api.ApiProvider;
import app.adapter.UpgradeAdapter;
import app.core.AppUtils;
import app.core.MultiDispatcher;
import app.core.SessionKey;
import app.core.UserSession;
import app.ui2.UpgradeFragment;
import app.view.BaseView;
import imaging.TaggedDelegate;

/**
 * Drives the upgrade screen. It loads the product list, handles the billing connection and
 * purchase updates, and acknowledges and uploads purchases. view is cast to UpgradeFragment or
 * BaseView depending on the call.
 */
public final class PurchaseManager extends RequestPresenter implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Shared with BillingQueryListener and PurchaseSaveTask through this manager, and dereferenced
     * without a null check in every billing path here.
     */
    public BillingClient billingClient;

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        // The BillingClient is ready. You can query purchases here.
        if (result.getResponseCode() == 0 && billingClient.isReady()) {
            BillingClient client = billingClient;
            PurchasesResponseListener listener = new TaggedDelegate(2, this);
            // Query in-app purchases.
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), listener);
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {

    }

    @Override
    public final void handleResponse(HttpResponse res) {
        // Refills the shared products list in place. The adapter is created once and only
        // refreshed afterwards through notifyDataSetChanged().
        UpgradeResponse upgradeResponse = (UpgradeResponse) res;
        ((UpgradeFragment) view).products.clear();
        ((UpgradeFragment) view).products.addAll(upgradeResponse.getList());
        if (((UpgradeFragment) view).adapter == null) {
            AppCompatActivity activity = ((UpgradeFragment) view).getHostActivity();
            UpgradeAdapter adapter = new UpgradeAdapter(activity, ((UpgradeFragment) view).products);
            adapter.context = activity;
            adapter.listener = (UpgradeFragment) view;
            ((UpgradeFragment) view).adapter = adapter;
            ((UpgradeFragment) view).recyclerView.setAdapter(adapter);
        } else {
            ((UpgradeFragment) view).adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty product list counts as an error response.
     */
    @Override
    public final boolean isError(HttpResponse res) {
        UpgradeResponse upgradeResponse = (UpgradeResponse) res;
        return upgradeResponse.getList() == null || upgradeResponse.getList().isEmpty();
    }

    @Override
    public final Call createCall() {
        return ApiProvider.getService().getUpgradeConfig();
    }

    /**
     * Posts r to the UI thread of the topmost activity; when there is none or it is finishing, r
     * is dropped without running.
     */
    public static void runOnActivity(Runnable r) {
        MultiDispatcher dispatcher = MultiDispatcher.getInstance();
        Activity a = dispatcher.getTopActivity();
        if (a != null && !a.isFinishing()) {
            a.runOnUiThread(r);
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Outcomes: no purchases with code 1 (user canceled) gives kind 3, no purchases with any
        // other code gives kind 4, purchases with code 0 give kind 0 and then an acknowledgement
        // of each, and purchases with a non-zero code give kind 2, which hides the loading
        // indicator.
        if (purchases == null || purchases.isEmpty()) {
            if (result.getResponseCode() == 1) {
                //user canceled
                if (isViewAttached()) {
                    runOnActivity(new UiRunnable(this, result, 3));
                }
            } else {
                if (isViewAttached()) {
                    runOnActivity(new UiRunnable(this, result,4));
                }
            }
        } else if (result.getResponseCode() == 0) {
            if (isViewAttached()) {
                runOnActivity(new UiRunnable(this, result, 0));
            }
            //acknowledgePurchase
            for (Purchase purchase : purchases) {
                // Each purchase is acknowledged separately; a purchase with a null token throws
                // here and stops the loop before the remaining ones.
                acknowledgePurchase(purchase);
            }
        } else {
            if (isViewAttached()) {
                runOnActivity(new UiRunnable(this, 2));
            }
        }
    }

    /**
     * Sends the acknowledgement for one purchase; the result arrives in PurchaseSaveTask, which
     * saves and uploads the purchase only on success.
     */
    public final void acknowledgePurchase(Purchase purchaseToken) {
        String purchaseToken_v = purchaseToken.getPurchaseToken();
        if ( purchaseToken_v!= null) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken_v).build();
            // The whole purchase is passed as payload, not just its token, because
            // PurchaseSaveTask reads it to save and upload it.
            PurchaseSaveTask resListener = new PurchaseSaveTask(this, 0, purchaseToken);
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, resListener);
        } else {
            throw new IllegalArgumentException("Purchase token must be set");
        }
    }

    /**
     * Fetches the current user from the server while logged in; with no session it returns without
     * a request or any feedback.
     */
    public final void loadUpgradeItems() {
        UserSession userSession = AppUtils.userSession;
        if (!userSession.isLoggedIn()) {
            return;
        }
        SessionKey key = userSession.getSessionKey();
        // ResponseCallback receives the session key and tag 3, and its subscription is registered
        // through addDisposable.
        ResponseCallback c = new ResponseCallback(this, (BaseView) view, key, 3);
        ApiProvider.getService().getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c);
        addDisposable(c);
    }

    /**
     * Shows the loading indicator (kind 5), then asks the server to verify the purchase by
     * username, product id and token, with the result handled by ActionSubscriber.
     */
    public final void uploadPurchase(PurchaseRecord purchase) {
        if (isViewAttached()) {
            runOnActivity(new UiRunnable(this, 5));
        }
        ActionSubscriber sub = new ActionSubscriber(this, ((BaseView) view), 3);
        // Network work runs on the io scheduler and results are observed on the Android main
        // thread.
        ApiProvider.getService().verifyGooglePurchase(purchase.username, purchase.productId, purchase.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sub);
        addDisposable(sub);
    }

}
