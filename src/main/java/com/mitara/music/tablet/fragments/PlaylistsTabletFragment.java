/*
 * Tablet playlists screen: each title bar setup flags a refresh and hides the shadow before the
 * base setup runs.
 */
package com.mitara.music.tablet.fragments;

import com.mitara.music.fragments.PlaylistsFragment;

import mitara.widget.TitleBar;

public class PlaylistsTabletFragment extends PlaylistsFragment {

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        this.needsRefresh = true;
        titleBar.setShadowVisible(false);
        super.configureTitleBar(titleBar);
    }


}
