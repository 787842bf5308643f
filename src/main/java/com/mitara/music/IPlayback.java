package com.mitara.music;

import android.graphics.Bitmap;

import com.mitara.music.entity.Track;

/**
 * What a playback screen is told when the service's broadcasts arrive.
 */
public interface IPlayback {
    void onAlbumArtLoaded(Bitmap albumArt);

    void onMetaDataChanged(Track track);

    void onPlayListChanged(int queueSize);

    void onPlayListPlayBackEnd();

    void onPlayListSequenceChanged();

    void onPlayStateChanged(int playState);

    void onPlayingModeChanged();

    void onSoundVolumeChanged(int volume, boolean smooth);
}
