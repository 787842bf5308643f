package com.mitara.music;

import android.os.Bundle;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class AnimationFragment extends TitleFragment {

    /**
     * Open transitions slide left and close transitions slide right. Any other transit returns
     * null, so no custom animation is supplied and nextAnim is not read in those cases either.
     */
    public Animation onCreateAnimation(int transit, boolean enter,
            int nextAnim) {
        Animation a = null;

        switch (transit)
        {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                if (enter)
                    a = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
                else
                    a = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                if (enter)
                    a = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
                else
                    a = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);
                break;
            default:
                break;
        }

        return a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
