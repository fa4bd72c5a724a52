package com.velrorel.lib;

/** The calls a Bluetooth patcher makes on one of its plug-ins. */
interface IBtPatchPlugin {
    String getDebugLog();
    String getSuCmds(boolean allowRecovery);
    int enableState(String state, int enable);
}
