/*
 * Declares callbacks for an artist list, with loading and error states, pull-load toggling and
 * opening an artist detail by id.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.Artist2;

import java.util.List;

public interface NetArtistsView extends View {

    void showArtistList(List<Artist2> artistInfoList);

    void showLoading();

    void hideLoading();

    void showError();

    void startArtistDetailFragment(long artId);

    void setPullLoadEnable(boolean enable);
}
