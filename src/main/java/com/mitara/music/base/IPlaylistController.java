/*
 * One method that adds a song to the playlist given by a target id.
 */
package com.mitara.music.base;

import app.cloud.bean.SongInfo;

public interface IPlaylistController {

    public void addToPlaylist(long dstPlaylistId, SongInfo songInfo);
}
