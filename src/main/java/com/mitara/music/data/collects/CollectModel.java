/*
 * Collect model holding its own id, name, author fields, counts and logo.
 */
package com.mitara.music.data.collects;

/**
 * CollectModel : 精选集.
 */
public interface CollectModel extends BaseCollectModel{

    int getCollectId();
    
    String getCollectName();
    
    String getDescription();
    
    int getCreateTime();
    
    int getPlayCount();
    
    /**
     * Same signature as BaseCollectModel's getUserId, so it adds no new contract.
     */
    @Override
    int getUserId();
    
    String getUserName();
    
    String getAuthorAvatar();
    
    String getCollectLogo();
    
    int getSongCount();

}
