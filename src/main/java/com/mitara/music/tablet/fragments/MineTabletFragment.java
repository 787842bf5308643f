/*
 * Makes MineFragment's title-bar setup always run after needsRefresh is set to true.
 */
package com.mitara.music.tablet.fragments;

import com.mitara.music.fragments.MineFragment;

import mitara.widget.TitleBar;

public class MineTabletFragment extends MineFragment {
    @Override
    public void configureTitleBar(TitleBar titleBar) {
        needsRefresh = true;
        super.configureTitleBar(titleBar);
    }
}
