/*
 * Hosts a stack of child fragments in one container, starting with the search page on first
 * creation. Each push through addFragmentToStack replaces the visible child, is added to the back
 * stack and raises a depth counter kept in the saved state. On every start, if the current artist
 * id is positive, an artist page is pushed. While resumed it registers itself with the activity as
 * the back handler, and back goes first to an optional registered listener, then pops the child
 * stack.
 */
package com.mitara.music.fragments;

import android.os.Bundle;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.R;
import com.mitara.music.TitleFragment;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.utils.MusicUtils;

public class NetMusicControllerFragment extends TitleFragment implements com.mitara.music.base.BackPressedListener {
    /**
     * Starts at 1 for the root page, rises by one per push and is saved under "level".
     */
    private int mStackLevel = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the child manager restores its own fragments, so the search page is added
        // only on first creation.
        if (savedInstanceState == null) {
            Fragment newFragment = new NetSearchFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, newFragment)
                    .commitAllowingStateLoss();
        } else {
            mStackLevel = savedInstanceState.getInt("level");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level", mStackLevel);
    }

    @Override
    public void onCreateOptionsMenu(TitleMenu menu) {}

    @Override
    public void onResume() {
        super.onResume();
        ((MusicMain) getActivity()).setBackPressedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to this fragment pushes another artist page while
        // the artist id stays positive.
        toArtistPage();
    }

    private void toArtistPage() {
        long artistId = MusicUtils.getArtistId();
        String artistName = MusicUtils.getArtistName();
        if (artistId > 0) {
            Bundle args = new Bundle();
            args.putLong("artistId", artistId);
            args.putString("artist", artistName);
            args.putString("back", getString(R.string.cloud_music));
            // The back label names the cloud music section the artist page returns to.
            addFragmentToStack(new NetArtistFragment(args));
        }
    }

    @Override
    public void onStop() {
        // Stops routing back presses here once the fragment is no longer visible.
        super.onStop();
        ((MusicMain) getActivity()).setBackPressedListener(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.tab_playlists);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public void addFragmentToStack(Fragment fragment) {
        mStackLevel++;
        final Bundle args = fragment.getArguments();
        if (args != null) {
            // Tags the pushed page's arguments with this class's simple name; fragments created
            // without arguments get no tag.
            args.putString("tab", getClass().getSimpleName());
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment_container, fragment);
        // Each push is put on the back stack so onBackPressed can pop it.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public interface BackPressedListener {
        public boolean onbackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // A registered listener that returns true consumes the back press before the child stack
        // is touched.
        if (listener != null && listener.onbackPressed()) {
            return true;
        } else {
            FragmentManager fm = getChildFragmentManager();
            // With an empty back stack this returns false, leaving the back press to the activity.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                // The options menu is rebuilt so the title reflects the page that becomes visible.
                getActivity().invalidateOptionsMenu();
                return true;
            }
        }
        return false;
    }

    BackPressedListener listener;
    public void registerBackPressedListener(Class<? extends Fragment> fragmentClass, BackPressedListener listener) {
        // Only one listener is kept; registering again replaces the previous one.
        this.listener = listener;
    }

    public void unRegisterBackPressedListener() {
        listener = null;
    }
}
