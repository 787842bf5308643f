/*
 * Getter-only contract for a bucket's sort keys, with five String key variants and five matching
 * Integer index variants, extending the empty BaseModel with no added behaviour.
 */
package com.mitara.music.data.bucketkey;

import com.mitara.music.data.base.BaseModel;

/**
 * BucketKeyModel : 
 * include: bucketkey, bucketkeycn, bucketkeyjp, bucketkeykr, bucketkeytw, 
 *          bucketindex, bucketindexcn, bucketindexjp, bucketindexkr, bucketindextw.
 */
public interface BucketKeyModel extends BaseModel{
    
    String getBucketKey();
    
    String getBucketKeyCn();
    
    String getBucketKeyJp();
    
    String getBucketKeyKr();
    
    String getBucketKeyTw();
    
    /**
     * Indexes are boxed Integer, so null must be handled before arithmetic or comparison.
     */
    Integer getBucketIndex();
    
    Integer getBucketIndexCn();
    
    Integer getBucketIndexJp();
    
    Integer getBucketIndexKr();
    
    Integer getBucketIndexTw();
    
}
