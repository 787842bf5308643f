/*
 * Writes and reads the block format described below. An instance is either an encoder over a
 * FileOutputStream or a decoder over a CacheReader. Both directions derive the base key from
 * songId and srcLength, so the decoder must learn songId first: its constructor walks past the
 * header, the songInfo and the blocks before the checkpoint, reads the checkpoint, then reopens
 * the file. Callers then follow format order: writeMagic, writeSrcLength, writeChunk and repeated
 * writeBlock; or readMagic, readSrcLength, readSongInfo and repeated readNextBlock. blockIndex
 * counts blocks on both sides, so the checkpoint is written and skipped at the same position.
 */
package com.ixderex.music.cache.stream;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.cache.config.CacheConfig;
import com.ixderex.music.cache.exception.DecodeException;
import com.ixderex.music.cache.exception.EncodeException;
import com.ixderex.music.cache.codec.ByteLongConverter;
import com.ixderex.music.cache.codec.CacheFileUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存文件操作相关流控制,
 * 缓存文件结构：
 * "AT" + 16 字节头信息 + 源文件长度(8 bytes);
 * [songInfo 加密后长度(8 bytes) + 加密的 songInfo];
 * [数据块长度(8 bytes, 前两位为原始数据块长度的前两位) + 加密数据块];
 * ...
 * 在第 getBlockIndexLimit() 个数据块之前写入 songId + srcLength (8 bytes) 校验点.
 * <p>
 * 文件只能从头开始顺序读写.
 */
public class CacheStream {
    public final int version = 2;
    public int blockIndex = 0;  // 当前数据块索引
    public long songId; // 音乐Id
    public long srcLength; // 原始文件长度
    public FileOutputStream output; // 输出流
    public CacheReader input; // 输入流
    /**
     * Base key set by initKey. Each block key is derived from it by deriveKey.
     */
    public byte[] key;
    /**
     * The 16 bytes after the magic, filled by readMagic and passed to every aesDecrypt call.
     */
    public byte[] header;

    /**
     * 编码流
     *
     * @param output    输出流
     * @param songId    加密歌曲ID
     * @param srcLength 源文件长度
     */
    public CacheStream(FileOutputStream output, long songId, long srcLength) {
        this.blockIndex = 0; // 分块加密开始索引
        this.output = output;
        this.srcLength = srcLength;
        this.songId = songId;
        // The encoder knows songId and srcLength at construction, so the key can be built at once.
        initKey();
    }

    /**
     * 解码流
     *
     * @param src 源文件
     */
    public CacheStream(String src) throws DecodeException, IOException {
        this.blockIndex = 0;
        // This first reader is used only to scan for the checkpoint and recover songId.
        this.input = new CacheReader(src);
        boolean hasMagic;
        try {
            hasMagic = readHeader();
        } catch (DecodeException | RuntimeException e) {
            this.input.close();
            throw e;
        }
        if (hasMagic) {
            // Reopening returns the reader to offset 0, because the caller reads the header again
            // with readMagic. The key is built only now that songId is known. Without the magic,
            // the key is not built and the reader stays where readHeader stopped.
            this.input.close();
            this.blockIndex = 0;
            this.input = new CacheReader(src);
            initKey();
        }
    }

    /**
     * 连接并取得数字
     *
     * @param v      v
     * @param prefix 前缀,数字
     * @return 组合起来的数字
     */
    private long joinDigits(long v, int prefix) {
        // Puts prefix before the digits of v. For example, joinDigits(4112, 40) gives 404112.
        String s = String.valueOf(v);
        String combined = prefix + s;
        return Long.parseLong(combined);
    }

