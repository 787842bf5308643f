/*
 * Parses a collection of Songlist entries together with a total count. parse accepts response.docs
 * as either an array of entries or an object. It then reads an optional paginator total and an
 * optional favourite_list array from whichever object is current. calculateMemSize always returns
 * 0.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SonglistList extends BaseObject  {

    /** 歌单总数 */
    public int count;

    public List<Songlist> songlists = new ArrayList<Songlist>();

   

    public long calculateMemSize(){
        // The local count shadows the field of the same name, and the method always returns 0.
        long count = 0;
        return count;
    }

    public int getCount() {
        return count;
    }

    public List<Songlist> getSonglists() {
        return songlists;
    }

    @Override
    public void parse ( JSONObject obj ) {
        if ((obj.has( "responseHeader" )) && parserResponseHeader( obj )) {
            return;
        }

        if(obj.has( "response" )){
            // When docs is an array, obj stays the outer payload, so the paginator and
            // favourite_list lookups below read from the top level.
            Object temp = obj.optJSONObject( "response" ).opt( "docs" );
            if(temp instanceof JSONObject){
                obj = (JSONObject)temp;
            }else if(temp instanceof JSONArray){
                songlists = new JSONHelper<Songlist>().parseJSONArray( (JSONArray)temp, new Songlist() );
                // A null parse result gives a count of 0; a later paginator total overrides this
                // list size.
                count = songlists == null ? 0 : songlists.size();
            }
        }
        if(obj.has( "paginator" )){
            count = obj.optJSONObject( "paginator" ).optInt( "total_result" );
        }
        if((obj.has( "favourite_list" ))){
            JSONArray array = obj.optJSONArray( "favourite_list" );
            // favourite_list replaces any list already parsed from docs.
            songlists = new JSONHelper<Songlist>().parseJSONArray( array, new Songlist() );
        }

    }

    @Override
    public String toString(){
        return "SonglistList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription +  ", count=" + count + ", \r\nsonglists=" + songlists + "]\r\n";
    }
}
