/*
 * Callback contract through which a playback component queries its host's state and pushes album
 * art, collection and lyric updates to it.
 */
package com.mitara.music.listeners;

import android.app.Activity;
import android.graphics.Bitmap;

import com.mitara.music.entity.Track;

public interface IPlaybackListener {
    void checkIsCollectedSong();

    Activity getActivity();

    boolean isNeedReloadDefaultAlbum();

    boolean isPlayingRadio();

    void initForScratch(Track track);

    void onAlbumArtLoaded(Bitmap albumArt);

    void updateCollectState();

    void changeLyricState();
}
