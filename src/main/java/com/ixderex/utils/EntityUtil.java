/*
 * Reads an HttpURLConnection response body into a String as UTF-8. toString picks gzip or plain
 * decoding from the Content-Encoding header and delegates to the matching reader. zipToString is a
 * separate path for bodies that are zip archives: it buffers the whole response, then reads its
 * first entry. Each reader closes the connection's input stream when done but leaves disconnecting
 * to the caller.
 */
package com.ixderex.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

public class EntityUtil {
    // content:Content-Encoding:gzip
    public static boolean isGZIPed(HttpURLConnection urlConnection) {
        if (urlConnection == null) {
            return false;
        }
        String contentEncoding = urlConnection.getContentEncoding();
        // Substring match, so any header value containing "gzip", e.g. "x-gzip", counts; a missing
        // header is null and means plain.
        if (contentEncoding != null && contentEncoding.contains("gzip")) {
            return true;
        }
        return false;
    }

    public static String gzipedToString(HttpURLConnection urlConnection)
            throws IOException {
        if (urlConnection == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        // GZIPInputStream reads the gzip header in its constructor, so a body that is not gzip
        // throws IOException here, before the try block.
        InputStream instream = new GZIPInputStream(
                urlConnection.getInputStream());
        StringWriter writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            // Reading 1024-character chunks through a UTF-8 reader keeps multi-byte characters
            // whole across chunk borders.
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream,
                    "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            // Runs even when decoding throws, so the connection's body stream is always closed.
            instream.close();
        }
        return writer.toString();
    }

    public static String streamToString(HttpURLConnection urlConnection)
            throws IOException {
        if (urlConnection == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        InputStream instream = urlConnection.getInputStream();
        StringWriter writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream,
                    "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            instream.close();
        }
        return writer.toString();
    }

    /**
     * Unlike the readers it calls, which throw IllegalArgumentException, a null connection here
     * just gives null.
     */
    public static String toString(HttpURLConnection urlConnection)
            throws IOException {
        if (urlConnection == null) {
            return null;
        } else if (isGZIPed(urlConnection)) {
            return gzipedToString(urlConnection);
        }
        return streamToString(urlConnection);
    }

    public static String zipToString(HttpURLConnection urlConnection)
            throws IOException {
        if (urlConnection == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = urlConnection.getInputStream();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int len;
            // The whole body is held in memory before unzipping; the loop stops when read returns
            // 0 or -1.
            while ((len = instream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        } finally {
            instream.close();
        }
        ByteArrayInputStream inputstream = new ByteArrayInputStream(
                outputStream.toByteArray());
        ZipInputStream zipInputStream = new ZipInputStream(inputstream);
        StringWriter writer = new StringWriter();
        try {
            // 只读取压缩包中的第一个条目
            if (zipInputStream.getNextEntry() != null) {
                char[] buffer = new char[1024];
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        zipInputStream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            }
        } finally {
            // Closing the zip stream also closes the byte-array stream beneath it.
            zipInputStream.close();
            outputStream.close();
        }
        return writer.toString();
    }
}
