/*
 * Plays one randomly chosen sound from a fixed list of raw resources through a single lazily
 * created RingtonePlayer, passing an interval derived from a play count. Any sound still playing
 * is stopped before a new one starts, and nothing plays when the setting for these effects is off.
 * pause and release both only stop playback; the player object is kept and reused.
 */
package app.music.util;

import android.content.Context;

import com.mitara.music.R;

import java.util.Random;

public class EffectsPlayer {

    public RingtonePlayer player;
    /**
     * getInstance creates this without locking.
     */
    public static EffectsPlayer instance;

    public int[] resIds = new int[]{
            R.raw.popcorn_1002,
            R.raw.popcorn_1013,
            R.raw.popcorn_1015,
            R.raw.popcorn_1016,
            R.raw.popcorn_1017,
            R.raw.popcorn_1018,
            R.raw.popcorn_1019,
            R.raw.popcorn_1020,
            R.raw.popcorn_1021,
            R.raw.popcorn_1003,
            R.raw.popcorn_1004,
            R.raw.popcorn_1005,
            R.raw.popcorn_1006,
            R.raw.popcorn_1007,
            R.raw.popcorn_1008,
            R.raw.popcorn_1009,
            R.raw.popcorn_1010,
            R.raw.popcorn_1011,
            R.raw.popcorn_1012,
            R.raw.popcorn_1014,
            R.raw.popcorn_1034,
            R.raw.popcorn_1036,
            R.raw.popcorn_1037,
            R.raw.popcorn_1038,
            R.raw.popcorn_1039,
            R.raw.popcorn_1040,
            R.raw.popcorn_1041,
            R.raw.popcorn_1042,
            R.raw.popcorn_1043,
            R.raw.popcorn_1024,
            R.raw.popcorn_1025,
            R.raw.popcorn_1026,
            R.raw.popcorn_1027,
            R.raw.popcorn_1028,
            R.raw.popcorn_1029,
            R.raw.popcorn_1030,
            R.raw.popcorn_1031,
            R.raw.popcorn_1032,
            R.raw.popcorn_1033,
            R.raw.popcorn_1035
    };


    public static EffectsPlayer getInstance() {
        if (instance == null) {
            instance = new EffectsPlayer();
        }
        return instance;
    }

    public void pause() {
        Logger.debug("SoundPoolManager", "pause() " );
        stopSound();
    }

    public final void stopSound() {
        if (player != null) {
            player.stopPlayback();
        }
    }

    public void release() {
        if (player != null) {
            player.stopPlayback();
        }
    }

    public void playRandomEffect(Context ctx, long playCount) {
        Logger.debug("SoundPoolManager", "play() playCount ... " + playCount);
        // Stopping first means that a disabled setting or a negative count still silences the
        // previous sound.
        stopSound();
        if (!SettingsUtils.isPopcornSoundEnabled(ctx)) {
            Logger.info("SoundPoolManager", "popcorn effects closed.");
            return;
        }

        if (playCount < 0) {
            return;
        }

        // The interval depends on the play count: 0 to 9 gives 15, 10 to 19 gives 10, 20 to 29
        // gives 5, and 30 or more leaves 0. For example, 12 gives 10.
        int interval = 0;
        if (playCount >= 0 && playCount < 10) {
            interval = 15;
        } else if (playCount >= 10 && playCount < 20) {
            interval = 10;
        } else if (playCount >= 20 && playCount < 30) {
            interval = 5;
        } else if (playCount < 30) {

        } else if (playCount == 30) {

        } else {

        }

        // Each of the 40 resources is equally likely on every call.
        int index = new Random().nextInt(resIds.length);
        playSound(resIds[index], interval);
    }

    public final void playSound(int resId, int interval) {
        Logger.debug("SoundPoolManager", "playSound resId ... " + resId + " | interval ... " + interval);
        // The player is created on the first play and then reused for every later sound.
        if (player == null) {
            player = new RingtonePlayer();
        }
        player.playRingtone(resId, interval);
    }

}
