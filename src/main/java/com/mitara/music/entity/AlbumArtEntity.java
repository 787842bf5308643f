/*
 * Plain public-field holder of album-art data, a cleared flag, an album id and a song path.
 */
package com.mitara.music.entity;

public class AlbumArtEntity {
    public String data;
    public boolean isCleared;
    public long albumId;
    public String songPath;
}
