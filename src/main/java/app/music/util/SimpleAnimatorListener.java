package app.music.util;

import android.animation.AnimatorListenerAdapter;

/** Animator listener whose callbacks do nothing; subclasses override the ones they need. */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
