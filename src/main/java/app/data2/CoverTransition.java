/*
 * Plays a cover animation: a copy of the cover flies from a touch point to the window position of
 * the play icon, while a black square covers the icon and an OpenView overlay collapses. attach
 * creates the views and reads the sizes, setEnabled(true) allows starts, and startOpen lays out
 * the views and runs a three-stage path. When the path starts, TransitionStartListener flips the
 * image and shrinks the OpenView. expandOpenView, which is called from outside, opens it again,
 * and its end listener removes all three views. The points computed in startOpen and
 * playOpenAnimation are read when each animator is built, so they must be set first.
 */
package app.data2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import app.music.util.FlipAnimation;
import app.music.util.SimpleAnimatorListener;

import com.mitara.music.R;
import com.mitara.music.utils.OpenView;

/** 同时只存在一个播放动画实例 **/
public class CoverTransition {
    /**
     * Cleared by release, so the next getInstance returns a new object that needs attach again.
     */
    private static CoverTransition instance;

    private Context context;

    private OpenView openView;

    // 封面
    private ImageView imageView;

    // 黑色背景
    private View backgroundView;

    private ViewGroup container;

    private AnimatorSet animatorSet;

    /**
     * The cover_size dimension in pixels. It is the side of the flying cover and of the black
     * square, and it centres the touch point.
     */
    private int size;

    private int extraHeight;

    /**
     * The collapsed vertical scale of the OpenView: cover_anim_height divided by size, e.g. 30 px
     * / 100 px = 0.3.
     */
    private float scale;

    /**
     * How far above the start point the first stage carries the cover.
     */
    private float offsetY;

    /**
     * The top-left of the cover at the moment of the touch, set in startOpen.
     */
    private PointF startPoint = new PointF();

    /**
     * The end of the first stage: midX is halfway between start and end, and midY is offsetY above
     * the start.
     */
    private float midX, midY;

    /**
     * A copy of the play icon's window location, set in layoutBackgroundView.
     */
    private PointF endPoint = new PointF();

    /**
     * A reused buffer that getLocationInWindow fills with x and y.
     */
    private int[] location = new int[2];

    /**
     * True from startOpen until TransitionEndListener or reset clears it.
     */
    private boolean running = false;

    /**
     * False by default, so startOpen does nothing until setEnabled(true) is called.
     */
    private boolean enabled;

    public static synchronized CoverTransition getInstance() {
        if (instance == null) {
            instance = new CoverTransition();
        }
        return instance;
    }

    /**
     * Stage one, 300 ms: x moves linearly while y decelerates toward midY. Because midY is above
     * the start, the cover rises and slows.
     */
    private Animator createMoveAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator xAnimator = createXAnimator(startPoint.x, midX, 300);
        xAnimator.setInterpolator(new LinearInterpolator());

        Animator yAnimator = createYAnimator(startPoint.y, midY, 300);
        yAnimator.setInterpolator(new DecelerateInterpolator(1F));

