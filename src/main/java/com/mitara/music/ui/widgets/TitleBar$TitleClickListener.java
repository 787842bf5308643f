package com.mitara.music.ui.widgets;

/**
 * Callbacks for the title bar's left and right actions; the right one receives an id.
 */
public interface TitleBar$TitleClickListener {
    void onLeftClickListener();

    void onRightClickListener(int id);
}
