/*
 * Declares history and clear button callbacks, plus leaving search mode.
 */
package com.mitara.music.mvp.views;

public interface SearchMainView extends View {
    void showHistoryButton();

    void showClearButton();

    void exitSearchMode();
}
