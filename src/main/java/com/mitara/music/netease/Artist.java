package com.mitara.music.netease;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * An artist of the legacy catalogue.
 */
public class Artist {
    private long id;
    private String name;
    private String avatar;

    /** One artist's answer. */
    public static class ArtistResult {
        public int code;
        public Artist data;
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

    public String getAvatar() {
        return avatar;
    }

    /** Null when the body is missing or unparsable. */
    public static Result<Artist> parseToList(String content) {
        try {
            return new Gson().fromJson(content, new TypeToken<Result<Artist>>(){}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** Null when the body is missing or unparsable. */
    public static ArtistResult parseToBeanArtist(String content) {
        try {
            return new Gson().fromJson(content, ArtistResult.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Fetches one artist on the calling thread. */
    public static ArtistResult getArtist(long artistId) {
        return parseToBeanArtist(NeteaseApiUtils.syncPost("/smartisan/artist", APIParam.getArtistInfo(artistId)));
    }
}
