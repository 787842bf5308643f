package com.ixderex.tmead.util;

import android.util.Base64;

/**
 * Turns a value's bytes into text that an XML attribute can hold.
 */
public class ByteCodec {

    public static byte[] transform(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
