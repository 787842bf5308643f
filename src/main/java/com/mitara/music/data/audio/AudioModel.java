/*
 * Getter-only contract for one audio track's record, covering file fields, artist, album, genre
 * and bucket links, play and star counts, and Integer key ids for title, artist, album, bucket and
 * genre.
 */
package com.mitara.music.data.audio;

import com.mitara.music.data.base.BaseModel;

/**
 * AudioModel.
 */
public interface AudioModel extends BaseModel{

    /**
     * Every getter returns a boxed type or String, so any field can be null and unboxing it
     * unchecked throws NullPointerException.
     */
    Long getTableId();
    
    String getTitle();
    
    String getData();
    
    String getMimeType();
    
    Integer getDateAdded();
    
    String getComposer();
    
    Integer getSize();
    
    Integer getYear();
    
    String getColumn1();
    
    String getColumn2();
    
    Integer getColumn3();
    
    Integer getColumn4();
    
    Integer getDuration();

    String getArtist();
    
    Long getArtistId();
    
    String getAlbum();
    
    Long getAlbumId();
    
    Integer getTrack();
    
    Integer getHidden();
    
    Integer getDeleted();
    
    String getBucketId();
    
    String getBucketDisplayName();
    
    Integer getPlayCount();
    
    Integer getStar();
    
    Integer getGenreId();
    
    String getGenreName();
    
    String getAlbumArtist();
    
    Integer getTitleKeyId();
    
    Integer getArtistKeyId();
    
    Integer getAlbumKeyId();
    
    Integer getBucketKeyId();
    
    Integer getGenreKeyId();
}
