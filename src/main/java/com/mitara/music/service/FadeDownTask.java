/*
 * Passes the handler's current volume to the service as the start of the fade-down. It then
 * attaches a listener that zeroes the tracked volume when the fade ends, and starts the service's
 * fade-down animator.
 */
package com.mitara.music.service;

public class FadeDownTask implements Runnable {

    public final PlaybackHandler handler;

    public FadeDownTask(PlaybackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

        SmartisanMusicService.applyFadeDownVolume(handler.service, handler.volume);
        SmartisanMusicService.getFadeDownAnimator(handler.service).addListener(new FadeDownListener(this));
        SmartisanMusicService.getFadeDownAnimator(handler.service).start();
    }
}
