/*
 * Declares callbacks for a list of music collections, with loading and error states, pull toggling
 * and opening a collection by id.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.MusicCollection;

import java.util.List;

public interface CollectCategoryView extends View {
    void showCollectionList(List<MusicCollection> collections);

    void showLoading();

    void hideLoading();

    void showError();

    /**
     * The id here is an int, while SubscriptionCollectionsView takes a long.
     */
    void startCollectDetailFragment(int collectId);

    void setPullEnabled(boolean enable);
}
