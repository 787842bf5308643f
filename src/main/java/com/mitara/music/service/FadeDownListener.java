/*
 * When the service's fade-down animator finishes, this sets the owning handler's tracked volume to
 * zero, so later volume steps start from silence.
 */
package com.mitara.music.service;

import android.animation.Animator;

import app.music.util.SimpleAnimatorListener;

public class FadeDownListener extends SimpleAnimatorListener {

    public final FadeDownTask task;

    public FadeDownListener(FadeDownTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        task.handler.volume = .0f;
    }
}
