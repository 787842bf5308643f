/*
 * Converts between a long and an 8-byte big-endian array; longToBytes(258) gives
 * {0,0,0,0,0,0,1,2}, and bytesToLong of that array gives 258 back.
 */
package com.ixderex.music.cache.codec;

/**
 * 8字节byte[]和long之间的转换
 */
public class ByteLongConverter
{
    /**
     * 将byte[]转换成long
     * @param b
     * @return
     */
    public static long bytesToLong(byte[] b)
    {
        long l = 0;
        
        for (int i = 0; i < 8; i++)
        {
            l <<= 8;
            // Masking with 0xff stops a negative byte from sign-extending over the bits already
            // shifted in.
            l |= b[i] & 0xff;
        }
        
        return l;
    }
  
    /**
     * 将一个long类型值转换成byte[]
     * @param value
     * @return
     */
    public static byte[] longToBytes(long value)
    {
        byte[] b = new byte[8];
        
        for (int i = 0; i < 8; i++)
        {
            int offset = 64 - (i + 1) * 8;
            b[i] = (byte) ((value >> offset) & 0xff);
        }
        return b;
    }
}
