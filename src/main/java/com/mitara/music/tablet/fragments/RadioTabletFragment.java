/*
 * Tablet radio screen that sets the inherited refresh flag on every title bar setup, then runs the
 * base setup.
 */
package com.mitara.music.tablet.fragments;

import com.mitara.music.fragments.RadioFragment;

import mitara.widget.TitleBar;

public class RadioTabletFragment extends RadioFragment {

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        this.needsRefresh = true;
        super.configureTitleBar(titleBar);
    }
}
