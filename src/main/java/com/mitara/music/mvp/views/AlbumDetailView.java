/*
 * Declares the callbacks an album detail screen implements. One call delivers the album, its style
 * group and recommended albums together, next to loading, error, collect-result and navigation
 * hooks.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.StyleGroup;

import java.util.List;

public interface AlbumDetailView extends View {
    void showAlbumInfo(AlbumInfo album, StyleGroup styles, List<AlbumInfo> recommend);

    void showLoading();

    void hideLoading();

    void showError();

    void onCollected(boolean success);

    void startArtistDetailFragment(long artistId);

    void startAlbumDetailFragment(AlbumInfo album);

    void enableFavoriteBtn();
}
