// Stand-in for the app's in-app billing client. The store service is not
// rebuilt here: this answers "not paid" unless a test records a purchase.
package com.velrorel.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing client that never takes payment.
 * Purchases exist only when a test records them.
 */
public class BillingProcessor {

    /** Play billing's "requested item is not available" response code. */
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    /** Purchases recorded by tests, by product id. */
    private static final Map<String, TransactionDetails> PURCHASES =
            new LinkedHashMap<>();

    /** Processors not yet released, which hear restored purchases. */
    private static final List<BillingProcessor> ACTIVE = new ArrayList<>();

    /** Receives billing events on the main thread. */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;
    private boolean initialized;
    private boolean released;

    /**
     * Posts onBillingInitialized to the main looper, so it runs
     * after the caller has stored this object.
     */
    public BillingProcessor(Context context, String licenseKey,
            String merchantId, IBillingHandler handler) {
        this.handler = handler;
        ACTIVE.add(this);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (released) {
                return;
            }
            initialized = true;
            if (this.handler != null) {
                this.handler.onBillingInitialized();
            }
        });
    }

    /** True: this stand-in is the billing service. */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** True once initialised and not released. */
    public boolean purchaseReady() {
        return initialized && !released;
    }

    /**
     * Nothing can be bought here: reports "item unavailable"
     * to the handler and returns false.
     */
    public boolean purchase(Activity activity, String productId) {
        if (!released && handler != null) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    null);
        }
        return false;
    }

    /** True only for a product a test has recorded. */
    public boolean isPurchased(String productId) {
        return PURCHASES.containsKey(productId);
    }

    /** Product ids recorded by tests, oldest first. */
    public List<String> listOwnedProducts() {
        return new ArrayList<>(PURCHASES.keySet());
    }

    /** The recorded purchase of a product, or null. */
    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return PURCHASES.get(productId);
    }

    /** False: no store activity is ever started. */
    public boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        return false;
    }

    /** Stops all further callbacks to the handler. */
    public void release() {
        released = true;
        ACTIVE.remove(this);
    }

    /**
     * Records a purchase as if the store had restored it, then calls
     * onPurchaseHistoryRestored on every processor not released.
     * Only tests call it; the stand-in itself never records anything.
     */
    public static void recordPurchase(String productId,
            String purchaseDataJson, String signature) {
        PURCHASES.put(productId, new TransactionDetails(
                new PurchaseInfo(purchaseDataJson, signature)));
        for (BillingProcessor bp : new ArrayList<>(ACTIVE)) {
            if (!bp.released && bp.handler != null) {
                bp.handler.onPurchaseHistoryRestored();
            }
        }
    }

    /**
     * Forgets every recorded purchase (the map is static, so it
     * outlives a test). Only tests call it; no callbacks are made.
     */
    public static void clearRecordedPurchases() {
        PURCHASES.clear();
    }
}
