/*
 * Declares callbacks for a track list. Results come as two Track lists plus an append flag, with
 * load-more toggling, scrolling, fake-view placement and an animation-running query.
 */
package com.mitara.music.mvp.views;

import com.mitara.music.entity.Track;

import java.util.List;

public interface NowPlayingView extends View {
    void scrollToPosition(int position);

    void refreshAdapter();

    void showResult(boolean isAppend, List<Track> models, List<Track> configurations);

    void showLoading();

    void hideLoading();

    void showError();

    boolean isAnimateRunning();

    void updateScoreBar();

    void enableLoadMore();

    void disableLoadMore();

    void dismissFakeView();

    void bindFakeViewToTop();

    void bindFakeViewToBottom();
}
