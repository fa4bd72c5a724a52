/*
 * Lazily created singleton that wraps a PatchInstallState for this package and its native library,
 * used to check and toggle whether the plugin is enabled and to gather debug logs.
 */
package com.velrorel.btpluginhidd;

import android.content.Context;

import com.velrorel.cfg.C;
import com.velrorel.lib.DevInfo;
import com.velrorel.lib.N;
import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.U;

public final class HiddInstaller {
	private static HiddInstaller installer = null;
	private String lastError = "";
	private final PatchInstallState mInstallState;

	public PatchInstallState getState() {
		return mInstallState;
	}
	
	protected HiddInstaller(Context ct) {
		mInstallState = new PatchInstallState(ct, "com.velrorel.btpluginhidd", "libz2_bt_plugin_hidd.so");
	}

	/**
	 * The first call runs DevInfo.init, builds the state and creates the z2 shared folder if it is
	 * missing; later calls ignore ct and return the same instance. Synchronized, so concurrent
	 * first calls build only one instance.
	 */
	public static synchronized HiddInstaller instance(Context ct) {
		if (installer == null) {
		    DevInfo.init();
			installer = new HiddInstaller(ct);
			PatchInstallState state = installer.getState();
			if (! U.fileExist(state.sharedFolder.getz2Path())) {
				U.mkDirs(state.sharedFolder.getz2Path());
			}
		}
		return installer;
	}

	/**
	 * True only when the user has enabled it and neither a library update nor an app version
	 * update is pending.
	 */
	public boolean isEnabled() {
		return mInstallState.isUserEnabled() && !mInstallState.needLibUpdate()
				&& !mInstallState.sharedFolder.needAppVersionUpdate();
	}

	/**
	 * When enabling, the shared folder's app version is brought up to date first, so isEnabled is
	 * not held false by that check; the method always returns true.
	 */
	public boolean enable(Context ct, boolean enabling) {
		if (enabling) {
            if (mInstallState.sharedFolder.needAppVersionUpdate()) {
                mInstallState.sharedFolder.updateAppVersion();
            }
		}
		mInstallState.sharedFolder.enableState("app", enabling);
		return true;
	}
	
	public static String getDebugLog() {

        // Joins the text of N.getDebugLog() and N.getBtDebugLog(C.myPluginId) between separator
        // lines.
        return "\n______________\nHIDD log:\n______________\n" +
        N.getDebugLog() +
        "\n______________\nHIDD BT log:\n______________\n" +
        N.getBtDebugLog(C.myPluginId) +
        "\n______________";
    }
}
