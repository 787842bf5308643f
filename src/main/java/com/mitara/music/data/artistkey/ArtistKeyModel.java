/*
 * Getter-only contract for an artist's sort keys: five String key variants and five matching
 * Integer index variants. It extends the empty BaseModel and declares no behaviour.
 */
package com.mitara.music.data.artistkey;

import com.mitara.music.data.base.BaseModel;

/**
 * ArtistKeyModel : 
 * include: artistkey, artistkeycn, artistkeyjp, artistkeykr, artistkeytw, 
 *          artistindex, artistindexcn, artistindexjp, artistindexkr, artistindextw.
 */
public interface ArtistKeyModel extends BaseModel{
    
    String getArtistKey();
    
    String getArtistKeyCn();
    
    String getArtistKeyJp();
    
    String getArtistKeyKr();
    
    String getArtistKeyTw();
    
    /**
     * Index getters return boxed Integer, so a value may be null and must be checked before
     * unboxing.
     */
    Integer getArtistIndex();
    
    Integer getArtistIndexCn();
    
    Integer getArtistIndexJp();
    
    Integer getArtistIndexKr();
    
    Integer getArtistIndexTw();
    
}
