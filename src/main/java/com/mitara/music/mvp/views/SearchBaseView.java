/*
 * Declares callbacks shared by SearchView and SearchMoreView: history display, opening a result
 * held in a ValueHolder, content and source type changes, and loading with optional animation.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.MusicCollection;
import app.data2.ValueHolder;

import java.util.List;

public interface SearchBaseView extends View {

    void displaySearchHistory(List<String> histories);

    void playSong(ValueHolder item);

    void enterAlbumDetail(ValueHolder item);

    void enterArtistDetail(ValueHolder item);

    /**
     * Collections arrive as MusicCollection, not in a ValueHolder like the other enter calls.
     */
    void enterCollectDetail(MusicCollection item);

    void showNoResult();

    void backToDefaultPage();

    void onContentTypeChanged(int contentType);

    void onSourceTypeChanged(int source);

    void showLoading(boolean needAnim);

    void hideLoading();

    void showError(String errorInfo);
}
