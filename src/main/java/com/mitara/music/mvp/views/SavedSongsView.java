/*
 * Declares callbacks for a saved song list, with loading, error, clear and refresh.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.SongInfo;

import com.mitara.music.entity.Track;

import java.util.HashMap;
import java.util.List;

public interface SavedSongsView extends View {

    void showTrackList(List<SongInfo> songInfoList);

    void showLoading();

    void hideLoading();

    void showError();

    void clearSongList();

    void refreshList();

    /**
     * Takes a map from String keys to Track, while showTrackList takes SongInfo items.
     */
    void refreshTrackList(HashMap<String,Track> map);
}
