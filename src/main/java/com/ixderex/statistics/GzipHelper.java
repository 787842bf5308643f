/*
 * Gzip-compresses streams or byte arrays in memory and turns bytes into lowercase hex text; the
 * report classes use the hex helper on its own.
 */
package com.ixderex.statistics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipHelper {

	public static void compressStream(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		// Reads the input in 10 KB chunks until end of stream; closing the gzip stream also closes
		// the given output.
		GZIPOutputStream gzos = new GZIPOutputStream(outputStream);
		byte[] buffer = new byte[10240];
		int length;
		while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
			gzos.write(buffer, 0, length);
		}
		gzos.finish();
		gzos.close();
	}

	public static byte[] compressBytes(byte[] data) throws IOException {
		InputStream input = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		compressStream(input, baos);
		byte[] output = baos.toByteArray();
		baos.flush();
		baos.close();
		input.close();
		return output;
	}

	public static String toHexString(byte[] b) {
		String str = "";
		StringBuilder sb = new StringBuilder(str);
		if (b != null && b.length > 0) {
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xFF maps negative bytes to 0–255, so -1 becomes "ff"; single
				// digits get a leading zero, so 10 becomes "0a".
				String hex = Integer.toHexString(b[i] & 0xFF);
				if (hex.length() < 2) {
					sb.append(0);
				}
				sb.append(hex);
			}
			return sb.toString();
		}
		// Null or empty input returns null, not an empty string.
		return null;
	}
}
