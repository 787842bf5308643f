/*
 * Builds a layout animation that fades each child from fully transparent to opaque over 300 ms,
 * starting the children in their normal order.
 */
package app.music.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;

public class LayoutAnimations {
    public static LayoutAnimationController createFadeLayoutController() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);
        // The delay is a fraction of the child animation's duration, so each child starts about 40
        // ms after the one before (0.133 × 300 ≈ 40).
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.133f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }
}
