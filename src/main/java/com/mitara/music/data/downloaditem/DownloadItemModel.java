/*
 * Getter-only contract for one download entry: identifiers, file and media fields, size and
 * progress values, state, and artist, album and genre links.
 */
package com.mitara.music.data.downloaditem;

import com.mitara.music.data.base.BaseModel;

/**
 * DownloadItemModel.
 */
public interface DownloadItemModel extends BaseModel{
    
    /**
     * The only primitive getter, so it cannot be null, unlike the boxed Long fields below.
     */
    long getId();

    Long getDownloadId();
    
    String getTitle();
    
    String getData();
    
    String getMimeType();
    
    Long getDateAdded();
    
    Long getSize();
    
    /**
     * Current and total sizes are separate boxed values, each of which may be null.
     */
    Long getCurrentSize();

    Long getTotalSize();
    
    Long getDownloadState();
    
    String getRealPath();

    Long getYear();
    
    Long getColoumn1();
    
    Long getDuration();

    Long getTrack();

    Long getPlaylistId();
    
    Long getArtistId();
    
    Long getAlbumId();
    
    String getAlbum();
    
    String getAlbumArtist();

    String getArtist();

    Long getGenreId();

    String getGenreName();
    
    Long getProgress();
    
    String getAlbumLogo();

    String getArtistLogo();

    Long getNewItem();

}
