/*
 * Declares callbacks that show a list of collection tags, with loading and error states.
 */
package com.mitara.music.mvp.views;

import com.mitara.music.cloudservice.Bean.CollectTags;

import java.util.List;

public interface CollectTagView extends View {
    void showCollectTagsList(List<CollectTags> collectTags);

    void showLoading();

    void hideLoading();

    void showError();
}
