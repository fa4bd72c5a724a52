/*
 * Reports the install state of a patch by comparing an app folder with a shared folder built for
 * the same package and library file. The constructor looks up the package version and tags it with
 * the Android release. The query methods check file existence, a symlink target, a stored enabled
 * flag, the app version and file sameness. isEnabled combines the last three checks.
 */
package com.velrorel.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Queries the install and enable state of a patch.
 */
public final class PatchInstallState {
    D logger = new D("PatchInstallState");
    public final AppFolder appFolder;
    public final AppSharedFolder sharedFolder;

    public PatchInstallState(Context ct, String name, String libFileName) {
        PackageManager pm = ct.getPackageManager();
        // When the package is not found, the exception is only printed and the shared folder gets
        // the empty version.
        String version = "";
        try {
            PackageInfo pi = pm.getPackageInfo(name, 0);
            version = PatchInstallCfg.makeVersionStr(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appFolder = new AppFolder(name, libFileName);
        sharedFolder = new AppSharedFolder(name, version, libFileName);
    }

    public boolean firstTimeInstall() {
        return !U.fileExist(sharedFolder.getz2Path());
    }

    public boolean needBtModuleLinkUpdate() {
        // Reads PatchInstallCfg.sysBtModuleLink, so PatchInstallCfg.init must have run before this
        // call.
        return !U.isSymlink2Path(PatchInstallCfg.sysBtModuleLink, appFolder.getLibFilePathInSystem());
    }

    public boolean isUserEnabled() {
        return this.sharedFolder.isEnabledState("app");
    }

    public boolean needAppUpdate() {
        return this.sharedFolder.needAppVersionUpdate();
    }

    public boolean needLibUpdate() {
        String libFilePath = this.appFolder.getLibFilePath();
        String sharedFolderlibFilePath = this.sharedFolder.getLibFilePath();

        // When the app folder's library and the shared copy are not the same file, an update is
        // needed.
        return !N.isSameFile(libFilePath, sharedFolderlibFilePath);
    }

    public boolean isEnabled() {
        final boolean uste = isUserEnabled();
        final boolean nau = needAppUpdate();
        final boolean nlu = needLibUpdate();
        // The three values are computed on every call, but they are logged only when D.on is set.
        if (D.on) {
            logger.l("isEnabled", "root:" + appFolder.getRoot() + ", " + "isUserEnabled() "+uste + "; " + "needAppUpdate() "+nau + "; " + "needLibUpdate() "+nlu);
        }

        // True only if the user enabled the patch and neither update is needed. The && stops at
        // the first check that fails.
        return isUserEnabled() && !needAppUpdate() && !needLibUpdate();
    }
}
