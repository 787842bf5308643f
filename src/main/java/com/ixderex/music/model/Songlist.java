/*
 * Models a playlist or station as a song list with a title, cover, counts, author and its tracks.
 * parse first reads summary fields from the object itself, so a bare entry object also fills them.
 * When a response wrapper exists, it then overrides them from response.docs: from a nested
 * playlist object if one is present, otherwise from station-style fields on docs. Track arrays
 * from playlistItems or stationItems replace songs, and a final object_type check lets station
 * entries take their id from object_id. calculateMemSize always returns 0.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Songlist extends BaseObject implements ImagePath {

    /** 标签 */
    public String labels;

    /**
     * Set only for entries whose object_type is station, taken from dateline.
     */
    public String mCloudDate;

    /**
     * Stored as text, and numeric ids are converted, so a missing playlistID gives "0".
     */
    public String songlistId;

    /** 歌单名称*/
    public String title;

    /** 歌单图片 */
    public String imgUrl;

    /** 歌单简介 */
    public String description;

    /** 歌曲数量 */
    public int count;

    /** 歌单修改时间 */
    public String createTime;

    /** 歌曲列表 */
    public List<Music> songs = new ArrayList<Music>();

    /** 歌单发布者 */
    public String        author;
    
    /**
     * Filled only in the station branch of parse, from listenCount.
     */
    public int            listenum;

    /**
     * Filled only in the station branch of parse, from favorivateCount.
     */
    public int            collectnum;

    public int likeCount;

    public long calculateMemSize(){
        // Always 0; no field is counted for this type.
        long count = 0;
        return count;
    }

    public int getCount() {
        return count;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSonglistId() {
        return songlistId;
    }

    public List<Music> getSongs() {
        return songs;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void parse ( JSONObject obj ) {

        // These top-level reads run before the header check, so even a parse that stops early
        // leaves them filled from obj.
        createTime = obj.optString( "modifyDate" );
        songlistId = obj.optInt( "playlistID" ) + "";
        title = obj.optString( "name" );
        count = obj.optInt( "totalSong" );
        description = obj.optString( "description" );
        labels = obj.optString( "tag" );

        imgUrl = getImagePath( obj, "image-pattern" );
        // songs is cleared first, so after parse it is null unless a track array is found below.
        songs = null;
        // The header check runs only when the key exists. A true result returns with the summary
        // fields above set and songs null.
        if ((obj.has( "responseHeader" )) && parserResponseHeader( obj )) {
            return;
        }

        if(obj.has( "response" )){

            JSONObject docs = obj.optJSONObject( "response" ).optJSONObject( "docs" );

            if ( docs != null ) {
                // A nested playlist object marks the playlist shape, and its values overwrite the
                // summary read from the top level. Here the date key is modifyDate, while the
                // station branch reads modifydate.
                JSONObject temp = docs.optJSONObject( "playlist" );
                if(temp != null){
                    createTime = temp.optString( "modifyDate" );
                    songlistId = temp.optInt( "playlistID" ) + "";
                    title = temp.optString( "name" );
                    count = temp.optInt( "totalSong" );
                }else{
                    // Without a playlist object, docs itself is read as a station, including its
                    // cover, counters and author.
                    songlistId= String.valueOf(docs.optInt("categoryID"));
                    title = docs.optString("name");
                    imgUrl = getImagePath( docs, "JPG-600X600-STATION" );
                    description = docs.optString("description");
                    labels = docs.optString("tag");
                    createTime = docs.optString( "modifydate" );
                    listenum = docs.optInt("listenCount");
                    collectnum = docs.optInt("favorivateCount");
                    likeCount = docs.optInt("likeCount");
                    author = docs.optString("author");
                }

                JSONArray array = docs.optJSONArray( "playlistItems" );
                if (array !=null){
                    songs = new JSONHelper<Music>().parseJSONArray( array, new Music() );
                }
                // When both arrays exist, stationItems wins because it is parsed second and
                // replaces songs.
                array = docs.optJSONArray( "stationItems" );
                if(array != null){
                    songs = new JSONHelper<Music>().parseJSONArray( array, new Music() );
                }

            }

        }
        // This runs even after a response wrapper was read, so a station entry's object_id
        // replaces whatever songlistId was set before.
        if("station".equals( obj.optString( "object_type" ) )){
            songlistId= obj.optString( "object_id" );
            mCloudDate = obj.optString("dateline"); 
        }
    }

    @Override
    public String toString(){
        return "Songlist [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription +  ", songlistId=" + songlistId + ", title=" + title + ", imgUrl=" + imgUrl + ", labels=" + labels + ", description=" + description
                + ", count=" + count + ", createTime=" + createTime + ", \r\nsongs=" + songs +  "]\r\n";
    }
}
