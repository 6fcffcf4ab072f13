package app.enlarge;

import android.text.TextUtils;

import androidx.appcompat.app.m0_2;
import androidx.appcompat.app.t_2;
import androidx.appcompat.widget.s3_2;

import com.google.android.gms.internal.play_billing.u_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.core.MultiDispatcher;
import app.ui2.UpgradeFragment;
import model.ThumbnailPresenter;
import model.UpdateParams;
import util.SimpleArrayList;

/**
 * Handles two callbacks for one product id: a() receives the purchase list, and b() receives the
 * product details and launches the purchase flow.
 */
public final class BillingQueryListener implements com.android.billingclient.api.m_2 {
    public final String productId;
    public final PurchaseManager manager;

    public BillingQueryListener(PurchaseManager manager, String  productId) {
        this.manager = manager;
        this.productId = productId;
    }

    @Override
    public void a(com.android.billingclient.api.g_2 result, List purchaseList) {
        // Only response code 0 goes on; any other code ends here with no UI feedback.
        if (result.a == 0) {
            boolean isAck = true;
            for (com.android.billingclient.api.l_2 purchase : (List<com.android.billingclient.api.l_2>) purchaseList) {
                // A purchase with no "acknowledged" field counts as acknowledged, because the
                // optBoolean default is true.
                if (!purchase.c.optBoolean("acknowledged", true)) {
                    manager.acknowledgePurchase(purchase);
                    isAck = false;
                }
            }
            // Details are queried only when every purchase was already acknowledged, and an empty
            // list counts as that. Otherwise acknowledgement is started and no query runs.
            if (isAck) {
                if (manager.billingClient.c()) {
                    com.android.billingclient.api.n_2 params = new com.android.billingclient.api.n_2();
                    com.android.billingclient.api.h_2 queryProductDetailsParamsProduct = new com.android.billingclient.api.h_2();
                    queryProductDetailsParamsProduct.a = productId;
                    // A null id returns before any query is sent.
                    if (productId == null) {
                        s3_2.p("Product id must be provided.");
                        return;
                    }
                    com.android.billingclient.api.o_2[] queryProductDetailsParamsProductArray = new com.android.billingclient.api.o_2[1];
                    queryProductDetailsParamsProductArray[0] = new com.android.billingclient.api.o_2(queryProductDetailsParamsProduct);
                    ArrayList productList = new SimpleArrayList(1);
                    Collections.addAll(productList, queryProductDetailsParamsProductArray);
                    if (productList.isEmpty()) {
                        s3_2.p("Product list cannot be empty.");
                        return;
                    }
                    // Every queried product is an in-app product.
                    HashSet<String> productTypes = new HashSet<>();
                    for (Object product : productList) {
                        productTypes.add("inapp");
                    }
                    // The set can only ever hold "inapp", so this check never returns.
                    if (productTypes.size() > 1) {
                        s3_2.p("All products should be of the same product type.");
                        return;
                    }
                    params.a = u_2.j(productList);
                    if (params.a == null) {
                        s3_2.p("Product list must be set to a non empty list.");
                        return;
                    }
                    com.android.billingclient.api.n_2 queryParams = new com.android.billingclient.api.n_2();
                    queryParams.a = params.a;
                    // A new listener carrying the same product id receives the query result.
                    manager.billingClient.e(queryParams,
                            new BillingQueryListener(manager, productId));
                } else {
                    ((UpgradeFragment) manager.b).showToast("google connect error");
                }

            }


        }
    }

    public void b(com.android.billingclient.api.g_2 result,
                  ThumbnailPresenter response) {
        // Returns early unless manager.l() is true.
        if (!manager.l()) {
            return;
        }
        if (result.a == 0) {
            final List<com.android.billingclient.api.j_2> productDetailsList =
                    (List<com.android.billingclient.api.j_2>) response.items;
            // A null or empty detail list posts kind 1, which shows the missing goods toast.
            if (productDetailsList == null || productDetailsList.isEmpty()) {
                if (manager.l()) {
                    PurchaseManager.runOnActivity(new UiRunnable(manager, 1));
                }
                return;
            }
            for (com.android.billingclient.api.j_2 item : productDetailsList) {
                 // Only details whose c equals productId launch a flow. If none match, nothing is
                 // shown.
                 if (productId.equals(item.c)) {
                     t_2 m = new t_2(6);
                     m.c = item;
                     // m.d is set only when item.a() and its a field are both non-null.
                     if (item.a() != null && item.a().a!= null) {
                         m.d = item.a().a;
                     }
                     com.android.billingclient.api.d_2 productDetailsParams =
                             new com.android.billingclient.api.d_2(m);
                     com.android.billingclient.api.d_2[] productDetailsParamsList = new com.android.billingclient.api.d_2[1];
                     productDetailsParamsList[0] = productDetailsParams;
                     SimpleArrayList paramsHolder = new SimpleArrayList(1);
                     Collections.addAll(paramsHolder, productDetailsParamsList);
                     ArrayList paramsList = new ArrayList<>(paramsHolder);
                     if (paramsList.isEmpty()) {
                         s3_2.p("Details of the products must be provided.");
                         return;
                     }
                     for (Object params : paramsList) {
                         if (params == null) {
                             s3_2.p("ProductDetailsParams cannot be null.");
                             return;
                         }
                     }
                    com.android.billingclient.api.e billingFlowParams = new com.android.billingclient.api.e();
                    // True only when the first product's packageName is present and non-empty.
                    billingFlowParams.a = !((com.android.billingclient.api.d_2) paramsList.get(0)).a.b
                            .optString("packageName").isEmpty();
                    // Both checks are given null, so hasOldPurchase is false and the conflict
                    // check below never returns.
                    boolean hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
                    boolean noExternalId = TextUtils.isEmpty(null);
                    if (hasOldPurchase && !noExternalId) {
                        s3_2.p("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        return;
                    }
                    billingFlowParams.b = new UpdateParams();
                    billingFlowParams.d = new ArrayList<>();
                    billingFlowParams.c = u_2.j(paramsList);
                    // The flow is launched on whatever activity MultiDispatcher reports as top.
                    manager.billingClient.d(MultiDispatcher.getInstance().getTopActivity(), billingFlowParams);
                }
            }

        } else if (manager.l()) {
            // A non-zero code posts m0_2 with the result.
            PurchaseManager.runOnActivity(new m0_2(manager, 1, result));
        }

    }

}
