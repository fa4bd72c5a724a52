/*
 * Bridges Java callers to native functions that open the HID device, connect to an address and
 * send keyboard and mouse reports, and builds helpers on top of them. The mouse wrappers fill
 * unused fields with zero, and sendChars turns each char into a scan code and modifier through
 * Char2Code. A char that cannot be mapped that way is typed through a unicode entry sequence that
 * depends on the host platform. Trial state is a start time in minutes since the epoch, kept in
 * config: initTrialStartTime writes it and the expiry and remaining-time checks read it.
 */
package com.velrorel.btpluginhidd;

import android.content.Context;

import com.velrorel.cfg.C;
import com.velrorel.lib.D;
import com.velrorel.lib.N;
import com.velrorel.lib.U;

/**
 * Native HID device bridge: key, mouse and unicode input, plus the plugin's trial checks.
 */
public final class mN {
	/**
	 * The index equals the value of the matching hiddState constant, so hiddStateName[s] names
	 * state s for s from 0 to 13.
	 */
	public static final String[] hiddStateName = { "hiddStateInited = 0", // 0
			"hiddStateListen = 1", // 1
			"hiddStateOpening = 2",// 2
			"hiddStateConnecting = 3",// 3
			"hiddStateCheckSec = 4",// 4
			"hiddStateConnected = 5",// 5
			"hiddStateCtrlPsmConnecting = 6",// 6
			"hiddStateIntrPsmConnecting = 7",// 7
			"hiddStateConfiguring = 8",// 8
			"hiddStateConfigured = 9",// 9
			"hiddStateDisconnecting = 10",// 10
			"hiddStateClosed = 11",// 11
			"hiddStateInvalid = 12",// 12
	"hiddStateTrialExpired = 13", // 13,
	};
	//======================================
	public static final int hidFlagsAllUp = 0x01;
	/**
	 * Each modifier is one bit, so masks combine by OR or by adding distinct bits, e.g. lCtrlDown
	 * + lShiftDown = 0x03 as sendLinuxU16 passes.
	 */
	public final static int lCtrlDown = 0x01;
	public static final int lShiftDown = 0x02;
	public static final int lAltDown = 0x04;
	public final static int lGUIDown = 0x08;
	public final static int rCtrlDown = 0x10;
	public static final int rShiftDown = 0x20;
	public static final int rAltDown = 0x40;
	public final static int rGUIDown = 0x80;

	/**
	 * Button bits combine the same way and go in the buttons argument of sendMouse.
	 */
	public static final int lButtonDown = 0x01;//, 1 << 0, 0x01
	public static final int rButtonDown = 0x02;//, 1 << 1, 0x02
	public static final int mButtonDown = 0x04;//, 1 << 2, 0x04
	public static final int backwardDown = 0x08;//, 1 << 3, 0x08
	public static final int forwardDown = 0x10;//, 1 << 4, 0x10

	//HIDD stats
	public final static int hiddStateInited = 0;

	public final static int hiddStateListen = 1;

	public final static int hiddStateOpening = 2;
	public final static int hiddStateConnecting = 3;
	public final static int hiddStateCheckSec = 4;

	public final static int hiddStateConnected = 5;
	public final static int hiddStateCtrlPsmConnecting = 6;
	public final static int hiddStateIntrPsmConnecting = 7;

	public final static int hiddStateConfiguring = 8;
	public final static int hiddStateConfigured = 9;

	public final static int hiddStateDisconnecting = 10;
	public final static int hiddStateClosed = 11;
	public final static int hiddStateInvalid = 12;
	public final static int hiddStateTrialExpired = 13;

	public final static int HidErr_L2capReq = 0;
	public final static int HidErr_CheckSecurity = 1;
	public final static int HidErr_L2capCfgFail = 2;
	public final static int HidErr_L2capConnFail = 3;
	public final static int HidErr_WrongState = 4;
	public final static int HidErr_UserDisconnect = 5;

	//============================================
	//10 days = 10*24*60
	private static final int expireMintues = 14400;
	static D log = new D("mN");

	//native functions
	public native static int close();

	public native static int connect(Context ctx, String addr);

	public native static int disconnect(String addr);

	public native static boolean isOpen();

	public native static int open(Context mcontext, int hiddFlags);

	/**
	 * sendKeyUp calls this with hid 0 and kflag 0, reporting no key and no modifier.
	 */
	public native static boolean sendKey(int hid, int kflag, int time_delta);

	public static boolean sendWheel(int vertical, int horizontal) {
		return sendMouse(0, 0, vertical, horizontal, 0, 0);
	}

