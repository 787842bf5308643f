package com.mitara.music.mvp.views;

import app.cloud.bean.MusicCollection;

import java.util.List;

/**
 * Subscribed collections list; collections open by long id, and paging errors go to loadMoreError.
 */
public interface SubscriptionCollectionsView extends View {
    void showCollectionList(List<MusicCollection> musicCollectionList);

    void showLoading();

    void hideLoading();

    void showError();

    void setPullEnabled(boolean enable);

    void startCollectDetailFragment(long id);

    void loadMoreError();

    void refreshList();

}
