/*
 * Tests what typing rests on: the Char2Code layout tables, keyEvt2Code for Android key events, and
 * typing through MouseKBFragment's edit box on a connected host. Each code packs a scan code with
 * modifier flags ORed in, and 0 means the character or key has no mapping. The screen tests type
 * into mEdit and compare AppTest's log, one line per key report. In that log a press is followed
 * by an all-zero release, and the Mac test's note marks a last field of 1 as a click.
 */
package com.velrorel.btpluginhidd;

import static com.velrorel.btpluginhidd.ScanCode.*;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;

/** The rules typing rests on: layout tables, Android keys, unicode input and the screen's typing modes. */
public class KeyboardTest extends AppTest {
    /**
     * Short names for the flags ORed into a packed code.
     */
    static final int SHIFT = shiftModifierOn, ALTGR = rightAltModifierOn;

    @After
    public void singleCharMode() {
        // Sentence mode and the other modes set by tests stay in this static field. Without this
        // reset they would carry into whichever test runs next.
        MouseKBFragment.mInputMode = MouseKBFragment.InputMode.singleChar; // static, outlives a test
    }

    /**
     * Builds a fresh converter for each call, always for Windows. The result is the key ORed with
     * shift or AltGr, or 0 when the layout has no key for the character.
     */
    static int code(int layout, char c) {
        return new Char2Code(layout, DevMgr.Platform.msWindows).toScanCode(c);
    }

    @Test
    public void layoutsMapCharsToKeysAndModifiers() {
        // German swaps Y and Z, and puts @, { and \ under AltGr on Q, 7 and minus.
        assertEquals(KEY_Y, code(Char2Code.german, 'z'));
        assertEquals(KEY_Z | SHIFT, code(Char2Code.german, 'Y'));
        assertEquals(KEY_Q | ALTGR, code(Char2Code.german, '@'));
        assertEquals(KEY_7 | ALTGR, code(Char2Code.german, '{'));
        assertEquals(KEY_MINUS | ALTGR, code(Char2Code.german, '\\'));
        assertEquals(KEY_B, code(Char2Code.german, 'b')); // not in the German table: English key
        // French needs shift for digits, swaps A and Q, and puts é on the unshifted 2 key.
        assertEquals(KEY_1 | SHIFT, code(Char2Code.french, '1'));
        assertEquals(KEY_0 | SHIFT, code(Char2Code.french, '0'));
        assertEquals(KEY_A, code(Char2Code.french, 'q'));
        assertEquals(KEY_Q, code(Char2Code.french, 'a'));
        assertEquals(KEY_2, code(Char2Code.french, 'é'));
        assertEquals(KEY_1 | SHIFT, code(Char2Code.english, '!'));
        assertEquals(KEY_SLASH | SHIFT, code(Char2Code.english, '?'));
        assertEquals(KEY_GRAVE | SHIFT, code(Char2Code.english, '~'));
        assertEquals(KEY_BRACKET_LEFT | SHIFT, code(Char2Code.english, '{'));
        assertEquals(KEY_BRACKET_RIGHT | SHIFT, code(Char2Code.english, '}'));
        // English has no é, and u16_input maps no character at all. Both return 0 and leave the
        // work to the unicode sequences tested below.
        assertEquals(0, code(Char2Code.english, 'é'));
        assertEquals(0, code(Char2Code.u16_input, 'a'));
    }

