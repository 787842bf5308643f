/*
 * Unchecked error carrying a numeric state with a message; getMessage returns the stored text,
 * since the message is never passed to the superclass.
 */
package com.mitara.music.cloudservice.response;

public class ErrorNoException extends RuntimeException{
    public final String mMssage;
    public final int mState;

    public ErrorNoException(int state, String message) {
        this.mState = state;
        this.mMssage = message;
    }

    @Override
    public String getMessage() {
        return mMssage;
    }

    public int getState() {
        return mState;
    }
}
