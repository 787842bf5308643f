/*
 * Receives playback messages and hands each one, reduced to its what and arg1, to
 * MessageDispatchTask on the service executor. Fade requests run FadeUpTask or FadeDownTask
 * through a new TaskRunner. The shared volume field is read and written by those tasks and by
 * their animator listeners.
 */
package com.mitara.music.service;

import android.os.Handler;
import android.os.Message;

import app.music.util.Logger;

import common.task.TaskRunner;

/**
 * Messages are not handled on this Handler's thread but passed to the service executor. volume
 * tracks the level last applied to the player wrapper.
 */
public class PlaybackHandler extends Handler {


    public final SmartisanMusicService service;

    public float volume;

    public PlaybackHandler(SmartisanMusicService service) {
        this.service = service;
        // Starts at full scale 1.0 until a volume message or a fade changes it.
        volume = 1.0f;
    }

    @Override
    public void handleMessage(Message msg) {
       // Only arg1 and what are kept; other Message fields such as obj and arg2 are dropped before
       // dispatch.
       dispatchMessage(msg.arg1, msg.what);
    }

    public final void startFadeDown() {
        Logger.trace("startFadeDown");
        new TaskRunner().execute(
                new FadeDownTask(this));
    }

    public final void startFadeUp() {
        Logger.trace("startFadeUp");
        new TaskRunner().execute(new FadeUpTask(this));
    }

    public final void dispatchMessage(final int arg1, final int what) {
        SmartisanMusicService.getExecutor().execute(
                new MessageDispatchTask(this, arg1, what));
    }

    public static void fadeUp(PlaybackHandler handler) {
        handler.startFadeUp();
    }

    public static void fadeDown(PlaybackHandler handler) {
        handler.startFadeDown();
    }
}
