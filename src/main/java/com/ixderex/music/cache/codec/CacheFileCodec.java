/*
 * Encodes a plain file into the cache format and decodes it back, reporting results and failures
 * through the CacheManager callbacks instead of throwing. encodeFile writes the magic and header
 * tag, the source length, an optional songInfo chunk, and then the source in blocks through a
 * CacheStream. decodeFile reads the same layout with a CacheStream, sizes the destination to the
 * recorded length up front, and writes the decrypted blocks in order. loadSongInfo reads only as
 * far as the songInfo chunk. Each call opens and closes its own streams, so the codec keeps no
 * state between calls.
 */
package com.ixderex.music.cache.codec;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.cache.config.CacheConfig;
import com.ixderex.music.cache.exception.DecodeException;
import com.ixderex.music.cache.stream.CacheReader;
import com.ixderex.music.cache.stream.CacheStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CacheFileCodec {

    public CacheFileCodec() {
    }

    /**
     * Returns null if the file cannot be opened, so a callback may receive a null stream.
     */
    private FileInputStream openStream(String dest) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * 将源文件编码为缓存格式.
     */
    public void encodeFile(long songId, String src, String dest, CacheManager.CreateFileCallback callback) {
        // A null songInfo makes writeChunk store a zero length, which readSongInfo later returns
        // as null.
        this.encodeFile(songId, null, src, dest, callback);
    }

    public void encodeFile(long songId, byte[] songInfo, String src, String dest, CacheManager.CreateFileCallback callback) {
        if (!CacheFileUtils.isFileExists(src)) {
            callback.onError(CacheManager.CreateFileCallback.ENCODE_SRC_FILE_NOT_FOUND, src, dest);
            return;
        }
        // If the destination cannot be prepared, the same not-found code is reported as for a
        // missing source.
        if (!CacheFileUtils.prepareFile(dest)) {
            callback.onError(CacheManager.CreateFileCallback.ENCODE_SRC_FILE_NOT_FOUND, src, dest);
            return;
        }

        CacheReader r = null;
        CacheStream os = null;
        try {
            r = new CacheReader(src);

            // The source size is fixed here, before any block is written, because CacheStream
            // derives its key and its checkpoint position from it.
            os = new CacheStream(new FileOutputStream(dest), songId, CacheFileUtils.getFileSize(src));
            callback.onStart(src, dest);
            // 写入 header
            os.writeMagic();

            // The write order must match the reader: magic and tag, then the 8-byte source length,
            // then the songInfo chunk, then the blocks.
            os.writeSrcLength();

            // 写入 songInfo
            os.writeChunk(songInfo);

            // 开始分批读取加密
            int blockSize = CacheConfig.getBlockSize();
            while (true) {
                // A fresh buffer is made on each pass, sized by the current block size. Only the
                // first length bytes are encrypted, so a short final read is handled.
                byte[] buffer = new byte[blockSize];
                int length = r.read(buffer);
                // The loop ends when read returns 0 or -1.
                if (length > 0) {
                    os.writeBlock(buffer, length);
                } else {
                    break;
                }
                // The block size is read again on every pass, so a change in CacheConfig takes
                // effect from the next block.
                blockSize = CacheConfig.getBlockSize();
            }

            callback.onComplete(src, dest);
        } catch (Exception e) {
            // Any exception, including an EncodeException from writeBlock, is reported as
            // ENCODE_UNKOWN_ERROR, and onComplete is not called.
            e.printStackTrace();
            try {
                if (r != null) {
                    r.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            callback.onError(CacheManager.CreateFileCallback.ENCODE_UNKOWN_ERROR, src, dest);
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void decodeFile(String src, String dest, CacheManager.GetFileCallback callback) {
        if (!CacheFileUtils.isFileExists(src)) {
            callback.onError(CacheManager.GetFileCallback.DECODE_SRC_FILE_NOT_FOUND, src);
            return;
        }
        if (!CacheFileUtils.prepareFile(dest)) {
            callback.onError(CacheManager.GetFileCallback.DECODE_SRC_FILE_NOT_FOUND, src);
            return;
        }

        CacheStream r = null;
        boolean hasStart = false;
        RandomAccessFile os = null;
        try {
            // The constructor has already scanned ahead to the checkpoint to recover songId and
            // build the key, then reopened the file at its start.
            r = new CacheStream(src);
            // A file without the magic goes to notEncode, and no destination file is opened.
            if (!r.readMagic()) {
                callback.notEncode(src);
                return;
            }

            os = new RandomAccessFile(dest, "rw");

            long srcLength = r.readSrcLength();

            // The destination gets its final size before decoding starts. A stream handed out in
            // onStart therefore already reports the full length while later blocks are still being
            // written.
            os.setLength(srcLength);

            // 读取 songInfo
            r.readSongInfo();

            long decodeLength = 0;

            do {
                // Each block is written at the running total of decoded bytes. For example, after
                // two 4096-byte blocks the third goes at offset 8192.
                os.seek(decodeLength);
                byte[] blockBuffer = r.readNextBlock();
                os.write(blockBuffer);

                decodeLength += blockBuffer.length;

                // 已解密超过 1MB 时执行开始回调
                if (hasStart != true && decodeLength > 1024 * 1024) {
                    hasStart = true;
                    // hasStart makes onStart fire at most once, on the first block that pushes the
                    // total past 1,048,576 bytes.
                    callback.onStart(this.openStream(dest), srcLength);
                }
            } while (decodeLength < srcLength);

            // This is reached once decodeLength is at or past srcLength. Each callback gets its
            // own new stream on dest.
            callback.onComplete(this.openStream(dest), srcLength);
        } catch (DecodeException e) {
            // A DecodeException carrying DECODE_NOT_ENCODE_FILE goes to notEncode; any other code
            // is passed straight to onError.
            if (CacheManager.GetFileCallback.DECODE_NOT_ENCODE_FILE == e.getCode()) {
                callback.notEncode(src);
            } else {
                callback.onError(e.getCode(), src);
            }
        } catch (FileNotFoundException e) {
            // Other I/O failures, including a file that cannot be opened, are reported as
            // DECODE_UNKOWN_ERROR.
            e.printStackTrace();
            try {
                if (r != null) {
                    r.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            callback.onError(CacheManager.GetFileCallback.DECODE_UNKOWN_ERROR, src);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (r != null) {
                    r.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            callback.onError(CacheManager.GetFileCallback.DECODE_UNKOWN_ERROR, src);
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file is missing, lacks the magic, or any read fails. Otherwise it
     * returns the decrypted songInfo, which is null when the stored length was zero.
     */
    public byte[] loadSongInfo(String src) {
        if (!CacheFileUtils.isFileExists(src)) {
            return null;
        }

        CacheStream r = null;
        try {
            r = new CacheStream(src);
            if (!r.readMagic()) {
                return null;
            }
            // The source length is read only to move past it to the songInfo chunk.
            r.readSrcLength();

            byte[] songInfo = r.readSongInfo();

            return songInfo;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DecodeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
