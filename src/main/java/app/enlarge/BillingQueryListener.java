/*
 * Checks the user's existing in-app purchases and then starts the purchase flow for one product.
 * onQueryPurchasesResponse acknowledges any unacknowledged purchase through the PurchaseManager.
 * Only when none needed acknowledging does it request that product's details, handing a fresh
 * listener for the same id to receive them. onProductDetailsResponse then builds the flow
 * parameters and launches billing on the top activity, reporting empty or failed lookups back to
 * the upgrade screen on the UI thread.
 */
package app.enlarge;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.Collections;
import java.util.List;

import app.core.MultiDispatcher;
import app.core.PostedJob;
import app.ui2.UpgradeFragment;

/**
 * Handles two callbacks for one product id: onQueryPurchasesResponse receives the purchase list,
 * and onProductDetailsResponse receives the product details and launches the purchase flow.
 */
public final class BillingQueryListener implements PurchasesResponseListener, ProductDetailsResponseListener {
    /**
     * Id of the single product this listener asks about and matches against in the returned
     * details.
     */
    public final String productId;
    /**
     * Supplies the shared BillingClient, the attached view and the acknowledge step.
     */
    public final PurchaseManager manager;

    public BillingQueryListener(PurchaseManager manager, String  productId) {
        this.manager = manager;
        this.productId = productId;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchaseList) {
        // Response code 0 is the billing library's OK; any other code ends here with no feedback
        // to the user.
        if (result.getResponseCode() == 0) {
            // Stays true when the list is empty or every purchase is already acknowledged, so the
            // details query runs only then; if even one purchase is acknowledged here, no flow is
            // launched in this pass.
            boolean isAck = true;
            for (Purchase purchase : purchaseList) {
                if (!purchase.isAcknowledged()) {
                    manager.acknowledgePurchase(purchase);
                    isAck = false;
                }
            }
            if (isAck) {
                // The client can have disconnected since the purchase query was sent, so readiness
                // is checked again before the second request.
                if (manager.billingClient.isReady()) {
                    // Every queried product is an in-app product.
                    QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId).setProductType("inapp").build()))
                            .build();
                    manager.billingClient.queryProductDetailsAsync(queryParams,
                            new BillingQueryListener(manager, productId));
                } else {
                    ((UpgradeFragment) manager.view).showToast("google connect error");
                }

            }


        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult result,
                  QueryProductDetailsResult response) {
        // Returns early unless manager.isViewAttached() is true.
        if (!manager.isViewAttached()) {
            return;
        }
        if (result.getResponseCode() == 0) {
            final List<ProductDetails> productDetailsList =
                    response.getProductDetailsList();
            // A null or empty list means the store returned no product for this id; kind 1 shows
            // the "GoodsId is not exist" toast.
            if (productDetailsList == null || productDetailsList.isEmpty()) {
                if (manager.isViewAttached()) {
                    PurchaseManager.runOnActivity(new UiRunnable(manager, 1));
                }
                return;
            }
            for (ProductDetails item : productDetailsList) {
                 // Only details whose id equals productId launch a flow. If none match, nothing is
                 // shown.
                 if (productId.equals(item.getProductId())) {
                     BillingFlowParams.ProductDetailsParams.Builder m =
                             BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(item);
                     // The offer token is set only when the one-time offer and its token are both
                     // non-null.
                     if (item.getOneTimePurchaseOfferDetails() != null && item.getOneTimePurchaseOfferDetails().getOfferToken() != null) {
                         m.setOfferToken(item.getOneTimePurchaseOfferDetails().getOfferToken());
                     }
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(m.build())).build();
                    // The flow is launched from whatever activity MultiDispatcher reports as
                    // topmost, not from the fragment itself.
                    manager.billingClient.launchBillingFlow(MultiDispatcher.getInstance().getTopActivity(), billingFlowParams);
                }
            }

        } else if (manager.isViewAttached()) {
            // A non-zero code posts PostedJob with the result.
            PurchaseManager.runOnActivity(new PostedJob(manager, 1, result));
        }

    }

}
