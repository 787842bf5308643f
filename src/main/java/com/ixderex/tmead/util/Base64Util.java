/*
 * Base64-encodes bytes into ASCII bytes on a single line, since NO_WRAP adds no line breaks.
 */
package com.ixderex.tmead.util;

import android.util.Base64;

public class Base64Util {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
