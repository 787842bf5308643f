/*
 * Song view of a collect model, mixing boxed Integer ids with primitive flags.
 */
package com.mitara.music.data.collects;

/**
 * CollectSongModel : 精选集歌曲.
 */
public interface CollectSongModel extends BaseCollectModel{

    Integer getSongId();
    
    String getSongName();
    
    String getSinger();
    
    Integer getAlbumId();
    
    String getAlbumName();
    
    Integer getTrack();
    
    /**
     * Returns an array, so callers may get several quality entries or none.
     */
    String[] getQuality();
    
    boolean getAvailable();
    
    Integer getArtistId();
    
    String getAlbumLogo();
    
    String getArtistName();
    
    String getArtistLogo();
}
