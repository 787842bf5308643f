/*
 * Plays scale animations on views: an endless bounce, a shrink that hides the view, and a cancel
 * that stops either one. playBounce keeps going by starting itself again from its own end
 * callback, so cancelAnimation is what stops it, clearing that listener before cancelling.
 */
package app.voice.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import java.util.List;

public class ViewAnimations {

    public static void cancelAnimation(View view) {
        if (view != null) {
            Animation animation = view.getAnimation();
            if (animation != null && animation instanceof AnimationSet) {
                AnimationSet animationSet = (AnimationSet) animation;
                // Without its listener the cancelled set cannot start a new bounce from its end.
                animationSet.setAnimationListener(null);
                List<Animation> animations = animationSet.getAnimations();
                for (Animation anim : animations) {
                    anim.cancel();
                }
                animationSet.cancel();
            } else if (animation != null) {
                animation.cancel();
            }
        }
    }

    // Scales the view up and back down, then repeats itself from the end callback.
    public static void playBounce(final View view) {
        AnimationSet anim = new AnimationSet(true);
        // A new random peak between 1.0 and 1.08 is picked each cycle, so repeated bounces differ
        // in size.
        float extent = (float) (Math.random() * 0.08 + 1.0);
        // Grows from 95 percent to the peak about the view's center over 80 ms; the second scale
        // starts at 80 ms and returns to 95 percent over 100 ms, so one cycle lasts 180 ms.
        Animation img1 = new ScaleAnimation(0.95f, extent, 0.95f, extent, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        img1.setDuration(80);
        Animation img2 = new ScaleAnimation(extent, 0.95f, extent, 0.95f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        img2.setStartOffset(80);
        img2.setDuration(100);
        img2.setInterpolator(new LinearInterpolator());
        anim.addAnimation(img1);
        anim.addAnimation(img2);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Starts the next cycle on the same view, and this recursion stops only once the
                // listener is removed.
                playBounce(view);
            }
        });
        view.setPadding(1, 1, 1, 1);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);
    }

    public static void hideWithShrink(final View view) {
        // A view that is already gone is left alone, so repeated calls do not restart the shrink.
        if (view != null && view.getVisibility() != View.GONE) {
            Animation anim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Shrinks to 80 percent about the center over 200 ms, and the view becomes GONE only
            // when the animation ends.
            anim.setDuration(200);
            anim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(anim);
        }
    }

}
