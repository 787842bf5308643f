/*
 * Dismisses list rows with an animation. It collects the views for the given positions, plays one
 * animator per view together in a single AnimatorSet, and attaches the listener built from those
 * positions. When no views are found, the dismiss callbacks run at once instead.
 */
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
    /**
     * Only the latest set is kept, and starting another dismiss cancels one that is still running.
     */
    public AnimatorSet animatorSet;

    public AnimateDismissAdapter(BaseAdapter delegate, OnDismissCallback dismissCallback) {
        super(delegate, dismissCallback);
        animatorSet = null;
    }

    /**
     * The list view check comes after the previous set is cancelled and replaced, so even a call
     * that throws for a missing list view stops an animation in progress.
     */
    public AnimatorSet animateDismiss(final Collection<Integer> positions) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // Copied into an ArrayList so the same list goes to the view lookup, the immediate
        // callback and the listener.
        ArrayList<Integer> positionsArray = new ArrayList<Integer>(positions);
        if (getListView() == null) {
            throw new IllegalStateException("Call setListView() on this AnimateDismissAdapter before calling setAdapter()!");
        }
        final List<View> views = getViewsForPositions(positionsArray);
        // When no views match, nothing is animated and the rows are dismissed at once.
        if (views.isEmpty()) {
            dismissCallback.onStartDismiss();
            dismissCallback.onDismiss(getListView(), reverseSorted(positionsArray));
            return animatorSet;
        }
        final List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            // An AnimationView row may supply its own animator; every other row gets the default
            // dismiss animator.
            Animator custom = view instanceof AnimationView ? ((AnimationView) view).getCustomAnimator() : null;
            if (custom != null) {
                animators.add(custom);
            } else {
                animators.add(createDismissAnimator(view));
            }
        }
        // playTogether is given the animators as an array, in the same order as the views.
        Animator[] animatorsArray = new Animator[animators.size()];
        for (int i = 0; i < animatorsArray.length; i++) {
            animatorsArray[i] = animators.get(i);
        }
        animatorSet.playTogether(animatorsArray);
        animatorSet.addListener(createDismissListener(positionsArray));
        animatorSet.start();
        return animatorSet;
    }

}
