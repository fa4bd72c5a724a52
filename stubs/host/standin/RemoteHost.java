/*
 * Stand-in for the computer that pairs with the phone and connects in to its HID device. Its
 * native half lives in stubs/native/z2_bt_plugin_hidd.c, beside the device it connects to.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.velrorel.lib.N;

public final class RemoteHost {
    static {
        N.load();
    }

    /** While the device listens and nothing is connected, the computer at addr connects in. */
    public static native boolean connect(String addr);

    /** The bond with the computer changes, as the phone's Bluetooth stack broadcasts it. */
    public static void bond(Context ctx, String addr, String name, int bondState) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        // Lacks EXTRA_PREVIOUS_BOND_STATE, which Android's broadcast of this action always
        // carries.
        ctx.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState));
    }
}
