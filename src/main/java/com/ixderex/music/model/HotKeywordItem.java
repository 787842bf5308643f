/*
 * Represents one entry of a hot keyword: a named piece of content with an image, a description, an
 * ID and a numeric type mapped from the "contentType" string. It can also carry a Music parsed
 * from a nested "item" object. HotKeyword calls validate to drop entries whose type is not one of
 * the five known codes. It also compares the type to pick out artist, album and song entries.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

/**
 *关键词“热点”item的model
 */
public class HotKeywordItem extends BaseObject implements ImagePath {
	public static final String CT_ARTIST = "CT_ARTIST";
	public static final String CT_ALBUM = "CT_ALBUM";
	public static final String CT_SUBJECT = "CT_SUBJECT";	//专题
	public static final String CT_SONG = "CT_SONG"; 		//单曲
	public static final String CT_SONGLIST = "CT_SONGLIST";   //歌单
	
	public String mImageUrl;				//图片URL地址
	public String mDescription; 			//描述
	public String mName;					//内容名称
	public String mCode;					//内容ID
	public int mType;						//内容类型，1为明星，2为专辑，3为专题，4为单曲，5为歌单
	public Music mItem;
	
	public static final int FOCUS_IMAGE_TYPE_ARTIST = 1;
	public static final int FOCUS_IMAGE_TYPE_ALBUM = 2;
	public static final int FOCUS_IMAGE_TYPE_TOPIC = 3;		//专题
	public static final int FOCUS_IMAGE_TYPE_MUSIC = 4;
	public static final int FOCUS_IMAGE_TYPE_SONGLIST = 5;   //歌单
	
	/**
	 * Maps each CT_* string to its type code from 1 to 5. Any other string maps to 0, which
	 * validate then rejects.
	 */
	private int getType(String contentType) {
		if(contentType.equals(CT_ARTIST)){
			return FOCUS_IMAGE_TYPE_ARTIST;
		}else if(contentType.equals(CT_ALBUM)){
			return FOCUS_IMAGE_TYPE_ALBUM;
		}else if(contentType.equals(CT_SUBJECT)){
			return FOCUS_IMAGE_TYPE_TOPIC;
		}else if(contentType.equals(CT_SONG)){
			return FOCUS_IMAGE_TYPE_MUSIC;
		}else if(contentType.equals(CT_SONGLIST)){
			return FOCUS_IMAGE_TYPE_SONGLIST ;
		}else{
			return 0;
		}
	}

	/**
	 * Adds 4 for the int type alongside the string lengths and the nested Music's own estimate
	 * when there is one.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += mImageUrl == null?0:mImageUrl.length();
		size += mDescription == null?0:mDescription.length();
		size += 4;
		size += mName == null?0:mName.length();
		size += mCode == null?0:mCode.length();
		size += mItem == null?0:mItem.calculateMemSize();
		return size;
	}
	
	@Override
	public void parse(JSONObject json) {
		mType = getType(json.optString("contentType"));
		mDescription = json.optString("description");
		// contentID is read as an int and stored as text, so a missing or non-numeric ID becomes
		// "0".
		mCode = String.valueOf(json.optInt("contentID"));
		mName = json.optString("name");
		mImageUrl = getImagePath(json, JPG_NXN_KV);
		
		// mItem stays null unless the "item" key is present.
		if(json.has("item")){
			JSONObject jsonObject = json.optJSONObject("item");
			mItem = new Music();
			mItem.parse(jsonObject);
		}
	}
	
	@Override
	public String toString() {
		return "HotKeywordItem [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mImageUrl=" + mImageUrl + ", mDescription="
				+ mDescription + ", mName=" + mName + ", mCode=" + mCode
				+ ", mType=" + mType + ", \r\nmItem=" + mItem + "]\r\n";
	}
	
	/**
	 * @return 类型是否为合法的内容类型
	 */
	public boolean validate(){
		// Accepts only 1 through 5, so the 0 given for an unknown content type fails.
		return mType >= FOCUS_IMAGE_TYPE_ARTIST && mType <= FOCUS_IMAGE_TYPE_SONGLIST;
	}
}
