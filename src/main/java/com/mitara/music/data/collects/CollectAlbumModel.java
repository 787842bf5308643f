/*
 * Album view of a collect model that adds album, artist and count fields to the shared sync,
 * table, pinyin and user getters.
 */
package com.mitara.music.data.collects;

/**
 * CollectAlbumModel.
 */
public interface CollectAlbumModel extends BaseCollectModel{

    int getAlbumId();
    
    String getAlbumName();
    
    String getAlbumLogo();

    String getDescription();
    
    int getArtistId();
    
    /**
     * The grade is the only float field here.
     */
    float getGrade();
    
    int getCdCount();
    
    int getSongCount();
    
    int getPublishTime();
    
    String getArtistName();
    
    String getArtistLogo();

}
