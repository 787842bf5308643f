package com.mitara.music.ui.widgets;

import android.animation.Animator;

/**
 * <p>
 * Interface for views that can customize their animator behaviors.
 * </p>
 */
public interface AnimationView {
    /**
     * Returns the animator the view supplies for its own animation.
     */
    public Animator getCustomAnimator();
}