    /**
     * Reads exactly 8 bytes. A short read, including end of file, throws
     * DECODE_READ_ENCODE_BYTES_LENGTH_ERROR.
     */
    private long readLength(CacheReader in) throws DecodeException, IOException {
        byte[] lengthBuffer = new byte[8];
        int readLength = in.read(lengthBuffer);
        if (readLength != lengthBuffer.length) {
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_ENCODE_BYTES_LENGTH_ERROR, "Get EncodeBytes Length Error.");
        }
        return ByteLongConverter.bytesToLong(lengthBuffer);
    }

    /**
     * Per-block key: the base key merged with a hash key built from the block's head digits.
     */
    private byte[] deriveKey(long v) {
        return CacheFileUtils.mergeHalves(this.key, CacheFileUtils.getHashKey(v));
    }

    /**
     * 取得数字的前两位
     *
     * @param v Long
     * @return 两位数字
     */
    private int getHeadDigits(long v) {
        // Returns the first two decimal digits: 4096 gives 40. A one-digit value takes a trailing
        // 0, so a final block of 5 bytes gives 50 and the stored length keeps two head digits.
        String index = String.valueOf(v) + "0";
        String head = index.substring(0, 2);
        return Integer.parseInt(head);
    }

    /**
     * Inverse of joinDigits: it drops the first two decimal digits, so 404112 gives 4112.
     */
    private long getTailDigits(long v) {
        String s = String.valueOf(v);
        String tail = s.substring(2);
        return Long.parseLong(tail);
    }

    /**
     * 由 songId 和源文件长度生成原始文件加密密钥
     */
    private void initKey() {
        // The decoder reaches this only after readHeader has set songId and srcLength.
        this.key = CacheFileUtils.getHashKeyPair(this.songId, this.srcLength);
    }

    /**
     * 读取文件头, 并从校验点取得 songId. 不是加密文件时返回 false
     */
    private boolean readHeader() throws DecodeException {
        try {
            if (readMagic()) {
                this.srcLength = readSrcLength();
                // 跳过 songInfo
                long headEncodeLength = readLength(this.input);
                // The songInfo bytes are read and discarded here; readSongInfo decrypts them later
                // from the reopened reader.
                byte[] headEncodeBuffer = new byte[(int) headEncodeLength];
                this.input.read(headEncodeBuffer);

                // Skips the blocks written before the checkpoint, indexes 0 to limit-1. Each
                // block's byte count comes from the tail digits of its length field.
                int blockGroups = this.getBlockIndexLimit();
                for (int i = 0; i < blockGroups; i++) {
                    long groupTail = this.getTailDigits(this.readLength(this.input));
                    byte[] groupBuffer = new byte[(int) groupTail];
                    this.input.read(groupBuffer);
                    // Stops early when exactly 8 bytes remain, treating them as the checkpoint.
                    if (this.input.available() == 8) {
                        break;
                    }
                }

                byte[] songIdBuffer = new byte[8];
                int readLength = this.input.read(songIdBuffer);
                if (readLength != songIdBuffer.length) {
                    throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_SONG_ID_ERROR, "Get SongId Error.");
                }
                // The checkpoint stores songId + srcLength, so subtracting srcLength gives songId
                // back. For example, a stored 7000 with length 5000 gives 2000.
                this.songId = ByteLongConverter.bytesToLong(songIdBuffer) - this.srcLength;
                return true;
            }
        } catch (IOException e) {
            // Any I/O failure during the scan is reported as a songId error.
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_SONG_ID_ERROR, "Get SongId Error.");
        }
        return false;
    }

    /**
     * 前进到下一数据块, 到达校验点时跳过校验点
     */
    private void skipBlock() throws DecodeException, IOException {
        // Mirrors writeLengthHeader. Before the block whose index equals the limit, the 8-byte
        // checkpoint is read and discarded.
        int blockIndexLimit = this.getBlockIndexLimit();
        if (this.blockIndex == blockIndexLimit) {
            this.readLength(this.input);
        }
        this.blockIndex++;
    }

    // 校验点所在的数据块索引
    private int getBlockIndexLimit() {
        int encodeArrays = 1024;
        // srcLength/1024 taken modulo srcLength divided by the chunk divisor. For example,
        // srcLength 2,048,000 gives 2000 before the modulo. Encoder and decoder compute it from
        // the same srcLength, so they agree.
        return (int) (srcLength / encodeArrays % (srcLength / CacheConfig.getChunkDivisor()));
    }

    public void close() throws IOException {
        // Fields are set to null after closing, so a second close call does nothing.
        if (this.input != null) {
            this.input.close();
            this.input = null;
        }
        if (this.output != null) {
            this.output.close();
            this.output = null;
        }
    }

    public void writeChunk(byte[] data) throws IOException {
        if (data == null) {
            // Missing songInfo is stored as a zero length with no bytes after it.
            this.output.write(ByteLongConverter.longToBytes(0L));
        } else {
            // songInfo uses the base key merged with null rather than a per-block key;
            // readSongInfo uses the same merge.
            byte[] fixedKey = CacheFileUtils.mergeHalves(key, null);
            byte[] encodeBuffer = CacheFileUtils.aesEncrypt(fixedKey, data, 0, data.length);

            byte[] encodeLength = ByteLongConverter.longToBytes(encodeBuffer.length);
            this.output.write(encodeLength);
            this.output.write(encodeBuffer);
        }
    }

    /**
     * 写加密数据块到新文件.
     *
     * @param data   加密数据块
     * @param length 加密数据块长度
     */
    public void writeBlock(byte[] data, int length) throws EncodeException, IOException {
        // 写入校验点
        this.writeLengthHeader();

        // 加密数据块
        int headDigits = this.getHeadDigits(length);
        // For example, a 4096-byte block is encrypted with the key derived from 40.
        byte[] encodeBuffer = CacheFileUtils.aesEncrypt(this.deriveKey(headDigits), data, 0, length);
        if (encodeBuffer == null) {
            throw new EncodeException(CacheManager.CreateFileCallback.ENCODE_BYTES_ERROR, "encode buffer error");
        }

        // 写入数据块长度
        long groupBlockLength = this.joinDigits(encodeBuffer.length, headDigits);
        // The stored length field puts the plain block's head digits before the encrypted length.
        // With a 4096-byte block and, say, 4112 encrypted bytes, it holds 404112, which the
        // decoder splits back apart.
        byte[] encodeLength = ByteLongConverter.longToBytes(groupBlockLength);
        this.output.write(encodeLength);

        // 写入数据块
        this.output.write(encodeBuffer);
    }

    /**
     * Reads 2 bytes. Only when they are "AT" does it also read the next 16 bytes into header;
     * otherwise it returns false without throwing.
     */
    public boolean readMagic() throws IOException {
        byte[] magicBuffer = new byte[2];
        this.input.read(magicBuffer);
        String magicString = new String(magicBuffer);
        if ("AT".equals(magicString)) {
            this.header = new byte[16];
            this.input.read(this.header);
            return true;
        }
        return false;
    }

    public void writeMagic() throws IOException {
        this.output.write("AT".getBytes());
        // The tag is written where readMagic expects the header bytes that aesDecrypt later
        // receives.
        this.output.write(CacheConfig.HEADER_TAG.getBytes());
    }

    // songId + srcLength 校验点
    public void writeLengthHeader() throws IOException {
        // 写入校验点
        int blockIndexLimit = this.getBlockIndexLimit();
        // The checkpoint is written once, just before the block whose index equals the limit,
        // while blockIndex advances on every call.
        if (this.blockIndex == blockIndexLimit) {
            long valueLong = this.songId + this.srcLength;
            byte[] byteArray = ByteLongConverter.longToBytes(valueLong);
            this.output.write(byteArray);
        }
        this.blockIndex++;
    }


    /**
     * A short read throws DECODE_READ_FILE_LENGTH_ERROR.
     */
    public long readSrcLength() throws DecodeException, IOException {
        byte[] srcLengthBuffer = new byte[8];
        int readLength = this.input.read(srcLengthBuffer);
        if (readLength != srcLengthBuffer.length) {
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_FILE_LENGTH_ERROR, "Get SrcFile Length Error.");
        }
        return ByteLongConverter.bytesToLong(srcLengthBuffer);
    }

    public void writeSrcLength() throws IOException {
        byte[] srcLengthBuffer = ByteLongConverter.longToBytes(this.srcLength);
        this.output.write(srcLengthBuffer);
    }

    public byte[] readSongInfo() throws DecodeException, IOException {
        // 读取 songInfo
        long songInfoLength = this.readLength(this.input);

        // A zero length marks absent songInfo.
        if (songInfoLength <= 0) {
            return null;
        }

        byte[] songInfoEncodeBuffer = new byte[(int) songInfoLength];
        int readLength = this.input.read(songInfoEncodeBuffer);
        // Only end of file fails here; a short read decrypts just the bytes that arrived.
        if (readLength < 0) {
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_ENCODE_BYTES_ERROR, "get songinfo error");
        }
        byte[] songInfoDecodeBuffer = CacheFileUtils.aesDecrypt(CacheFileUtils.mergeHalves(this.key, null), this.header, songInfoEncodeBuffer, 0, readLength);
        return songInfoDecodeBuffer;
    }

    public byte[] readNextBlock() throws DecodeException, IOException {
        // skipBlock must run before the length read, so a checkpoint at this index is not taken
        // for a block length.
        this.skipBlock();

        // 读取next encode bytes length
        long encodeLength = this.readLength(this.input);

        // 读取next encode buffer
        byte[] encodeBuffer = new byte[(int) this.getTailDigits(encodeLength)];
        int readLength = this.input.read(encodeBuffer);
        if (readLength <= 0) {
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_ENCODE_BYTES_ERROR, "decode buffer error");
        }

        // The key comes from the head digits of the stored length field, the same value writeBlock
        // used for this block.
        byte[] decodeBuffer = CacheFileUtils.aesDecrypt(this.deriveKey(this.getHeadDigits(encodeLength)), this.header, encodeBuffer, 0, readLength);
        if (decodeBuffer == null) {
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_ENCODE_BYTES_ERROR, "decode buffer error");
        }
        return decodeBuffer;
    }
}
