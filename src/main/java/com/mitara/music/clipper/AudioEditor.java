/*
 * Java side of a native audio clip, play and record library, loaded under the name audiocliper_jni
 * when the class is first initialised. A single lazily created instance starts a background thread
 * in its constructor that runs the native thread loop, given this class's path; release stops that
 * loop. Events reaching callbackFromNative are mapped to the registered AudioEditorCallBack: 6 to
 * onLoadFinished and 22 to onloadSuccess. Playing state is tracked only in Java, 1 after
 * construction or stop and 2 after start. Most other members are native declarations that pass
 * integer ids such as media ids and clip list ids straight through.
 */
package com.mitara.music.clipper;

import app.music.util.Logger;

import java.io.File;

public class AudioEditor {
    /**
     * Only the constructor, playingStart and playingStop assign this field, with 1 or 2.
     */
    private int mCurrentPlayingState;
    public static final int AUDIO_ENCODER_MP3 = 1;
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static AudioEditor editor;
    private AudioEditorCallBack mNativeCallback;
    static {
        System.loadLibrary("audiocliper_jni");
    }

    public interface AudioEditorCallBack {
        void onloadSuccess();
        void onLoadStart(int result);
        void onLoading(int progress);
        void onLoadFinished();
    }

    public interface NativeCallback {
        int callbackFromNative(int event, int data);
    }

    private AudioEditor() {
        mCurrentPlayingState = 1;

        // The loop runs on its own thread, so the constructor returns without waiting for it, and
        // its int result is discarded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startThreadLoopNative("com/mitara/music/clipper/AudioEditor");
            }
        }).start();
    }

    public static AudioEditor getInstance() {
        if(editor == null) {
            editor = new AudioEditor();
        }
        return editor;
    }

    /**
     * The singleton is kept after release, so a later getInstance returns the same object and does
     * not start the loop again.
     */
    public void release() {
        stopThreadLoopNative();
    }

    public int callbackFromNative(int event, int data) {
        Logger.d("AudioEditor", "great! callback from native, event " + event + " data " + data);
        // Only events 6 and 22 reach the callback; all others are only logged. With no callback
        // set, both are only logged, and 0 is returned in every case.
        if (event == 6){
            if (mNativeCallback != null)
            mNativeCallback.onLoadFinished();
        }
        if (event == 22){
            Logger.e("clip end!!!!!!!!!!!!!!!!!!!!!!");
            if (mNativeCallback != null)
            mNativeCallback.onloadSuccess();
        }
        return 0;
    }

    /**
     * One callback at a time: a later call replaces the earlier one, and null stops forwarding.
     */
    public void setCallback(AudioEditorCallBack cbk) {
        mNativeCallback = cbk;
    }

    public boolean checkOutRootFolderExist() {
        File rootFolder = new File("");
        if (!rootFolder.exists()) {
            return rootFolder.mkdirs();
        } else {
            return rootFolder.isDirectory();
        }
    }

    /**
     * The state becomes 2 before the native call and whatever it returns; the argument is passed
     * on as playStartNative's ClipListId.
     */
    public void playingStart(int startPosition) {
        mCurrentPlayingState = 2;
        playStartNative(startPosition);
    }

    /**
     * The state becomes 1 whatever playStopNative returns, which also makes isPlaying false.
     */
    public void playingStop() {
        mCurrentPlayingState = 1;
        playStopNative();
    }

    public void seekPlayingPosition(int startPosition) {
    }

    public int getPlayingState() {
        return mCurrentPlayingState;
    }

    // ************** Native methods ******************

    public native int startThreadLoopNative(String class_path_name);

    public native int stopThreadLoopNative();

    public native int getPcmDurationNative(int mediaId);
    public native int getPcmSampleRateNative(int mediaId);
    public native int getPcmChannelCountNative(int mediaId);

    public native int newClipListNative();
    public native int addClipNative(int ClipListId, int mediaId, int start, int end);
    public native int addClipMsNative(int ClipListId, int mediaId, int start, int end);

    public native int playStartNative(int ClipListId);
    public native int playResumeNative();
    public native int playPauseNative();
    public native int playStopNative();
    public native int playSeekToNative(int position);
    public native int getPlayPositionMsNative();
    public native int setPlaySpeedNative(int speed);

    public native int setOutputParaNative(int mediaId, String path, int channelCount);
    public native int setEncodeParaNative(int sampleRate, int bitRate, int quality, int fadeType);

    public native int processNative(int clipId);

    public native int recordStartNative(String path, int sourceType, int sampleRate, int bitRate, int isMono);
    public native int recordPauseNative();
    public native int recordResumeNative();
    public native int recordStopNative();

    public native int loadFileNative(String filePath);
    public native int cancelLoadFileNative(int mediaId);
    /**
     * True for any state other than 1; in this class the constructor and playingStop set 1.
     */
    public boolean isPlaying() {
        return mCurrentPlayingState != 1;
    }

    public int getCurrentPosition() {
        return 0;
    }

    /**
     * Forwards straight to the native seek and leaves mCurrentPlayingState unchanged.
     */
    public void seekTo(int absoluteMinValue) {
        playSeekToNative(absoluteMinValue);
    }

    /**
     * Same as playingStart, so it also sets the state to 2.
     */
    public void playStart(int startPosition) {
        playingStart(startPosition);
    }
}
