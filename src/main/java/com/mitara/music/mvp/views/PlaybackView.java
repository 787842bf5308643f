/*
 * Declares callbacks for collect, unlike and login-state results, and for re-enabling the favorite
 * button.
 */
package com.mitara.music.mvp.views;

public interface PlaybackView extends View {
    void onCollected(boolean success);

    void onUnlikedCompleted(boolean is4U);

    void onRequestLoginStateCompleted(boolean login);

    void enableFavoriteBtn();
}
