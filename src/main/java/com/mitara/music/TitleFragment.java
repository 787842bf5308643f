package com.mitara.music;

import android.os.Bundle;
import android.app.Fragment;

import com.mitara.music.menu.TitleMenu;

public abstract class TitleFragment extends Fragment implements
        TitleActivity.OnCreateTileViewListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because building the menu needs getActivity() to be attached.
        invalidateOptionsMenu();
    }

    public void createOptionsMenu(TitleMenu menu) {
        onCreateOptionsMenu(menu);
        if (getActivity() instanceof TitleActivity) {
            TitleActivity activity = (TitleActivity) getActivity();
            activity.onCreateTitleView(menu);
        } else {
            // Hosts other than TitleActivity are rejected.
            throw new RuntimeException("must container activity is "
                    + "TitleActivity");
        }
    }

    public void invalidateOptionsMenu() {
        // A new TitleMenu each time, so items from an earlier build do not carry over.
        createOptionsMenu(new TitleMenu());
    }

    @Override
    abstract public void onCreateOptionsMenu(TitleMenu menu);
}
