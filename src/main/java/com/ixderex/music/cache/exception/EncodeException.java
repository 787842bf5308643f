/*
 * Checked exception carrying a CreateFileCallback error code, thrown by CacheStream.writeBlock.
 */
package com.ixderex.music.cache.exception;

/**
 * 编码处理时抛出此异常
 */
public class EncodeException extends Exception {

    public int code;

    public EncodeException(int code, String message) {
        super(message);
        this.code = code;
    }

}
