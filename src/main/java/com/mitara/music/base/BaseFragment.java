package com.mitara.music.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.mitara.music.fragments.FragmentController;

/**
 * Abstract base class for fragments hosted by an {@link IBaseActivity}.
 */
public abstract class BaseFragment extends SuperBaseFragment implements BackPressedListener{
    /**
     * Non-null only between onAttach and onDetach. setBackPressedListener does nothing while it is
     * null.
     */
    public IBaseActivity baseActivity = null;

    public boolean needsRefresh = false;

    public final void setBackPressedListener(BackPressedListener listener) {
        if (baseActivity != null) {
            baseActivity.setBackPressedListener(listener);
        }
    }
    /**
     * @return the directly contained container if it is a FragmentController, or
     *         the parent's parent otherwise.
     */
    public FragmentController getFragmentController() {
        // Requires a parent fragment, otherwise this throws NullPointerException. A grandparent
        // that is not a FragmentController throws ClassCastException.
        final Fragment parent = getParentFragment();
        return (FragmentController) (parent instanceof FragmentController ? parent : parent.getParentFragment());
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // Attaching to an activity that does not implement IBaseActivity fails immediately.
            if (!(activity instanceof IBaseActivity)) {
                throw new RuntimeException("Container activity must be TitleActivity");
            }
            baseActivity = (IBaseActivity) activity;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with onViewCreated, so back presses are routed to this fragment only while its
        // view exists.
        setBackPressedListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseActivity = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackPressedListener(this);
    }
    /**
     * Returns true if this fragment consumed the back-pressed event, otherwise false.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
