/*
 * Contract for a list row that slides to show edit, delete and remove views, with an optional
 * header and a reset.
 */
package com.mitara.music.utils;

import android.view.View;

public interface ISlideView {
    View getEditView();

    View getDeleteView();

    int  getLeftMarggin();

    View getRemoveItemView();

    View getSlideLayout();

    void setRemoveAble(boolean removeAble);

    void onStateChanged(boolean remove);

    void reset();

    View getHeaderView();

    boolean hasHeader();
}
