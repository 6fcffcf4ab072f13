// STAND-IN for Google Play Billing (com.android.billingclient:billing), which cannot be had in this
// build. Only the public names and members the app calls; it connects but never sells anything
// (see BillingClient.Testing for the one test hook).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in client. It connects (OK) but answers as for a user who has bought nothing: no
 * purchases, product details for every requested product id, and a billing flow that always ends
 * with USER_CANCELED. Answers are posted to the main thread, like the real library does.
 */
public class BillingClient {

    /** Response codes (the public values of Play Billing). */
    public static final class BillingResponseCode {
        /**
         * Only four codes exist here. The library's class also has others, such as
         * BILLING_UNAVAILABLE and ERROR, which this stub never returns.
         */
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** Product types. */
    public static final class ProductType {
        /**
         * Only INAPP is defined. The library also has SUBS.
         */
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.oneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            BillingClient client = new BillingClient(listener);
            latest = client;
            return client;
        }
    }

    /**
     * The only way to make the stand-in report a purchase: a test calls it. It hands a purchased,
     * unacknowledged Purchase to the PurchasesUpdatedListener of the latest built client, on the
     * calling thread, and lets that client acknowledge its token.
     */
    public static final class Testing {
        private Testing() {
        }

        public static Purchase deliverPurchase(String productId, String purchaseToken) {
            BillingClient client = latest;
            if (client == null) {
                throw new IllegalStateException("No BillingClient has been built.");
            }
            Purchase purchase = Purchase.create(productId, purchaseToken);
            client.ownedTokens.add(purchaseToken);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            return purchase;
        }
    }

    private static final String NOT_AVAILABLE = "Google Play Billing is not available in this build.";
    private static BillingClient latest;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> ownedTokens = new HashSet<>();
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup here always ends OK one looper turn later without reaching any Play service. The
        // library's setup can also report an error such as BILLING_UNAVAILABLE.
        mainHandler.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connected = false;
        if (latest == this) {
            latest = null;
        }
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult result = stateResult();
        // The list is always empty, even for tokens delivered through Testing, where the library
        // would return owned purchases.
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result, new ArrayList<>()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        final BillingResult result = stateResult();
        final List<ProductDetails> details = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                // Details are built for any id asked for. The library returns only products that
                // exist in Play Console.
                details.add(new ProductDetails(product.getProductId(), product.getProductType()));
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result, new QueryProductDetailsResult(details)));
    }

    /** The flow "opens" (OK) and then reports that the user cancelled it: nothing is ever bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = stateResult();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, NOT_AVAILABLE), null));
        }
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        BillingResult state = stateResult();
        final BillingResult result = state.getResponseCode() != BillingResponseCode.OK
                || ownedTokens.contains(params.getPurchaseToken())
                ? state : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token.");
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private BillingResult stateResult() {
        return connected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
    }
}
