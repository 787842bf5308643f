/*
 * Checked exception carrying a GetFileCallback error code, which decodeFile passes on to onError
 * or turns into a notEncode call.
 */
package com.ixderex.music.cache.exception;

/**
 * 解码处理时抛出此异常
 */
public class DecodeException extends Exception {

    public int code;

    public DecodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
