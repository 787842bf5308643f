/*
 * Builds the parameter maps that are posted with the legacy catalogue's requests. Each call
 * returns a new HashMap, and every id, filter and paging number goes in as a decimal string. The
 * paged calls add an offset and the fixed limit PAGE. getArtistAlubms starts from getArtistInfo's
 * map, so the artistId key is written in one place only.
 */
package com.mitara.music.netease;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters of the legacy catalogue's calls; pages hold 20 items.
 */
public class APIParam {
    /**
     * Kept as the string "20" so that it can go straight into the maps as the limit value, with no
     * conversion in each call.
     */
    private static final String PAGE = String.valueOf(20);

    public static Map<String, String> getAlbumSongs(long albumId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("albumId", String.valueOf(albumId));
        return params;
    }

    public static Map<String, String> getArtistInfo(long artistId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("artistId", String.valueOf(artistId));
        return params;
    }

    public static Map<String, String> getArtistAlubms(long artistId, int offset) {
        // getArtistInfo returns a new map, so adding offset and limit to it here changes no map
        // held by another caller.
        Map<String, String> params = getArtistInfo(artistId);
        params.put("offset", String.valueOf(offset));
        params.put("limit", PAGE);
        return params;
    }

    public static Map<String, String> getArtistList(int area, int type, int initial, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("area", String.valueOf(area));
        params.put("type", String.valueOf(type));
        params.put("initial", String.valueOf(initial));
        params.put("offset", String.valueOf(offset));
        params.put("limit", PAGE);
        return params;
    }

    /** type: 1 songs, 10 albums, 100 artists. */
    public static Map<String, String> getSearchResult(String keyword, int type, int offset) {
        Map<String, String> params = new HashMap<String, String>();
        // The keyword is stored as given, not trimmed or encoded here; HashMap also accepts a null
        // keyword as a value.
        params.put("keyword", keyword);
        params.put("type", String.valueOf(type));
        params.put("offset", String.valueOf(offset));
        params.put("limit", PAGE);
        return params;
    }
}
