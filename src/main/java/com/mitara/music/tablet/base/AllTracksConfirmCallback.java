/*
 * Completes a confirmed all-tracks delete by clearing MusicUtils.deferDelete and passing the
 * listener's stored position to its callback.
 */
package com.mitara.music.tablet.base;

import app.music.util.MusicUtils;

import com.mitara.music.utils.OnConfirmCallback;

public class AllTracksConfirmCallback implements OnConfirmCallback {

    private final AllTracksClickListener clickListener;

    public AllTracksConfirmCallback(AllTracksClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onConfirm() {
        MusicUtils.deferDelete = false;
        // The null check lets a menu built without a callback still go through confirmation
        // without failing.
        if (clickListener.callback != null) {
            clickListener.callback.delete(clickListener.position);
        }
    }

    @Override
    public void onCancel() {
    }
}
