/*
 * Tests N's trial arithmetic against the minute clock, and BillingProcessor.recordPurchase, which
 * keeps no licence when the signature fails to verify.
 */
package com.velrorel.btpluginhidd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrorel.billing.BillingProcessor;
import com.velrorel.cfg.C;
import com.velrorel.lib.Base64;
import com.velrorel.lib.N;
import com.velrorel.lib.U;

import org.junit.Test;

/** The trial arithmetic in mN and the purchase record MainActivity keeps. */
public class LicenceTest extends AppTest {

    /**
     * Stores the start as nowMinutes() minus minutes, so a positive value lies in the past and a
     * negative one in the future.
     */
    static void trialStartedMinutesAgo(int minutes) {
        N.setCfgInt(U.idTrialStartedMinutes, nowMinutes() - minutes);
    }

    @Test
    public void trialDaysLeftAndExpiry() {
        // The trial lasts 14400 minutes. At 14399 minutes one minute is left; at 14400 it has
        // expired; past that the minutes left stay at 0.
        trialStartedMinutesAgo(14400 - 1);
        assertFalse(mN.isTrialExpired());
        assertEquals(1, mN.getTrialLeftMinutes());
        trialStartedMinutesAgo(14400);
        assertTrue(mN.isTrialExpired());
        trialStartedMinutesAgo(20000);
        assertEquals(0, mN.getTrialLeftMinutes());
        // a start in the future: up to two days is tolerated
        trialStartedMinutesAgo(-2880);
        assertFalse(mN.isTrialExpired());
        trialStartedMinutesAgo(-2881);
        assertTrue(mN.isTrialExpired());
        // an existing start is kept
        trialStartedMinutesAgo(60);
        mN.initTrialStartTime();
        // The start from an hour ago survives initTrialStartTime: 14400 - 60 = 14340 minutes left.
        assertEquals(14400 - 60, mN.getTrialLeftMinutes());
    }

    @Test
    public void purchaseRecordClearedUnlessSignatureVerifies() {
        try {
            // One signature is valid Base64 that cannot verify, the other is not Base64 at all.
            // Both must fail the same way.
            for (String sig : new String[] {Base64.encode(new byte[] {1, 2, 3}), "not base64 !"}) {
                // Stale data is stored first, so the asserts show the record was cleared.
                N.setCfgStr(C.iabItemLicensePurchaseData, "stale");
                BillingProcessor.recordPurchase(C.iabItemLicenseProductId,
                        "{\"productId\":\"license\",\"purchaseState\":0}", sig);
                assertFalse(mN.hasLicense());
                // A rejected purchase leaves a single zero byte as the stored signature.
                assertArrayEquals(new byte[1], N.getCfgByteArray(C.iabItemLicensePurchaseSignature));
            }
        } finally {
            // Runs even when an assert fails, so no recorded purchase reaches other tests.
            BillingProcessor.clearRecordedPurchases();
        }
    }
}
