/*
 * Unchecked exception with an optional detail message and no extra state.
 */
package com.mitara.music.cloudservice.response;

public class UnknownException extends RuntimeException {
    public UnknownException() {

    }

    public UnknownException(String detailMessage) {
        super(detailMessage);
    }
}
