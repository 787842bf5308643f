/*
 * Hosts one tab as a stack of child fragments inside R.id.fragment_container. The root fragment's
 * class name is read from the TAB_NAME argument. On first creation that class is instantiated and
 * added without a back-stack entry; later screens are pushed with addFragmentToStack. When back is
 * pressed, a registered BackPressedListener is asked first, and otherwise the child back stack is
 * popped. While resumed it registers itself with the MusicMain activity so the activity can route
 * back presses here.
 */
package com.mitara.music.fragments;

import android.os.Bundle;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.R;
import com.mitara.music.TitleFragment;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.menu.TitleMenu;
import app.music.util.Logger;

public class ControllerFragment extends TitleFragment implements com.mitara.music.base.BackPressedListener {
    /**
     * Starts at 1 for the root and rises by one on each push; it is saved under "level" and
     * restored on recreation.
     */
    private int mStackLevel = 1;
    private String mTabName = null;
    /**
     * This argument must hold a fragment class name usable by Fragment.instantiate; an empty or
     * missing value throws in onCreate.
     */
    public static final String TAB_NAME = "tab_name";
    private Fragment mRootFragment;
    private BackPressedListener mBackPressedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is added only on first creation. On recreation the child fragment manager
        // restores its own fragments, and only the level and tab name are read back.
        if (savedInstanceState == null) {
            // Arguments must be set before creation, because getArguments() is dereferenced here
            // without a null check.
            final String temp = getArguments().getString(TAB_NAME);
            if (TextUtils.isEmpty(temp)) {
                throw new RuntimeException("You must set root fragment name");
            } else {
                Logger.i(temp);
                mTabName = temp;
                // The class is created by name through reflection, so it needs a public
                // no-argument constructor.
                mRootFragment = Fragment.instantiate(getActivity(), mTabName);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(R.id.fragment_container, mRootFragment).commitAllowingStateLoss();
            }
        } else {
            mStackLevel = savedInstanceState.getInt("level");
            mTabName = getArguments().getString(TAB_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level", mStackLevel);
    }
    
    /**
     * The resumed tab is MusicMain's back-pressed listener; onStop removes it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MusicMain) getActivity()).setBackPressedListener(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        ((MusicMain) getActivity()).setBackPressedListener(null);
    }

    public void addFragmentToStack(Fragment fragment) {
        mStackLevel++;
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            // The pushed fragment receives the simple class name under "tab", but only if it
            // already carries arguments.
            arguments.putString("tab", this.getClass().getSimpleName());
        }
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment_container, fragment);
        // The push goes on the back stack so onBackPressed can pop it. The root was added without
        // addToBackStack, so it is never popped.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }
    
    /**
     * There is one slot, so registering a listener replaces the previous one.
     */
    public void registerBackPressedListener(BackPressedListener listener) {
        mBackPressedListener = listener;
    }
    
    public void unRegisterBackPressedListener() {
        mBackPressedListener = null;
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        // The listener consumes the press by returning true. Otherwise one push gives one
        // back-stack entry, which is popped back to the root and returns true; at the root the
        // count is 0, so the method returns false and the caller handles the press.
        if (mBackPressedListener == null || !mBackPressedListener.onbackPressed()) {
            final FragmentManager fm = this.getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                ret = true;
                // Rebuilds the options menu for the fragment that is now showing.
                getActivity().invalidateOptionsMenu();
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * A separate nested interface from the base BackPressedListener this class implements; its
     * method is named onbackPressed.
     */
    public interface BackPressedListener {
        public boolean onbackPressed();
    }

    @Override
    public void onCreateOptionsMenu(TitleMenu menu) {
    }

    /**
     * Returns the root fragment class name from the arguments, or null if onCreate has not run.
     */
    public String getTabName() {
        return mTabName;
    }
}
