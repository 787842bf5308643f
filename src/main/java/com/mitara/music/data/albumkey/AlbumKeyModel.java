package com.mitara.music.data.albumkey;

import com.mitara.music.data.base.BaseModel;

/**
 * AlbumKeyModel : 
 * include: albumkey, albumkeycn, albumkeyjp, albumkeykr, albumkeytw, 
 *          albumindex, albumindexcn, albumindexjp, albumindexkr, albumindextw.
 */
public interface AlbumKeyModel extends BaseModel{
    
    String getAlbumKey();
    
    String getAlbumKeyCn();
    
    String getAlbumKeyJp();
    
    String getAlbumKeyKr();
    
    String getAlbumKeyTw();
    
    /**
     * Indexes are boxed Integer, so any of them may be null; check before unboxing.
     */
    Integer getAlbumIndex();
    
    Integer getAlbumIndexCn();
    
    Integer getAlbumIndexJp();
    
    Integer getAlbumIndexKr();
    
    Integer getAlbumIndexTw();
    
}
