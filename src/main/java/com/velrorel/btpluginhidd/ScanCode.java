package com.velrorel.btpluginhidd;

import android.view.KeyEvent;

import com.velrorel.lib.D;

/**
 * Maps Android key codes to HID keyboard usage codes; a packed code keeps the usage in the low
 * byte and modifier bits in the next byte up.
 */
public final class ScanCode {
	static D d = new D("ScanCode");
	
	public static int KEY_NONE = 0x00; // Reserved (no event indicated)
	public static int KEY_A = 0x04; // Keyboard a and A
	public static int KEY_B = 0x05; // Keyboard b and B
	public static int KEY_C = 0x06; // Keyboard c and C
	public static int KEY_D = 0x07; // Keyboard d and D
	public static int KEY_E = 0x08; // Keyboard e and E
	public static int KEY_F = 0x09; // Keyboard f and F
	public static int KEY_G = 0x0a; // Keyboard g and G
	public static int KEY_H = 0x0b; // Keyboard h and H
	public static int KEY_I = 0x0c; // Keyboard i and I
	public static int KEY_J = 0x0d; // Keyboard j and J
	public static int KEY_K = 0x0e; // Keyboard k and K
	public static int KEY_L = 0x0f; // Keyboard l and L
	public static int KEY_M = 0x10; // Keyboard m and M
	public static int KEY_N = 0x11; // Keyboard n and N
	public static int KEY_O = 0x12; // Keyboard o and O
	public static int KEY_P = 0x13; // Keyboard p and P
	public static int KEY_Q = 0x14; // Keyboard q and Q
	public static int KEY_R = 0x15; // Keyboard r and R
	public static int KEY_S = 0x16; // Keyboard s and S
	public static int KEY_T = 0x17; // Keyboard t and T
	public static int KEY_U = 0x18; // Keyboard u and U
	public static int KEY_V = 0x19; // Keyboard v and V
	public static int KEY_W = 0x1a; // Keyboard w and W
	public static int KEY_X = 0x1b; // Keyboard x and X
	public static int KEY_Y = 0x1c; // Keyboard y and Y
	public static int KEY_Z = 0x1d; // Keyboard z and Z
	public static int KEY_1 = 0x1e; // Keyboard 1 and !
	public static int KEY_2 = 0x1f; // Keyboard 2 and @
	public static int KEY_3 = 0x20; // Keyboard 3 and #
	public static int KEY_4 = 0x21; // Keyboard 4 and $
	public static int KEY_5 = 0x22; // Keyboard 5 and %
	public static int KEY_6 = 0x23; // Keyboard 6 and ^
	public static int KEY_7 = 0x24; // Keyboard 7 and &
	public static int KEY_8 = 0x25; // Keyboard 8 and *
	public static int KEY_9 = 0x26; // Keyboard 9 and (
	public static int KEY_0 = 0x27; // Keyboard 0 and )
	public static int KEY_RETURN = 0x28; // Keyboard Return (ENTER)
	public static int KEY_ESCAPE = 0x29; // Keyboard ESCAPE
	public static int KEY_BACKSPACE = 0x2a; // Keyboard DELETE (Backspace)
	public static int KEY_TAB = 0x2b; // Keyboard Tab
	public static int KEY_SPACE = 0x2c; // Keyboard Spacebar
	public static int KEY_MINUS = 0x2d; // Keyboard - and _
	public static int KEY_EQUAL = 0x2e; // Keyboard = and +
	public static int KEY_BRACKET_LEFT = 0x2f; // Keyboard [ and {
	public static int KEY_BRACKET_RIGHT = 0x30; // Keyboard ] and }
	public static int KEY_BACKSLASH = 0x31; // Keyboard \ and |
	public static int KEY_EUROPE_1 = 0x32; // Keyboard Non-US # and ~
	public static int KEY_SEMICOLON = 0x33; // Keyboard ; and :
	public static int KEY_APOSTROPHE = 0x34; // Keyboard ' and "
	public static int KEY_GRAVE = 0x35; // Keyboard Grave Accent and Tilde
	public static int KEY_COMMA = 0x36; // Keyboard , and <
	public static int KEY_PERIOD = 0x37; // Keyboard . and >
	public static int KEY_SLASH = 0x38; // Keyboard / and ?
	public static int KEY_CAPS_LOCK = 0x39; // Keyboard Caps Lock
	public static int KEY_F1 = 0x3a; // Keyboard F1
	public static int KEY_F2 = 0x3b; // Keyboard F2
	public static int KEY_F3 = 0x3c; // Keyboard F3
	public static int KEY_F4 = 0x3d; // Keyboard F4
	public static int KEY_F5 = 0x3e; // Keyboard F5
	public static int KEY_F6 = 0x3f; // Keyboard F6
	public static int KEY_F7 = 0x40; // Keyboard F7
	public static int KEY_F8 = 0x41; // Keyboard F8
	public static int KEY_F9 = 0x42; // Keyboard F9
	public static int KEY_F10 = 0x43; // Keyboard F10
	public static int KEY_F11 = 0x44; // Keyboard F11
	public static int KEY_F12 = 0x45; // Keyboard F12
	public static int KEY_PRINT_SCREEN = 0x46; // Keyboard PrintScreen
	public static int KEY_SCROLL_LOCK = 0x47; // Keyboard Scroll Lock
	public static int KEY_PAUSE = 0x48; // Keyboard Pause
	public static int KEY_INSERT = 0x49; // Keyboard Insert
	public static int KEY_HOME = 0x4a; // Keyboard Home
	public static int KEY_PAGE_UP = 0x4b; // Keyboard PageUp
	public static int KEY_DELETE = 0x4c; // Keyboard Delete Forward
	public static int KEY_END = 0x4d; // Keyboard End
	public static int KEY_PAGE_DOWN = 0x4e; // Keyboard PageDown
	public static int KEY_ARROW_RIGHT = 0x4f; // Keyboard RightArrow
	public static int KEY_ARROW_LEFT = 0x50; // Keyboard LeftArrow
	public static int KEY_ARROW_DOWN = 0x51; // Keyboard DownArrow
	public static int KEY_ARROW_UP = 0x52; // Keyboard UpArrow
	public static int KEY_NUM_LOCK = 0x53; // Keypad Num Lock and Clear
	public static int KEY_KEYPAD_DIVIDE = 0x54; // Keypad /
	public static int KEY_KEYPAD_MULTIPLY = 0x55; // Keypad *
	public static int KEY_KEYPAD_SUBTRACT = 0x56; // Keypad -
	public static int KEY_KEYPAD_ADD = 0x57; // Keypad +
	public static int KEY_KEYPAD_ENTER = 0x58; // Keypad ENTER
	public static int KEY_KEYPAD_1 = 0x59; // Keypad 1 and End
	public static int KEY_KEYPAD_2 = 0x5a; // Keypad 2 and Down Arrow
	public static int KEY_KEYPAD_3 = 0x5b; // Keypad 3 and PageDn
	public static int KEY_KEYPAD_4 = 0x5c; // Keypad 4 and Left Arrow
	public static int KEY_KEYPAD_5 = 0x5d; // Keypad 5
	public static int KEY_KEYPAD_6 = 0x5e; // Keypad 6 and Right Arrow
	public static int KEY_KEYPAD_7 = 0x5f; // Keypad 7 and Home
	public static int KEY_KEYPAD_8 = 0x60; // Keypad 8 and Up Arrow
	public static int KEY_KEYPAD_9 = 0x61; // Keypad 9 and PageUp
	public static int KEY_KEYPAD_0 = 0x62; // Keypad 0 and Insert
	public static int KEY_KEYPAD_DECIMAL = 0x63; // Keypad . and Delete
	public static int KEY_EUROPE_2 = 0x64; // Keyboard Non-US \ and |
	public static int KEY_APPLICATION = 0x65; // Keyboard Application
	public static int KEY_POWER = 0x66; // Keyboard Power
	public static int KEY_KEYPAD_EQUAL = 0x67; // Keypad =
	public static int KEY_F13 = 0x68; // Keyboard F13
	public static int KEY_F14 = 0x69; // Keyboard F14
	public static int KEY_F15 = 0x6a; // Keyboard F15
	public static int KEY_VOLUME_UP = 0x80;
	public static int KEY_VOLUME_DOWN = 0x81;

