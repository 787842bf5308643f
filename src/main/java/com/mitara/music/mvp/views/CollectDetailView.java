/*
 * Declares callbacks for one music collection's detail screen: showing it, loading and error
 * states, and the collect result.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.MusicCollection;

public interface CollectDetailView extends View {
    void hideLoading();

    void showCollectInfo(MusicCollection musicCollection);

    void showError();

    void onCollected(boolean success);

    void showLoading();

    void enableFavoriteBtn();
}
