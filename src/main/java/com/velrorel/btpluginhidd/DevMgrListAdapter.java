/*
 * Shows DevMgrListItem rows in a ListView and tracks one selected device by its address, held in a
 * static string that every instance shares and that the static accessors read and write. Each row
 * carries its address as its view tag. getView highlights the row whose tag matches the selection.
 * Clicks on a row or on its icon go through selectView, which moves the highlight and updates the
 * selection, and an icon click also tries to connect the selected device through DevMgr.
 */
package com.velrorel.btpluginhidd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorel.lib.D;

import java.util.ArrayList;

public class DevMgrListAdapter extends ArrayAdapter<DevMgrListItem> {
    
    static D logger = new D("ListAdapter");
    
    /**
     * Static, so the selection outlives any one adapter; "" means nothing is selected, and
     * findItem returns null for it.
     */
    private static String mSelected = "";
    private final ArrayList<DevMgrListItem> deviceList;
    private final int selectedColor;
    /**
     * Row currently painted with selectedColor, kept so that selectView can clear its highlight
     * when another row is chosen.
     */
    private View selectedListItemView = null;
    
    private final MainActivity mAt;
    
    public DevMgrListAdapter(MainActivity at, ArrayList<DevMgrListItem> deviceList) {
        super(at, R.layout.devmgr_list_item, deviceList);
        selectedColor = at.getResources().getColor(R.color.LightGreen);
        mAt = at;
        this.deviceList = deviceList;
    }
    
    /**
     * Linear search by address that returns the first match; a null or empty address, or an
     * address no item has, gives null.
     */
    private final DevMgrListItem findItem(String bdAddr) {
        if (bdAddr != null && !bdAddr.isEmpty()) {
            for (DevMgrListItem i: deviceList) {
                if (i.bdAddr.equals(bdAddr)) {
                    return i;
                }
            }
        }
        return null;
    }
    
    public static final String getSelected() {
        return mSelected;
    }
    
    public static final void setSelected(String bdAddr) {
        mSelected = bdAddr;
    }
    
    public final String getSelectedName() {
        DevMgrListItem item = findItem(mSelected);
        return item != null ? item.name : "";
    }
    
    /**
     * Reaches the adapter through the list view in the activity's layout, so it can be called from
     * static code; returns null if the list has no adapter yet.
     */
    public static DevMgrListItem getSelectedItem(MainActivity mat) {
        ListView listView = (ListView)mat.findViewById(R.id.devmgr_listview);
        DevMgrListAdapter a = (DevMgrListAdapter)listView.getAdapter();
        return a != null ? a.findItem(getSelected()) : null;
    }
    
    private void refreshStateView(DevMgrListItem item) {
    }
    
    /**
     * Expects the row's tag to hold an address string, as getView sets it. The old highlight is
     * cleared first, so only one row painted by this method stays highlighted; mSelected changes
     * when the address differs or when no row was highlighted before.
     */
    private void selectView(View view) {
        if (selectedListItemView != null) {
            selectedListItemView.setBackgroundColor(0);
        }
        view.setBackgroundColor(selectedColor);
        String selectedAddr = (String)view.getTag();
        if (!selectedAddr.equals(mSelected) || selectedListItemView == null) {
            mSelected = selectedAddr;
            DevMgrListItem item = findItem(selectedAddr);
            if (item != null) {
                refreshStateView(item);
            }
        }
        selectedListItemView = view;
    }
    
    private void setListeners(View rowView) {
        ImageButton button = (ImageButton)rowView.findViewById(R.id.item_icon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon's parent is taken to be the row whose tag holds the address, so
                // item_icon must stay a direct child of the row layout.
                View parentItemView = (View)view.getParent();
                selectView(parentItemView);
                
                // Reads the selection that selectView has just set, so the icon click acts on its
                // own row.
                DevMgrListItem item = findItem(DevMgrListAdapter.mSelected);
                if (item != null) {
                    
                    // Connects only when mN.hasLicense() returns true; otherwise the activity is
                    // asked to offer a purchase for the connect action with this address.
                    if (mN.hasLicense()) {
                        DevMgr.instance().connect(item.bdAddr);
                    } else {
                        mAt.askPurchase(R.id.action_bt_connect, item.bdAddr);
                        return;
                    }
                }
            }
        });
        
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectView(view);
            }
        });
    }
    
    /**
     * Rebinds the row on every call, but attaches listeners only when a row is first inflated;
     * they read the address from the tag at click time, so recycled rows still act on the item
     * they now show.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) { // called by ListView
        LayoutInflater inflater = (LayoutInflater) mAt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.devmgr_list_item, parent, false);
            setListeners(rowView);
        }
        
        DevMgrListItem item = deviceList.get(position);
        // The tag must be set here, because the click listeners read the address from it rather
        // than from a position.
        rowView.setTag(item.bdAddr);
        
        ImageView imgView = (ImageView) rowView.findViewById(R.id.item_icon);
        // Drawing the selected row also records it as selectedListItemView, so a later selectView
        // can clear it; every other row gets its background reset, since a recycled view may still
        // carry an old highlight.
        if (mSelected.equals(item.bdAddr)) {
            rowView.setBackgroundColor(selectedColor);
            selectedListItemView = rowView;
            refreshStateView(item);
        } else {
            rowView.setBackgroundColor(0);
        }
        
        imgView.setImageDrawable(item.icon);
        
        TextView titleView = (TextView) rowView.findViewById(R.id.deviceName);
        titleView.setText(item.name);
        
        TextView descriptionView = (TextView) rowView.findViewById(R.id.deviceExplain);
        descriptionView.setText(item.description);
        
        return rowView;
    }
}
