/*
 * Lists the device addresses that DevMgr reports as popup rows, each showing an icon and the name
 * with an optional location, and paints the connected device's row light green. The address array
 * is read once in the constructor, so a device added later shows up only in a new adapter.
 */
package com.velrorel.btpluginhidd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorel.lib.U;

/**
 * A plain old {@link android.widget.BaseAdapter} which lists the known
 * Bluetooth devices.
 */
public final class DevMgrPopupDlgAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Addresses read once from DevMgr; a null array counts as an empty list in getCount.
	 */
	private final String[] mDevs;
	private boolean isGrid;

	/**
	 * Creates a new {@link DevMgrPopupDlgAdapter} instance.
	 * 
	 * @param context
	 * @param isGrid
	 *            whether the orientation is grid
	 */
	public DevMgrPopupDlgAdapter(Context context, boolean isGrid) {
		layoutInflater = LayoutInflater.from(context);
		this.isGrid = isGrid;
		mDevs = DevMgr.instance().getDevices();
	}

	@Override
	public int getCount() {
		return mDevs == null ? 0 : mDevs.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the address string, which the popup's item click listener casts back to String.
		return mDevs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates only when no view is recycled and caches the child views in a ViewHolder tag;
	 * device details are read from a fresh BtDev on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DevMgrPopupDlgAdapter.ViewHolder holder;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.devmgr_popup_dlg_list_item, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) view.findViewById(R.id.text_view);
			holder.imageView = (ImageView) view.findViewById(R.id.image_view);
			view.setTag(holder);
		} else {
			holder = (DevMgrPopupDlgAdapter.ViewHolder) view.getTag();
		}
		
        holder.bdAddr = mDevs[position];
        
        BtDev btDev = new BtDev(holder.bdAddr);
        
        // Example: name "PC" with location "Office" gives "PC - Office "; an empty location leaves
        // just the name.
        String location = btDev.getStr("location");
        if (U.empty(location)) {
            location = "";
        } else {
            location = " - " + location + " ";
        }
        String text = btDev.getStr("name") + location;
        
        if (btDev.addr.equals(DevMgr.instance().getConnected())) {
			view.setBackgroundResource(R.color.LightGreen);
		} else {
			view.setBackgroundResource(R.color.White);
		}
		
		holder.textView.setText(text);

		int iconId = btDev.getInt("iconId");
		// A negative stored icon id falls back to the unknown icon's index; any other value is
		// used directly as an index into devIconResId.
		if (iconId < 0) {
			iconId = DevMgr.getUnknownIconSettingId();
		}
		holder.imageView.setImageResource(DevMgr.devIconResId[iconId]);
		
		return view;
	}

	static class ViewHolder {
		TextView textView;
		ImageView imageView;
		String bdAddr;
	}
}
