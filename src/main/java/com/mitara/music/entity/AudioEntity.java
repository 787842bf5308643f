/*
 * Plain mutable holder, with no behavior, of one audio file's metadata as public fields: path
 * data, title, bucket, size, MIME type, dates, artist, album, genre, track, counts and flags, plus
 * generic column_1 to column_4 slots.
 */
package com.mitara.music.entity;

public class AudioEntity {
    public String data;
    public String title;
    public String bucketDisplayName;
    public String bucketId;
    public long size;
    public String mimeType;
    public long dateAdded;
    public long duration;
    public long artistId;
    public String artist;
    public String composer;
    public long albumId;
    public String album;
    public long genreId;
    public String genreName;
    public String albumArtist;
    public int year;
    public int track;
    public String column_1;
    public String column_2;
    public int column_3;
    public int column_4;
    public int id;
    public int playCount;
    public int star;
    public int deleted;
    public int hidden;

}
