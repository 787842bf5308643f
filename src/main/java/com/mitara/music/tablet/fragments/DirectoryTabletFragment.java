/*
 * Tablet directory list that sets needsRefresh and hides the title-bar shadow before the base
 * title setup runs.
 */
package com.mitara.music.tablet.fragments;

import com.mitara.music.fragments.DirectoryFragment;

import mitara.widget.TitleBar;

public class DirectoryTabletFragment extends DirectoryFragment {

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        needsRefresh = true;
        titleBar.setShadowVisible(false);
        super.configureTitleBar(titleBar);
    }
}
