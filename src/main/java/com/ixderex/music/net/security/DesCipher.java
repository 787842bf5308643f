/*
 * Encrypts a string with DES under a shared key and returns the ciphertext as uppercase hex. The
 * static initializer creates one instance through getInstance and gives it a key, and setKey
 * replaces the key for later calls. encryptToHex encodes the text as GBK and runs encrypt, which
 * maps the cipher bytes one to one onto chars through ISO-8859-1. HexUtil.stringToHex then turns
 * those chars back into the same bytes and writes them as hex. The constructor also fills a base64
 * alphabet and its reverse lookup table.
 */
package com.ixderex.music.net.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    public Key key;

    public Cipher cipher;

    public static DesCipher instance;

    static {
        // Runs once when the class loads, so the shared instance exists and has a key before any
        // caller reaches it.
        getInstance().setKey("CHANGEME");
    }

    public static DesCipher getInstance() {
        if (instance == null) {
            instance = new DesCipher();
        }
        return instance;
    }

    public DesCipher() {
        // Init base64 decode table
        for (int i = 0; i < decodeTable.length; ++i) {
            // Every byte value starts as -1 to mark characters outside the alphabet. The loops
            // below then map 'A'-'Z' to 0-25, 'a'-'z' to 26-51 and '0'-'9' to 52-61, with '+' as
            // 62 and '/' as 63.
            decodeTable[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            decodeTable[i] = (byte)(i - 'A');
        }
        for (int i = 'a'; i <= 'z'; ++i) {
            decodeTable[i] = (byte)(i + 26 - 'a');
        }
        for (int i = '0'; i <= '9'; ++i) {
            decodeTable[i] = (byte)(i + 52 - '0');
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        try {
            // The bare name "DES" lets the provider choose mode and padding. If the lookup fails,
            // cipher stays null and the exception is only printed.
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException ex) {
            instance = null;
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            instance = null;
            ex.printStackTrace();
        }
    }

    public void setKey(String keyRule) {
        // getBytes() uses the platform default charset and SecretKeySpec takes every byte. The key
        // length is checked only when cipher.init runs, which throws InvalidKeyException for a key
        // DES cannot use.
        byte[] keyByte = keyRule.getBytes();
        key = new SecretKeySpec(keyByte, 0, keyByte.length, "DES");
    }

    private String encrypt(String data) throws UnsupportedEncodingException, InvalidKeyException,
                                       BadPaddingException, IllegalBlockSizeException {
        // init runs on every call, so a key set since the last call is picked up and each
        // encryption starts from a fresh cipher state.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] dataByte = data.getBytes("GBK");
        // The buffer starts at 256 bytes and doubles after each ShortBufferException. If the
        // provider pads to 8-byte blocks, a 300-byte input gives 304 bytes: the call fails at 256
        // and succeeds at 512.
        int outputBuffSize = 256;
        byte[] outbuff;
        int rt;
        while (true) {
            outbuff = new byte[outputBuffSize];
            try {
                rt = cipher.doFinal(dataByte, 0, dataByte.length, outbuff, 0);
                break;
            } catch (ShortBufferException ex) {
                outputBuffSize = outbuff.length * 2;
            }
        }
        // ISO-8859-1 maps each byte to one char with the same value 0-255, so the string carries
        // the exact ciphertext. Only the first rt bytes are output.
        return new String(outbuff, 0, rt, "iso-8859-1");
    }

    /**
     * Base64 alphabet in index order, with the padding char '=' at index 64.
     */
    public char[] encodeChars = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
            'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1',
            '2', '3', '4', '5', '6', '7', '8', '9', '+', '/', '=' };
    /**
     * Reverse of encodeChars, indexed by character code: 0-63 for alphabet characters and -1 for
     * any other.
     */
    public byte[] decodeTable = new byte[256];

    /**
     * DES加密后转成16进制字符串
     */
    public String encryptToHex(String enstr) throws UnsupportedEncodingException,
                                            InvalidKeyException,
                                            BadPaddingException,
                                            IllegalBlockSizeException {
        // Example: an 8-byte ciphertext becomes an 8-char string here and 16 hex chars below.
        String encr = encrypt(enstr);
        return HexUtil.stringToHex(encr);
    }

}
