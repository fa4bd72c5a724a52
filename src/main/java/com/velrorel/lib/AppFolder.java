package com.velrorel.lib;

/**
 * Paths inside the app's data folder, including its library
 * and the ".link" symlinks kept under the files folder.
 */
public final class AppFolder {

    static D logger = new D("AppFolder");
    private final String mRoot;
    private final String mLibFileName;

    /**
     * The folder for our package
     * @param  packageName The package name for our app.
     */
    public AppFolder(String packageName, String libFileName) {
        // PatchInstallCfg.appsDataPath must end with a separator, as the package name is appended
        // directly.
        mRoot = PatchInstallCfg.appsDataPath + packageName + "/";
        mLibFileName = libFileName;
    }

    public String getAssetPath() {
        return mRoot + "files/";
    }

    public String getLibPath() {
        return mRoot + "lib/";
    }

    public String getRoot() {
        return mRoot;
    }
    
    /**
     * Path to our library located under our folder
     * @return String e.g. root + "lib/" + library file name
     */
    public String getLibFilePath() {
        return getLibPath() + mLibFileName;
    }

    /**
     * Path to our library in the system folder
      * @return  String
     */
    public String getLibFilePathInSystem() {
        return PatchInstallCfg.getLibSystemPath(mLibFileName);
    }

    /**
     * Link to our library with "link" postfix
     * @return String e.g. root + "files/" + library file name + ".link"
     */
    public String getLibFileLink() {
        return getLinkPath(mLibFileName);
    }

    /**
     * Link names are the library name plus ".link" in the files folder, e.g. "libx.so" gives root
     * + "files/libx.so.link".
     */
    public String getLinkPath(String libName) {
        return getAssetPath() + libName + ".link";
    }

    public void removeLink(String libName) {
        N.removeFile(getAssetPath() + libName + ".link");
    }

    /**
     * The link points at libPath and is created in the files folder, matching getLinkPath.
     */
    public void createLink(String libPath, String libName) {
        N.makeSymlink(libPath, getAssetPath() + libName + ".link");
    }

    public boolean linkExist(String linkName) {
        return U.fileExist(getLinkPath(linkName));
    }
    
}
