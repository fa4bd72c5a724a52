package com.velrorel.lib;

/**
 * Base64 with the standard alphabet and no line breaks, as the Play Store key and purchase
 * signatures use it.
 */
public final class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            // Encoding leaves out line breaks, and decoding with DEFAULT also accepts text that
            // contains them.
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
