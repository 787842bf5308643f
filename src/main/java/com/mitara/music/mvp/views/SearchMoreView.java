/*
 * Extends SearchBaseView for one result section. The first and the further sections arrive
 * separately, with load-more indicators, errors and a toast text when nothing more exists.
 */
package com.mitara.music.mvp.views;

import app.data2.SearchResult2;

import java.util.List;

public interface SearchMoreView extends SearchBaseView {
    void showResult(SearchResult2.Section result);

    void showMoreResult(SearchResult2.Section configurations);

    void dismissLoadingMore();

    void showLoadingMore();

    void loadMoreError();

    void showNoMoreResult(String toast);

    void setPullLoadEnable(boolean enable);

    void displaySearchHistory(List<String> history);
}
