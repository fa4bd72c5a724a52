/*
 * Manages files under "<sharedDataPath><package>/z2/": a version stamp, a last-error text and
 * on/off state flags. The constructor creates the z2 folder if it is missing, so later reads and
 * writes have a parent directory. Each state is a marker file named after it with an ".enabled" or
 * ".disabled" suffix. enableState renames between the two, so a state can be read as set, cleared
 * or never recorded.
 */
package com.velrorel.lib;

/**
 * Paths inside the app's shared data folder: the "z2" folder
 * with the app version file, the last error and the state files.
 */
public final class AppSharedFolder {

    static D logger = new D("AppSharedFolder");
    /**
     * These are state names for enableState, isEnabledState and stateExist; for example, "app"
     * maps to z2/app.enabled or z2/app.disabled.
     */
    public static final String app = "app";
    public static final String runtimeFirmwarePatch = "runtimeFirmwarePatch";

    private static final String enabledState = ".enabled";
    private static final String disabledState = ".disabled";

    private final String mRoot;
    private final String mPackageVersion;
    private final String mLibFileName;

    /**
     * The folder for our package
     * @param  packageName The package name for our app.
     */
    public AppSharedFolder(String packageName, String packageVersion, String libFileName) {
        // PatchInstallCfg.sharedDataPath must be set before construction; if it is null, the
        // constructor only logs an error and goes on.
        if (PatchInstallCfg.sharedDataPath == null)
            logger.e("constructor", "PatchInstallCfg not initialized");
        mRoot = PatchInstallCfg.sharedDataPath + packageName + "/";
        mPackageVersion = packageVersion;
        mLibFileName = libFileName;
        if (!U.fileExist(getz2Path()))
            U.mkDirs(getz2Path());
    }

    public String getz2Path() {
        return mRoot + "z2/";
    }

    private String getz2AppVersionFile() {
        return getz2Path() + "app.version";
    }

    public String readAppVersion() {
        return U.readFile(getz2AppVersionFile());
    }

    public boolean needAppVersionUpdate() {
        String versionFile = getz2AppVersionFile();
        String readVersion = U.readFile(versionFile);
        // Returns true when the stamp is missing, empty or differs from the constructor's version;
        // updateAppVersion writes that version, so the next check returns false.
        return (readVersion == null || readVersion.isEmpty()
                || !readVersion.equals(mPackageVersion));
    }

    public void updateAppVersion() {
        String versionFile = getz2AppVersionFile();
        U.writeFile(versionFile, mPackageVersion);
    }

    public String getLastError() {
        String errorFile = getz2Path() + "last_error";
        String level = U.readFile(errorFile);
        // A missing file reads as "" and never as null.
        if (level == null) level = "";
        return level;
    }

    public void setLastError(String error) {
        String errorFile = getz2Path() + "last_error";
        U.writeFile(errorFile, error);
    }

    private String getEnabledStateFile(String stateName) {
        return getz2Path() + stateName + enabledState;
    }

    private String getDisabledStateFile(String stateName) {
        return getz2Path() + stateName + disabledState;
    }

    public void enableState(String stateName, boolean enable) {
        String stateFile = getEnabledStateFile(stateName);
        String disabledFile = getDisabledStateFile(stateName);
        // Renaming, instead of creating a second file, moves the existing marker across; with no
        // earlier marker, the target is created empty.
        if (enable) {
            if (U.fileExist(disabledFile))
                U.renameFile(disabledFile, stateFile);
            else
                U.touchFile(stateFile);
        } else {
            if (U.fileExist(stateFile))
                U.renameFile(stateFile, disabledFile);
            else
                U.touchFile(disabledFile);
        }
    }

    public boolean isEnabledState(String stateName) {
        String stateFile = getEnabledStateFile(stateName);
        return U.fileExist(stateFile);
    }

    /**
     * isEnabledState is false both when a state is disabled and when it was never set, but this
     * method tells a cleared state from one never recorded.
     */
    public boolean stateExist(String stateName) {
        String stateFile = getEnabledStateFile(stateName);
        String disabledFile = getDisabledStateFile(stateName);
        return (U.fileExist(stateFile) || U.fileExist(disabledFile));
    }

    public String getLibFilePath() {
        return getz2Path() + mLibFileName;
    }

}
