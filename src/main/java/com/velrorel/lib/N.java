/*
 * Gives Java access to the native library loaded by the static block. Most public methods are
 * native themselves; the rest forward one-to-one to private natives with short names.
 * Configuration values are read and written per integer id as an int, a string or a byte array,
 * and saveCfg hands its flag to the native side.
 */
package com.velrorel.lib;

public final class N
{
    /**
     * These are distinct bits written in octal, so combinations such as
     * fileShareRead|fileShareWrite give 3.
     */
    public final static int fileShareNone = 0;
    public final static int fileShareRead = 01;
    public final static int fileShareWrite = 02;//allow file to be overridden
    public final static int fileShareExe = 04;

    private static boolean loaded=false;

    /**
     * Runs when the class is first initialized, so the first method call on N loads the library,
     * and a load failure is thrown at that call.
     */
    static
    {
        System.loadLibrary("z2_bt_plugin_hidd");
    }

    /**
     * Calling this triggers class initialization and so the library load; the flag changes nothing
     * else here.
     */
    public static void load()
    {
        if(!loaded)
        {
            loaded=true;
        }
    }

    public static final String getBtStack()
    {
        return m3();
    }

    public static final int getLibVer(String name)
    {
        return m9(name);
    }

    private native static int m9(String name);

    public native static String getBtPatchRunningVersion(int pluginId);
    public native static String getDebugLog();
    public native static String getBtDebugLog(int pluginId);

    private native static String m3();

    public native static String getSysProp(String key);

    public native static boolean setFileShareMode(String fn, int mode);
    public native static boolean removeFile(String name);
    public native static boolean copyFile(String source, String destination);
    public native static boolean isSymlink(String name);
    public native static String  readSymlink(String name);
    public native static boolean makeSymlink(String source, String target);

    public native static boolean rename(String oldName, String newName);

    public native static boolean isANTFirmware(String name);
    public native static boolean isSameFile(String name1, String name2);

    private native static String m7();
    public static String getSysBtModuleLink()
    {
        return m7();
    }

    public native static boolean killBtProcess();

    private static native void n51();
    public static void stopBtProcess()
    {
        n51();
    }

    private static native boolean n1(int id, int val);
    private static native boolean n4(int id, String val);
    private static native boolean n6(int id, byte []val);

    private static native int n11(int id);
    private static native String n14(int id);
    private static native byte []n18(int id);

    /**
     * Each cfg accessor passes its id and value to the matching native method unchanged and
     * returns its result directly.
     */
    public static boolean setCfgInt(int id, int val)
    {
        return n1(id, val);
    }

    public static boolean setCfgStr(int id, String val)
    {
        return n4(id, val);
    }

    public static boolean setCfgByteArray(int id, byte []val)
    {
        return n6(id, val);
    }

    public static int getCfgInt(int id)
    {
        return n11(id);
    }

    public static String getCfgStr(int id)
    {
        return n14(id);
    }

    public static byte[] getCfgByteArray(int id)
    {
        return n18(id);
    }

    private static native boolean n19(boolean reAppliedCfg);
    public static boolean saveCfg(boolean reAppliedCfg)
    {
        return n19(reAppliedCfg);
    }
}
