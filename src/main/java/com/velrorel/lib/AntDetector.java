/*
 * Detects whether the device's Bluetooth chip can serve ANT and whether its firmware needs
 * patching. The constructor first scans a fixed list of firmware folders for "bcm*.hcd" files. It
 * records the chip model, the file location and whether any file passes N.isANTFirmware. It then
 * turns those findings and the device model into the flags that the getters expose. The static
 * getAntDetectingLog builds a text report and keeps the results of a one-time file search in
 * static fields shared by all callers.
 */
package com.velrorel.lib;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AntDetector {
    static D logger = new D("AntDetector");
    /**
     * This field is static, so the first instance that sees a name accepted by U.isBcmBtFwName
     * sets it and later instances keep that path; it stays empty when no name matched.
     */
    private static String bcmBtFwPath = "";
    /**
     * Folders are searched in this order, so an ANT-lock file in an earlier folder ends the scan
     * before the later folders are read.
     */
    static final String fmPaths[] = {"/vendor/firmware/", "/system/etc/firmware/", "/system/bin/"};
    /**
     * getAntDetectingLog fills this when it runs the search, and a non-null value keeps later
     * calls from searching again.
     */
    private static String mSysFileList = null;
    /**
     * This stays null until the search has run, and getAntDetectingLog adds its search section
     * only when it is non-null.
     */
    private static List<String> mFWFound = null;

    /**
     * Holds the folder of the last matching "bcm*.hcd" file, or of the ANT-lock file that ended
     * the scan; it stays null if no file matched.
     */
    private String firmwareFilePath ;
    private boolean needFirmwarePatch = false;
    private boolean antCapable = false;
    private String firmwareFileName = "";
    private boolean antLockInFirmware = false;
    private String bcmAntChipModel = "";
    private String lastError = "";

    /**
     * The order matters because checkBtAntSupport reads antLockInFirmware and bcmAntChipModel, and
     * only checkBcmFW sets them.
     */
    public AntDetector() {
        checkBcmFW();
        checkBtAntSupport();
    }

    public String getLastErr() {
        return lastError;
    }

    /**
     * Returns the stored error and resets it to "", so a second call made right after returns "".
     */
    public String clearLastErr() {
        String e = lastError;
        lastError = "";
        return e;
    }

    public String getAntChipModel() {
        return bcmAntChipModel;
    }

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }
    
    public String getFirmwareFileName() {
        return firmwareFileName;
    }

    public boolean isAntLockFirmware() {
        return antLockInFirmware;
    }

    public boolean isAntCapable() {
        return antCapable;
    }

    public boolean needFirmwarePatch() {
        return needFirmwarePatch;
    }

    /* derives the chip model from a "bcm*.hcd" firmware file name */
    private static String getBcmAntChipModel(String fwPath, String fmName) {
        if (D.on) logger.l("getBcmAntChipModel", fwPath + " " + fmName);
        // Matching ignores case. For example, "BCM4339A0.hcd" becomes "bcm4339a0.hcd" and the
        // remainder after "bcm" is "4339a0.hcd"; if U.bcmANTChips held "4339", the result would be
        // "bcm4339".
        fmName = fmName.toLowerCase();
        if (!fmName.startsWith("bcm"))
            return "";
        if (!fmName.endsWith(".hcd"))
            return "";
        String model = fmName.substring(3);
        // The first entry that prefixes the remainder wins, so the order of the list decides
        // between overlapping entries.
        for (String bcm : U.bcmANTChips) {
            if (model.startsWith(bcm))
                return "bcm" + bcm;
        }
        return "";
    }

    /* Broadcom chip specific loop */
    private void checkBcmFW(){
        // A folder that cannot be listed gives null and is skipped, and each exception is caught
        // per folder so that the remaining folders are still scanned.
        for (String path: fmPaths) {
            try {
                File root = new File(path);
                File[] files = root.listFiles();
                if (files != null) {
                    for (File f: files) {
                        String fwName = f.getName();
                        if (bcmBtFwPath.isEmpty()
                                && U.isBcmBtFwName(fwName)) {
                            bcmBtFwPath = path + fwName;
                        }
                        // Each candidate overwrites the path and name fields, so without an
                        // ANT-lock match they name the last candidate, while bcmAntChipModel keeps
                        // the first candidate's model.
                        String btModel = getBcmAntChipModel(path, fwName);
                        if (btModel.isEmpty()) continue;
                        firmwareFilePath = path;
                        firmwareFileName = fwName;
                        // The first file that passes N.isANTFirmware wins outright: its model
                        // replaces any earlier one, the lock flag is set and the whole scan
                        // returns.
                        if (N.isANTFirmware(f.getAbsolutePath())) {
                            bcmAntChipModel = btModel;
                            antLockInFirmware = true;
                            if (D.on) logger.d("checkBcmFW", "antlock str found, bcmAntChipMode:" +
                                    bcmAntChipModel + ", antLockInFirmware:" + antLockInFirmware);
                            return;
                        } else {
                            if (bcmAntChipModel.isEmpty()) bcmAntChipModel = btModel;
                        }
                    }
                }
            } catch (Exception ex) {
                if (D.on) ex.printStackTrace();
            }

            if (D.on) logger.d("checkBcmFW", "antlock str not found, bcmAntChipMode:" +
                    bcmAntChipModel + ", antLockInFirmware:" + antLockInFirmware);

        } // for

    }

    void checkBtAntSupport(){
        int model = DevInfo.getModel();
        // The Nexus 5, LG G2, HTC One M7, Nexus 10 and Nexus 6P are always ANT capable; others
        // only when a chip model was found.
        switch (model) {
            case DevInfo.lgNexus5:
                antCapable = true;
                // For the Nexus 5 on SDK 21 and later a patch is needed even when the firmware has the
                // ANT lock.
                needFirmwarePatch = (DevInfo.sdkVersion >= DevInfo.verL)
                        ? true : !antLockInFirmware;
                break;
            // The LG G2 always needs the patch, whatever the lock flag says.
            case DevInfo.lgG2:
                antCapable = true;
                needFirmwarePatch = true;
                break;
            case DevInfo.htcOneM7:
                antCapable = true;
                needFirmwarePatch = !antLockInFirmware;
                break;
            // The Nexus 10 and the Nexus 6P never need a patch.
            case DevInfo.ssNexus10:
                antCapable = true;
                needFirmwarePatch = false;
                break;
            case DevInfo.huaweiNexus6p:
                antCapable = true;
                needFirmwarePatch = false;
                break;
            default:
                // Here needFirmwarePatch depends only on the lock flag, so a device with no chip
                // model still reports needing a patch while antCapable is false.
                antCapable = !bcmAntChipModel.isEmpty();
                needFirmwarePatch = !antLockInFirmware;
                break;
        }
    }

    /**
     * The method is synchronized because it checks and fills shared static fields. The search of
     * "/" for names with "bcm" and ".hcd" runs only when U.getBcmFWFileList() gives null and no
     * earlier call stored a system file list.
     */
    public synchronized static String getAntDetectingLog(Context ctx) {
        if (U.getBcmFWFileList() == null && mSysFileList == null) {
            mFWFound = new ArrayList<String>();
            mSysFileList = U.listSysFilesByShell(true);
            U.searchFiles("/", new String[] {"bcm", ".hcd"}, mFWFound, true);
        }

        String fm = "";
        String btFwList[] = U.getBcmFWFileList();
        if (btFwList != null) {
            // btFwList[0] is the directory, the rest are file names
            for (int i=1; i<btFwList.length; i++) {
                // Files accepted by N.isANTFirmware get a "*" prefix; for example,
                // {"/vendor/firmware/", "a.hcd", "b.hcd"} with only b accepted yields "a.hcd
                // *b.hcd ".
                if (N.isANTFirmware(btFwList[0] + btFwList[i]))
                    fm += "*";
                fm += btFwList[i] + " ";
            }
        }
        String sysFileList = null;
        // The system file list is attached to the report only when no firmware names were found.
        if (fm.isEmpty()) {
            fm = "Unknown";
            if (mSysFileList != null)
                sysFileList = mSysFileList;
        }

        String searchResult = "";
        if (mFWFound != null) {
            searchResult = "\n\nFirmware search result:";
            // A search that ran but collected nothing prints "NOT found" instead of a list.
            if (mFWFound.size() > 0) {
                for (String item : mFWFound) {
                    searchResult += "\n" + item;
                }
            } else {
                searchResult += " NOT found";
            }
            searchResult += "\n";
        }
        StringBuilder log = new StringBuilder();
        if (U.empty(fm)) {
            log.append(searchResult).append('\n')
                    .append("\nBCM Bluetooth chip: ").append(bcmBtFwPath);
        } else {
            log.append(searchResult).append('\n')
                    .append("\nPossible ANT+ Bluetooth firmware: ").append(fm);
        }
        if (sysFileList != null)
            log.append("\nSystem file list:\n").append(sysFileList);
        return log.toString();
    }

    /**
     * With no detected model this returns just ".hcd".
     */
    public String getFirmwarePatchFileName() {
        return getAntChipModel() + ".hcd";
    }

}
