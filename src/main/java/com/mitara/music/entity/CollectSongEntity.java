/*
 * Plain public-field holder, with no behavior, for a user id plus song, artist and album data,
 * quality, availability, a pureviewRoles byte array, track, sync state and generic column slots.
 */
package com.mitara.music.entity;

public class CollectSongEntity {
    public int userId;
    public int songId;
    public String songName;
    public int artistId;
    public String artistName;
    public String singer;
    public long albumId;
    public String albumName;
    public String pinyinName;
    public String quality;
    public String artistLogo;
    public String albumLogo;
    public int available;
    public byte[] pureviewRoles;
    public int track;
    public int syncState;
    public int column1;
    public String column2;
    public String column3;
    public int titleKeyIndex;
}
