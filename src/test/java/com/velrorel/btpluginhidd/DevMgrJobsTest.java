/*
 * Checks the device manager screen from the user's side: start-up and its refusals, adding,
 * connecting, editing and deleting a host, Bluetooth turning on during a connect and the store
 * link. Each test uses the AppTest fixture, builds hosts with savedHost or by bonding and
 * connecting, and then checks stored BtDev values, list rows, toasts and started intents.
 */
package com.velrorel.btpluginhidd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrorel.cfg.RS;
import com.velrorel.lib.N;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.BtPatcher;
import standin.RemoteHost;
import standin.StartApp;

/** The device manager screen. */
public class DevMgrJobsTest extends AppTest {

    @Test
    public void startShowsDeviceManager() {
        savedHost(HOST, "Office PC", DevMgr.Platform.msWindows);
        assertTrue(shown() instanceof DevMgrFragment);
        // Checks that RS.S.error resolves to the app's "Error" string.
        assertEquals("Error", act.getString(RS.S.error));
        Menu menu = StartApp.optionsMenu(act);
        // The options menu must hold eight items.
        assertEquals(8, menu.size());
        assertEquals("Add new device", menu.findItem(R.id.action_bt_new).getTitle());
        assertEquals("Office PC", ((TextView) row(0).findViewById(R.id.deviceName)).getText());
        String explain = ((TextView) row(0).findViewById(R.id.deviceExplain)).getText().toString();
        // The explain line ends with the host address in brackets.
        assertTrue(explain, explain.endsWith("[" + HOST + "]"));
        assertNotNull(((ImageButton) row(0).findViewById(R.id.item_icon)).getDrawable());
    }

