/*
 * Holds the plugin's package name and id, the native library name, the config ids that store the
 * billing purchase data and its signature, and two mutable debug switches.
 */
package com.velrorel.cfg;

import com.velrorel.lib.U;

/**Plugin configuration constants.*/
public final class C {
    public final static String myPackageName = "com.velrorel.btpluginhidd";
    public final static int myPluginId = 11;
    public final static String nativeNLibName = "z2_bt_plugin_hidd";
    /**
     * Yields "libz2_bt_plugin_hidd.so".
     */
    public final static String nativeNLibFullName = "lib" + nativeNLibName + ".so";
    /**product id for android in-app billing.*/
    public final static String iabItemLicenseProductId = "license";
    /**
     * mN.hasLicense reads this slot. The signature is stored in the next id.
     */
    public final static int iabItemLicensePurchaseData = U.idIabItemFirst;
    public final static int iabItemLicensePurchaseSignature = U.idIabItemFirst + 1;
    //debugging
    public static boolean Dbg = false;
    public static boolean stressTest = false;
}
