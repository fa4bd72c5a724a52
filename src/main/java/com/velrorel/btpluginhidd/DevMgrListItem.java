/*
 * Immutable row data for the device list; bdAddr is the key DevMgrListAdapter matches against its
 * selection and stores as each row's tag.
 */
package com.velrorel.btpluginhidd;

import android.graphics.drawable.Drawable;

public class DevMgrListItem {
    public final Drawable icon;
    public final String   name;
    public final String   bdAddr;
    public final String   description;
    
    public DevMgrListItem(Drawable icon, String name, String bdAddr, String description) {
        this.icon = icon;
        this.name = name;
        this.bdAddr = bdAddr;
        this.description = description;
    }
}
