// Stand-in for the billing client's transaction details: only the
// purchase info the app reads.
package com.velrorel.billing;

/** One purchase transaction. */
public class TransactionDetails {

    /** The purchase data and its signature. */
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public String toString() {
        return "TransactionDetails{" + purchaseInfo + "}";
    }
}
