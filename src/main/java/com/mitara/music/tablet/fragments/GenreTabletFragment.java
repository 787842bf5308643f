/*
 * Tablet genre list that sets needsRefresh and hides the title-bar shadow before the base title
 * setup runs.
 */
package com.mitara.music.tablet.fragments;

import com.mitara.music.fragments.GenreFragment;

import mitara.widget.TitleBar;

public class GenreTabletFragment extends GenreFragment {

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        needsRefresh = true;
        titleBar.setShadowVisible(false);
        super.configureTitleBar(titleBar);
    }
}
