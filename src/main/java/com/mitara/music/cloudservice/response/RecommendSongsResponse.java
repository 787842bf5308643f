/*
 * Recommended-songs response whose payload carries logo, title, day, total and songs, matched by
 * field name; it does not override getTotal, so that total is reachable only through data.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.SongInfo;

import java.io.Serializable;
import java.util.List;

public class RecommendSongsResponse extends BaseCloudResponse<RecommendSongsResponse.Songs> implements Serializable {

    public static class Songs {
        public String logo;
        public String title;
        public int day;
        public int total;
        public List<SongInfo> songs;
    }
}
