/*
 * Holds lyric-related song data: its ID and title, the first artist with avatar images, and the
 * album with cover images in three sizes. parse reads all of these from one JSON object. It takes
 * the title from "datainfo", the artist from the first element of "artists" and the album from
 * "album", and resolves image URLs with getImagePath. LrcPicList builds one of these for each
 * entry of its docs array.
 */
package com.ixderex.music.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class LrcPic extends BaseObject implements ImagePath{
	
	public String songID; 					//音乐id
	public String title; 					//音乐名
	public String author; 					//歌手
	public String lrclink; 				//lrc文件地址
	public String albumID; 				//专辑ID
	public String pic_s1000; 				//专辑1000大小
	public String pic_s500; 				//专辑 500大小
	public String avatar_s500; 			//歌手头像 500大小
	public String avatar_s180; 			//歌手头像 180大小
	public String pic_s180; 			//专辑   180大小
	public String artistID; 				//歌手ID
	
	public long calculateMemSize() {
		long size = 0;
		size += songID == null?0:songID.length();
		size += title == null?0:title.length();
		size += author == null?0:author.length();
		size += lrclink == null?0:lrclink.length();
		size += albumID == null?0:albumID.length();
		size += artistID == null?0:artistID.length();
		size += pic_s1000 == null?0:pic_s1000.length();
		size += pic_s500 == null?0:pic_s500.length();
		size += pic_s180 == null?0:pic_s180.length();
		size += avatar_s500 == null?0:avatar_s500.length();
		size += avatar_s180 == null?0:avatar_s180.length();
		return size;
	}
	
	
	public String getAlbumID() {
		return albumID;
	}
	public String getArtistID() {
		return artistID;
	}
	
	public String getAuthor() {
		return author;
	}
	
	//获取500大小的歌手头像
	public String getAvatarBig() {
		return avatar_s500;
	}
	
	//获取180大小的歌手头像
	public String getAvatarSmall() {
		return avatar_s180;
	}
	
	public String getLrclink() {
		return lrclink;
	}
	
	//获取 500大小
	public String getPicBig() {
		return pic_s500;
	}
	//获取1000大小
	public String getPicHuge() {
		return pic_s1000;
	}
	//获取180大小
	public String getPicSmall() {
		return pic_s180;
	}
	
	public String getSongID() {
		return songID;
	}
	
	public String getTitle() {
		return title;
	}
	
	
	@Override
	public void parse(JSONObject json) {

        // A missing itemID gives an empty string rather than null.
        songID =json.optString("itemID");
     
        // title stays null when "datainfo" is absent.
        if(json.has("datainfo")){
        	JSONObject dataInfo=json.optJSONObject("datainfo");
        	
        	title = dataInfo.optString("name");
 
        }
        
        // Only the first artist is used. Without the "artists" key, artistID is set to "0". An
        // empty array or a non-object first element leaves all artist fields null.
        if(json.has("artists")){
        	JSONArray artists = json.optJSONArray("artists");
        	int length = artists.length();
        	if(length>0){
        		JSONObject artist = artists.optJSONObject(0);
        		
        		if(artist!=null){
        			author = artist.optString("name");
        			// artistID is read as an int and stored as text, so a missing ID gives "0".
        			artistID = String.valueOf(artist.optInt("artistID"));
        		
        			//头像相关信息
        			avatar_s500 = getImagePath(artist, JPG_600X600_ARTIST);
        			avatar_s180 = getImagePath(artist, JPG_240X240_ARTIST);
        		}
        	}
        }else {
        	artistID = "0";
		}

        if(json.has("album")){
        	JSONObject album = json.optJSONObject("album");
        	
        	if(album!=null){
        		// albumID is also read as an int and stored as text, so a missing ID becomes "0".
        		albumID = String.valueOf(album.optInt("albumID"));
        		//专辑相关信息
        		pic_s1000 = getImagePath(album, JPG_1000X1000_ALBUM);
        		pic_s500 = getImagePath(album, JPG_600X600_ALBUM);
        		pic_s180 = getImagePath(album, JPG_240X240_ALBUM);
        	}
        	
        }else {
        	// Without an "album" key, albumID is "0" and the three cover fields stay null.
        	albumID = "0";
		}
		
	}
	
	@Override
	public String toString() {
		return "Channel [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription+ ", songID=" + songID + ", title=" + title
			+ ", author=" + author + ", lrclink=" + lrclink + ", albumID="+ albumID 
			+ ", pic_s1000=" + pic_s1000
			+ ", pic_s500=" + pic_s500 + ", avatar_s500=" + avatar_s500+ ", avatar_s180=" + avatar_s180 
			+ ", pic_s180=" + pic_s180 +","+" artistID="+ artistID
				+ "]";
	}

}
