/*
 * Plays a raw audio resource repeatedly on a background thread at low volume. playRingtone stops
 * any running PlayerThread before starting a new one, and stopPlayback ends it. The thread owns
 * its MediaPlayer and releases it on exit.
 */
package app.music.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.mitara.music.SmartisanApplication;

import java.io.IOException;
import java.util.Random;

public class RingtonePlayer {
    public PlayerThread playerThread;

    public void stopPlayback(){
        stopCurrent();
    }

    public final void stopCurrent() {
        if (playerThread != null) {
            playerThread.stopLoop();
        }
    }

    /**
     * id is a raw resource id; delay is the number of extra seconds added to the ten-second gap
     * between plays.
     */
    public void playRingtone(int id, int delay) {
        Logger.info("LocalRingtonePlayer", "playProxy ... interval : " + delay);
        stopCurrent();
        playerThread = new PlayerThread(SmartisanApplication.getApplication(), id, delay);
        playerThread.start();
    }

    public static class PlayerThread extends Thread {
        public Context context;
        public int resId;

        public boolean running = true;
        public int interval;

        public PlayerThread(Context context, int id, int delay) {
            super();
            this.context = context;
            resId = id;
            interval = delay;
        }

        /**
         * Returns a prepared player on the music stream at volume 0.2, or null, releasing any
         * partly built player, if a step fails.
         */
        public final MediaPlayer createPlayer(int resId) {
            AssetFileDescriptor fd = null;
            MediaPlayer mediaPlayer = null;
            try {
                fd = context.getResources().openRawResourceFd(resId);

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(0.2f, 0.2f);
                fd.close();
                mediaPlayer.prepare();
            } catch (IOException | IllegalArgumentException | SecurityException
                    | IllegalStateException e) {
                Logger.debug("LocalRingtonePlayer", "create failed:" + e.toString());
                if (mediaPlayer != null) mediaPlayer.release();
                return null;
            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return mediaPlayer;
        }

        /**
         * Waits a random 0 to 4999 ms, then loops: releases the previous player, starts a new one,
         * and sleeps 10 s plus interval seconds, e.g. 15000 ms for an interval of 5. Each player
         * is released at the next round or on exit.
         */
        @Override
        public void run() {
            MediaPlayer mediaPlayer = null;
            try {
                sleep(new Random().nextInt(5000));
                while (running) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = createPlayer(resId);
                    if (mediaPlayer != null) mediaPlayer.start();
                    sleep(10000 + interval * 1000L);
                }

            } catch (InterruptedException e) {
            } finally {
                // An interrupt from stopLoop ends the loop through InterruptedException, and the
                // last player is released here.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    Logger.info("Soundpool ... pause");
                }
            }
        }

        /**
         * Clearing the flag alone would wait out the current sleep; interrupting wakes the thread
         * at once.
         */
        public void stopLoop() {
            running = false;
            if (isAlive()) {
                interrupt();
            }
        }

    }

}
