/*
 * Holds a tag's id and name as text; parse reads them from the id and name keys, and
 * calculateMemSize sums their lengths.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class Tag extends BaseObject {
    
    public String mId;

    public String mName;

    public Tag(){
    }

    public long calculateMemSize(){
        long count = 0;
        count += (mId == null ? 0 : mId.length()) ;
        count += (mName == null ? 0 : mName.length()) ;
        return count;
    }



    @Override
    public void parse ( JSONObject obj ) {
        // optString gives "" for missing keys, so both fields are non-null after parse.
        mId = obj.optString( "id" );
        mName = obj.optString( "name" );
    }

    @Override
    public String toString(){
        return "TagList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription +  ", Id=" + mId + ", Name=" + mName  + "]";
    }

}
