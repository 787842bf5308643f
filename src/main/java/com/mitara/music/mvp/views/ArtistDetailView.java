/*
 * Declares callbacks for an artist detail screen. Artist info, style group, songs and albums each
 * arrive through their own call, alongside loading, error, collect-result and navigation hooks.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.StyleGroup;

import com.mitara.music.cloudservice.response.SongsResponse;

import java.util.List;

public interface ArtistDetailView extends View {
    void showArtistInfo(Artist2 artistInfo);

    void showLoading();

    void hideLoading();

    void showError();

    void startAlbumDetailFragment(AlbumInfo albumInfo);

    /**
     * Songs arrive as the response's nested Songs type, not as a SongInfo list like in other
     * views.
     */
    void showSongList(SongsResponse.Songs songList);

    void showAlbumList(List<AlbumInfo> albumList);

    void enableFavoriteBtn();

    void onCollected(boolean success);

    void showArtistStyle(StyleGroup styleGroup);

    void startNetAlbumsFragment(long artId, String artName);
}
