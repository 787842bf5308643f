/*
 * On confirmation, clears MusicUtils.deferDelete and passes the listener's position to
 * PlayBackCallBack.delete, skipping the call when no callback was given; cancel does nothing.
 */
package com.mitara.music.tablet.base;

import app.music.util.MusicUtils;

import com.mitara.music.utils.OnConfirmCallback;

public class PlayBackConfirmCallback implements OnConfirmCallback {

    private final PlayBackClickListener clickListener;

    public PlayBackConfirmCallback(PlayBackClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onConfirm() {
        MusicUtils.deferDelete = false;
        if (clickListener.callback != null) {
            clickListener.callback.delete(clickListener.position);
        }
    }

    @Override
    public void onCancel() {
    }

}
