/*
 * A DialogPlus popup for one device, built by create. Tapping a device in its list connects to it.
 * The footer sets the keyboard layout and cursor speed, and its buttons disconnect or open the
 * settings or help. Footer changes are written to the BtDev at once and persisted by
 * MainActivity.setting.save() when the dialog is dismissed or cancelled.
 */
package com.velrorel.btpluginhidd;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.velrorel.lib.U;

public class DevMgrPopupDlg extends DialogPlus {
	MainActivity mAct;
	BtDev mDev;
	MouseKBFragment mKBF;

	/**
	 * Applies a newly picked keyboard layout to the device and to the MouseKBFragment, closes the
	 * popup, and turns the keyboard toggle on and shows the keyboard if the toggle was off.
	 */
	AdapterView.OnItemSelectedListener keyboardSpinListener = new AdapterView.OnItemSelectedListener() {

		// The spinner also reports its first selection; comparing with the stored keyboard ignores
		// that callback and any re-pick of the current layout, so opening the popup does not close
		// it.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// An item was selected. You can retrieve the selected item using
			// parent.getItemAtPosition(pos)
			if (pos != mDev.getKeyboard()) {
				// For the Unicode input layout a hint toast is shown for Windows or Mac, and the
				// choice is applied anyway.
				if (pos == Char2Code.u16_input) {
					if (mDev.getPlatform() == DevMgr.Platform.msWindows) {
						U.toast(view.getContext(), "Warning, Unicode keyboard might only work for 'Windows Word'");
					} else if (mDev.getPlatform() == DevMgr.Platform.appleMac) {
						U.toast(view.getContext(), "Please enable 'Unicode Hex input' as input source from Apple System Preference");
					}
				}
				mDev.setInt("keyboard", pos);
				mKBF.setKeyboardLayout(pos);
				mKBF.updateHintText();
				dismiss();
				if (!MouseKBFragment.isToggleOn(R.id.keyBoardButton)) {
					MouseKBFragment.flipToggle(R.id.keyBoardButton);
					mKBF.showKeyboard(true);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Fills the footer after the base content exists. The keyboard spinner preselects the stored
	 * index, so the entries of R.array.keyboard_layout must be in the same order as the keyboard
	 * values; the seek bar starts at the stored cursor speed, shown as a percentage.
	 */
	@Override
	protected void initContentView(LayoutInflater inflater, View header,
			View footer, BaseAdapter adapter,
			int[] padding, int[] margin) {
		super.initContentView(inflater, header, footer, adapter, padding,
				margin);
		
		Spinner spinner = (Spinner) footer.findViewById(R.id.keyboardSpinner);
		ArrayAdapter<CharSequence> keyboardAdapter = ArrayAdapter.createFromResource(
				inflater.getContext(), R.array.keyboard_layout,
				android.R.layout.simple_spinner_item);
		keyboardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(keyboardAdapter);
		spinner.setSelection(mDev.getKeyboard());
		// The listener is set after setSelection; its comparison with the stored keyboard covers
		// the selection callback that may still arrive.
		spinner.setOnItemSelectedListener(keyboardSpinListener);
		
		final int percentage = mDev.getCursorSpeed();
		SeekBar speedSeekBar = (SeekBar) footer.findViewById(R.id.moveSpeedSeekBar);
		final TextView speedText = (TextView) footer.findViewById(R.id.moveSpeedSeekBarText);
		speedText.setText("Speed " + percentage + "%");
		speedSeekBar.setProgress(percentage);
		speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int speed, boolean fromUser) {
				speedText.setText("Speed " + speed + "%");
				// Each step of the bar is stored on the device at once; nothing is persisted until
				// the dismiss or cancel listener calls save.
				mDev.setInt("cursorSpeed", speed);
			}
		});
		
	}
	
	/**
	 * mKBF and mDev are set first, and the listener fields already exist because they are instance
	 * initializers run by the constructor. The list uses a non-grid DevMgrPopupDlgAdapter, so
	 * clicked items are address strings; builder.init() runs before dlg.init(builder).
	 */
	public static DevMgrPopupDlg create(String currAddr, MouseKBFragment mkbf, int gravity) {
		DevMgrPopupDlg dlg = new DevMgrPopupDlg();
		dlg.mKBF = mkbf;
		dlg.mDev = new BtDev(currAddr);
		DialogPlusBuilder builder = new DialogPlusBuilder(mkbf.getActivity())
			.setContentHolder(new ListHolder())
			.setFooter(R.layout.devmgr_popup_dlg_footer)
			.setCancelable(true)
			.setGravity(gravity)
			.setAdapter(new DevMgrPopupDlgAdapter(mkbf.getActivity(), false))
			.setOnClickListener(dlg.clickListener)
			.setOnItemClickListener(dlg.itemClickListener)
		    .setOnDismissListener(dlg.dismissListener)
		    .setOnCancelListener(dlg.cancelListener)
			.setExpanded(false);
		builder.init();
		dlg.init(builder);
		return dlg;
	}
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(DialogPlus dialog, View view) {
			switch (view.getId()) {
			case R.id.disconnect_button:
				dismiss();
				DevMgr.instance().disconnect("");
				break;

			case R.id.setting_button:
				dismiss();
				MainActivity.This.showOptionDlg();
				break;
			
			case R.id.help_button:
				dismiss();
				MainActivity.This.showHelp();
				break;
			
			default:
				break;
			}
		}
	};

	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(DialogPlus dialog, Object item, View view,
				int position) {
			// Items come from DevMgrPopupDlgAdapter.getItem, which returns address strings;
			// tapping the device that is already connected only closes the dialog.
			String addr = (String) item;
			if (!addr.equals(DevMgr.instance().getConnected())) {
				DevMgr.instance().connect(addr);
			}

			dialog.dismiss();
		}
	};

	OnDismissListener dismissListener = new OnDismissListener() {
		@Override
		public void onDismiss(DialogPlus dialog) {
			MainActivity.setting.save();
		}
	};
	
	OnCancelListener cancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogPlus dialog) {
			MainActivity.setting.save();
		}
	};
	

}
