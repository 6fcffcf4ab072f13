// STAND-IN for Google Play Billing (com.android.billingclient:billing), which cannot be had in this
// build. Only the public names and members the app calls; it connects but never sells anything
// (see BillingClient.Testing for the one test hook).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
