/*
 * Shows two settings from MainActivity.Options, a checkbox and a minute picker, when the screen is
 * created, and writes both back and saves them each time the screen pauses.
 */
package com.velrorel.btpluginhidd;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.NumberPicker;

public class OptionsActivity extends Activity {

    private CheckBox mShowHelpChecker;
    private NumberPicker mKeepScreenOnMinPicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        mShowHelpChecker = (CheckBox)findViewById(R.id.showEverytime);
        mShowHelpChecker.setChecked(MainActivity.Options.getShowHelpConnected());
        mKeepScreenOnMinPicker = (NumberPicker)findViewById(R.id.keepScreenOnMinutes);
        mKeepScreenOnMinPicker.setMinValue(0);
        mKeepScreenOnMinPicker.setMaxValue(10);
        // Wrapping is turned off before setValue, so a stored value outside 0 to 10 is clamped to
        // the nearest end, for example 15 shows as 10, rather than wrapped.
        mKeepScreenOnMinPicker.setWrapSelectorWheel(false);
        int keepScreenOnMinutes = MainActivity.Options.getScreenOnMin();
        mKeepScreenOnMinPicker.setValue(keepScreenOnMinutes);
        // Lets this screen appear over the lock screen and switch the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        boolean showHelp = mShowHelpChecker.isChecked();
        MainActivity.Options.setShowHelpConnected(showHelp);
        int minutes = mKeepScreenOnMinPicker.getValue();
        MainActivity.Options.setScreenOnMin(minutes);
        // Runs after both setters so that both new values are saved together.
        MainActivity.setting.save();
        super.onPause();
    }
}
