/*
 * Drives MouseKBFragment through synthetic touches, button clicks, typed text, the clipboard,
 * volume keys and the keyboard button's long-press popup. It checks AppTest's log of mouse and key
 * reports and the screen or activity that follows. touch and pad build and deliver multi-finger
 * events, and TouchGestureTest reuses them. find searches a view tree for the popup's host list.
 */
package com.velrorel.btpluginhidd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrorel.lib.N;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The mouse/keyboard screen. */
public class MouseKBJobsTest extends AppTest {

    /**
     * xy holds the points flat as x0, y0, x1, y1. Integer division drops an odd last value, and
     * pointer ids are the indexes 0 to n-1.
     */
    static MotionEvent touch(long time, int action, int... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Sends a touch event to the touch pad. */
    static void pad(MouseKBFragment f, long time, int action, int... xy) {
        // The touch pad is the edit box, so events go to mEdit.
        f.mEdit.dispatchTouchEvent(touch(time, action, xy));
    }

    /**
     * Searches depth first, root before children, and returns the first view of the type, or null
     * if there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void touchPadMovesAndClicks() {
        MouseKBFragment f = connected();
        pad(f, 0, MotionEvent.ACTION_DOWN, 100, 100);
        pad(f, 20, MotionEvent.ACTION_MOVE, 130, 120);
        pad(f, 40, MotionEvent.ACTION_MOVE, 140, 125);
        // The first move of 30, 20 sends nothing, and the second sends its 10, 5. The short tap
        // that follows sends one left click with no movement.
        pad(f, 60, MotionEvent.ACTION_UP, 140, 125);
        pad(f, 100, MotionEvent.ACTION_DOWN, 100, 100);
        pad(f, 120, MotionEvent.ACTION_UP, 100, 100);
        assertLog("mouse 10 5 0 0 0 0\nmouse 0 0 0 0 1 1\n");
    }

    @Test
    public void typingSendsKeys() {
        MouseKBFragment f = connected();
        f.mView.findViewById(R.id.keyBoardButton).performClick();
        f.mEdit.getText().append("a");
        f.mView.findViewById(R.id.ctrlKey).performClick();
        f.mEdit.getText().append("c");
        // Ctrl latched by its button applies to c alone, and the Done action sends one click
        // report.
        f.mEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertLog("key 0x04 0x00 0\nkey 0x00 0x00 0\n"
                + "key 0xe0 0x01 0\nkey 0x06 0x01 0\nkey 0x00 0x00 0\n"
                + "key 0x28 0x00 1\n");
    }

    @Test
    public void keyButtonsWithLatchedModifiers() {
        MouseKBFragment f = connected();
        f.mView.findViewById(R.id.copyCmd).performClick();
        f.mView.findViewById(R.id.closeWndCmd).performClick();
        f.mView.findViewById(R.id.shiftKey).performClick();
        f.mView.findViewById(R.id.leftKey).performClick();
        f.mView.findViewById(R.id.tabKey).performClick();
        f.mView.findViewById(R.id.winKey).performLongClick();
        f.mView.findViewById(R.id.escKey).performClick();
        f.mView.findViewById(R.id.escKey).performClick();
        // The copy and close-window buttons each send one click report with a modifier. Shift
        // stays latched across the left and tab keys, while the long-pressed win key applies to
        // the first Esc only.
        assertLog("key 0x06 0x01 1\nkey 0x3d 0x04 1\n"
                + "key 0xe1 0x02 0\nkey 0x50 0x02 0\nkey 0x00 0x02 0\nkey 0x2b 0x02 1\n"
                + "key 0x29 0x08 1\nkey 0x29 0x00 1\n");
    }

    @Test
    public void sendClipboard() {
        MouseKBFragment f = connected();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "Hi"));
        f.mView.findViewById(R.id.sendClipboard).performClick();
        // The clipboard's Hi goes out as shift+H, then i, then a release.
        assertLog("key 0x0b 0x02 0\nkey 0x0c 0x00 0\nkey 0x00 0x00 0\n");
    }

    @Test
    public void volumeKeysSendWheel() {
        connected();
        for (int code : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Volume up sends wheel button 16 and volume down sends button 8, each as one click
        // report, through the activity's key dispatch.
        assertLog("mouse 0 0 0 0 16 1\nmouse 0 0 0 0 8 1\n");
    }

    @Test
    public void popupHostsLayoutSpeedAndSwitch() {
        // A second saved host, so the popup lists two.
        savedHost(HOST2, "Laptop", DevMgr.Platform.linux);
        MouseKBFragment f = connected();
        f.mView.findViewById(R.id.keyBoardButton).performLongClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ListView hosts = find(popup.getWindow().getDecorView(), ListView.class);
        assertEquals(2, hosts.getAdapter().getCount());

        SeekBar speed = popup.findViewById(R.id.moveSpeedSeekBar);
        // Moving the bar to 60 updates its label and stores 60 as HOST's cursor speed.
        speed.setProgress(60);
        assertEquals("Speed 60%", ((TextView) popup.findViewById(R.id.moveSpeedSeekBarText)).getText());
        assertEquals(60, new BtDev(HOST).getCursorSpeed());

        ((Spinner) popup.findViewById(R.id.keyboardSpinner)).setSelection(Char2Code.german);
        idle();
        assertFalse(popup.isShowing());
        assertEquals(Char2Code.german, new BtDev(HOST).getKeyboard());
        assertTrue(MouseKBFragment.isToggleOn(R.id.keyBoardButton));
        assertTrue(f.mEdit.getHint().toString().endsWith("German Keyboard"));

        f.mView.findViewById(R.id.keyBoardButton).performLongClick();
        popup = ShadowDialog.getLatestDialog();
        hosts = find(popup.getWindow().getDecorView(), ListView.class);
        // Finds HOST2's row without assuming the list's order.
        int other = HOST2.equals(hosts.getAdapter().getItem(0)) ? 0 : 1;
        hosts.performItemClick(hosts.getAdapter().getView(other, null, hosts), other, other);
        idle();
        assertEquals(HOST2, DevMgr.instance().getConnected());
        // Picking a host switches the connection and shows the mouse screen again.
        assertTrue(shown() instanceof MouseKBFragment);
    }

    @Test
    public void popupSettingsAndHelpButtons() {
        MouseKBFragment f = connected();
        f.mView.findViewById(R.id.keyBoardButton).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_button).performClick();
        assertEquals(OptionsActivity.class.getName(), nextStarted().getComponent().getClassName());
        f.mView.findViewById(R.id.keyBoardButton).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.help_button).performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Settings and help start their activities and leave mN open.
        assertTrue(mN.isOpen());
    }

    @Test
    public void popupDisconnect() {
        MouseKBFragment f = connected();
        f.mView.findViewById(R.id.keyBoardButton).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.disconnect_button).performClick();
        idle();
        // Disconnecting closes mN and returns to the device list.
        assertFalse(mN.isOpen());
        assertTrue(shown() instanceof DevMgrFragment);
        assertTrue(N.getBtDebugLog(11), N.getBtDebugLog(11).trim().endsWith("11 " + HOST));
    }
}
