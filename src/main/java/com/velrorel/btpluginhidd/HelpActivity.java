/*
 * Shows the help screen with a checkbox bound to the show-help-when-connected option, written back
 * on every click. Window flags let the screen show over the lock screen, turn the display on and
 * dismiss the keyguard.
 */
package com.velrorel.btpluginhidd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

public class HelpActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
    CheckBox chk = (CheckBox) findViewById(R.id.showEverytime);
    chk.setChecked(MainActivity.Options.getShowHelpConnected());
    chk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.Options.setShowHelpConnected(((CheckBox) v).isChecked());
      }
    });

    // show when locked, turn the screen on and dismiss the keyguard
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
  }

}
