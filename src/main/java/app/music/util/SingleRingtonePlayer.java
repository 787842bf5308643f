/*
 * Plays one raw audio resource at a time on the music stream, holding transient may-duck audio
 * focus while it plays. Each playRawResource call first tears down any previous player and its
 * focus, then builds, synchronously prepares and starts a new MediaPlayer; release() is the
 * teardown for the owner.
 */
package app.music.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class SingleRingtonePlayer {
    public MediaPlayer mediaPlayer;
    public Context context;
    public AudioManager audioManager;

    public SingleRingtonePlayer(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void playRawResource(int resId) {
        // Releasing the previous player before creating the new one keeps at most one player alive
        // through this field.
        if (mediaPlayer != null) {
            audioManager.abandonAudioFocus(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        AssetFileDescriptor
                fd = null;
        try {
            try {
                fd = context.getResources().openRawResourceFd(resId);
                // The descriptor's offset and length are passed because a raw resource can sit
                // inside a larger packaged file.
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                // The field is not cleared here, so a later playRawResource or release call
                // releases this player again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audioManager.abandonAudioFocus(null);
                        mediaPlayer.release();
                    }
                });

                // Focus is requested only after prepare succeeds, so a failed load leaves no focus
                // held.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                mediaPlayer.start();
            } catch (IOException e) {
                mediaPlayer.release();
                Logger.log("SingleRingtoneMediaPlayer", e.getMessage());
            }
        } finally {
            // The descriptor is closed in finally once setDataSource has run, whether playback
            // started or failed.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void release() {
        // Focus is abandoned even when no player exists, so calling release twice is harmless.
        audioManager.abandonAudioFocus(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
