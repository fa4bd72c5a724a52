/*
 * Edits one BtDev in an AlertDialog. show inflates the form, loadBtDevDlgSettings fills in the
 * name, location, icon and platform from the device, and the OK button writes them back, saves the
 * settings and notifies DevMgr. The chosen icon is held as an Integer tag on the selectedIcon
 * button: the icon buttons or a platform change set it, and OK reads it. Cancelling writes
 * nothing.
 */
package com.velrorel.btpluginhidd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.velrorel.lib.U;

public final class EditBtDevDlg {
    
    private final BtDev mBtDev;
    
    public EditBtDevDlg(BtDev btDev) {
        mBtDev = btDev;
    }
    
    /**
     * The static main activity supplies the context for the dialog builder and the layout
     * inflater.
     */
    private MainActivity getMain() {
        return MainActivity.This;
    }

    public void show() {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getMain());

        builder.setTitle(R.string.editBtDev);
        builder.setIcon(R.drawable.ic_launcher);
        final View view = getMain().getLayoutInflater().inflate(R.layout.dlg_add_btdev, null);
        builder.setView(view)
        .setCancelable(true)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface cmd, int id) {
                EditText devNameEd = (EditText) view.findViewById(R.id.devName);
                String name = devNameEd.getText().toString();
                // An empty name field stores the device's Bluetooth remote name instead, the same
                // name the hint showed.
                if (name.isEmpty()) {
                    name = U.getRemoteBluetoothName(mBtDev.addr);
                }
                EditText devLocationEd = (EditText) view.findViewById(R.id.devLocation);
                String location = devLocationEd.getText().toString();
                Spinner platformSpin = (Spinner)view.findViewById(R.id.platform);
                // The spinner position is stored as the platform; load selects it by Platform
                // ordinal, so both depend on the same entry order.
                int platform = platformSpin.getSelectedItemPosition();

                mBtDev.setInt("platform", platform);
                mBtDev.setStr("name", name);
                mBtDev.setStr("location", location);
                final ImageButton iconView = (ImageButton) view.findViewById(R.id.selectedIcon);
                // The tag always holds an Integer here, because loadBtDevDlgSettings sets one
                // before the dialog is shown and every later change sets another.
                mBtDev.setInt("iconId", (Integer)iconView.getTag());
                
                // Settings are saved before DevMgr is told that the device changed.
                MainActivity.setting.save();

                DevMgr.instance().onDevInfoChanged(mBtDev);
            }
        });
        
        // Filling in runs on the same view passed to the builder, before the dialog is created and
        // shown.
        loadBtDevDlgSettings(getMain(), view, mBtDev);
        
        builder.create().show();
    }
    
    /** This will init icon display and platform selection spinner.
     *
     * Default values are provided by the device object.
     */
    private void loadBtDevDlgSettings(final Activity act, final View view, BtDev btDev) {
        EditText devNameEd = (EditText) view.findViewById(R.id.devName);
        String remoteName = U.getRemoteBluetoothName(btDev.addr);
        // The hint falls back to the Unknown string when no remote name is found.
        if (U.empty(remoteName)) {
            remoteName = act.getString(R.string.Unknown);
        }
        devNameEd.setHint("Name: " + remoteName);
        String name = btDev.getStr("name");
        if (! U.empty(name)) {
            devNameEd.setText(name);
        }

        int iconSettingId = btDev.getInt("iconId");
        // A negative stored id means no icon was chosen, so the unknown icon's index is used.
        if (iconSettingId < 0) {
            iconSettingId = DevMgr.getUnknownIconSettingId();
        }
        
        final ImageButton iconView = (ImageButton) view.findViewById(R.id.selectedIcon);
        iconView.setImageResource(DevMgr.devIconResId[iconSettingId]);
        // The tag records the icon index so that OK can store it.
        iconView.setTag(Integer.valueOf(iconSettingId));
        
        // Row holding one button per selectable icon
        LinearLayout iconsLayout = (LinearLayout) view.findViewById(R.id.scrollIconsLayout);

        View.OnClickListener onIconClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon button's id was set to its index in devIconResId by the loop below, so
                // it maps straight back; for example, the third button has id 2.
                int sel = v.getId();
                iconView.setImageResource(DevMgr.devIconResId[sel]);
                iconView.setTag(Integer.valueOf(sel));
                iconView.invalidate();
            }
        };

        // Add the icon buttons; each button's id is its icon index
        for (int i = 0; i < DevMgr.devIconResId.length; i++) {
            ImageButton b = new ImageButton(act);
            b.setImageResource(DevMgr.devIconResId[i]);
            b.setId(i);
            b.setOnClickListener(onIconClick);
            iconsLayout.addView(b);
        }

        EditText devLocationEd = (EditText) view.findViewById(R.id.devLocation);
        String location = btDev.getStr("location");
        if (! U.empty(location)) {
            devLocationEd.setText(location);
        }              
        
        final SelectPlatformSpinner platformSpinner = new SelectPlatformSpinner(getMain(), view, R.id.platform);
        
        platformSpinner.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            // The first onItemSelected is the spinner reporting its first selection; the flag
            // skips it so opening the dialog keeps the stored icon instead of the platform's
            // default icon.
            private boolean loading = true;
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                
                if (! loading) {
                    // Any later platform change replaces the icon and its tag with that platform's
                    // icon.
                    iconView.setImageResource(platformSpinner.getIconResId());
                    int iconSettingId = platformSpinner.getIconSettingId();
                    iconView.setTag(Integer.valueOf(iconSettingId));
                    iconView.invalidate();
                    
                    
                } else {
                    loading = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        DevMgr.Platform platform = btDev.getPlatform();
        if (platform != null) {
            // Selecting by ordinal assumes the spinner entries follow DevMgr.Platform order; with
            // no stored platform the spinner keeps its first entry, and that first callback is
            // still skipped by the loading flag.
            platformSpinner.spinner.setSelection(platform.ordinal());
        }  // set the default spinner selection
    }
    
    
    
    
    
}
