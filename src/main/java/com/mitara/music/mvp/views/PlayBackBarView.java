/*
 * Declares playback bar callbacks: the track, an int play state, collect state, album art, the
 * default image, and showing or dismissing with optional animation.
 */
package com.mitara.music.mvp.views;

import com.mitara.music.entity.Track;

public interface PlayBackBarView extends View {
    void refreshAlbumArt();

    void updatePlayState(int state);

    void updateCurrentTrack(Track track);

    void updateCollectState();

    void dismiss(boolean isAnimation);

    void show(boolean isAnimation);

    void setDefaultImage(boolean isStandbyDown);

    void removeDefaultImage();
}
