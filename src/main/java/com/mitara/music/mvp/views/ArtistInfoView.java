/*
 * Declares view callbacks that show an artist and its style group in separate calls, with loading
 * and error states.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.Artist2;
import app.cloud.bean.StyleGroup;

public interface ArtistInfoView extends View {
    void showArtistInfo(Artist2 artistInfo);

    void showArtistStyle(StyleGroup styleGroup);

    void showLoading();

    void hideLoading();

    void showError();
}
