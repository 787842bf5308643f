package app.music.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.BaseAdapter;

import com.mitara.music.ui.widgets.AnimationView;
import com.mitara.music.ui.widgets.OnDismissCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnimateDismissAdapter<T> extends BaseDismissAdapter<T> {
    public AnimatorSet animatorSet;

    public AnimateDismissAdapter(BaseAdapter delegate, OnDismissCallback dismissCallback) {
        super(delegate, dismissCallback);
        animatorSet = null;
    }

    public void animateDismiss(final Collection<Integer> positions) {
        // A new call cancels the previous dismiss animation before building its own.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Replaced before the list-view check, so a throw below still leaves a new, unstarted set.
        animatorSet = new AnimatorSet();
        ArrayList<Integer> positionsArray = new ArrayList<Integer>(positions);
        if (getListView() == null) {
            // setListView must be called before any dismiss, or this throws.
            throw new IllegalStateException("Call setListView() on this AnimateDismissAdapter before calling setAdapter()!");
        }
        final List<View> views = getViewsForPositions(positionsArray);
        // When no views match, nothing is started.
        if (views.isEmpty()) {
            return;
        }
        final List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            // AnimationView rows supply their own animator; every other row gets the default
            // dismiss animator.
            if (view instanceof AnimationView) {
                final AnimationView animationView = (AnimationView) view;
                animators.add(animationView.getCustomAnimator());
            } else {
                animators.add(createDismissAnimator(view));
            }
        }
        Animator[] animatorsArray = new Animator[animators.size()];
        for (int i = 0; i < animatorsArray.length; i++) {
            animatorsArray[i] = animators.get(i);
        }
        // All rows animate at the same time, not in sequence.
        animatorSet.playTogether(animatorsArray);
        animatorSet.start();
    }

}
