/*
 * Shows a dialog for choosing a target platform and an advertised Bluetooth device class before
 * listening for a host. On OK, the class spinner position is mapped to a class-of-device value,
 * listening starts through DevMgr, and the platform choice is stored in static fields.
 * updateDevInfo later copies those statics into a BtDev record and saves settings, so it depends
 * on an OK press having run first.
 */
package com.velrorel.btpluginhidd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.velrorel.lib.U;

import java.util.Locale;

public final class ListenDevOptionDlg
{
	private static MainActivity getMain() {return MainActivity.This;}

	/**
	 * devClassStrs, devClassSubs and devClassImages are parallel arrays indexed by class spinner
	 * position. Their order must match the switch in the OK handler: 0 combo, 1 no change, 2
	 * keyboard, 3 mouse.
	 */
	private final static String[] devClassStrs =
		{
			"Mouse/Keyboard combo",
			"No change",
			"Keyboard",
			"Mouse"
		};

	private final static String[] devClassSubs =
		{
			"Discovered as mouse & keyboard combo, recommended for game console & TV",
			"Discovered as orignial android device",
			"Discovered as keyboard, still can use it as mouse",
			"Discovered as mouse, still can use it as keyboard"
		};

	private final static int[] devClassImages =
		{
			R.drawable.ic_action_mouse_keyboard,
			R.drawable.android2,
			R.drawable.ic_action_keyboard,
			R.drawable.ic_action_mouse,
		};

	// Bluetooth class of device to advertise while listening
	static public int selectedCOD;
	/**
	 * Set from the platform spinner when OK is pressed and read by updateDevInfo; being static,
	 * they outlive the dialog.
	 */
	private static int platform;
	private static String platformName;
	public static String paltformName;
	private static int iconSettingId;

	SelectPlatformSpinner mPlatformSpinner;
	Spinner mDevClassSpinner;

	public static void updateDevInfo(BtDev btDev)
	{
		String remoteName = U.getRemoteBluetoothName(btDev.addr);
		// An empty remote name falls back to the platform name chosen in the dialog.
		if(U.empty(remoteName))
			remoteName = ListenDevOptionDlg.platformName;

		btDev.setInt("platform", platform);
		btDev.setStr("name", remoteName);
		btDev.setInt("iconId", iconSettingId);
		btDev.setInt("connectTime", (int)(System.currentTimeMillis()/1000));	// seconds
		btDev.setInt("deviceClass", selectedCOD);
		String lan = Locale.getDefault().getLanguage();
		// The keyboard layout follows the system language.
		int keyboard = Char2Code.english;
		// Only "fr" and "de" switch layouts; any other language, such as "es", keeps English.
		if(lan.equals("fr"))
			keyboard = Char2Code.french;
		else if(lan.equals("de"))
			keyboard = Char2Code.german;

		btDev.setInt("keyboard", keyboard);
		// Saved once, after every field on btDev has been set.
		MainActivity.setting.save();
	}

	private void selectCODMouseKB()
	{
		mDevClassSpinner.setSelection(0);
	}

	private void selectCODNoChange()
	{
		mDevClassSpinner.setSelection(1);
	}

	public ListenDevOptionDlg()
	{
	}

	public void show()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getMain());
		builder.setTitle(R.string.preparePairing);
		builder.setIcon(R.drawable.ic_action_bluetooth_searching);

		View view = getMain().getLayoutInflater().inflate(R.layout.dlg_listen_dev_option, null);
		builder.setView(view)
			.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
				{
				}
			})
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog,int id)
				{
					int selected = mDevClassSpinner.getSelectedItemPosition();

					// Reset first so that a position outside 0 to 3 still yields 0.
					selectedCOD = 0;
					switch(selected)
					{
						case 0:
							selectedCOD = DevMgr.COD_MouseKB;
							break;
						case 1:
							selectedCOD = 0;
							break;

						case 2:
							selectedCOD = DevMgr.COD_Keyboard;
							break;
						case 3:
							selectedCOD = DevMgr.COD_Mouse;
							break;
					}
					// Position 1, "No change", passes 0 here, while position 2 passes
					// DevMgr.COD_Keyboard.
					DevMgr.instance().startListen(selectedCOD);

					ListenDevOptionDlg.platform = mPlatformSpinner.getPlatform();
					ListenDevOptionDlg.platformName = mPlatformSpinner.getPlatformStrName();
					ListenDevOptionDlg.iconSettingId = mPlatformSpinner.getIconSettingId();
				}
			});

		mPlatformSpinner = new SelectPlatformSpinner(getMain(), view, R.id.platform);
		// The listener writes to mDevClassSpinner, which is assigned further down in show().
		mPlatformSpinner.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent,View view,int position,long id)
			{
				// Platform positions 0, 1 and 7 preselect the combo class, and 2 to 6 preselect
				// "No change". Any other position leaves the class spinner as it is.
				switch(position)
				{
					case 0:
					case 1:
					case 7:
						selectCODMouseKB();
						break;
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						selectCODNoChange();
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		mDevClassSpinner = (Spinner)view.findViewById(R.id.bt_dev_class);
		// The adapter receives the three parallel arrays in matching order.
		mDevClassSpinner.setAdapter(new ListenDevSpinnerAdapter(getMain(), R.layout.dlg_listen_spinner_item, devClassStrs, devClassSubs, devClassImages));

		builder.create().show();
	}
}
