/*
 * Holds the package name, folder and file names and fixed system directories used to install the
 * patch, plus four mutable static paths filled in by init. init reads the Bluetooth module link
 * and stack from N and the app and shared data paths from U. It also creates the shared directory
 * when it is missing. The helper methods only join fixed directory prefixes or the Android release
 * onto a given name.
 */
package com.velrorel.lib;

import android.content.Context;
import android.os.Build;

public final class PatchInstallCfg {
    public static String sysBtModuleLink;
    public static String btStack;

    public static String appsDataPath;
    public static String sharedDataPath;

    public static final String loaderPackageName = "com.velrorel.bluetoothpatcher";

    public static final String z2FolderName = "z2";
    public static final String lastErrorFileName = "last_error";
    public static final String bcm4335FileName = "bcm4335.hcd";

    public static final String loaderLibName = "libz2_bt_patch.so";
    public static final String loaderLinkName = "libz2_bt_patch.so.link";

    public static final String pluginFileNamePrefix = "libz2_bt_plugin_";
    public static final String z2LibFileNamePrefix= "libz2_bt_";

    public static final String dataAppLibPath = "/data/app-lib/";

    public static final String lgg2FmPath = "/system/bin/";

    public static final String vendorLibHwPath = "/system/vendor/lib/hw/";

    /**
     * The work runs only while sysBtModuleLink is null, so later calls do nothing once it is set.
     * If N returns null, the next call repeats everything. Callers such as PatchInstallState read
     * these statics, so init must run first.
     */
    public static void init(Context ct) {
        if (sysBtModuleLink == null) {
            sysBtModuleLink = N.getSysBtModuleLink();
            btStack = N.getBtStack();

            appsDataPath = U.getAppsDataPath(ct);
            sharedDataPath = U.getSharedDataPath(ct);
            if (!U.fileExist(sharedDataPath)) {
                U.mkDirs(sharedDataPath);
            }
        }

    }

    // Appends the Android release: "<version>@<release>"
    public static String makeVersionStr(String name) {
        return name + "@" + Build.VERSION.RELEASE;
    }

    public static String getSymLinkSystemPath(String libFileName) {
        // For example, "a.so" gives "/system/vendor/lib/hw/a.so".
        return vendorLibHwPath + libFileName;
    }

    public static String getLibSystemPath(String libFileName) {
        // For example, "a.so" gives "/data/app-lib/a.so".
        return dataAppLibPath + libFileName;
    }
}
