/*
 * Plain public-field holder, with no behavior, for a user id plus an artist's id, names, logo,
 * counts, sync state and generic column slots.
 */
package com.mitara.music.entity;

public class CollectArtistEntity {
    public int userId;
    public int artistId;
    public String artistName;
    public String pinyinName;
    public String description;
    public String artistLogo;
    public int category;
    public int recommends;
    public int countLikes;
    public int syncState;
    public int column1;
    public String column2;
    public String column3;
}
