/*
 * Passes the handler's current volume to the service as the start of the fade-up. It then attaches
 * a listener that records the maximum volume when the fade ends, and starts the service's fade-up
 * animator.
 */
package com.mitara.music.service;

public class FadeUpTask implements Runnable {

    public final PlaybackHandler handler;

    public FadeUpTask(PlaybackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

        SmartisanMusicService.applyFadeUpVolume(handler.service, handler.volume);
        SmartisanMusicService.getFadeUpAnimator(handler.service).addListener(new FadeUpListener(this));
        SmartisanMusicService.getFadeUpAnimator(handler.service).start();
    }
}
