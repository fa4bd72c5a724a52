/*
 * Prepares each test in a fixed order: the patcher package is installed before the trial is reset
 * and the app launched, and static state left by earlier tests is then cleared. The fields app,
 * patcher, started and act are shared with every subclass and replaced when a test relaunches.
 * Helpers click menus and dialog buttons, build saved hosts and read the device list; most end by
 * idling the main looper so posted work has run before the test checks anything. stopApp
 * disconnects and destroys only while MainActivity.This is still the launched activity.
 */
package com.velrorel.btpluginhidd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velrorel.lib.BtPatchPluginProxy;
import com.velrorel.lib.N;
import com.velrorel.lib.U;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.BtPatcher;
import standin.RemoteHost;
import standin.StartApp;

/**
 * Starts each test as the app starts: the patcher stand-in installs and enables the plug-in, then
 * the launcher starts MainActivity. Test helpers work the screen as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String HOST = "00:1A:7D:DA:71:13";
    static final String HOST2 = "00:1A:7D:DA:71:14";

    Application app;
    BtPatchPluginProxy patcher;
    ActivityController<MainActivity> started;
    MainActivity act;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Installing first matters, because the app refuses to start without the enabled plug-in.
        patcher = BtPatcher.install(app);
        // A fresh trial, as on the first start; the app's statics outlive a test.
        N.setCfgInt(U.idTrialStartedMinutes, nowMinutes());
        started = StartApp.launch();
        act = started.get();
        // Saved hosts, the selection, keep-screen-on minutes, the help flag and the toggles are
        // reset so every test starts with an empty list and known options.
        for (String addr : hosts())
            DevMgr.instance().remove(addr);
        DevMgrListAdapter.setSelected("");
        MainActivity.Options.setScreenOnMin(1);
        MainActivity.Options.setShowHelpConnected(false);
        MouseKBFragment.clearToggles(-1);
        refreshList();
    }

    @After
    public void stopApp() {
        // A test that relaunched or already destroyed the activity makes this check fail, so
        // nothing is torn down twice.
        if (mN.isOpen() && MainActivity.This == act) {
            DevMgr.instance().disconnect("");
            idle();
        }
        if (MainActivity.This == act)
            started.pause().stop().destroy();
    }

    static int nowMinutes() {
        // Milliseconds to whole minutes, the unit of idTrialStartedMinutes; for example 120000 ms
        // gives 2.
        return (int) (System.currentTimeMillis() / 1000 / 60);
    }

    static void idle() {
        // Runs the tasks queued on the main looper; clicks and broadcasts post work that runs only
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String[] hosts() {
        String[] h = DevMgr.instance().getDevices();
        // A null list becomes empty so loops over the hosts need no check.
        return h == null ? new String[0] : h;
    }

    void menu(int id) {
        shadowOf(act).clickMenuItem(id);
        idle();
    }

    static AlertDialog dialog() {
        // This is the latest dialog ever shown, which can be one already answered.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void answer(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String log() {
        return N.getDebugLog();
    }

    Fragment shown() {
        return act.getFragmentManager().findFragmentById(R.id.layoutToReplace);
    }

    Intent nextStarted() {
        return shadowOf(act).getNextStartedActivity();
    }

    /** Saves a host that connected before, as the app stores it, and shows it in the list. */
    BtDev savedHost(String addr, String name, DevMgr.Platform platform) {
        BtDev dev = new BtDev(addr);
        dev.setStr(BtDev.name, name);
        dev.setInt(BtDev.platform, platform.ordinal());
        dev.setInt(BtDev.iconId, DevMgr.findDevIconSettingId(DevMgr.Platform.icons[platform.ordinal()]));
        // A fixed connect time lets connectSavedHost check that connecting stores a later one.
        dev.setInt(BtDev.connectTime, 1700000000);
        DevMgr.save();
        refreshList();
        return dev;
    }

    void refreshList() {
        // The list is refreshed only while the device manager fragment has a view, since another
        // screen may be shown.
        if (act.mDMF != null && act.mDMF.getView() != null)
            act.mDMF.refreshDevListView();
        idle();
    }

    View row(int i) {
        ListView list = act.findViewById(R.id.devmgr_listview);
        // The ListView creates no child rows until measured and laid out, so without this
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    /** Picks a saved host and connects through the trial prompt; returns the mouse/keyboard screen. */
    MouseKBFragment connect(String addr) {
        int i = 0;
        while (!((String) row(i).getTag()).equals(addr)) i++;
        row(i).performClick();
        menu(R.id.action_bt_connect);
        // No on the trial prompt goes on with the trial rather than buying.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue("not connected", addr.equals(DevMgr.instance().getConnected()));
        idle();
        return (MouseKBFragment) shown();
    }

    /** Picks a saved host and connects while the phone's Bluetooth is off. */
    void connectWithBluetoothOff() {
        savedHost(HOST, "Office PC", DevMgr.Platform.msWindows);
        // Turns the adapter off in the Robolectric shadow so the connect must wait for Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        row(0).performClick();
        menu(R.id.action_bt_connect);
        answer(AlertDialog.BUTTON_NEGATIVE);
    }

    /** A saved Windows host, connected. */
    MouseKBFragment connected() {
        savedHost(HOST, "Office PC", DevMgr.Platform.msWindows);
        return connect(HOST);
    }

    /** The computer pairs with the listening phone and connects in. */
    static void pairAndConnect(Application app, String addr, String name) {
        // Bonding comes first and is idled, then the host connects in and is idled again so the
        // app has handled both events.
        RemoteHost.bond(app, addr, name, android.bluetooth.BluetoothDevice.BOND_BONDED);
        idle();
        assertTrue(RemoteHost.connect(addr));
        idle();
    }

    static void assertLog(String expected) {
        assertEquals(expected, log());
    }
}
