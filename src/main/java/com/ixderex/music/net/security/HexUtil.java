/*
 * Turns text or bytes into uppercase hexadecimal, two chars per byte, high nibble first.
 */
package com.ixderex.music.net.security;

import java.io.UnsupportedEncodingException;

public class HexUtil {

    /**
     * 将字符串转成16进制, 网络字节码是 ISO-8859-1
     */
    public static String stringToHex(String str) {
        try {
            // ISO-8859-1 turns chars 0-255 back into single bytes, the inverse of the mapping in
            // DesCipher.encrypt. The null return is reached only if the charset is missing.
            byte[] buffer = str.getBytes("ISO-8859-1");
            return bytesToHex(buffer);
        } catch (UnsupportedEncodingException ex) {
        }
        return null;
    }

    /**
     * 将字节数组转成16进制字符串
     */
    public static String bytesToHex(byte[] buffer) {
        if (buffer == null) {
            return "";
        }

        StringBuffer strBuf = new StringBuffer(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            HexUtil.appendHexByte(strBuf, buffer[i]);
        }

        return strBuf.toString();
    }

    /**
     * 读取一个Byte后转成16进制,加入到StringBuffer后
     */
    public static void appendHexByte(StringBuffer sb, byte b) {
        // Masking after the shift removes sign extension. For (byte)0xAB, which is -85, -85 >> 4
        // is -6 and -6 & 0x0f is 10, giving 'A'. Then -85 & 0x0f is 11, giving 'B'.
        sb.append("0123456789ABCDEF".charAt(b >> 4 & 0x0f));
        sb.append("0123456789ABCDEF".charAt(b & 0x0f));
    }
}
