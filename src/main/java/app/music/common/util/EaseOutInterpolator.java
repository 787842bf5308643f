package app.music.common.util;

import android.view.animation.PathInterpolator;

/** Starts fast and slows down: cubic-bezier(0, 0, 0.58, 1). */
public class EaseOutInterpolator extends PathInterpolator {
    public EaseOutInterpolator() {
        super(0f, 0f, 0.58f, 1f);
    }
}
