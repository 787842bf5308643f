/*
 * Declares callbacks for a song list whose total count is reported separately, with loading and
 * error states, pull toggling and load-more errors.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.SongInfo;

import java.util.List;

public interface HotSongView extends View {

    void showTrackList(List<SongInfo> songInfoList);

    void showLoading();

    void hideLoading();

    void showError();

    void setTotal(int total);

    void setPullEnabled(boolean enable);

    void loadMoreError();
}
