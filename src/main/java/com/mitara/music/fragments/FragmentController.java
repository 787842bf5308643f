/*
 * Hosts a stack of child fragments inside fragment_container for one tab. On first creation it
 * builds the root fragment named by the tab_name argument and gives it the same arguments. Later
 * fragments are pushed with addFragmentToStack, which stamps each one with the shared
 * ActivityState and adds a back-stack entry, or parks it until the next resume if the controller
 * is not resumed. Each resume first pushes a parked fragment; otherwise it reads a "to" code from
 * the arguments, opens the matching screen through Navigator and then clears the code.
 */
package com.mitara.music.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.music.util.MusicUtils2;
import app.data2.Navigator;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.base.BaseFragment;
import com.mitara.music.base.IFragmentController;

public class FragmentController extends BaseFragment implements IFragmentController {

    /**
     * Depth counter raised by each push and kept across recreation through onSaveInstanceState.
     */
    public int level = 1;
    /**
     * Only one fragment is parked; a second push while not resumed replaces the first.
     */
    private Fragment pendingFragment;

    private OnEnterDetailFragmentListenner enterDetailListener;
    private OnDataChangeListenner dataChangeListener;
    /**
     * Passed to every pushed fragment under the activity_state key; onCreate replaces it with the
     * one found in the arguments.
     */
    private ActivityState activityState = new ActivityState();

    /**
     * Shows the fragment right away while resumed and added; otherwise keeps it
     * until the next resume.
     *
     * @param fragment
     */
    @Override
    public void addFragmentToStack(Fragment fragment) {

        if (isResumed() && isAdded()) {
            // The listener is told that a detail screen was entered once the depth exceeds 1, so a
            // push from the root, taking the depth from 1 to 2, fires it.
            level++;
            if (level > 1 && enterDetailListener != null) {
                enterDetailListener.onEnterDetailFragment(true);
            }
            // The tag is the fragment's simple class name, so two pushes of the same class share a
            // tag.
            final String tag = fragment.getClass().getSimpleName();
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            // Existing arguments are kept; only activity_state is added or overwritten.
            args.putParcelable("activity_state", activityState);
            fragment.setArguments(args);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The open transition is skipped on the tablet main layout.
            if(!MusicUtils2.isMusicTabletMain(getActivity())) {
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            ft.replace(R.id.fragment_container, fragment, tag);
            ft.addToBackStack(null);
            ft.commit();
            // Executing the pending transactions makes the replace take effect before this method
            // returns, instead of on a later pass of the main loop.
            fragmentManager.executePendingTransactions();
        } else {
            this.pendingFragment = fragment;
        }
    }

    public interface OnEnterDetailFragmentListenner {
        public void onEnterDetailFragment(boolean isEnter);
    }

    public interface OnDataChangeListenner {
        public void onDataChange();
    }

    private void handleArguments(Bundle bundle) {
        if (pendingFragment != null) {
            // A parked fragment takes priority: it is pushed, and the "to" code is left untouched
            // for a later resume.
            addFragmentToStack(pendingFragment);
            pendingFragment = null;
            return;
        }

        if (bundle == null) return;

        // The code in "to" picks the screen; -1 or any value outside 1 to 8 opens nothing. Cases 3
        // and 4 also zero the id they read, so a later resume does not reuse it.
        switch (bundle.getInt("to", -1)) {
            case 1:
                long albumId = bundle.getLong("album_id", 0);
                String album = bundle.getString("album_name");
                String artist = bundle.getString("artist");
                Navigator.openAlbumTracks(this, albumId, album, artist);
                break;
            case 2:
                long artistId = bundle.getLong("artist_id", 0);
                String artistName = bundle.getString("artist");
                String albumArtist = bundle.getString("album_artist");
                Navigator.openArtistAlbums(this, artistId, artistName, albumArtist);
                break;
            case 3:
                long serverId = bundle.getLong("album_id", 0);
                bundle.putLong("album_id", 0);
                Navigator.openAlbumDetail(this, serverId, -1, true);
                break;
            case 4:
                long followedServerId = bundle.getLong("artist_id", 0);
                bundle.putLong("artist_id", 0);
                Navigator.openArtistDetail(this, followedServerId, true);
                break;
            case 5:
                Navigator.openMine(this, true);
                break;
            case 6:
                Navigator.openAllTracks(this, true);
                break;
            case 7:
                Navigator.openSavedSongs(this, true);
                break;
            case 8:
                Navigator.openAlbums(this, true);
                break;
        }
        // The bundle is the fragment's own arguments, so resetting the code to -1 stops the same
        // navigation from running again on the next resume.
        bundle.putInt("to", -1);
    }

    public ActivityState getActivityState() {
        return activityState;
    }

    public void notifyDataChange() {
        if (dataChangeListener != null) {
            dataChangeListener.onDataChange();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the root fragment is added without a back-stack entry. After recreation
        // only level is restored, because the child fragment manager rebuilds its own fragments.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            String className = null;
            if (args != null) {
                className = args.getString("tab_name");
                // Arguments whose tab_name is missing or empty are rejected with a
                // RuntimeException.
                if (TextUtils.isEmpty(className)) {
                    throw new RuntimeException("You must set root fragment name");
                }

                activityState = args.getParcelable("activity_state");
            }
            Fragment fragment = Fragment.instantiate(getActivity(), className);
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        } else {
            level = savedInstanceState.getInt("level");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level", level);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_container, container, false);
    }

    public void setOnEnterDetailFragmentListener(OnEnterDetailFragmentListenner l) {
        enterDetailListener = l;
    }

    public void setOnDataChangeListener(OnDataChangeListenner l) {
        this.dataChangeListener = l;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Parked pushes and argument-driven navigation are both handled on every resume.
        handleArguments(getArguments());
    }

}
