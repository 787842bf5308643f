/*
 * Holds the data needed to share one track: its id, name, description, item and player links, and
 * three album cover sizes. parse reads these from response.docs after an optional header check.
 * isValid treats a non-empty item id as the sign of a usable result. calculateMemSize sums the
 * character lengths of all nine string fields.
 */
package com.ixderex.music.model;

import com.ixderex.utils.TextUtil;

import org.json.JSONObject;

public class ShareMusic extends BaseObject implements ImagePath {

    /** 歌曲 ID */
    public String mItemId;

    /** 完整封面 URL */
    public String mPicPremium;

    /** 大图 URL */
    public String mPicBig;

    /** 小图 URL  */
    public String mPicSmall;

    /** 歌曲名 */
    public String mName;

    /** 歌曲描述 */
    public String mDescription;

    /** 歌曲地址. */
    public String mItemUrl;

    
    

    /**
     * Player page link, read from playerURL.
     */
    public String mPlayerUrl;

    /** 歌词地址. */
    public String mLrcUrl;

    

    /**
     * Only strictly positive ids pass; 0 and every negative value are rejected.
     */
    public static boolean isValidId ( long id ) {
        return (id > 0);
    }

    public long calculateMemSize(){
        // No fixed overhead is added. For example, id "42" and name "Song" with everything else
        // null give 2 + 4 = 6.
        long count = 0;
        count += (mItemId == null ? 0 : mItemId.length());
        count += (mPicPremium == null ? 0 :mPicPremium.length());
        count += (mPicBig == null ? 0: mPicBig.length());
        count += (mPicSmall == null ? 0 : mPicSmall.length());
        count += (mName == null ? 0: mName.length());
        count += (mDescription == null ? 0 : mDescription.length());
        count += (mItemUrl == null ? 0 : mItemUrl.length());
        count += (mPlayerUrl == null ? 0 : mPlayerUrl.length());
        count += (mLrcUrl == null ? 0 : mLrcUrl.length());
        return count;
    }

    public boolean isValid () {
        // Relies on parse having filled mItemId; optString gives an empty string for a missing
        // itemID, which fails this check.
        return !TextUtil.isEmpty( mItemId );
    }

    @Override
    public void parse ( JSONObject obj ) {
        // The header check is skipped when there is no responseHeader key, and a true result stops
        // parsing with all fields unchanged.
        if ((obj.has( "responseHeader" )) && parserResponseHeader( obj )) {
            return;
        }
        // Unlike ServRadio, this path has no fallback: the response object and its docs object are
        // expected to exist.
        obj = obj.optJSONObject( "response" ).optJSONObject( "docs" );
        mItemId = obj.optString( "itemID" );
        mName = obj.optString( "name" );
        mDescription = obj.optString( "description" );
        mItemUrl = obj.optString( "itemURL" );
        mPlayerUrl = obj.optString( "playerURL" );
        // Cover sizes map as 1000 to premium, 600 to big and 320 to small, each read through
        // getImagePath.
        mPicPremium = getImagePath( obj, "JPG-1000X1000-ALBUM" );
        mPicBig = getImagePath( obj, "JPG-600X600-ALBUM" );
        mPicSmall = getImagePath( obj, "JPG-320X320-ALBUM" );
    }

    @Override
    public String toString(){
       return "ShareMusic [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription +  ", mItemId=" + mItemId + ", mPicPremium=" + mPicPremium + ", mPicBig=" + mPicBig + ", mPicSmall=" + mPicSmall + ", mName=" + mName
                + ", mDescription=" + mDescription + ", mItemUrl=" + mItemUrl + ", mPlayerUrl=" + mPlayerUrl + ", mLrcUrl=" + mLrcUrl + "]\r\n";
    }
}
