/*
 * Lets callers ask whether a track is cloud music or in a playlist.
 */
package com.mitara.music.adapters;

import com.mitara.music.entity.Track;

public interface AssistAdapter {
    public boolean isSongFromCloudMusic(Track song);
    public boolean isSongInPlayList(long playlistId, Track song);
}