	public static int KEY_CONTROL_LEFT = 0xe0; // Keyboard LeftControl
	public static int KEY_SHIFT_LEFT = 0xe1; // Keyboard LeftShift
	public static int KEY_ALT_LEFT = 0xe2; // Keyboard LeftAlt
	public static int KEY_GUI_LEFT = 0xe3; // Keyboard Left GUI

	public static int KEY_CONTROL_RIGHT = 0xe4; // Keyboard RightControl
	public static int KEY_SHIFT_RIGHT = 0xe5; // Keyboard RightShift
	public static int KEY_ALT_RIGHT = 0xe6; // Keyboard RightAlt
	public static int KEY_GUI_RIGHT = 0xe7; // Keyboard Right GUI
	
	/**
	 * The modifier byte sits just above the usage byte, so getModifier shifts right by this same
	 * amount to read it back.
	 */
	private static int modifierKeyStartBit = 8;
	/**
	 * Example: 0x02 << 8 gives 0x0200, so KEY_2 | shiftModifierOn is 0x021f.
	 */
	static int shiftModifierOn = 0x02<<modifierKeyStartBit;    // left shift bit of the modifier byte
	static int altModifierOn = 0x04<<modifierKeyStartBit;   // left alt bit of the modifier byte
	static int ctrlModifierOn = 0x01<<modifierKeyStartBit;  // left ctrl bit of the modifier byte
	static int rightAltModifierOn = 0x40<<modifierKeyStartBit;   // right alt bit of the modifier byte
	
