/*
 * Subclass of MediaPlayer that re-delivers its callbacks to listener interfaces typed on
 * AudioPlayer itself. The constructor registers one bridge per MediaPlayer event through the
 * inherited setters. Each bridge checks its matching public field and, if it is set, calls it with
 * AudioPlayer.this. The same-named setters that take the nested interfaces only store into those
 * fields, so callers can swap listeners at any time without touching the registration. Passing a
 * MediaPlayer listener type instead reaches the inherited setter and replaces the bridge.
 */
package com.ixderex.music.player;

import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayer extends MediaPlayer {
    public AudioPlayer() {
        // The argument is a MediaPlayer listener, so this resolves to the inherited setter, not
        // the overload below that takes the nested interface.
        this.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(AudioPlayer.this);
                }
            }
        });

        this.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(AudioPlayer.this, what, extra);
                }

                // Returning false tells MediaPlayer the error was not handled, so it then calls
                // the completion callback; the listener's own return value is ignored.
                return false;
            }
        });

        this.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Logs under the tag "Test" on every seek completion, before any listener runs.
                Log.i("Test",
                        "player...onSeekComplete!,duration:" + mp.getDuration()
                                + ", position:" + mp.getCurrentPosition());
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(AudioPlayer.this);
                }
            }
        });

        this.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // With no listener set, the info is reported as not handled.
                return mOnInfoListener != null
                        && mOnInfoListener.onInfo(AudioPlayer.this, what, extra);
            }
        });

        this.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(AudioPlayer.this);
                }
            }
        });
    }

    public interface OnPreparedListener {
        void onPrepared(AudioPlayer mp);
    }


    public OnPreparedListener mOnPreparedListener;


    public interface OnSeekCompleteListener {
        void onSeekComplete(AudioPlayer mp);
    }

    public OnSeekCompleteListener mOnSeekCompleteListener;

    public interface OnInfoListener {
        boolean onInfo(AudioPlayer mp, int what, int extra);
    }

    public OnInfoListener mOnInfoListener;


    public interface OnErrorListener {
        boolean onError(AudioPlayer mp, int what, int extra);
    }

    public OnErrorListener mOnErrorListener;

    /**
     * Takes the nested AudioPlayer interface, so it only stores the field the bridge reads; a new
     * listener replaces the old one, and null silences the event.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public OnCompletionListener mOnCompletionListener;

    public interface OnCompletionListener {
        void onCompletion(AudioPlayer mp);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }


    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }


}
