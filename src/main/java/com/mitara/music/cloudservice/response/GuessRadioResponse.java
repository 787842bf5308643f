/*
 * Response whose payload wraps a song list read from the key "songs".
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.SongInfo;

import java.util.List;

public class GuessRadioResponse extends BaseCloudResponse<GuessRadioResponse.Songs> {
    public static class Songs {
        public List<SongInfo> songs;
    }

}
