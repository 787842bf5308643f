/*
 * Plain public-field holder, with no behavior, for a user id plus album and artist data: ids,
 * names, logos, grade, counts, publish time, sync state, a title key index and generic column
 * slots.
 */
package com.mitara.music.entity;

public class CollectAlbumEntity {
    public int userId;
    public long albumId;
    public long publishTime;
    public int artistId;
    public int songCount;
    public String artistName;
    public String albumName;
    public String pinyinName;
    public String description;
    public String albumLogo;
    public String artistLogo;
    public float grade;
    public int cdCount;
    public int syncState;
    public int column1;
    public String column2;
    public String column3;
    public int titleKeyIndex;
}
