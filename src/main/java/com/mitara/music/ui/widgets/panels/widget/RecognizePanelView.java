/*
 * A RelativeLayout panel inflates side_bar_recognize_panel and moves through integer states via
 * setRecognizeState. Each state swaps drawables, cross-fades the tip text and starts or stops a
 * looping ring pulse. startPulse builds the pulse AnimatorSet once and caches it. The set's end
 * listener reposts restartPulseTask, so the pulse repeats until stopPulse, resetRecognize or
 * release clears animationActive and removes the queued task. animateIconTransition and
 * animateTextSwitch build a fresh one-shot AnimatorSet on every call.
 */
package com.mitara.music.ui.widgets.panels.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.music.common.util.EaseInInterpolator;
import app.music.common.util.EaseOutInterpolator;
import app.music.util.TrackerReporter;

import com.mitara.music.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecognizePanelView extends RelativeLayout {

    public View fadeVoice;
    public TextView voiceTip;
    public TextView voiceSubTip;

    public LinearLayout textContainer;
    public FrameLayout recognizeContainer;

    public ImageView innerRing;
    public ImageView middleRing;
    public ImageView outerRing;
    public ImageView haloRing;
    public ImageView micIcon;
    public FrameLayout iconFrame;
    public ImageView actionIcon;

    /**
     * Starts at 4, the value whose branch in setRecognizeState sets recog_stop, public_voice_icon
     * and the recognize_song_playing_around text. lastRecognizeState copies it, so the first
     * transition has a defined previous state.
     */
    public int recognizeState = 4;
    public int lastRecognizeState = recognizeState;

    /**
     * The cached pulse set and its child animators are built lazily by startPulse and then reused.
     * release nulls both, so the next startPulse rebuilds them.
     */
    public AnimatorSet pulseAnimator;
    public ArrayList<Animator> pulseAnimators;

    private static final int FADE_DURATION = 167;
    /**
     * Gates the repeat loop. onAnimationStart sets it true, and stopPulse and resetRecognize set
     * it false before cancelling. cancel also fires onAnimationEnd, which would otherwise post
     * another restart.
     */
    public boolean animationActive = true;

    public RecognizePanelView(Context context) {
        this(context, null);
    }

    public RecognizePanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognizePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.side_bar_recognize_panel, this, true);
        fadeVoice = view.findViewById(R.id.fade_voice);
        textContainer = (LinearLayout) view.findViewById(R.id.text_container);
        voiceTip = (TextView) view.findViewById(R.id.voice_tip);
        voiceSubTip = (TextView) view.findViewById(R.id.voice_sub_tip);
        recognizeContainer = (FrameLayout) view.findViewById(R.id.recognize_container);
        innerRing = (ImageView) view.findViewById(R.id.ring_inner);
        middleRing = (ImageView) view.findViewById(R.id.ring_middle);
        outerRing = (ImageView) view.findViewById(R.id.ring_outer);
        haloRing = (ImageView) view.findViewById(R.id.ring_halo);
        micIcon = (ImageView) view.findViewById(R.id.mic_icon);
        // Looks up R.id.fade_voice, the same id as fadeVoice, so iconFrame and fadeVoice are the
        // same view and fade_recognize_bg is searched beneath it.
        iconFrame = (FrameLayout) view.findViewById(R.id.fade_voice);
        actionIcon = (ImageView) view.findViewById(R.id.action_icon);
    }

    public void setRecognizeState(int state, boolean needAnimation) {
        // Records the previous state before overwriting it; only the case 1 branch reads it, to
        // choose the reverse icon animation after state 2.
        lastRecognizeState = recognizeState;
        recognizeState = state;

        // Scale factors passed to animateTextSwitch. For example, case 0 passes (0.85, 1.15): the
        // old text shrinks from 1 to 0.85 while fading out, and the new text scales from 1.15 down
        // to 1 while fading in.
        float scaleScale = 0.85f;
        float scaleTime = 1.15f;
        float itemScaleTime = 0.95f;

        switch (recognizeState) {
            // States 0 and 3 share one path and differ only in the tip text: time_out for 0, retry
            // for 3.
            case 0:
            case 3:
                iconFrame.findViewById(R.id.fade_recognize_bg).setBackgroundResource(R.drawable.recog_stop);
                actionIcon.setBackgroundResource(R.drawable.public_voice_icon);
                stopPulse();
                animateTextSwitch(scaleScale, scaleTime, recognizeState == 0 ? R.string.time_out : R.string.retry, R.string.recognize_song_click_start);
                recognizeContainer.setVisibility(INVISIBLE);
                break;
            case 1:
                recognizeContainer.setVisibility(VISIBLE);
                // Making the container opaque undoes the alpha 0 left by resetRecognize before
                // startPulse fades it in.
                recognizeContainer.setAlpha(1.0f);
                startPulse();
                // Coming back from searching: turn the icon back instead of resetting it
                if (lastRecognizeState == 2) {
                    // Reverse transition: the action icon fades out toward 0.9 scale while turning
                    // from 0 to 45 degrees. The rotation end then swaps back to recog_empty and
                    // public_voice_icon, and the icon fades in from 0.9 to 1.
                    animateIconTransition(false, 0.9f, 0.9f);
                    // With needAnimation false both scales are 1.0, so the text only cross-fades.
                    animateTextSwitch(needAnimation ? itemScaleTime : 1.0f, needAnimation ? scaleScale : 1.0f, R.string.recognize_song, R.string.tap_to_search_text);
                } else {
                    iconFrame.findViewById(R.id.fade_recognize_bg).setBackgroundResource(R.drawable.recog_empty);
                    actionIcon.setBackgroundResource(R.drawable.public_voice_icon);
                    animateTextSwitch(needAnimation ? scaleTime : 1.0f, needAnimation ? scaleScale : 1.0f, R.string.recognize_song, R.string.tap_to_search_text);
                }
                break;
            case 2:
                stopPulse();
                // Forward transition: the icon shrinks to 0.9 and fades out in 167 ms, and that
                // animator's end swaps in recog_stop and public_voice_stop. The icon then grows
                // from 0.85 to 1 while rotating from -180 to 0 over 733 ms, 900 ms in total.
                animateIconTransition(true, 0.9f, 0.85f);
                animateTextSwitch(0.85f, 0.95f, R.string.wait_search, R.string.keep_your);
                recognizeContainer.setVisibility(INVISIBLE);
                // Reports a tracker event with the extra {"mode":2}. A JSONException is only
                // printed, so the state change still completes.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("mode", 2);
                    TrackerReporter.getInstance().logEventWithExtra("A020010", jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // Cancels the pulse and fade first, then sets the drawables and texts directly,
                // with no animation.
                resetRecognize();
                iconFrame.findViewById(R.id.fade_recognize_bg).setBackgroundResource(R.drawable.recog_stop);
                actionIcon.setBackgroundResource(R.drawable.public_voice_icon);
                voiceTip.setText(R.string.recognize_song);
                voiceSubTip.setText(R.string.recognize_song_playing_around);
                recognizeContainer.setVisibility(INVISIBLE);
                break;
            // Only stops animations and hides the rings; icon and text stay as they were.
            case 5:
                resetRecognize();
                recognizeContainer.setVisibility(INVISIBLE);
                break;
            // Any other value still updates recognizeState and lastRecognizeState but changes no
            // views.
            default:
                break;
        }
    }

    /**
     * Stops harder than stopPulse: there is no fade-out. The container's alpha property goes to 0,
     * and any running fade Animation is cancelled and cleared so nothing overrides that alpha.
     * Clearing animationActive before cancelling keeps the end callback from posting a restart.
     */
    public final void resetRecognize() {
        animationActive = false;
        recognizeContainer.setAlpha(0f);
        removeCallbacks(restartPulseTask);
        Animation currentAnimation = recognizeContainer.getAnimation();
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
        recognizeContainer.clearAnimation();
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    public final void startPulse() {
        // The child animators are built only when the list is null or empty, which is before the
        // first call or after release.
        if (pulseAnimators == null || pulseAnimators.size() <= 0) {
            pulseAnimators = new ArrayList<Animator>();
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.705f, 0.450f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.705f, 0.450f);

            // Each ring scales from its own size to the next inner ring's start size: halo 1.332
            // to 1.29, outer 1.29 to 1, middle 1 to 0.705, inner 0.705 to 0.45. So each 900 ms
            // pass steps every ring one position inward.
            Animator pulseFirst = ObjectAnimator.ofPropertyValuesHolder(innerRing, scaleX, scaleY);
            pulseFirst.setDuration(900);
            pulseAnimators.add(pulseFirst);

            // The inner ring fades out only in the last 134 ms (766 + 134 = 900). onAnimationStart
            // resets it to alpha 1 for the next pass.
            ObjectAnimator ringInnerAlpha = ObjectAnimator.ofFloat(innerRing, "alpha", 1f, 0f);
            ringInnerAlpha.setDuration(134);
            ringInnerAlpha.setStartDelay(766);
            pulseAnimators.add(ringInnerAlpha);

            PropertyValuesHolder middleScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.000f, 0.705f);
            PropertyValuesHolder middleScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.000f, 0.705f);
            PropertyValuesHolder middleAlpha = PropertyValuesHolder.ofFloat("alpha", 0.7f, 1f);
            Animator pulseMiddle = ObjectAnimator.ofPropertyValuesHolder(middleRing, middleScaleX, middleScaleY, middleAlpha);
            pulseMiddle.setDuration(900);
            pulseAnimators.add(pulseMiddle);

            PropertyValuesHolder outerScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.290f, 1.000f);
            PropertyValuesHolder outerScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.290f, 1.000f);
            PropertyValuesHolder outerAlpha = PropertyValuesHolder.ofFloat("alpha", 0.2f, 0.7f);
            Animator pulseOuter = ObjectAnimator.ofPropertyValuesHolder(outerRing, outerScaleX, outerScaleY, outerAlpha);
            pulseOuter.setDuration(900);
            pulseAnimators.add(pulseOuter);

            PropertyValuesHolder haloScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.332f, 1.290f);
            PropertyValuesHolder haloScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.332f, 1.290f);
            PropertyValuesHolder haloAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 0.200f);
            Animator pulseHalo = ObjectAnimator.ofPropertyValuesHolder(haloRing, haloScaleX, haloScaleY, haloAlpha);
            // The halo fades in over the last 200 ms (700 + 200 = 900), so every child ends at 900
            // ms and the set's end marks one full cycle.
            pulseHalo.setDuration(200);
            pulseHalo.setStartDelay(700);
            pulseAnimators.add(pulseHalo);

            PropertyValuesHolder iconScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.000f, 0.94f, 1.000f);
            PropertyValuesHolder iconScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.000f, 0.94f, 1.000f);
            Animator pulseIcon = ObjectAnimator.ofPropertyValuesHolder(micIcon, iconScaleX, iconScaleY);
            pulseIcon.setDuration(900);
            pulseAnimators.add(pulseIcon);
        }

        // The set and its listener are created once, and playTogether runs only here, so the
        // cached list is attached a single time.
        if (pulseAnimator == null) {
            pulseAnimator = new AnimatorSet();
            pulseAnimator.setInterpolator(new LinearInterpolator());
            pulseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationActive = true;
                    haloRing.setAlpha(0f);
                    innerRing.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Repeats by posting instead of restarting inside the callback. The null check
                    // covers release, and animationActive is false after stopPulse or
                    // resetRecognize cancel the set.
                    if (pulseAnimator != null && animationActive) {
                        postRestartPulse();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            pulseAnimator.playTogether(pulseAnimators);
        }
        // Each call fades the ring container in again, even if the set is already running.
        animateFade(true);
        pulseAnimator.start();
    }

    /**
     * Fades the rings out over FADE_DURATION and cancels the loop. Unlike resetRecognize, it keeps
     * the cached set and leaves the container's alpha property alone.
     */
    public final void stopPulse() {
        animationActive = false;
        removeCallbacks(restartPulseTask);
        animateFade(false);
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    /**
     * Drops the cached animators; a later startPulse rebuilds them from scratch.
     */
    public void release() {
        removeCallbacks(restartPulseTask);
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (pulseAnimators != null) {
            pulseAnimators.clear();
            pulseAnimators = null;
        }
    }

    public final void postRestartPulse() {
        post(restartPulseTask);
    }

    /**
     * Posted from the pulse end listener. removeCallbacks in stopPulse, resetRecognize and release
     * drops a restart that is still queued.
     */
    public Runnable restartPulseTask = new Runnable() {
        @Override
        public void run() {
            if (pulseAnimator != null) {
                pulseAnimator.start();
            }
        }
    };

    public final void animateFade(final boolean fadeIn) {
        Animation anim;
        if (fadeIn) {
            anim = new AlphaAnimation(0, 1);
        } else {
            anim = new AlphaAnimation(1, 0);
        }
        anim.setDuration(FADE_DURATION);
        // fillAfter keeps the final transparency after the 167 ms fade ends. This view Animation
        // is separate from the View alpha property set elsewhere.
        anim.setFillAfter(true);
        anim.setInterpolator(new EaseOutInterpolator());

        recognizeContainer.startAnimation(anim);
    }

    /**
     * With listening true it runs iconScale1, then iconScale2 together with iconRotation; with
     * false it runs iconScale2 and iconRotation first, then iconScale1. The Float scales are
     * unboxed, so they must not be null. Example (false, 0.9, 0.9): a 167 ms fade-out to 0.9 with
     * a turn to 45 degrees, then a 333 ms fade-in from 0.9 to 1, 500 ms total.
     */
    public final void animateIconTransition(final boolean listening, Float startScale, Float endScale) {
        long duration = listening ? 733 : 167;
        PropertyValuesHolder scaleX1 = PropertyValuesHolder.ofFloat("scaleX", listening ? 1f : endScale, listening ? startScale : 1f);
        PropertyValuesHolder scaleY1 = PropertyValuesHolder.ofFloat("scaleY", listening ? 1f : endScale, listening ? startScale : 1f);
        PropertyValuesHolder alpha1 = PropertyValuesHolder.ofFloat("alpha", listening ? 1f : 0f, listening ? 0f : 1f);
        Animator iconScale1 = ObjectAnimator.ofPropertyValuesHolder(actionIcon, scaleX1, scaleY1, alpha1);
        iconScale1.setDuration(listening ? 167 : 333);
        iconScale1.setInterpolator(listening ? new EaseInInterpolator() : new EaseOutInterpolator());
        iconScale1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the forward direction swaps drawables here, while the icon is invisible
                // between the two halves.
                if (listening) {
                    iconFrame.findViewById(R.id.fade_recognize_bg).setBackgroundResource(R.drawable.recog_stop);
                    actionIcon.setBackgroundResource(R.drawable.public_voice_stop);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        PropertyValuesHolder scaleX2 = PropertyValuesHolder.ofFloat("scaleX", listening ? endScale : 1f, listening ? 1f : startScale);
        PropertyValuesHolder scaleY2 = PropertyValuesHolder.ofFloat("scaleY", listening ? endScale : 1f, listening ? 1f : startScale);
        PropertyValuesHolder alpha2 = PropertyValuesHolder.ofFloat("alpha", listening ? 0f : 1f, listening ? 1f : 0f);
        Animator iconScale2 = ObjectAnimator.ofPropertyValuesHolder(actionIcon, scaleX2, scaleY2, alpha2);
        iconScale2.setDuration(listening ? 333 : 167);
        iconScale2.setInterpolator(listening ? new EaseOutInterpolator() : new LinearInterpolator());

        Animator iconRotation = ObjectAnimator.ofFloat(actionIcon, "rotation", listening ? -180f : 0f, listening ? 0f : 45f);
        iconRotation.setDuration(duration);
        iconRotation.setInterpolator(listening ? new EaseOutInterpolator() : new LinearInterpolator());
        iconRotation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Rotation is snapped back to 0 after each run, so the 45-degree end of the
                // reverse turn is not kept.
                actionIcon.setRotation(0f);
                if (!listening) {
                    iconFrame.findViewById(R.id.fade_recognize_bg).setBackgroundResource(R.drawable.recog_empty);
                    actionIcon.setBackgroundResource(R.drawable.public_voice_icon);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // In both branches iconScale2 and iconRotation start together; only iconScale1's place
        // relative to them differs.
        AnimatorSet set = new AnimatorSet();
        if (listening) {
            set.play(iconScale1).before(iconScale2);
        } else {
            set.play(iconScale1).after(iconScale2);
        }
        set.play(iconScale2).with(iconRotation);

        set.start();
    }

    /**
     * Fades textContainer out from scale 1 to currentScale over 167 ms. The second animator starts
     * 117 ms in and fades it back in from newScale to 1 over 333 ms, ending at 450 ms. The two
     * animators run together for the 50 ms between.
     */
    public final void animateTextSwitch(float currentScale, float newScale, final int tipRes, final int subTipRes) {
        PropertyValuesHolder currentScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, currentScale);
        PropertyValuesHolder currentScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, currentScale);
        PropertyValuesHolder currentAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        Animator textAnimator1 = ObjectAnimator.ofPropertyValuesHolder(textContainer, currentScaleX, currentScaleY, currentAlpha);
        textAnimator1.setDuration(167);
        textAnimator1.setInterpolator(new EaseInInterpolator());

        PropertyValuesHolder newScaleX = PropertyValuesHolder.ofFloat("scaleX", newScale, 1f);
        PropertyValuesHolder newScaleY = PropertyValuesHolder.ofFloat("scaleY", newScale, 1f);
        PropertyValuesHolder newAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        Animator textAnimator2 = ObjectAnimator.ofPropertyValuesHolder(textContainer, newScaleX, newScaleY, newAlpha);
        textAnimator2.setDuration(333);
        textAnimator2.setInterpolator(new EaseOutInterpolator());
        textAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The texts swap when the incoming animation begins at alpha 0.
                voiceTip.setText(tipRes);
                voiceSubTip.setText(subTipRes);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(textAnimator1);
        set.play(textAnimator2).after(117);
        set.start();
    }

    public View getFadeVoice() {
        return fadeVoice;
    }

    public TextView getVoiceTip() {
        return voiceTip;
    }

    public int getCurrentRecognizeState() {
        return recognizeState;
    }

    /**
     * Enables or disables fadeVoice and shows either the long-press text or voice_unavailable;
     * recognizeState is not changed.
     */
    public void setVoiceEnabled(boolean enabled) {
        fadeVoice.setEnabled(enabled);
        voiceTip.setText(enabled ? R.string.long_press_to_listen_sogou : R.string.voice_unavailable);
    }
}
