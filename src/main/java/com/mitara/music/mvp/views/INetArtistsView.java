/*
 * A generic view contract whose item type T the implementer picks; items arrive as a list for an
 * adapter.
 */
package com.mitara.music.mvp.views;

import java.util.List;

public interface INetArtistsView<T> extends View {
    void setAdapterView(List<T> items);

    void notifyGroupOnDataChanged();

    void showEmptyView();

    void showLoading();

    void hideLoading();
}
