/*
 * Animates a music player screen between two layouts with the Universal Tween Engine. The
 * constructor registers two accessors, captures five children of the controller row, and on the
 * first layout records positions, parks some views off screen and, after card_flip_time_full ms,
 * calls animateToShow(true, null). Each animateToShow call builds one parallel Timeline on a
 * shared TweenManager. A worker thread started by onResume posts manager.update to the main thread
 * about every 16 ms until the timeline's COMPLETE callback clears animationRunning, which also
 * ends that thread.
 */
package com.mitara.music.utils;

import app.music.util.Logger;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.AlphaImageButton;

@SuppressLint("NewApi")
public class AudioPlayerAnimationHelper {
    /**
     * Read by the worker thread and written from main-thread callbacks, hence volatile; true from
     * onResume until a timeline completes.
     */
    private volatile boolean animationRunning;
    /**
     * The thread allowed to drive the manager; a newer thread makes an older one leave its loop.
     */
    private volatile Thread animationThread;
    /**
     * Last state passed to animateToShow; it starts false, so animateToShow(false) does nothing
     * until true has been played.
     */
    boolean isGone = false;
    /**
     * Main-looper handler, so every tween update touches views on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private Timeline timeline;
    /**
     * Positions recorded on the first layout and used as tween targets; zero until that layout
     * happens.
     */
    private int top_slidOffset;
    private int soundBarOffset;
    private int rl_controbar_playingOffset;
    private int childOffset;
    private int bottom;

    private TweenManager manager = new TweenManager();
    private AlphaImageButton child_0;
    private View child_1;
    private View child_2;
    private View child_3;
    private AlphaImageButton child_4;
    private View top_slid;
    private View rl_controbar_playing;
    private View soundBar;
    private View rl_top_seekbar;
    private ViewGroup parentView;

    public interface AnimateListener {
        public void onAnimate();
    }

