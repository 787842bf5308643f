/*
 * Exposes a banner's link URL, picture URL and integer type, whose six allowed codes are the
 * constants 0 to 5.
 */
package com.mitara.music.cloudservice.Bean;

public interface BannerInterface {
    int SONG_TYPE = 0;
    int ALBUM_TYPE = 1;
    int ARTIST_TYPE = 2;
    int COLLECT_TYPE = 3;
    int BIND_XIAMI_TYPE = 4;
    int AD_TYPE = 5;
    String getUrl();
    int getType();
    void setType(int type);
    String getPicUrl();
    void setPicUrl(String picUrl);
    void setUrl(String url);
}
