/*
 * Callback reporting new search text with the page index it belongs to.
 */
package com.mitara.music.tablet.base;

public interface SearchTextChangeListener {
    void onTextChange(String text, int pageIndex);
}
