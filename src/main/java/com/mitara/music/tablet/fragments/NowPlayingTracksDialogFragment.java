/*
 * A title-less dialog whose content area holds a child FragmentController. Once the activity is
 * created, the controller is shown with the play-queue tab name and a freshly built ActivityState
 * in its arguments.
 */
package com.mitara.music.tablet.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.NonNullChecks;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.fragments.FragmentController;

public class NowPlayingTracksDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog framework attaches the returned view itself.
        return inflater.inflate(R.layout.tablet_base_dialog_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Force no title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here rather than in onCreate because showTab needs a non-null activity and the
        // tab_content view made in onCreateView.
        showTab(PlayQueueTabletFragment.class.getName());
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    public void showTab(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("tab_name", tag);
        ActivityState activityState = createActivityState();
        bundle.putParcelable("activity_state", activityState);
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        Fragment fragment;
        fragment = Fragment.instantiate(activity, FragmentController.class.getName(), bundle);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace keeps a single fragment in tab_content on repeated calls, and the tag lets the
        // fragment be looked up by its tab name.
        transaction.replace(R.id.tab_content, fragment, tag);
        transaction.commit();
    }

    /**
     * Each call builds a new instance with playing and buffering off, position -1 and state 0, so
     * no controller shares a state object with another.
     */
    public final ActivityState createActivityState() {
        ActivityState activityState = new ActivityState();
        activityState.setPlaying(false);
        activityState.setBuffering(false);
        activityState.setPosition(-1L);
        activityState.setState(0);
        return activityState;
    }
}