        animatorSet.playTogether(xAnimator, yAnimator);
        return animatorSet;
    }

    /**
     * Stage two, 400 ms. Despite the local names, the first animator drives X toward endPoint.x
     * and the second drives Y with acceleration to 75 px above endPoint.y.
     */
    private Animator createEndAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator yAnimator = createXAnimator(midX, endPoint.x, 400);
        yAnimator.setInterpolator(new DecelerateInterpolator(0.9f));

        Animator xAnimator = createYAnimator(midY, endPoint.y - 75, 400);
        xAnimator.setInterpolator(new AccelerateInterpolator(1f));

        animatorSet.playTogether(yAnimator, xAnimator);
        return animatorSet;
    }

    /**
     * Stage three, 100 ms: a decelerating drop over the last 75 px onto the icon. The three stages
     * together last 800 ms.
     */
    private Animator createFinalAnimator() {
        Animator xAnimator = createYAnimator(endPoint.y - 75, endPoint.y, 100);
        xAnimator.setInterpolator(new DecelerateInterpolator(1f));
        return xAnimator;
    }

    /**
     * Writes each frame's value to the image's Y and invalidates the container. A null value
     * places the image at 0.
     */
    private Animator createYAnimator(float start, float end, long duration) {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(start, end);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float a = (Float) animation.getAnimatedValue();
                imageView.setY(a == null ? 0 : a);
                container.invalidate();
            }
        });
        alphaAnim.setDuration(duration);
        return alphaAnim;
    }

    /**
     * Same as createYAnimator, but for X.
     */
    private Animator createXAnimator(float start, float end, long duration) {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(start, end);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float a = (Float) animation.getAnimatedValue();
                imageView.setX(a);
                container.invalidate();
            }
        });
        alphaAnim.setDuration(duration);
        return alphaAnim;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Ends any running animators before removing the views, so no later frame moves a detached
     * view. If attach was never called, only running is cleared.
     */
    public void reset() {
        running = false;
        if (container != null) {
            if (openView != null) {
                ValueAnimator openAnim = openView.getAnimator();
                if (openAnim != null && openAnim.isRunning()) {
                    openAnim.end();
                }
                container.removeView(openView);
            }

            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.end();
            }
            container.removeView(backgroundView);
            container.removeView(imageView);
        }
    }

    /**
     * Reverses shrinkOpenView: the Y scale goes from scale back to 1 over 100 ms. The
     * ViewPropertyAnimator sets no property and is used only for its update callback, which
     * redraws the container. Does nothing after release or before attach.
     */
    public void expandOpenView() {
        if (openView == null) {
            return;
        }

        // The pivot is the OpenView's horizontal centre and bottom edge, e.g. size 100,
        // extraHeight 40, endPoint.x 300 gives (350, 140), so it opens upward from the icon.
        Animation animation = new ScaleAnimation(1, 1, scale, 1,
                endPoint.x + size / 2, size + extraHeight);
        openView.animate()
                .setDuration(100)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        container.invalidate();
                    }
                })
                .start();
        openView.animateOpen(-20, 0, 100);
        animation.setDuration(100);
        // This listener ends the transition and removes the views.
        animation.setAnimationListener(new TransitionEndListener());
        // Keeps the full-size scale after the 100 ms instead of snapping back to the shrunk state.
        animation.setFillAfter(true);
        openView.startAnimation(animation);
    }

    /**
     * Example: start (100, 800), end (300, 100) and offsetY 200 give mid (200, 600). The cover
     * rises to y 600, falls to y 25, then settles at y 100. The mid point is computed before the
     * animators are built because they copy it at creation.
     */
    private void playOpenAnimation() {
        midX = (startPoint.x + endPoint.x) / 2;
        midY = startPoint.y - offsetY;

        animatorSet = new AnimatorSet();

        Animator moveAnimator = createMoveAnimator();
        Animator endAnimator = createEndAnimator();
        Animator finalAnimator = createFinalAnimator();
        animatorSet.playSequentially(moveAnimator, endAnimator, finalAnimator);

        // The start listener begins the flip and the shrink together with the path. Its end does
        // nothing, so the views stay until expandOpenView or reset.
        animatorSet.addListener(new TransitionStartListener());
        animatorSet.start();
    }

    /**
     * Collapses the OpenView vertically from 1 to scale over 300 ms around the same pivot as
     * expandOpenView. fillAfter keeps it collapsed until expandOpenView runs.
     */
    private void shrinkOpenView() {
        Animation animation = new ScaleAnimation(1, 1, 1, scale,
                endPoint.x + size / 2, size + extraHeight);
        openView.animateOpen(0, -20,300);
        animation.setDuration(300);
        animation.setFillAfter(true);
        openView.startAnimation(animation);
    }

    /**
     * Flips the cover from 0 to 180 degrees over 800 ms, the same length as the whole path. The
     * pivot is the cover's centre at the moment the path starts.
     */
    private void rotateImage() {
        float posX = imageView.getX() + (size/2);
        float posY = imageView.getY() + (size/2);
        Animation animation = new FlipAnimation(0, 180, posX,posY, imageView);
        animation.setDuration(800);
        animation.setInterpolator(new DecelerateInterpolator(1f));
        imageView.startAnimation(animation);
    }

    /**
     * Runs reset first, while the views are still referenced, then drops the views and the
     * singleton.
     */
    public void release() {
        reset();

        instance = null;
        context = null;
        openView = null;
        backgroundView = null;
        imageView = null;
    }

    /**
     * Must run before startOpen. It creates new views on each call and converts the dimensions to
     * pixels. The cover is drawn on a hardware layer and the OpenView on a software layer.
     */
    public void attach(ViewGroup parent) {
        container = parent;
        context = parent.getContext();
        openView = new OpenView(context);

        backgroundView = new View(context);

        imageView = new ImageView(context);
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        size = (int) context.getResources().getDimension(R.dimen.cover_size);

        openView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        extraHeight = (int) context.getResources().getDimension(R.dimen.open_view_extra_height);

        scale = context.getResources().getDimension(R.dimen.cover_anim_height) / size;
        offsetY = context.getResources().getDimension(R.dimen.cover_anim_mid_offset);
    }

    public void setBitmap(Bitmap bitmap) {
        if (openView == null) {
            return;
        }
        openView.setBitmap(bitmap);
    }

    /**
     * Example: a touch at (200, 900) with size 100 gives startPoint (150, 800), so the cover's
     * bottom centre sits on the touch. Returns silently if the transition is disabled, not
     * attached, or the container has no play_icon.
     */
    public void startOpen(float x, float y) {
        if (!enabled || container == null) {
            return;
        }

        ImageView view = (ImageView) container.findViewById(R.id.play_icon);
        if (view == null) {
            return;
        }
        // The location must be read before layoutBackgroundView copies it into endPoint, and
        // endPoint must be set before layoutOpenView and playOpenAnimation read it.
        view.getLocationInWindow(location);
        running = true;
        startPoint.x = x - size / 2;
        startPoint.y = y - size;

        layoutBackgroundView();
        layoutImageView();
        layoutOpenView();
        playOpenAnimation();
    }

    private void layoutBackgroundView() {
        // Each layout method removes its view before adding it again, so repeated starts never add
        // duplicates.
        container.removeView(backgroundView);
        endPoint.x = location[0];
        endPoint.y = location[1];
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
        backgroundView.setLayoutParams(lp);
        // The black square sits exactly over the play icon and hides it while the cover flies in.
        backgroundView.setX(endPoint.x);
        backgroundView.setY(endPoint.y);
        backgroundView.setBackgroundColor(Color.BLACK);
        container.addView(backgroundView);
    }

    private void layoutImageView() {
        container.removeView(imageView);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
        imageView.setLayoutParams(lp);
        // No position is set here; the path animators place the image from their first frame.
        imageView.setBackgroundResource(R.drawable.iconstyle_big);
        container.addView(imageView);
    }

    private void layoutOpenView() {
        container.removeView(openView);
        // Starting at x 0 with width size + 2·endPoint.x centres the icon horizontally, and the
        // top offset aligns the bottoms. E.g. endPoint (300, 100), size 100, extraHeight 40 gives
        // width 700, y 60 and height 140, so the bottom is at 200, the icon's bottom.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size + (int) endPoint.x * 2, size + extraHeight);
        openView.setX(0);
        openView.setY(endPoint.y - extraHeight);
        openView.setOffSet((int) endPoint.x);
        openView.setLayoutParams(lp);
        container.addView(openView);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Attached only to expandOpenView's animation. It clears running and removes all three views.
     */
    private class TransitionEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            running = false;
            container.removeView(backgroundView);
            container.removeView(openView);
            container.removeView(imageView);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Attached to the three-stage path set. It starts the flip and the shrink when the path
     * begins.
     */
    private class TransitionStartListener extends SimpleAnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            rotateImage();
            shrinkOpenView();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }
    }
}
