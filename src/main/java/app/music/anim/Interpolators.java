package app.music.anim;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/** Shared animation curves. */
public final class Interpolators {
    /** Eases in and out, like the CSS "ease" curve. */
    public static final Interpolator DEFAULT = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /** Fast out, slow in: for views moving on screen. */
    public static final Interpolator STANDARD = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    private Interpolators() {
    }
}
