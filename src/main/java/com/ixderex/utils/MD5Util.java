/*
 * Hashing helpers: HmacSha1 returns the raw 20-byte HMAC-SHA1 of value under key, with both
 * strings encoded by Config.ENCODING, and the two encode overloads return an MD5 digest as 32
 * lowercase hex characters.
 */
package com.ixderex.utils;

import com.ixderex.music.Config;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MD5Util {
	public static byte[] HmacSha1(String value, String key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException {
		// An unsupported encoding or a rejected key reaches the caller as a checked exception.
		byte[] keyBytes = key.getBytes(Config.ENCODING);
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

		Mac mac = Mac.getInstance("HmacSHA1");

		mac.init(signingKey);

		byte[] rawHmac = mac.doFinal(value.getBytes(Config.ENCODING));

		return rawHmac;
	}
	public static String encode(String str) {
		StringBuilder builder = new StringBuilder();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so for non-ASCII text the result
			// depends on that charset.
			md5.update(str.getBytes());
			byte[] temp = md5.digest();
			for (int ii = 0; ii < temp.length; ii++) {
				// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"), and
				// one-digit values get a leading zero, e.g. 10 becomes "0a".
				String md5Str = Integer.toHexString(0xFF & temp[ii]);
				builder.append((md5Str.length() == 1 ? "0" : "") + md5Str);
			}
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the error is logged and an empty string is returned.
			LogUtil.e("md5s", e.getMessage());
		}
		return builder.toString();
	}

	public static String encode(byte[] data) {
		StringBuilder builder = new StringBuilder();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(data);
			byte[] temp = md5.digest();
			for (int ii = 0; ii < temp.length; ii++) {
				String md5Str = Integer.toHexString(0xFF & temp[ii]);
				builder.append((md5Str.length() == 1 ? "0" : "") + md5Str);
			}
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e("md5s", e.getMessage());
		}
		return builder.toString();
	}
}
