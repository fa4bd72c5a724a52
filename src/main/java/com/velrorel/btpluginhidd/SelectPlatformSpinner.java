/*
 * Fills the platform spinner in the given view from the platform and platform_subs string arrays
 * and the DevMgr platform icons, then turns the current selection into a platform index, display
 * name, icon resource or icon setting id.
 */
package com.velrorel.btpluginhidd;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

public final class SelectPlatformSpinner {

	public final Spinner spinner;
	
	private final String[] platformStrs;
	
	public SelectPlatformSpinner(final Activity act, View v, int initialItem) {

		spinner = (Spinner)v.findViewById(R.id.platform);

		platformStrs = act.getResources().getStringArray(R.array.platform);
		final String[] platform_subs = act.getResources().getStringArray(R.array.platform_subs);
		spinner.setAdapter(new ListenDevSpinnerAdapter(act, R.layout.dlg_listen_spinner_item,
				platformStrs, platform_subs, DevMgr.Platform.icons));
	}
	
	public int getIconSettingId() {
		return DevMgr.findDevIconSettingId(getIconResId());
	}
	public int getIconResId() {
		// The selected position indexes platformStrs and DevMgr.Platform.icons alike, so those
		// arrays are read at the same position.
		final int platformPos = spinner.getSelectedItemPosition();
		return DevMgr.Platform.icons[platformPos];
	}
	
	public int getPlatform() {
		return spinner.getSelectedItemPosition();
	}

	public String getPlatformStrName() {
		return platformStrs[spinner.getSelectedItemPosition()];
	}

}
