// STAND-IN for Google Play Billing (com.android.billingclient:billing), which cannot be had in this
// build. Only the public names and members the app calls; it connects but never sells anything
// (see BillingClient.Testing for the one test hook).
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
