/*
 * Declares callbacks that display one Track, with loading and error states.
 */
package com.mitara.music.mvp.views;

import com.mitara.music.entity.Track;

public interface FackPlayingView extends View {
    void display(Track track);

    void showLoading();

    void hideLoading();

    void showError();
}