	/**
	 * Keeps only the low byte, dropping any modifier bits packed above it.
	 */
	public static byte getScanCode(int keyCode) {
		return (byte)(keyCode & 0xff);
	}
	
	/**
	 * Example: 0x021f yields modifier 0x02 and getScanCode yields 0x1f.
	 */
	public static byte getModifier(int keyCode) {
		return (byte)((keyCode >> modifierKeyStartBit) & 0xff);
	}
	
	/**
	 * Fills the lookup table once; later calls leave it untouched and the result is always true.
	 */
	public static boolean init() {
		if (mAndroidKey2CodeTable == null) {
			// Any entry not set below stays 0, which equals KEY_NONE.
			mAndroidKey2CodeTable = new int[512];
			
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_0] = KEY_0;
			
			// Relies on Android KEYCODE_1..KEYCODE_9 and HID KEY_1..KEY_9 both being consecutive;
			// 0 is set apart because HID puts KEY_0 after KEY_9.
			for (int i = 0; i < 9; i++)
				mAndroidKey2CodeTable[KeyEvent.KEYCODE_1 + i] = KEY_1 + i;

			for (int i = 0; i < 26; i++)
				mAndroidKey2CodeTable[KeyEvent.KEYCODE_A + i] = ScanCode.KEY_A + i;
			
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_SHIFT_LEFT] = KEY_SHIFT_LEFT;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_SHIFT_RIGHT] = KEY_SHIFT_RIGHT;
			
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_SPACE] = KEY_SPACE;
			
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_ENTER] = KEY_RETURN;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_DEL] = KEY_BACKSPACE;

			mAndroidKey2CodeTable[KeyEvent.KEYCODE_VOLUME_UP] = KEY_VOLUME_UP;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_VOLUME_DOWN] = KEY_VOLUME_DOWN;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_DPAD_CENTER] = KEY_RETURN;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_DPAD_LEFT] = KEY_ARROW_LEFT;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_DPAD_RIGHT] = KEY_ARROW_RIGHT;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_DPAD_UP] = KEY_ARROW_UP;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_DPAD_DOWN] = KEY_ARROW_DOWN;

			mAndroidKey2CodeTable[KeyEvent.KEYCODE_COMMA] = KEY_COMMA;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_PERIOD] = KEY_PERIOD;

			mAndroidKey2CodeTable[KeyEvent.KEYCODE_GRAVE] = KEY_GRAVE;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_MINUS] = KEY_MINUS;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_EQUALS] = KEY_EQUAL;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_LEFT_BRACKET] = KEY_BRACKET_LEFT;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_RIGHT_BRACKET] = KEY_BRACKET_RIGHT;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_BACKSLASH] = KEY_BACKSLASH;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_SEMICOLON] = KEY_SEMICOLON;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_APOSTROPHE] = KEY_APOSTROPHE;
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_SLASH] = KEY_SLASH;
			
			
			// The entry carries the shift bit, so a single Android key produces shift plus 2 on
			// the host.
			mAndroidKey2CodeTable[KeyEvent.KEYCODE_AT] = KEY_2 | shiftModifierOn;

			mAndroidKey2CodeTable[KeyEvent.KEYCODE_TAB] = ScanCode.KEY_TAB;
			
			return true;
		}
		return true;
	}
	
	/**
	 * Returns 0 for codes outside the table; keyEvt must not be null when keyCode is in range,
	 * since its modifier state is read.
	 */
	public static int keyEvt2Code(int keyCode, KeyEvent keyEvt) {
		int rvCode = 0;

		if (keyCode >= 0 && keyCode < mAndroidKey2CodeTable.length) {
			rvCode = mAndroidKey2CodeTable[keyCode];

			int modifierKey = 0;
			
			if (keyEvt.isAltPressed())
				modifierKey |= altModifierOn;

			// Caps Lock is sent as a held shift, so letters come out upper case and non-letters
			// take their shifted form.
			if (keyEvt.isCapsLockOn() | keyEvt.isShiftPressed())
				modifierKey |= shiftModifierOn;

			if (keyEvt.isCtrlPressed())
				modifierKey |= ctrlModifierOn;
			
			// Ors onto any modifier stored in the table, so a shift bit from the table stays even
			// when shift is not held.
			rvCode |= modifierKey;
		}
		
		return rvCode;
	}
	
	// Android key code -> HID scan code (low byte) plus modifier bits
	public static int[] mAndroidKey2CodeTable;
	
	/**
	 * Only the last decimal digit of n is used; 0 maps to keypad 0 and 1..9 count up from keypad
	 * 1. Example: n = 13 gives KEY_KEYPAD_3, 0x5b. A multiple of 10 above zero gives KEY_KEYPAD_1
	 * - 1, not keypad 0.
	 */
	public static byte n2KeypadCode(int n) {
		return n == 0 ? (byte)KEY_KEYPAD_0 : (byte)(n == 1 ? KEY_KEYPAD_1 : KEY_KEYPAD_1 + (n % 10) - 1);
	}
	
	/**
	 * Same digit rule as n2KeypadCode on the top row. Example: n = 7 gives 0x1e + 6 = 0x24. A
	 * multiple of 10 above zero gives KEY_1 - 1, not KEY_0.
	 */
	public static byte n2KeyCode(int n) {
		return n == 0 ? (byte)KEY_0 : (byte)(n == 1 ? KEY_1 : KEY_1 + (n % 10) - 1);
	}
	/**
	 * 1..9 map to the digit keys and 10..15 to KEY_A..KEY_F. Example: n = 0xc gives 0x04 + 2 =
	 * 0x06, KEY_C. Negative input is not handled.
	 */
	public static byte hex2KeyCode(int n) {
		return n == 0 ? (byte)KEY_0 : (byte) (n <= 9 ? KEY_1 + n - 1 : KEY_A + ((n % 16) - 0xa));
	}
}
