/*
 * Handles the store's answer to a purchase acknowledgement. On success it builds a PurchaseRecord
 * from the current user and the purchase, writes it as JSON to the app's files directory, and then
 * hands it to PurchaseManager.uploadPurchase for server verification. On failure it only posts
 * kind 7 to the UI thread.
 */
package app.enlarge;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.PurchaseRecord;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppUtils;

/**
 * Acknowledge listener of PurchaseManager: owner is the PurchaseManager and payload the
 * acknowledged Purchase.
 */
public final class PurchaseSaveTask implements AcknowledgePurchaseResponseListener {
    public final Object owner;
    public final Object payload;
    public final int kind;

    public PurchaseSaveTask(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // The casts rely on PurchaseManager building this task with itself as owner and the
        // Purchase as payload; any other pairing fails with ClassCastException.
        PurchaseManager manager = (PurchaseManager) owner;
        Purchase purchase = (Purchase) payload;
        // Code 0 is the billing library's OK.
        if (result.getResponseCode() == 0) {
            if(manager.isViewAttached()) {
                PurchaseManager.runOnActivity(new UiRunnable(manager, result, 6));
            }
            //事先保存购买信息到手机
            String username = AppUtils.userSession.getUser().username;
            List<String> ids = purchase.getProducts();
            // Only the first product id of the purchase is recorded; a purchase with an empty
            // product list would throw here.
            String productId = ids.get(0);
            String token = purchase.getPurchaseToken();
            PurchaseRecord purchaseRecord = new PurchaseRecord(username, productId, token);
            Context context = FendaNexApplication.getInstance();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", purchaseRecord.username);
                jsonObject.put("productId", purchaseRecord.productId);
                jsonObject.put("token", purchaseRecord.token);
            } catch (JSONException e) {
                e.printStackTrace();
                //无法保存,直接上传
                manager.uploadPurchase(purchaseRecord);
                return;
            }
            // The file name is fixed, so each save replaces the previous purchase record; a write
            // error is only printed and the upload still goes ahead.
            File file = new File(context.getFilesDir(), "latest_purchase.json");
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            //上传
            manager.uploadPurchase(purchaseRecord);
        } else if (manager.isViewAttached()) {
            PurchaseManager.runOnActivity(new UiRunnable(manager, result, 7));
        }

    }
}
