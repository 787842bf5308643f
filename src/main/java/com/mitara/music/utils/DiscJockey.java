/*
 * Thin Java wrapper over a native player library, where each public method forwards to a native
 * call and only setSource checks its input. The native library loads when the class initialises,
 * and each instance sets up its native side in the constructor.
 */
package com.mitara.music.utils;

import android.text.TextUtils;

public class DiscJockey {
    public static final String NO_SOURCE = "You must set source before prepare";

    public int mNativeData;
    public long mNativeData64;

    static {
        System.loadLibrary("discjockey");
    }

    public DiscJockey() {
        nativeSetup();
    }

    public void destory() {
        nativeFinalize();
    }

    public void forward(int millsec) {
        nativeForward(millsec);
    }

    public void rewind(int millsec) {
        nativeRewind(millsec);
    }

    /**
     * A null or empty path throws a RuntimeException with NO_SOURCE before the native code is
     * reached.
     */
    public void setSource(String path) {
        if(TextUtils.isEmpty(path)) {
            throw new RuntimeException(NO_SOURCE);
        }
        nativeSetDataSource(path);
    }

    /**
     * Pauses by setting the playback rate to 0 per mille instead of using a separate native pause.
     */
    public void pause() {
        nativeSetPlaybackRatePermille(0);
    }

    public void play() {
        nativePlay();
    }

    /**
     * Tears down the native side and then builds a fresh one on the same object.
     */
    public void reset() {
        nativeFinalize();
        nativeSetup();
    }

    public void setPosition(long millisecond) {
        nativeSetPosition(millisecond);
    }

    public long position() {
        return nativeGetPosition();
    }

    public void prepare() {
        nativePrepare();
    }

    public void prepareAsync() {
        nativePrepareAsync();
    }

    public native int nativeSetup();

    public native void nativeFinalize();

    public native int nativeForward(int millsec);

    public native int nativeRewind(int millsec);

    public native int nativeSetPlaybackRatePermille(int rateRermille);

    public native int nativeSetDataSource(String path);

    public native void nativeReset();

    public native int nativeSetPosition(long millisecond);

    public native int nativePrepare();

    public native int nativePrepareAsync();

    public native void nativePlay();

    public native long nativeGetPosition();
}