	public static boolean sendWheel(int vertical, int horizontal, int buttons, int time_delta) {
		return sendMouse(0, 0, vertical, horizontal, buttons, time_delta);
	}

	/**
	 * Differs from sendMouseButtonsDown only in passing 1 instead of 0 as the last argument.
	 */
	public static boolean sendMouseClick(int buttons) {
		return sendMouse(0, 0, 0, 0, buttons, 0x01);
	}

	public static boolean sendMouseButtonsDown(int buttons) {
		return sendMouse(0, 0, 0, 0, buttons, 0);
	}

	public static boolean sendMouseButtonsUp() {
		return sendMouse(0, 0, 0, 0, 0, 0);
	}

	public static boolean sendMouse(int dx, int dy, int buttons, int delta) {
		return sendMouse(dx, dy, 0, 0, buttons, delta);
	}

	public native static boolean sendMouse(int dx, int dy, int vwheel, int hwheel, int buttons, int delta);

	public static boolean sendKeyUp() {
		return sendKey(0, 0, 0);
	}

	private static boolean sendWindowsU16(int unichar) {
		// Alt is held throughout: keypad plus is pressed and released under Alt, then the digits
		// follow.
		sendKey(ScanCode.KEY_KEYPAD_ADD, lAltDown, 0);

		sendKey(0, lAltDown, 0);
		if (D.on)
			log.l("sendLinuxU16", "ucode:" + unichar);
		//five decimal digits, most significant first, typed on the keypad while alt is held
		int number = 10000;
		// Example: 0x4FB6 = 20406 gives the digits 2, 0, 4, 0, 6. Five digits cover every char
		// value, since 0xFFFF = 65535. After each digit a report with only Alt set comes next, so
		// a repeated digit counts as a new press.
		for (int i = 0; i < 5; i++) {
			int digit = unichar / number;
			byte code = ScanCode.n2KeypadCode(digit);
			unichar = unichar % number;
			if (D.on)
				log.l("sendLinuxU16", "ucode:" + unichar + ", code:" + digit);
			number /= 10;
			sendKey(code, lAltDown, 0);
			sendKey(0, lAltDown, 0);
		}
		// Releasing Alt is the last step of the sequence.
		sendKeyUp();
		return true;
	}

	private static boolean sendLinuxU16(int unichar) {
		// if Ctrl+shift+U+4FB6, u code will be send as: 
		// Ctrl - shift - u - up  - 4 up - F up - B up - 6 up - enter
		int number = 0x1000;
		byte prevCode = 0;
		sendKey(ScanCode.KEY_U, lCtrlDown + lShiftDown, 1);
		if (D.on)
			log.l("sendLinuxU16", "ucode:" + Integer.toHexString(unichar));
		boolean isZeroPrefix = true;
		// Leading zero digits are skipped, so 0x00E9 types only E and 9. For 0x4FB6 the digits
		// come out as 4, F, B, 6 while the remainder shrinks to 0xFB6, 0xB6, 0x6.
		for (int i = 0; i < 4; i++) {
			int digit = unichar / number;
			unichar = unichar % number;
			number /= 0x10;
			if (digit != 0 || !isZeroPrefix) {
				if (D.on)
					log.l("sendLinuxU16", "ucode:" + Integer.toHexString(unichar) + ", code:" + Integer.toHexString(digit));
				byte code = ScanCode.hex2KeyCode(digit);
				// A release goes in only when a digit repeats the previous key, e.g. 0x4FFB types
				// F, up, F.
				if (code == prevCode) {
					sendKeyUp();
				}
				sendKey(code, 0, 0);
				isZeroPrefix = false;
				prevCode = code;
			}
		}
		// Enter completes the sequence.
		sendKey(ScanCode.KEY_RETURN, 0, 1);
		return true;
	}

	private static boolean sendMacOSXU16(int unichar) {
		// each of the four hex digits, e.g. 4FB6, is typed with option held
		int number = 0x1000;
		byte prevCode = 0;
		// Unlike the Linux path, all four digits are typed, leading zeros included, each with
		// option (lAltDown) held.
		for (int i = 0; i < 4; i++) {
			int digit = unichar / number;
			unichar = unichar % number;
			number /= 0x10;
			if (D.on)
				log.l("sendMacOSXU16", "ucode:" + Integer.toHexString(unichar) + ", code:" + Integer.toHexString(digit));
			byte code = ScanCode.hex2KeyCode(digit);
			if (code == prevCode) {
				// The key is released while option stays down, so the repeated digit registers
				// again.
				sendKey(0, lAltDown, 0);
			}
			sendKey(code, lAltDown, i == 3 ? 1 : 0);
			prevCode = code;
		}
		return false;
	}

