/*
 * Feeds DevMgr states and Bluetooth broadcasts the user did not cause and checks how the app
 * reacts: repeated taps, a trial ending mid-connect, failed or dropped connections, states
 * arriving with no activity, discoverability ending, a cancelled connect and a lost bond. listen()
 * and connectWithBluetoothOff bring the app to a known state first, and calls to onHiddStateUpdate
 * or broadcasts then push it on.
 */
package com.velrorel.btpluginhidd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.velrorel.lib.N;
import com.velrorel.lib.U;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.RemoteHost;

/** DevMgr's state machine on states the user did not ask for, and the Bluetooth events. */
public class DevMgrStateTest extends AppTest {
    static final byte[] HOST_BYTES = {0x00, 0x1A, 0x7D, (byte) 0xDA, 0x71, 0x13};

    /** Menu "add", No on the trial prompt, OK on the listen options: the device listens. */
    void listen() {
        // The trial prompt comes first; after No, idling lets the listen options dialog appear
        // before OK is pressed.
        menu(R.id.action_bt_new);
        answer(AlertDialog.BUTTON_NEGATIVE);
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, DevMgr.instance().getState());
    }

    @Test
    public void trialPromptShownOnceForRepeatedTaps() {
        savedHost(HOST, "Office PC", DevMgr.Platform.msWindows);
        row(0).findViewById(R.id.item_icon).performClick();
        row(0).findViewById(R.id.item_icon).performClick();
        idle();
        // Two quick taps must show the trial prompt only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deviceReportsTrialExpired() {
        savedHost(HOST, "Office PC", DevMgr.Platform.msWindows);
        row(0).performClick();
        menu(R.id.action_bt_connect);
        // the trial runs out while the prompt is open; the device refuses with state 13
        N.setCfgInt(U.idTrialStartedMinutes, nowMinutes() - 14400);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(mN.isOpen());
        // The refusal leaves state 13 and brings up the expired prompt.
        assertEquals(13, DevMgr.instance().getState());
        assertEquals(act.getString(R.string.ask_buy_at_trial_expired), dialogMessage());
    }

    @Test
    public void failedConnectBackToListenTellsUser() {
        listen();
        RemoteHost.bond(app, HOST, "Office PC", BluetoothDevice.BOND_BONDED);
        idle();
        // With an activity present onHiddStateUpdate returns 0, and the failed connect must toast
        // and keep listening.
        assertEquals(0, MainActivity.onHiddStateUpdate(HOST_BYTES, 3, 1, mN.HidErr_L2capConnFail, 0));
        idle();
        assertEquals(act.getString(R.string.connection_failed), toast());
        assertTrue(mN.isOpen());
    }

    @Test
    public void connectedDeviceDroppingToListenCloses() {
        connected();
        // A connected host reporting state 1 must close everything and return to the device list.
        MainActivity.onHiddStateUpdate(HOST_BYTES, 5, 1, 0, 0);
        idle();
        assertFalse(mN.isOpen());
        assertEquals(null, DevMgr.instance().getConnected());
        assertTrue(shown() instanceof DevMgrFragment);
    }

    @Test
    public void stateWithoutActivityIsOnlyRecorded() {
        started.pause().stop().destroy();
        // With no activity the call returns -1.
        assertEquals(-1, MainActivity.onHiddStateUpdate(HOST_BYTES, 11, 5, 0, 0));
    }

    @Test
    public void discoverableEndingClosesListen() {
        listen();
        // Discoverability ending must close listening and leave state 11.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE));
        idle();
        assertFalse(mN.isOpen());
        assertEquals(11, DevMgr.instance().getState());
    }

    @Test
    public void connectCancelledWhileBluetoothTurnsOnStaysCancelled() {
        connectWithBluetoothOff();
        // Cancelling the dialog while Bluetooth turns on must stop the later STATE_ON from
        // connecting.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertFalse(mN.isOpen());
        assertEquals(null, DevMgr.instance().getConnected());
    }

    @Test
    public void bondLostWhileConnectingFailsPairing() {
        connectWithBluetoothOff();
        // Losing the bond during the connect must toast that pairing failed and leave state 11.
        RemoteHost.bond(app, HOST, "Office PC", BluetoothDevice.BOND_NONE);
        idle();
        assertEquals(act.getString(R.string.Pairing_failed), toast());
        assertEquals(11, DevMgr.instance().getState());
    }
}
