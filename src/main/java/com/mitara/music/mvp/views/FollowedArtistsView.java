/*
 * Declares callbacks for an artist list that can load more. They show items, manage loading and
 * error states, refresh the list, toggle pulling, report a separate load-more error and open an
 * artist by id.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.Artist2;

import java.util.List;

public interface FollowedArtistsView extends View {

    void showArtistList(List<Artist2> artistInfoList);

    void showLoading();

    void hideLoading();

    void showError();

    void startArtistDetailFragment(long artId);

    void refreshList();

    void setPullEnabled(boolean enable);

    void loadMoreError();
}
