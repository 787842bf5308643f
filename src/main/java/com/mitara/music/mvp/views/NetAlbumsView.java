/*
 * Declares callbacks for an album list, with loading and error states, pull-load toggling and
 * opening an album by both album and artist id.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.AlbumInfo;

import java.util.List;

public interface NetAlbumsView extends View {
    void showAlbumList(List<AlbumInfo> albumList);

    void showLoading();

    void hideLoading();

    void showError();

    void startAlbumDetailFragment(long id, long artId);

    void setPullLoadEnable(boolean enable);
}
