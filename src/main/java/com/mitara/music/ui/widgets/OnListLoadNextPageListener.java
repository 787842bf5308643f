/*
 * Callback for loading a list's next page, handed the footer view.
 */
package com.mitara.music.ui.widgets;

import android.view.View;

public interface OnListLoadNextPageListener {
    void onLoadNextPage(View footerView);
}
