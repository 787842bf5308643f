/*
 * Operations a playlist dialog exposes: show, dismiss, finish, showing query, keyboard.
 */
package com.mitara.music.base;

public interface IPlaylistDialog {
    void finish();

    boolean isShowing();

    void show();

    void dismiss();

    void showSoftInput();
}
