/*
 * A Gson bean for one album of the legacy catalogue, with two parsers for response bodies: one
 * gives a Result page of albums, the other one album's song list. Gson fills the private fields by
 * reflection, so each field name must match its JSON key.
 */
package com.mitara.music.netease;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * An album of the legacy catalogue.
 */
public class Album {
    private long id;
    private String name;
    private String cover;
    private long publishTime;
    private Artist artist;

    /** The songs of one album. */
    public static class AlbumSongs {
        /**
         * code is the answer's status and data the song list; either keeps its Java default (0 or
         * null) when the JSON lacks that key.
         */
        public int code;
        public List<Song> data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public Artist getArtist() {
        return artist;
    }

    /** Null when the body is missing or unparsable. */
    public static Result<Album> parseToList(String content) {
        try {
            // The anonymous TypeToken keeps the generic argument at runtime, so the data list
            // holds Album objects instead of untyped maps.
            return new Gson().fromJson(content, new TypeToken<Result<Album>>(){}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** Null when the body is missing or unparsable. */
    public static AlbumSongs parseToBeanAlbumSongs(String content) {
        try {
            return new Gson().fromJson(content, AlbumSongs.class);
        } catch (Exception e) {
            return null;
        }
    }
}
