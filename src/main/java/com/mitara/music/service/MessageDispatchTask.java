/*
 * Carries one message's what code and arg1 from PlaybackHandler onto the service executor and maps
 * each code to a service action. The actions include advancing the track, handling audio focus,
 * releasing the wake lock, opening a queue, showing a network prompt and changing volume. Codes 8,
 * 100 and 99 rewrite handler.volume and push it to the player. Codes 5 and 6 start animated fades
 * through the handler, and code 7 only clears the tracked value. A code with no case does nothing
 * beyond the log line.
 */
package com.mitara.music.service;

import app.music.util.Logger;

/**
 * Runs one handler message on the service executor. Volume cases update the handler's volume, and
 * most then push it to the player wrapper.
 */
public class MessageDispatchTask implements Runnable {

    private final PlaybackHandler handler;
    /**
     * Only codes 4 and 9 read arg1: code 4 passes it as the focus change value and code 9 as the
     * queue source.
     */
    private final int arg1;
    private final int what;

    public MessageDispatchTask(PlaybackHandler handler, final int arg1, final int what) {
        this.handler = handler;
        this.arg1 = arg1;
        this.what = what;
    }

    @Override
    public void run() {
        Logger.info("mMediaplayerHandler handleMessage arg1:" + arg1 + ",what:" + what);
        switch (what) {
            case 8: // gradual fade out, repeats until the volume is low enough
                // Each step removes 1.5% of the current level, a geometric decay: 1.0 becomes
                // 0.985, then about 0.970. It takes 107 steps, roughly a minute at 600 ms apart,
                // to drop below 0.2.
                handler.volume -= .015f * handler.volume;
                if (handler.volume > 0.2f) {
                    // The next step is queued on the service's playbackHandler, so it comes back
                    // here through handleMessage and the executor. Once the level is at or below
                    // 0.2 it snaps to zero and no further step is queued.
                    handler.service.playbackHandler.sendEmptyMessageDelayed(8, 600);
                } else {
                    handler.volume = 0.0f;
                }
                SmartisanMusicService.getMultiPlayerWrapper(handler.service).setVolume(handler.volume);
                break;

            case 1:
                Logger.info("msg.what == TRACK_ENDED");
                handler.service.nextTrack(false, false);
                break;

            case 11:
                Logger.info("msg.what == PLAYBACK_PAUSE");
                SmartisanMusicService.releaseRouter(handler.service);
                break;

            case 10:
                Logger.info("msg.what == PLAYBACK_PLAY");
                // A pending code 8 means a fade-out is still running, and playback is then told it
                // may not start.
                boolean canStartPlayback = !handler.service.playbackHandler.hasMessages(8);
                SmartisanMusicService.notifyOnPrepared(handler.service, canStartPlayback);
                break;

            case 201: // prepare error
                SmartisanMusicService.fadeOutAndStop(handler.service);
                break;

            case 2: // release wake lock
                SmartisanMusicService.getWakeLock(handler.service).release();
                break;

            case 4: // audio focus change
                SmartisanMusicService.handleAudioFocusChange(handler.service, arg1);
                break;

            case 100:
                Logger.info("msg.what == REDUCE_VOLUME_TO_HALF mCurrentVolume ==" + handler.volume);
                // Multiplies instead of setting, so repeated messages compound: 1.0 becomes 0.3,
                // then 0.09.
                handler.volume *= 0.3f;
                SmartisanMusicService.getMultiPlayerWrapper(handler.service).setVolume(handler.volume);
                break;

            case 99:
                // Sets the level straight to the service's maximum in one step, replacing any
                // reduction left by code 8 or 100.
                final float maxVol = SmartisanMusicService.getMaxVolume(handler.service);
                Logger.info("msg.what == RESTORE_VOLUME_TO_MAX maxVol ==" + maxVol);
                handler.volume = maxVol;
                SmartisanMusicService.getMultiPlayerWrapper(handler.service).setVolume(handler.volume);
                break;


            case 6: // fade up
                PlaybackHandler.fadeUp(handler);
                break;

            case 5: // fade down
                PlaybackHandler.fadeDown(handler);
                break;

            case 9: // open queue
                SmartisanMusicService.openQueueForSource(handler.service, arg1);
                break;

            case 7: // clear volume
                // Only the tracked value is cleared. The player wrapper is not updated here.
                handler.volume = 0.0f;
                break;

            case 14:
                Logger.info("msg.what == SHOW_NET_DIALOG_FOR_PLAY");
                SmartisanMusicService.startPlayIfReady(handler.service, false);
                SmartisanMusicService.showNetPromptDialog(handler.service, "play_by_dialog");
                break;

            case 15:
                Logger.info("msg.what == SHOW_NET_DIALOG_FOR_NEXT");

                SmartisanMusicService.showNetPromptDialog(handler.service, "next_by_dialog");
                break;

            case 16:
                Logger.info("msg.what == SHOW_NET_DIALOG_FOR_PREV");

                SmartisanMusicService.showNetPromptDialog(handler.service, "prev_by_dialog");
                break;

            case 13:
                Logger.info("msg.what == TRACK_WENT_TO_NEXT");
                SmartisanMusicService.getPlaybackEngine(handler.service).pauseIfPlaying();
                handler.service.broadcastAction("com.mitara.music.metachanged");
                handler.service.broadcastAction("com.mitara.music.playstatechanged");
                SmartisanMusicService.dismissPendingDialog(handler.service);
                break;
        }
    }
}
