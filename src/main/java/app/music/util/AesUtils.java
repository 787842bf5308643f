/*
 * Encrypts and decrypts bytes with AES-GCM under a 16-byte key, putting a random 12-byte IV in
 * front of the ciphertext so decrypt can read it back. The string helpers wrap the result in
 * Base64. Every crypto exception is printed and turned into a null result instead of being thrown.
 */
package app.music.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {

	/**
	 * 
	 * 使用 AES 加密
	 * 
	 * */
	public static byte[] encrypt(byte[] content, byte[] key) {
		// Null or empty content, or a key that is not exactly 16 bytes (AES-128), skips the cipher
		// and returns null.
		if (null != content && null != key && content.length > 0
				&& key.length == 16) {
			try {
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
				// A fresh random 12-byte IV per call goes in front of the ciphertext.
				byte[] iv = new byte[12];
				new SecureRandom().nextBytes(iv);
				// 加密解密都初始化一次
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
				// doFinal appends the 16-byte GCM tag, so the output is 12 + content length + 16
				// bytes; 5 bytes of content give 33.
				byte[] encrypted = cipher.doFinal(content);
				byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
				System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
				return result;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	/**
	 * 
	 * 使用 AES 解密
	 * 
	 * */

	public static byte[] decrypt(byte[] encryptedBytes, byte[] key) {
		// The input must be longer than the 12 IV bytes. A tag mismatch raises
		// AEADBadTagException, a subclass of BadPaddingException, so tampered or wrong-key input
		// returns null.
		if (null != encryptedBytes && null != key && encryptedBytes.length > 12
				&& key.length == 16) {
			try {
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
				// The first 12 bytes are the IV that encrypt put in front.
				// 加密解密都初始化一次
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(128, encryptedBytes, 0, 12));
				return cipher.doFinal(encryptedBytes, 12, encryptedBytes.length - 12);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	/**
	 * 
	 * 使用 AES 加密字符串内容
	 * 
	 * */
	public static String encryptString(String content, String key) {

		// Both strings use the platform default charset, so the key string must encode to exactly
		// 16 bytes or the result is null. A null argument throws here, before encrypt's checks
		// run.
		byte[] encrypted = encrypt(content.getBytes(), key.getBytes());
		return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);

	}

	/**
	 * 
	 * 使用 AES 解密字符串内容
	 * 
	 * */
	public static String decryptString(String contentBase64, String key) {
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException, and nothing here
		// catches it.
		byte[] decrypted = decrypt(Base64.decode(contentBase64.getBytes(), Base64.NO_WRAP), key.getBytes());
		return decrypted == null ? null : new String(decrypted);

	}
	/**
	 * Picks len characters uniformly from 62 letters and digits; a len of zero or less gives an
	 * empty string.
	 */
	public static String randomString(int len) {
		String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
}
