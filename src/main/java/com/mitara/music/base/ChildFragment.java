package com.mitara.music.base;

import android.animation.Animator;
import android.app.Fragment;

import com.mitara.music.fragments.FragmentController;

/**
 * Child fragment that animates only on exit, with a one-shot option to skip the exit animation.
 */
public class ChildFragment extends SuperBaseFragment {

    /**
     * If true, do not perform an exit animation.
     */
    public boolean skipExitAnimation;

    /**
     * Marks that the next exit animation should be skipped.
     */
    public void markSkipExitAnimation() {
        // Applies to the next exit only, because onCreateAnimator resets the flag.
        skipExitAnimation = true;
    }

    /**
     * @return the directly contained container if it is a FragmentController, or
     *         the parent's parent otherwise.
     */
    public FragmentController getFragmentController() {
        final Fragment parent = getParentFragment();
        return (FragmentController) (parent instanceof FragmentController ? parent : parent.getParentFragment());
    }

    /**
     * @return true if the exit animation should be skipped.
     */
    public final boolean shouldSkipExitAnimation() {
        return skipExitAnimation;
    }

    @Override
    public Animator onCreateAnimator(final int transit, final boolean enter, final int nextAnim) {
        // Enter transitions never animate. An exit either plays the default animator or is skipped
        // once.
        if (!enter) {
            if (shouldSkipExitAnimation()) {
                skipExitAnimation = false;
                return null;
            }
            return AnimationFragment.createDefaultAnimator();
        }
        return null;
    }
}
