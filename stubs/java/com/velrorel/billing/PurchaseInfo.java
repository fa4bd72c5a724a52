// Stand-in for the billing client's purchase info: the store's purchase
// data JSON, its signature, and the purchase state read from the JSON.
package com.velrorel.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** Purchase data JSON as sent by the store, with its signature. */
public class PurchaseInfo {

    /** State of a purchase, in the store's numbering 0..3. */
    public enum PurchaseState {
        PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
    }

    /** Fields read from the purchase data. */
    public static class ResponseData {
        /** Never null; Canceled when the data can't be read. */
        public PurchaseState purchaseState;
    }

    public final String purchaseData;
    public final String signature;

    public PurchaseInfo(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    /**
     * Reads "purchaseState" from the purchase data; bad JSON or a
     * missing or unknown number gives Canceled.
     */
    public ResponseData parseResponseData() {
        ResponseData data = new ResponseData();
        data.purchaseState = PurchaseState.Canceled;
        if (purchaseData == null) {
            return data;
        }
        try {
            JSONObject json = new JSONObject(purchaseData);
            if (json.has("purchaseState")) {
                int n = json.getInt("purchaseState");
                PurchaseState[] all = PurchaseState.values();
                if (n >= 0 && n < all.length) {
                    data.purchaseState = all[n];
                }
            }
        } catch (JSONException e) {
            // unreadable data stays Canceled
        }
        return data;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" + purchaseData + "}";
    }
}
