/*
 * Artist view of a collect model, adding artist details and counts to the shared getters.
 */
package com.mitara.music.data.collects;

/**
 * CollectArtistModel.
 */
public interface CollectArtistModel extends BaseCollectModel{

    int getArtistId();
    
    String getArtistName();
    
    String getArtistLogo();
    
    String getDescription();
    
    int getCategory();
    
    int getCountLikes();
    
    int getRecommends();

}