    static int key(int keyCode, int meta) {
        // A key-up event whose only set fields are the key code and meta state, which is all
        // keyEvt2Code gets to read.
        return keyEvt2Code(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    @Test
    public void androidKeysCarryMetaStateAndSplit() {
        ScanCode.init();
        assertEquals(KEY_A | SHIFT, key(KeyEvent.KEYCODE_A, KeyEvent.META_SHIFT_ON));
        // Caps lock counts as shift for a letter.
        assertEquals(KEY_A | SHIFT, key(KeyEvent.KEYCODE_A, KeyEvent.META_CAPS_LOCK_ON));
        int altCtrl0 = key(KeyEvent.KEYCODE_0, KeyEvent.META_ALT_ON | KeyEvent.META_CTRL_ON);
        assertEquals(KEY_0 | altModifierOn | ctrlModifierOn, altCtrl0);
        assertEquals(KEY_9, key(KeyEvent.KEYCODE_9, 0));
        // The @ key code maps to shift+2, with no meta state in the event.
        assertEquals(KEY_2 | SHIFT, key(KeyEvent.KEYCODE_AT, 0));
        // Key codes outside the table give 0 whatever the meta state, both above (512) and below
        // (-1).
        assertEquals(0, key(512, KeyEvent.META_SHIFT_ON));
        assertEquals(0, key(-1, 0));
        // The splitters undo the packing: the scan code of KEY_0, then the modifier byte holding
        // alt and ctrl together.
        assertEquals(0x27, getScanCode(altCtrl0));
        assertEquals(0x05, getModifier(altCtrl0));
    }

    /** Types text on a connected host of the platform whose keyboard is set to the layout. */
    String typeOn(DevMgr.Platform platform, int layout, String text) {
        // The host and its layout are saved before connecting so the screen picks them up.
        // Clicking the keyboard button turns typing on, and appending to mEdit stands for typed
        // text.
        savedHost(HOST, "Host", platform);
        new BtDev(HOST).setInt(BtDev.keyboard, layout);
        MouseKBFragment f = connect(HOST);
        f.mView.findViewById(R.id.keyBoardButton).performClick();
        f.mEdit.getText().append(text);
        return log();
    }

    @Test
    public void windowsTypesAltKeypadPlusAndFiveDecimals() {
        // 'é' = 233 is missing on English: alt + keypad '+', then 0 0 2 3 3, each released under alt
        assertEquals("key 0x57 0x04 0\nkey 0x00 0x04 0\n"
                + "key 0x62 0x04 0\nkey 0x00 0x04 0\nkey 0x62 0x04 0\nkey 0x00 0x04 0\n"
                + "key 0x5a 0x04 0\nkey 0x00 0x04 0\nkey 0x5b 0x04 0\nkey 0x00 0x04 0\n"
                + "key 0x5b 0x04 0\nkey 0x00 0x04 0\nkey 0x00 0x00 0\nkey 0x00 0x00 0\n",
                typeOn(DevMgr.Platform.msWindows, Char2Code.english, "é"));
    }

    @Test
    public void linuxTypesCtrlShiftUHexAndReturn() {
        // 'Ā' = 0x0100: leading zero skipped, inner zeros kept, repeated 0 released between
        assertEquals("key 0x18 0x03 1\nkey 0x1e 0x00 0\nkey 0x27 0x00 0\n"
                + "key 0x00 0x00 0\nkey 0x27 0x00 0\nkey 0x28 0x00 1\nkey 0x00 0x00 0\n",
                typeOn(DevMgr.Platform.linux, Char2Code.u16_input, "Ā"));
    }

    @Test
    public void macTypesFourHexDigitsUnderOption() {
        // 'é' = 0x00E9: 0 0 E 9 with option held throughout, the last one a click
        assertEquals("key 0x27 0x04 0\nkey 0x00 0x04 0\nkey 0x27 0x04 0\nkey 0x08 0x04 0\n"
                + "key 0x26 0x04 1\nkey 0x00 0x00 0\n", typeOn(DevMgr.Platform.appleMac, Char2Code.u16_input, "é"));
    }

    @Test
    public void backspaceIntoPrefixAndSentenceMode() {
        MouseKBFragment f = connected();
        f.mView.findViewById(R.id.keyBoardButton).performClick();
        f.mEdit.getText().delete(1, 2);
        assertEquals("\u00A9 ", f.mEdit.getText().toString());
        // The long press switches to sentence mode. Text is then held back: Hi sends nothing until
        // the newline.
        f.onKeyboardLongPressed(0, 0, 1);
        f.mEdit.getText().append("Hi");
        assertLog("key 0x2a 0x00 1\n");
        f.mEdit.getText().append("\n");
        // assertLog does not clear the log, so the earlier click is expected again. The newline
        // sends shift+H, i and one more key, then restores the $ prefix.
        assertLog("key 0x2a 0x00 1\n"
                + "key 0x0b 0x02 0\nkey 0x0c 0x00 0\nkey 0x28 0x00 0\nkey 0x00 0x00 0\n");
        assertEquals("$ ", f.mEdit.getText().toString());
    }

    @Test
    public void fnKeysAndLatchedModifiersLastOneKey() {
        MouseKBFragment f = connected();
        f.mView.findViewById(R.id.keyBoardButton).performClick();
        f.mView.findViewById(R.id.fnKey).performClick();
        // Fn turns 3 into a single click report; with shift latched too, "a" goes out under shift.
        f.mEdit.getText().append("3");
        f.mView.findViewById(R.id.shiftKey).performClick();
        f.mView.findViewById(R.id.fnKey).performClick();
        f.mEdit.getText().append("a");
        f.mView.findViewById(R.id.fnKey).performClick();
        f.mEdit.getText().append("-");
        f.mView.findViewById(R.id.altKey).performClick();
        // The alt latch covers only the first b: the second is sent with no modifier.
        f.mEdit.getText().append("b");
        f.mEdit.getText().append("b");
        assertLog("key 0x3c 0x00 1\n"
                + "key 0xe1 0x02 0\nkey 0x43 0x02 1\n"
                + "key 0x2d 0x00 0\nkey 0x00 0x00 0\n"
                + "key 0xe2 0x04 0\nkey 0x05 0x04 0\nkey 0x00 0x00 0\n"
                + "key 0x05 0x00 0\nkey 0x00 0x00 0\n");
    }
}
