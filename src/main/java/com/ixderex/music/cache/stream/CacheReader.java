/*
 * Thin wrapper that gives CacheStream and CacheFileCodec buffered, sequential reads from one file.
 * read returns -1 and available returns 0 when no stream is set.
 */
package com.ixderex.music.cache.stream;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.cache.exception.DecodeException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 缓存读取流,
 */
public class CacheReader {
    public BufferedInputStream stream;

    public CacheReader(String src) throws DecodeException, FileNotFoundException {
        FileInputStream s = new FileInputStream(src);
        if (s.markSupported()) {
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_FILE_STREAM_ERROR, "file markSupported");
        }
        stream = new BufferedInputStream(s);
    }

    /**
     * CacheStream.readHeader uses this to detect when only the last 8 bytes remain.
     */
    public int available() throws IOException {
        if (null != this.stream) {
            return this.stream.available();
        }
        return 0;
    }

    /**
     * Makes a single read call on the buffered stream, so it may return fewer bytes than
     * data.length. Callers check the count where it matters.
     */
    public int read(byte[] data) throws IOException {
        if (null != this.stream) {
            return this.stream.read(data);
        }
        return -1;
    }

    public void close() throws IOException {
        if (this.stream != null) {
            this.stream.close();
        }
    }
}
