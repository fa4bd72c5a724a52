/*
 * Drives the app through its menus to check the options screen, help, buying, the trial prompt and
 * the plug-in enable state, each test starting from the fixture in AppTest. Work is done by
 * clicking menu items and dialog buttons, then idling the main looper before checking saved
 * options, toasts, dialogs or window flags.
 */
package com.velrorel.btpluginhidd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.velrorel.billing.BillingProcessor;
import com.velrorel.lib.AppSharedFolder;
import com.velrorel.lib.N;
import com.velrorel.lib.U;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Options, help, buying, the trial and the plug-in service. */
public class AppJobsTest extends AppTest {

    @Test
    public void optionsSavedOnLeavingAndDriveKeepScreenOn() {
        menu(R.id.action_settings);
        ActivityController<OptionsActivity> options =
                Robolectric.buildActivity(OptionsActivity.class, nextStarted()).setup();
        ((CheckBox) options.get().findViewById(R.id.showEverytime)).setChecked(true);
        ((NumberPicker) options.get().findViewById(R.id.keepScreenOnMinutes)).setValue(0);
        // Pausing the options activity is the step that saves its values, so the asserts after it
        // read what was stored.
        options.pause();
        assertTrue(MainActivity.Options.getShowHelpConnected());
        assertEquals(0, MainActivity.Options.getScreenOnMin());

        MainActivity.Options.setShowHelpConnected(false);
        connected();
        // With zero keep-screen-on minutes the connected screen must leave FLAG_KEEP_SCREEN_ON
        // cleared.
        int flags = act.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void helpSwitchesShowHelpOnConnect() {
        menu(R.id.action_help);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, nextStarted()).setup().get();
        CheckBox show = help.findViewById(R.id.showEverytime);
        // The fixture sets the show-help option to false, so the box starts unchecked and one
        // click turns it on.
        assertFalse(show.isChecked());
        show.performClick();
        assertTrue(MainActivity.Options.getShowHelpConnected());
    }

    @Test
    public void buyAnswersUnpaid() {
        menu(R.id.action_buy);
        // The expected toast is the purchase_error text with "4" appended.
        assertEquals(act.getString(R.string.purchase_error) + "4", toast());
        assertFalse(mN.hasLicense());
    }

    @Test
    public void trialPromptThenExpiry() {
        // Starting the trial three days back leaves 7 of the 10 days a fresh trial reports.
        N.setCfgInt(U.idTrialStartedMinutes, nowMinutes() - 3 * 24 * 60);
        menu(R.id.action_bt_new);
        assertTrue(dialogMessage(), dialogMessage().startsWith("Trial has 7 days left"));
        answer(AlertDialog.BUTTON_NEGATIVE);

        // 14400 minutes is ten days, the whole trial, so the prompt becomes the expired one and No
        // closes the activity.
        N.setCfgInt(U.idTrialStartedMinutes, nowMinutes() - 14400);
        menu(R.id.action_bt_new);
        assertEquals(act.getString(R.string.ask_buy_at_trial_expired), dialogMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(act.isFinishing());
        assertFalse(mN.isOpen());
    }

    @Test
    public void pluginServiceEnablesAndReports() throws Exception {
        HiddInstaller installer = HiddInstaller.instance(app);
        assertTrue(installer.isEnabled());
        // The test expects setting "app" to 0 to return 1 and turn the installer off, and setting
        // it back to 1 to turn it on again.
        assertEquals(1, patcher.I.enableState("app", 0));
        assertFalse(installer.isEnabled());
        patcher.I.enableState("app", 1);
        assertTrue(installer.isEnabled());
        AppSharedFolder shared = installer.getState().sharedFolder;
        patcher.I.enableState(AppSharedFolder.runtimeFirmwarePatch, 1);
        assertTrue(shared.isEnabledState(AppSharedFolder.runtimeFirmwarePatch));
        patcher.I.enableState(AppSharedFolder.runtimeFirmwarePatch, 0);
        assertFalse(shared.isEnabledState(AppSharedFolder.runtimeFirmwarePatch));
        // After being set to 0 the state still exists, only disabled.
        assertTrue(shared.stateExist(AppSharedFolder.runtimeFirmwarePatch));

        connected();
        String debug = patcher.I.getDebugLog();
        assertTrue(debug, debug.contains("HIDD log:") && debug.contains("HIDD BT log:"));
        // connected() must leave both log sections and a transition line for HOST in the debug
        // log.
        assertTrue(debug, debug.contains("state 3 -> 5 " + HOST));
    }
}
