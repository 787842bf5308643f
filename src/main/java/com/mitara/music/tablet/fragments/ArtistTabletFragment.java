/*
 * Tablet artist list: runs the base title bar setup, then hides the shadow and the action button.
 */
package com.mitara.music.tablet.fragments;

import com.mitara.music.fragments.ArtistFragment;

import mitara.widget.TitleBar;

public class ArtistTabletFragment extends ArtistFragment {

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        super.configureTitleBar(titleBar);
        titleBar.setShadowVisible(false);
        hideActionButton();
    }
}
