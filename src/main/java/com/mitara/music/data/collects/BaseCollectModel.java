/*
 * Getters shared by every collect model, returning primitives except the String pinyin.
 */
package com.mitara.music.data.collects;

import com.mitara.music.data.base.BaseModel;

/**
 * BaseCollectModel.
 */
public interface BaseCollectModel extends BaseModel{

    boolean getSyncState();
    
    int getTableId();
    
    String getPinyin();
    
    int getUserId();
}
