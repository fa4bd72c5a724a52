/*
 * Logging helper that tags every message with "z2@" plus a name and adds a "func(): " prefix when
 * a function name is given. Instances use their own tag, and the static overloads take the tag on
 * each call; the on and stressTest switches come from C. The assertion methods log and then divide
 * by zero to throw ArithmeticException. dump writes byte buffers as hex lines of sixteen bytes.
 */
package com.velrorel.lib;

import android.util.Log;

import com.velrorel.cfg.C;

public class D {

    public static final boolean on = C.Dbg;
    public static final boolean stressTest = C.stressTest;
    public String tag;

    public D(String lTag) {
        tag = "z2@" + lTag;
    }

    /* the division by zero deliberately throws when the assertion fails */
    public final void a(boolean condition) {
        int tmp;
        if (!condition) {
            Log.e(tag, "assertion!");
            tmp = 10 / (condition ? 1 : 0);
            if (tmp > 0)
                return;
        }
    }

    /**
     * Same as a(boolean), but it logs the message at debug level before throwing.
     */
    public final void a(boolean condition, String msg) {
        int tmp;
        if (!condition) {
            Log.d(tag, "assert: " + msg);
            tmp = 10 / (condition ? 1 : 0);
            if (tmp > 0)
                return;
        }
    }

    /**
     * A static check under the fixed tag "verify", usable without an instance.
     */
    public static final void v(boolean condition) {
        int tmp;
        if (!condition) {
            Log.d("verify", "Verify failed!");
            tmp = 10 / (condition ? 1 : 0);
            if (tmp > 0)
                return;
        }
    }

    /**
     * A null or empty func logs only the exception's toString; otherwise "func(): " comes before
     * it. The stack trace goes to standard error.
     */
    public final void e(String func, Exception ex) {
        String msg = null;
        if (func == null || func.length() == 0)
            msg = ex.toString();
        else
            msg = func + "(): " + ex;
        Log.e(tag, msg);
        ex.printStackTrace();
    }

    public static final void e(String tag, String func, Exception ex) {
        String msg = null;
        if (func == null || func.length() == 0)
            msg = ex.toString();
        else
            msg = func + "(): " + ex;
        Log.e("z2@" + tag, msg);
        ex.printStackTrace();
    }

    public final void e(String func, String msg) {
        if (func != null && func.length() != 0)
            msg = func + "(): " + msg;
        Log.e(tag, msg);
    }

    public static final void e(String tag, String func, String msg) {
        if (func != null && func.length() != 0)
            msg = func + "(): " + msg;
        Log.e("z2@" + tag, msg);
    }

    /**
     * Produces the same output as e(String, Exception).
     */
    public final void eRelease(String func, Exception ex) {
        String msg = null;
        if (func == null || func.length() == 0)
            msg = ex.toString();
        else
            msg = func + "(): " + ex;
        Log.e(tag, msg);
        ex.printStackTrace();
    }

    public static final void eRelease(String tag, String func, Exception ex) {
        String msg = null;
        if (func == null || func.length() == 0)
            msg = ex.toString();
        else
            msg = func + "(): " + ex;
        Log.e("z2@" + tag, msg);
        ex.printStackTrace();
    }

    public final void eRelease(String func, String msg) {
        if (func != null && func.length() != 0)
            msg = func + "(): " + msg;
        Log.e(tag, msg);
    }

    public static final void eRelease(String tag, String func, String msg) {
        if (func != null && func.length() != 0)
            msg = func + "(): " + msg;
        Log.e("z2@" + tag, msg);
    }

    public final void w(String func, String msg) {
        if (func != null && func.length() != 0)
            msg = func + "(): " + msg;
        Log.w(tag, msg);
    }

    public final void d(String func, String msg) {
        if (func != null && func.length() != 0)
            msg = func + "(): " + msg;
        Log.d(tag, msg);
    }

    public static final void d(String tag, String func, String msg) {
        if (func != null && func.length() != 0)
            msg = func + "(): " + msg;
        Log.d("z2@" + tag, msg);
    }

    public final void l(String msg) {
        Log.d(tag, msg);
    }

