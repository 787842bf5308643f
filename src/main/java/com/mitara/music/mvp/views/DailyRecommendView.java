/*
 * Declares callbacks that show a list of song info, with loading and error states.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.SongInfo;

import java.util.List;

public interface DailyRecommendView extends View {
    void showSongList(List<SongInfo> infos);

    void showLoading();

    void hideLoading();

    void showError();
}
