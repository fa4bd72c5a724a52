/*
 * Reads a plugin package's Bluetooth patch settings from its app meta-data into final fields,
 * once, in the constructor. The id, the name and the two flags come straight from the keys below.
 * The library file name is built from the plugin name, and the two app lists are comma-separated
 * strings split into arrays.
 */
package com.velrorel.lib;

import android.content.Context;

public final class AppMeta {

    static D logger = new D("AppMeta");

    public static final String metaBtPatchPluginId = "BtPatchPluginId";
    public static final String metaBtPatchPluginName = "BtPatchPluginName";
    public static final String metaFirmwarePatchExist = "FirmwarePatchExist";
    public static final String metaLaunchActivityExist = "LaunchActivityExist";
    public static final String metaRequiredApp = "RequiredApp";
    public static final String metaPairedRequiredApp = "PairedRequiredApp";


    public final int pluginId;
    public final String pluginName;
    public final String pluginFileName;
    public final boolean firmwarePatchExist;
    public final boolean launchActivityExist;
    public final String requiredApp[];
    public final String pairedRequiredApp[];

    public AppMeta(Context ctx, String pluginPackage) {
        pluginId = U.getAppMetaInt(ctx, pluginPackage, metaBtPatchPluginId);
        pluginName = U.getAppMetaStr(ctx, pluginPackage, metaBtPatchPluginName);
        pluginFileName = "libz2_bt_plugin_" + pluginName + ".so";
        firmwarePatchExist = U.getAppMetaBool(ctx, pluginPackage, metaFirmwarePatchExist);
        launchActivityExist = U.getAppMetaBool(ctx, pluginPackage, metaLaunchActivityExist);
        String reqApp = U.getAppMetaStr(ctx, pluginPackage, metaRequiredApp);
        // An empty value gives a zero-length array, because "".split(",") would return one empty
        // element; "a,b" gives {"a", "b"}.
        this.requiredApp = reqApp.isEmpty() ? new String[0] : reqApp.split(",");
        String reqPairedApp = U.getAppMetaStr(ctx, pluginPackage, metaPairedRequiredApp);
        this.pairedRequiredApp = reqPairedApp.isEmpty() ? new String[0] : reqPairedApp.split(",");
    }

}
