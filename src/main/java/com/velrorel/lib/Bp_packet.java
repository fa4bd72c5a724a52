/*
 * Fixed plugin id numbers; PluginId_First aliases PluginId_Vsc, so it is 10, below the Hidd and
 * MultiA2dp ids.
 */
package com.velrorel.lib;

public final class Bp_packet {

    public final static int PluginId_PatchLoader = 1;
    public final static int PluginId_ToAll = 2;
    public final static int PluginId_ToAny = 3;
    public final static int PluginId_Hidd = 11;
    public final static int PluginId_MultiA2dp = 12;

    public final static int PluginId_Vsc = 10;
    public final static int PluginId_First = PluginId_Vsc;
}