    public AudioPlayerAnimationHelper(ViewGroup ll_controller, View top_slid, View soundBar,
            View rl_controbar_playing, View rl_top_seekbar) {
        ViewAccessor viewAccessor = new ViewAccessor();
        // The engine keys accessors by class, so the AlphaImageButton targets (child_0, child_4)
        // use the alpha accessor while other views fall back to the View one.
        Tween.registerAccessor(AlphaImageButton.class, new ViewAlphaAccessor());
        Tween.registerAccessor(View.class, viewAccessor);
        this.rl_controbar_playing = rl_controbar_playing;
        this.top_slid = top_slid;
        this.soundBar = soundBar;
        this.rl_top_seekbar = rl_top_seekbar;
        parentView = (ViewGroup)ll_controller.getParent();
        // The controller needs at least five children, with the first and fifth being
        // AlphaImageButtons, or these casts fail.
        child_0 = (AlphaImageButton)ll_controller.getChildAt(0);
        child_1 = ll_controller.getChildAt(1);
        child_2 = ll_controller.getChildAt(2);
        child_3 = ll_controller.getChildAt(3);
        child_4 = (AlphaImageButton)ll_controller.getChildAt(4);
        final int integer = parentView.getResources().getInteger(R.integer.card_flip_time_full);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Layout positions are only valid from here, so offsets are captured
                        // before anything is moved.
                        bottom = parentView.getBottom();
                        top_slidOffset = top_slid.getTop();
                        soundBarOffset = soundBar.getTop();
                        rl_controbar_playingOffset = rl_controbar_playing.getHeight();
                        childOffset = ll_controller.getHeight();
                        // Parks the slider and sound bar at the parent's bottom and drops children
                        // 1-3 by the controller's height.
                        top_slid.setY(bottom);
                        soundBar.setY(bottom);
                        child_1.setY(childOffset);
                        child_2.setY(childOffset);
                        child_3.setY(childOffset);
                        // Removed so the capture and parking happen only on the first layout pass.
                        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        parentView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // After the configured delay, plays the show animation from the
                                // parked state.
                                animateToShow(true, null);
                            }
                        }, integer);

                    }
                });

    }

    /**
     * true brings the views to their recorded places and fades child_0 and child_4 in; false moves
     * them off screen and fades those two out. Repeating the current state returns at once. The
     * listener fires at START when showing and at COMPLETE when hiding.
     */
    public void animateToShow(final boolean mShowingBack, final AnimateListener animationListener) {
        if (mShowingBack == isGone) {
            return;
        }
        isGone = mShowingBack;
        // Starts a driver thread only when none is running; an ongoing one keeps driving the new
        // timeline.
        if (!isAnimationRunning()) {
            onResume();
        }
        if (!isGone) {
            // An unfinished earlier timeline is freed before the new one replaces it.
            if (timeline != null && !timeline.isFinished()) {
                timeline.free();
            }
            // Hiding: the longest tween is rl_top_seekbar (0.1 s delay + 0.3 s), so COMPLETE
            // arrives after about 0.4 s.
            timeline = Timeline.createParallel();
            timeline.setCallbackTriggers(TweenCallback.ANY);
            timeline.setCallback(new TweenCallback() {

                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    Logger.i("timeline : !isGone" + type);
                    if (type == TweenCallback.COMPLETE) {
                        if (animationListener != null) {
                            animationListener.onAnimate();
                        }
                        // Lets the driver thread exit once the hide has finished.
                        setAnimationRunning(false);
                    }
                }
            });
            // rl_controbar_playing moves up by its own height to leave the top edge, while
            // top_slid and soundBar go back to the parent's bottom.
            timeline.push(
            //                  解锁
                    Tween.to(top_slid, ViewAccessor.POSITION_Y, 0.2f)
                            .delay(0.1f)
                            .target(bottom).ease(TweenEquations.easeOutCubic))
                    .push(
            //                    声音大小
                            Tween.to(soundBar, ViewAccessor.POSITION_Y, 0.1f).target(bottom)
                                    .ease(TweenEquations.easeInOutCubic))
                    .push(
            //                    顶部
                            Tween.to(rl_controbar_playing, ViewAccessor.POSITION_Y, 0.3f)
                                    .target(-rl_controbar_playingOffset)
                                    .ease(TweenEquations.easeOutCubic))
                    .push(Tween.to(rl_top_seekbar, ViewAccessor.POSITION_Y, 0.3f)
                            .delay(0.1f).target(0).ease(TweenEquations.easeOutCubic))
                    .push(
            //                      底部三个
                            Tween.to(child_1, ViewAccessor.POSITION_Y, 0.15f)
                                    .delay(0.05f)
                                    .target(childOffset)
                                    .ease(TweenEquations.easeInOutCubic))
                    .push(
            //                      底部三个
                            Tween.to(child_2, ViewAccessor.POSITION_Y, 0.15f)
                                    .delay(0.05f)
                                    .target(childOffset)
                                    .ease(TweenEquations.easeInOutCubic))
                    .push(
            //                      底部三个
                            Tween.to(child_3, ViewAccessor.POSITION_Y, 0.15f)
                                    .delay(0.05f)
                                    .target(childOffset)
                                    .ease(TweenEquations.easeInOutCubic))
                    .push(
            //                      返回
                            Tween.to(child_0, ViewAlphaAccessor.ALPHA, 0.24f)
                                    .target(0f).ease(TweenEquations.easeOutCubic))
                    .push(
            //                      列表
                            Tween.to(child_4, ViewAlphaAccessor.ALPHA, 0.24f)
                                    .target(0f).ease(TweenEquations.easeOutCubic)).start(manager);

        } else {
            if (timeline != null && !timeline.isFinished()) {
                timeline.free();
            }
            // Showing: the longest tweens are the fades of child_0 and child_4 (0.575 s delay +
            // 0.48 s), so COMPLETE arrives after about 1.055 s.
            timeline = Timeline.createParallel();
            timeline.setCallbackTriggers(TweenCallback.ANY);
            timeline.setCallback(new TweenCallback() {

                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    Logger.i("timeline : " + type);
                    // The listener runs as soon as the show starts, unlike the hide branch where
                    // it waits for completion.
                    if (type == TweenCallback.START) {
                        if (animationListener != null) {
                            animationListener.onAnimate();
                        }
                    } else if (type == TweenCallback.COMPLETE) {
                        setAnimationRunning(false);
                    }
                }
            });
            // Targets restore the positions captured in onGlobalLayout; children 1-3 return to Y 0
            // with staggered delays.
            timeline.push(
                    Tween.to(top_slid, ViewAccessor.POSITION_Y, 0.24f)
                            .target(top_slidOffset).delay(0.075f)
                            .ease(TweenEquations.easeOutCubic))
                    .push(
                            Tween.to(soundBar, ViewAccessor.POSITION_Y, 0.24f)
                            .delay(0.375f).target(soundBarOffset)
                              .ease(TweenEquations.easeOutCubic))
                      .push(
            //                    顶部
                              Tween.to(rl_controbar_playing, ViewAccessor.POSITION_Y, 0.3f)
                                .target(0).delay(0.1f)
                                   .ease(TweenEquations.easeOutCubic))
                      .push(
                              Tween.to(rl_top_seekbar, ViewAccessor.POSITION_Y, 0.3f)
                                .target(-rl_controbar_playingOffset)
                              .ease(TweenEquations.easeOutCubic))
                      .push(
                              Tween.to(child_0, ViewAlphaAccessor.ALPHA, 0.48f)
                                    .delay(0.575f)
                              .target(1).ease(TweenEquations.easeOutCubic))
                      .push(
                              Tween.to(child_4, ViewAlphaAccessor.ALPHA, 0.48f)
                                    .delay(0.575f)
                                    .target(1).ease(TweenEquations.easeOutCubic))
                      .push(
                              Tween.to(child_1, ViewAccessor.POSITION_Y, 0.24f)
                                    .delay(0.225f)
                                    .target(0).ease(TweenEquations.easeOutCubic))
                      .push(
                              Tween.to(child_2, ViewAccessor.POSITION_Y, 0.24f)
                                    .delay(0.175f)
                                    .target(0).ease(TweenEquations.easeOutCubic))
                      .push(
                              Tween.to(child_3, ViewAccessor.POSITION_Y, 0.24f)
                                    .delay(0.225f)
                                    .target(0).ease(TweenEquations.easeOutCubic))
                              .start(manager);

        }
    }

    /**
     * The flag is set before the thread starts, since its loop checks the flag on entry.
     */
    private void onResume() {
        Logger.e("tween engine start");
        setAnimationRunning(true);
        setAnimationThread();
    }
    // Drives the tween manager on the main thread roughly every 16 ms while animating
    private void setAnimationThread() {
        animationThread = new Thread(new Runnable() {
            private long lastMillis = -1;

            @Override
            public void run() {
                // The loop ends once a COMPLETE callback clears the flag, or once a later
                // onResume starts a newer thread that takes over.
                while (isAnimationRunning() && animationThread == Thread.currentThread()) {
                    // The first pass only records the time; later passes post the elapsed seconds,
                    // e.g. 17 ms since the previous pass gives delta 0.017.
                    if (lastMillis > 0) {
                        long currentMillis = System.currentTimeMillis();
                        final float delta = (currentMillis - lastMillis)/1000f;
                                handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Runs on the main thread; a COMPLETE callback raised here clears
                                // animationRunning.
                                manager.update(delta);
                            }
                        });
                        lastMillis = currentMillis;
                    }else{
                        lastMillis = System.currentTimeMillis();
                    }
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        animationThread.start();
    }
    public boolean isAnimationRunning() {
        return animationRunning;
    }

    public void setAnimationRunning(boolean animationRunning) {
        this.animationRunning = animationRunning;
    }

    /**
     * Tween accessor for a view's alpha: type ALPHA reads and writes one value through getAlpha
     * and setAlpha.
     */
    public class ViewAlphaAccessor implements TweenAccessor<View> {
        public static final int ALPHA = 2;

        /**
         * 获取View属性值
         */
        public int getValues(View view, int tweenType, float[] returnValues) {
            switch (tweenType) {
                case ALPHA:
                    returnValues[0] = view.getAlpha();
                    // Returns the number of values written, which the engine uses as the tween's
                    // value count.
                    return 1;
                default:
                    assert false;
                    return -1;
            }
        }

        /**
         * 修改View属性值
         */
        public void setValues(View view, int tweenType, float[] newValues) {
            switch (tweenType) {
                case ALPHA:
                    view.setAlpha(newValues[0]);
                    return;
            }
            // Reached only for an unsupported tween type; with assertions off it does nothing.
            assert false;
        }
    }

    /**
     * Tween accessor for a view's Y position: type POSITION_Y maps to getY and setY.
     */
    public class ViewAccessor implements TweenAccessor<View> {

        public static final int POSITION_Y = 1;

        @Override
        public int getValues(View target, int tweenType, float[] returnValues) {
            switch (tweenType) {
                case POSITION_Y:
                    returnValues[0] = target.getY();
                    return 1;

                default:
                    assert false;
                    return -1;
            }
        }

        @Override
        public void setValues(View target, int tweenType, float[] newValues) {
            switch (tweenType) {
                case POSITION_Y:
                    target.setY(newValues[0]);
                    return;
            }
            assert false;
        }

    }
}
