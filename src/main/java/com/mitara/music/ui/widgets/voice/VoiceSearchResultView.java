/*
 * Voice-assistant results panel: it inflates a layout holding a result list, an empty-state view
 * and a back-to-top button, then starts hidden. Callers pass results to setData, which either
 * shows the empty view or fills the adapter, and then calls show to fade and slide the panel in.
 * The adapterActive flag, set by activate and deactivate, goes to the adapter on each fill. Both
 * hide and deactivate cancel the shared animator, so a running entrance stops.
 */
package com.mitara.music.ui.widgets.voice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mitara.music.ui.widgets.voice.adapter.VoiceResultAdapter;
import app.music.util.SimpleAnimatorListener;
import app.music.util.TrackerReporter;

import com.mitara.music.R;

import org.json.JSONException;
import org.json.JSONObject;

import mitara.app.voiceassistant.ParcelableObject;

public class VoiceSearchResultView extends FrameLayout
        implements View.OnClickListener {
    public ListView resultList;
    public VoiceResultAdapter resultAdapter;
    public AnimatorSet animator;

    public View backToTopButton;
    public View emptyView;
    public View resultsContainer;
    /**
     * Kept so each setData call hands the adapter the current active state, whether results arrive
     * before or after activate.
     */
    public boolean adapterActive;

    public VoiceSearchResultView(Context context) {
        this(context, null);
    }

    public VoiceSearchResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout and the adapter exist before any other method
     * runs.
     */
    public VoiceSearchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    public final boolean hasMusics(ParcelableObject results) {
        // Assumes results is non-null; isEmpty checks for null before calling this.
        return results.getMusics().size() != 0;
    }

    public final boolean hasContacts(ParcelableObject results) {
        return results.getContacts().size() != 0;
    }

    public final boolean isEmpty(ParcelableObject results) {
        // True for null, or when both the music and contact lists are empty; a result with only
        // contacts counts as non-empty.
        return results == null || !(hasMusics(results) || hasContacts(results));
    }

    public void hide() {
        if (animator != null) {
            // Cancelling makes Android fire onAnimationEnd, whose listener snaps alpha and
            // translation to their final values.
            animator.cancel();
        }
        setVisibility(View.GONE);
    }

    public final void inflate() {
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.voice_assist_result_list, this, true);
        backToTopButton = root.findViewById(R.id.back_to_top);
        emptyView = root.findViewById(R.id.empty_container);
        resultsContainer = root.findViewById(R.id.results_container);
        resultList = (ListView) root.findViewById(R.id.result_list);

        backToTopButton.setOnClickListener(this);

        resultAdapter = new VoiceResultAdapter(getContext());
        resultList.setAdapter(resultAdapter);

        // Starts hidden, so the first show() sees a non-visible state and plays the entrance.
        setVisibility(View.GONE);
    }

    public void activate() {
        adapterActive = true;
        resultAdapter.activate();
    }

    public void deactivate() {
        adapterActive = false;
        resultAdapter.deactivate();
        if (animator != null) {
            animator.cancel();
        }
    }

    public final void show() {
        // Calls while already visible do nothing, so setData on a shown panel replaces content
        // without replaying the entrance.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);

            animator = new AnimatorSet();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this,"alpha", 0.0f, 1.0f);
            // Starts 100 px below its resting place and moves up to 0 while alpha goes from 0 to
            // 1, both over 200 ms.
            ObjectAnimator trans = ObjectAnimator.ofFloat(this, "translationY", 100.0f, 0.0f);
            animator.setInterpolator(new DecelerateInterpolator(1.0f));
            animator.playTogether(alpha, trans);
            animator.setDuration(200);
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Also runs after a cancel, leaving the panel fully opaque and in place.
                    setAlpha(1.0f);
                    setTranslationY(0);
                }
            });
            animator.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_top:
                // Resets the adapter's selection as well as scrolling, so both point at the first
                // row.
                resultAdapter.setSelection(0, 0);
                resultList.setSelection(0);
                break;
        }
    }

    public void setData(ParcelableObject results) {
        if (isEmpty(results)) {
            resultsContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            JSONObject extras = new JSONObject();
            try {
                extras.put("mode", 0);
                // Empty results are reported with mode 0; a JSON failure is only printed, and the
                // empty view still shows.
                TrackerReporter.getInstance().logEventWithExtra("A020010", extras.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            resultsContainer.setVisibility(View.VISIBLE);
            resultAdapter.setData(results, adapterActive);
            resultAdapter.notifyDataSetChanged();
            // Back-to-top appears only when music results exist; contact-only results hide it.
            backToTopButton.setVisibility(hasMusics(results) ? VISIBLE : GONE);
        }
        // Runs on both paths, so an empty result also brings the panel into view.
        show();
    }

    public void setMusicPlayState(boolean playing) {
        if (resultAdapter != null) {
            resultAdapter.setMusicPlayState(playing);
        }
    }
}