    public final void l(String func, String msg) {
        if (func != null && func.length() != 0)
            msg = func + "(): " + msg;
        Log.d(tag, msg);
    }

    public static final void l(String tag, String func, String msg) {
        if (func != null && func.length() != 0)
            msg = func + "(): " + msg;
        Log.d("z2@" + tag, msg);
    }

    /**
     * Lower-case hex digits indexed by a nibble value from 0 to 15.
     */
    private static final byte HEX_CHAR[] = "0123456789abcdef".getBytes();

    /**
     * Printable ASCII from 32 to 126 is shown as itself; every other byte, including negative
     * ones, becomes '.'.
     */
    private static char byte2char(byte b) {
        if (b >= 32 && b <= 126) {
            return (char) b;
        } else {
            return '.';
        }
    }

    public final void dump(byte buffer[], String msg) {
        dump(buffer, msg, tag);
    }

    public final void dump(byte buffer[], int start, int size, String msg) {
        dump(buffer, start, size, msg, tag);
    }

    public static final void dump(byte buffer[], String msg, String tag) {
        dump(buffer, 0, -1, msg, tag);
    }

    /**
     * A negative size dumps from start to the end of the buffer; start and size must lie inside
     * the buffer or indexing throws.
     */
    public static final void dump(byte buffer[], int start, int size, String msg, String tag) {
        int len;
        if (buffer == null) {
            Log.d(tag, "dump error! null pointer");
            return;
        }
        // For example, a 20-byte buffer with start 0 and size -1 gives len 20: one full line of 16
        // bytes and a final line of 4 bytes padded with blanks.
        len = size >= 0 ? size : buffer.length - start;
        StringBuffer tmp = new StringBuffer();
        if (msg != null)
            Log.d(tag, "dump buffer start at: " + start + ", size: " + len + " for " + msg);
        Log.d(tag, "      00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F");
        int off = start;
        int accu = 0;
        // len / 16 full lines, read from start.
        for (; accu < len / 16; accu++) {
            // The offset is padded with leading zeros to six characters including ": ", so offset
            // 16 becomes "10: " and then "0010: ", lining up with the six-space header.
            String offset = Integer.toHexString(off).toUpperCase() + ": ";
            for (int h = 0; h < 6 - offset.length(); h++)
                tmp.append('0');

            tmp.append(offset);
            // Masking with 0xf0 before shifting stops negative bytes from sign-extending: 0xF3 is
            // -13, masks to 0xF0 and shifts to 15, giving "f3".
            for (int i = off; i < off + 16; i++)
                tmp.append((char) HEX_CHAR[(buffer[i] & 0xf0) >> 4]).append((char) HEX_CHAR[buffer[i] & 0xf]).append(" ");

            for (int i = off; i < off + 16; i++)
                tmp.append(byte2char(buffer[i]));

            off += 16;
            Log.d(tag, tmp.toString());
            tmp.delete(0, tmp.length());
        }

        int rem = len % 16;
        if (rem > 0) {
            String offset = Integer.toHexString(off).toUpperCase() + ' ';
            if (offset.length() == 2)
                tmp.insert(0, '0');
            tmp.append(offset);
            for (int i = off; i < off + rem; i++)
                tmp.append((char) HEX_CHAR[(buffer[i] & 0xf0) >> 4]).append((char) HEX_CHAR[buffer[i] & 0xf]).append(' ');

            // Each missing byte gets three blanks, the width of one "hh " group, so the character
            // column stays aligned.
            for (int i = off + rem; i < off + 16; i++)
                tmp.append("   ");

            for (int i = off; i < off + rem; i++)
                tmp.append(byte2char(buffer[i]));

            Log.d(tag, tmp.toString());
        }
    }

    /**
     * Converts the ints with U.int2byte(iData, len, elemSize) and dumps the whole resulting array.
     */
    static void dump(int[] iData, int len, int elemSize, String msg, String tag) {
        dump(U.int2byte(iData, len, elemSize), msg, tag);
    }

    void dump(int[] iData, int len, int elemSize, String msg) {
        dump(iData, len, elemSize, msg, tag);
    }


}