	private static boolean sendU16(int unichar, DevMgr.Platform platform) {
		boolean res = false;
		// For any other platform nothing is sent and false is returned.
		switch (platform) {
		case appleMac:
			res = sendMacOSXU16(unichar);
			break;
		case linux:
			res = sendLinuxU16(unichar);
			break;
		case msWindows:
			res = sendWindowsU16(unichar);
			break;
		default:
			if (D.on)
				log.e("sendU16", "unsupported unicode converting on platform: " + platform);
		}
		return res;
	}

	/**
	 * The caller's modifier is ORed onto each char's own modifier.
	 */
	public static boolean sendChars(char[] chs, int modifier, Char2Code char2Code) {
		byte prevCode = 0;
		for (int i = 0; i < chs.length; i++) {
			char code = chs[i];
			if (char2Code.getKeyboardLayout() == Char2Code.u16_input) {
				//every char goes through the platform's unicode input.
				sendU16(code, char2Code.getPlatform());
				continue;
			}
			int scanCode = char2Code.toScanCode(code);
			// A char with no scan code is dropped if it is below 0x80 and typed through unicode
			// entry otherwise.
			if (scanCode == 0x00) {
				if (code >= 0x80) {
					sendU16(code, char2Code.getPlatform());
				}
				continue;
			}
			// The value from toScanCode carries both the key, read by getScanCode, and its
			// modifier, read by getModifier.
			byte key = ScanCode.getScanCode(scanCode);
			// Two chars on the same key in a row, such as "ll", need a release in between or the
			// host sees only one press.
			if (key == prevCode) {
				sendKeyUp();
			}
			int currModifier = modifier | ScanCode.getModifier(scanCode);
			if (D.on)
				log.l("sendStr", "scanCode: " + key + ", modifier: " + currModifier);
			sendKey(key, currModifier, 0);
			prevCode = key;
		}
		// The last key is released and that report's result is returned.
		return sendKeyUp();
	}

	public static boolean hasLicense() {
		final String stb64 = N.getCfgStr(C.iabItemLicensePurchaseData);
		// Any non-empty stored purchase string counts as a license.
		return !stb64.isEmpty();
	}

	/**stores the trial start time, unless one is already stored.*/
	public static void initTrialStartTime() {
		final int curr = N.getCfgInt(U.idTrialStartedMinutes);
		// A positive value means a start is already stored, so repeated calls keep the first start
		// time.
		if (curr > 0)
			return;
		int currTimeMinutes = (int) (System.currentTimeMillis() / 1000 / 60);
		N.setCfgInt(U.idTrialStartedMinutes, currTimeMinutes);
		N.saveCfg(true);
	}

	/**marks the trial as expired.*/
	public static final void forceTrialExpire() {
		// The value sets the start at 28800 minutes after the epoch. Elapsed time then exceeds
		// 14400, so isTrialExpired returns true and getTrialLeftMinutes returns 0.
		N.setCfgInt(U.idTrialStartedMinutes, expireMintues * 2);
	}

	/**return true if expired.*/
	public static final boolean isTrialExpired() {
		final int trialStarted = N.getCfgInt(U.idTrialStartedMinutes);
		final int currTrial = (int) (System.currentTimeMillis() / 1000 / 60);
		if (D.on)
			log.l("isTrialExpired", "started minutes in cfg:" + trialStarted + "; passed minutes:" + (currTrial - trialStarted) + ", days:"
					+ ((currTrial - trialStarted) / 60 / 24));
		//start time lies more than two days in the future
		if (currTrial + 2880 < trialStarted) {
			// 2880 minutes is two days. E.g. a stored start of now + 3000 counts as expired.
			return true;
		}
		//expired
		if (currTrial - trialStarted >= expireMintues) {
			return true;
		}
		return false;
	}

	/*
	 * get the trial left minutes. if zero, then expired.
	 */
	public static int getTrialLeftMinutes() {
		final int trialStarted = N.getCfgInt(U.idTrialStartedMinutes);
		final int currTrial = (int) (System.currentTimeMillis() / 1000 / 60);
		final int dur = currTrial - trialStarted;
		// Example: a start 1000 minutes ago leaves 13400, while a start 15000 minutes ago gives
		// -600, which is clamped to 0.
		int left = expireMintues - dur;
		if (D.on)
			log.l("getTrialLeftMinutes", "trial left:" + (left) + " = " + (left / 60 / 24) + " days");
		if (left < 0) {
			left = 0;
		}
		return left;
	}

}