    @Test
    public void startRefusedWithoutEnabledPluginOrNewPatcher() throws Exception {
        started.pause().stop().destroy();
        // Relaunching with the plug-in disabled must finish the activity and start the patcher
        // package.
        patcher.I.enableState("app", 0);
        started = StartApp.launch();
        act = started.get();
        assertTrue(act.isFinishing());
        assertEquals(BtPatcher.PACKAGE, nextStarted().getComponent().getPackageName());

        started.pause().stop().destroy();
        patcher.I.enableState("app", 1);
        // A patcher one version older must bring up the install prompt, whose Yes opens the store
        // page for the patcher package.
        BtPatcher.installPackage(app, BtPatcher.VERSION - 1);
        started = StartApp.launch();
        act = started.get();
        assertEquals(act.getString(R.string.ask_install_btpatcher), dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + BtPatcher.PACKAGE, nextStarted().getDataString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void addNewHost() {
        // Turning help on makes the app start HelpActivity after the connect, which is checked at
        // the end.
        MainActivity.Options.setShowHelpConnected(true);
        menu(R.id.action_bt_new);
        // A fresh trial from the fixture reports 10 days.
        assertTrue(dialogMessage(), dialogMessage().startsWith("Trial has 10 days left"));
        answer(AlertDialog.BUTTON_NEGATIVE);
        AlertDialog options = dialog();
        idle();
        ((Spinner) options.findViewById(R.id.platform)).setSelection(DevMgr.Platform.msWindows.ordinal());
        // Each spinner change is idled so its selection handler has run before the next step.
        idle();
        ((Spinner) options.findViewById(R.id.bt_dev_class)).setSelection(0);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(mN.isOpen());
        // State 1 is what listen() in DevMgrStateTest also expects after the options dialog.
        assertEquals(1, DevMgr.instance().getState());
        Intent ask = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.getAction());
        // For ACTION_REQUEST_DISCOVERABLE the result code is the discoverable time in seconds,
        // here 300.
        shadowOf(act).receiveResult(ask, 300, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        RemoteHost.bond(app, HOST, "Office PC", BluetoothDevice.BOND_BONDED);
        idle();
        // Bonding alone must already save the host.
        assertTrue(DevMgr.instance().exist(HOST));
        assertTrue(RemoteHost.connect(HOST));
        idle();

        assertTrue(shown() instanceof MouseKBFragment);
        BtDev dev = new BtDev(HOST);
        assertEquals("Office PC", dev.getStr(BtDev.name));
        assertEquals(DevMgr.Platform.msWindows, dev.getPlatform());
        assertEquals(0x5C0, dev.getDevClass());
        assertEquals(Char2Code.english, dev.getKeyboard());
        assertEquals(DevMgr.findDevIconSettingId(R.drawable.windows), dev.getInt(BtDev.iconId));
        assertTrue(dev.getInt(BtDev.connectTime) > 0);
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void connectSavedHost() {
        menu(R.id.action_bt_connect);
        assertEquals("Please select one to connect", toast());

        savedHost(HOST, "Office PC", DevMgr.Platform.msWindows);
        // Tapping the row's icon connects directly, without the connect menu.
        row(0).findViewById(R.id.item_icon).performClick();
        assertTrue(dialogMessage().startsWith("Trial has"));
        answer(AlertDialog.BUTTON_NEGATIVE);
        idle();
        assertEquals(HOST, DevMgr.instance().getConnected());
        assertTrue(shown() instanceof MouseKBFragment);
        // The toast names the host and the 1 minute set by the fixture.
        assertEquals("Office PC Connected, keep screen on for 1 minutes", toast());
        assertTrue(new BtDev(HOST).getInt(BtDev.connectTime) > 1700000000);
    }

    @Test
    public void editHost() {
        savedHost(HOST, "Office PC", DevMgr.Platform.msWindows);
        // The bond gives the host a different name from the saved one.
        RemoteHost.bond(app, HOST, "DESKTOP-42", BluetoothDevice.BOND_BONDED);
        idle();
        row(0).performClick();
        menu(R.id.action_bt_edit);
        AlertDialog edit = dialog();
        idle();
        ((EditText) edit.findViewById(R.id.devName)).setText("");
        ((EditText) edit.findViewById(R.id.devLocation)).setText("Kitchen");
        ((Spinner) edit.findViewById(R.id.platform)).setSelection(DevMgr.Platform.appleMac.ordinal());
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);

        BtDev dev = new BtDev(HOST);
        assertEquals("DESKTOP-42", dev.getStr(BtDev.name));
        assertEquals(DevMgr.Platform.appleMac, dev.getPlatform());
        assertEquals(DevMgr.findDevIconSettingId(R.drawable.apple), dev.getInt(BtDev.iconId));
        assertEquals("DESKTOP-42", ((TextView) row(0).findViewById(R.id.deviceName)).getText());
        // The explain line starts with the new location.
        assertTrue(((TextView) row(0).findViewById(R.id.deviceExplain)).getText().toString().startsWith("Kitchen "));
    }

    @Test
    public void deleteHost() {
        savedHost(HOST, "Office PC", DevMgr.Platform.msWindows);
        row(0).performClick();
        menu(R.id.action_bt_delete);
        assertEquals("Office PC removed", toast());
        assertFalse(DevMgr.instance().exist(HOST));
        // The list is empty, so there is no first row.
        assertNull(row(0));
        // The deleted host was the selection, so a second delete finds nothing selected.
        menu(R.id.action_bt_delete);
        assertEquals("Please select one to delete", toast());
    }

    @Test
    public void bluetoothOffAtConnectResumesOnStateOn() {
        connectWithBluetoothOff();
        assertFalse(mN.isOpen());
        // The adapter is on again, yet nothing connected; the connect must wait for the STATE_ON
        // broadcast sent next.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(HOST, DevMgr.instance().getConnected());
    }

    @Test
    public void myPlayStore() {
        menu(R.id.action_my_playstore);
        assertEquals("market://search?q=pub:Velrorel", nextStarted().getDataString());
    }
}
