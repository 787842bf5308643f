/*
 * When the service's fade-up animator finishes, this sets the owning handler's tracked volume to
 * the service's maximum, so the handler's record matches where the fade ended.
 */
package com.mitara.music.service;

import android.animation.Animator;

import app.music.util.SimpleAnimatorListener;

public class FadeUpListener extends SimpleAnimatorListener {

    public final FadeUpTask task;

    public FadeUpListener(FadeUpTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        task.handler.volume = SmartisanMusicService.getMaxVolume(task.handler.service);
    }
}
