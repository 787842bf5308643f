/*
 * Models one radio channel: its name, description, id, song total, three cover images and the
 * tracks it plays. parse accepts either a full response, descending into its response.docs object,
 * or the bare channel object. It runs the header check only when a responseHeader key exists.
 * Images are read by size key through getImagePath, and tracks fill the Music list only when
 * stationItems is present. calculateMemSize estimates size from the string lengths, one int and
 * each track's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServRadio extends BaseObject implements ImagePath {

    public String                              mStatus;

    public String                              mChName;

    public String                              mChSname;

    public String                              mPlaylistID;

    public int                                 mTotalSong;

    public String                              mPicBig;

    public String                              mPicSmall;

    public String                              mPicKV;

    public List<Music>                         mItems;

    

    public long calculateMemSize(){
        // Each string adds its length, and mTotalSong adds 4 on the playlist line. For example,
        // name "Jazz", description "Late" and playlist id "12", with the rest null and no tracks,
        // give 4 + 4 + 2 + 4 = 14.
        long count = 0;
        count += (mStatus == null ? 0 : mStatus.length());
        count += (mChName == null ? 0 : mChName.length());
        count += (mChSname == null ? 0 : mChSname.length());
        count += (mPlaylistID == null ? 0:mPlaylistID.length()) + 4;
        count += (mPicBig == null ? 0:mPicBig.length());
        count += (mPicSmall == null ? 0:mPicSmall.length());
        count += (mPicKV == null ? 0:mPicKV.length());
        if (!CollectionUtil.isEmpty(mItems)) {
            for (Music music : mItems) {
                if (music != null) {
                    count += music.calculateMemSize();
                }
            }
        }
        return count;
    }

    public String getCh_name() {
        return mChName;
    }

    

    public String getCh_sname() {
        return mChSname;
    }

    public List<Music> getItems() {
        return mItems;
    }

    

    public String getPicBig() {
        return mPicBig;
    }

    public String getPicKV() {
        return mPicKV;

    }

    public String getPicSmall() {
        return mPicSmall;
    }

    public String getPlaylistID() {
        return mPlaylistID;
    }

    public String getStatus() {
        return mStatus;
    }

    public int getTotalSong() {
        return mTotalSong;
    }

    @Override
    public void parse ( JSONObject obj ) {
        // The header check runs only when the key is present, so bare channel objects with no
        // header still parse.
        if ((obj.has( "responseHeader" )) && parserResponseHeader( obj )) {
            return;
        }

        if((obj.has( "response" ))){
            JSONObject response = obj.optJSONObject( "response" );
            // Descends only when docs is an object. If response or docs is missing, or docs has
            // another type, the fields are read from the outer object instead.
            if(response !=null &&(response.opt( "docs" ) instanceof JSONObject)){
                obj = response.optJSONObject( "docs" );
            }
        }

        // A parse that gets past the header check always sets the status to "0", whatever the
        // payload holds.
        mStatus = "0";
        mChName = obj.optString( "name" );
        mChSname = obj.optString( "description" );
        // optInt yields 0 when categoryID is missing or not numeric, so the id becomes "0" in that
        // case.
        mPlaylistID = String.valueOf(obj.optInt( "categoryID" ));
        mTotalSong = obj.optInt( "total" );

        // Each size uses its own key: 320 for mPicSmall, 600 for mPicBig and NXN for mPicKV.
        mPicSmall = getImagePath( obj, "JPG-320X320-GENRE" );
        mPicBig = getImagePath( obj, "JPG-600X600-GENRE" );

        mPicKV = getImagePath( obj, "JPG-NXN-GENRE" );

        // Without stationItems, the previous mItems value is kept as it was.
        if(obj.has( "stationItems" )){
            JSONArray array = obj.optJSONArray( "stationItems" );
            mItems = new JSONHelper<Music>().parseJSONArray( array, new Music() );
        }
    }

    public void setCh_name ( String name ) {
        mChName = name;
    }

    public void setCh_sname ( String ch_sname ) {
        mChSname = ch_sname;
    }

    

    public void setItems ( List<Music> items ) {
        mItems = items;
    }

    public void setPlaylistID ( String playlistID ) {
        mPlaylistID = playlistID;
    }

    

    public void setStatus(String status){
        mStatus = status;
    }

    public void setTotalSong ( int totalSong ) {
        mTotalSong = totalSong;
    }

    @Override
    public String toString(){
        return "ServRadio [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription +  ", mStatus=" + mStatus + ", mChName=" + mChName + ", mChSname=" + mChSname + ", mPlaylistID=" + mPlaylistID
                + ", mTotalSong=" + mTotalSong + ", mPicBig=" + mPicBig + ", mPicSmall=" + mPicSmall + ", mPicKV=" + mPicKV
                +  ", \r\nmItems=" +  mItems +  "]\r\n";
    }

}
