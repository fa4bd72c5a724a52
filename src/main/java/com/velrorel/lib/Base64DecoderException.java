package com.velrorel.lib;

/**
 * Thrown by Base64.decode for text that is not valid Base64.
 */
public class Base64DecoderException extends Exception {
    /**
     * Carries the message of the IllegalArgumentException raised while decoding.
     */
    public Base64DecoderException(String msg) {
        super(msg);
    }
}
