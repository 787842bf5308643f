/*
 * Holds one station or genre playlist entry read from a JSON object, with its id, title, two cover
 * paths, counts and an optional genre list. parse fills every field from fixed keys. When the
 * object carries a station id, parse replaces the id with it and reads the tags array into Genre
 * objects through JSONHelper. calculateMemSize gives a rough size from string lengths, a fixed
 * four per int field and the nested genres' own sizes, and PlaylistTags sums these per entry.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电台配置信息、风格配置信息
 * 
 */
public class PlaylistItems extends BaseObject implements ImagePath{
	/**
	 * Estimates size as the sum of string lengths in chars plus 4 for each of the five int fields;
	 * e.g. title "Jazz" with every other string empty or null and no genres gives 4 + 20 = 24.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += (mListid == null ? 0 : mListid.length());
		size += 4;	//mListenum;
		size += 4;	//mCollectnum;
		size += 4;	//mLikeCount;
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mPic_300 == null ? 0 : mPic_300.length());
		size += (mTag == null ? 0 : mTag.length());
		
		size += (mPic_w300 == null ? 0 : mPic_w300.length());
		
		size += 4;	//mWidth;
		size += 4;	//mHeight;
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mLibraryID == null ? 0 : mLibraryID.length());
		size += (mModifyDate == null ? 0 : mModifyDate.length());
		size += (mAuthor == null ? 0 : mAuthor.length());
		// genres stays null unless parse saw a station id or setGenres was called, so null is
		// skipped here.
		if (genres != null) {
			for (Genre type : genres) {
				size += type.calculateMemSize();
			}
		}
		return size;
	}
	
	public String mListid;		// 歌单id
	public String mTitle;		// 歌单名称
	public String mPic_300;	// 歌单播放封面
	public String mPic_w300;	// 大歌单封面
	public String mTag;		// 歌单标签
	public int mListenum;		// 听过的人数
	public int mCollectnum;	// 收藏数
	public int mLikeCount;		// Like数
	
	public int mWidth;			// 封面图片宽
	public int mHeight;		// 封面图片高
	
	public String mDescription;	// 歌单描述

	public String mLibraryID;		// 所属库
	public String mModifyDate;		// 修改日期
	
	public String mAuthor;
	/**
	 * Filled by parse only for station entries; otherwise it holds whatever was set before.
	 */
	public List<Genre> genres;
	
	public String getListid() {
		return mListid;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPic_300() {
		return mPic_300;
	}

	public String getTag() {
		return mTag;
	}

	public int getListenum() {
		return mListenum;
	}

	public int getCollectnum() {
		return mCollectnum;
	}

	public int getLikeCount() {
		return mLikeCount;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}
	
	public String getmLibraryID() {
		return mLibraryID;
	}
	
	public String getModifyDate() {
		return mModifyDate;
	}
	
	public String getAuthor() {
		return mAuthor;
	}
	
	public void setAuthor(String author) {
		mAuthor = author;
	}
	
	public String getPic_w300() {
		return mPic_w300;
	}

	public void setCollectnum(int collectnum) {
		this.mCollectnum = collectnum;
	}

	public void setLikeCount(int likeCount) {
		this.mLikeCount = likeCount;
	}

	public void setListenum(int listenum) {
		this.mListenum = listenum;
	}

	public void setListId(String listid) {
		this.mListid = listid;
	}

	public void setGenres(List<Genre> genres) {
		this.genres = genres;
	}

	public List<Genre> getGenres() {
		return genres;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setPic_w300(String pic_w300) {
		this.mPic_w300 = pic_w300;
	}

	@Override
	public void parse(JSONObject json) {
		// optString yields an empty string and optInt yields 0 for a missing key, so each scalar
		// field is overwritten on every call.
		this.mListid = json.optString("categoryID");
		this.mTitle = json.optString("name");
		this.mLibraryID = json.optString("libraryID");
		// Cover paths come from the ImagePath lookup, keyed by size-specific image type names.
		this.mPic_300 = getImagePath(json, "JPG-320X320-STATION");
		this.mPic_w300 = getImagePath(json, "JPG-600X600-STATION");
		this.mTag = json.optString("tag");
		// Width and height are not read from the JSON and are reset to 0.
		this.mWidth = 0;
		this.mHeight = 0;
		this.mListenum = json.optInt("listenCount");
		this.mCollectnum = json.optInt("favorivateCount");
		this.mLikeCount = json.optInt("likeCount");
		this.mDescription = json.optString("description");
		this.mModifyDate = json.optString("modifydate");
		this.mAuthor = json.optString("author");
		
		// A station id takes precedence over categoryID, e.g. stationid 42 sets mListid to "42";
		// without it, genres keeps whatever it held before.
		if (json.has("stationid")) {
			this.mListid = String.valueOf(json.optInt("stationid"));
			JSONArray genreArray = json.optJSONArray("tags");
			JSONHelper<Genre> helper = new JSONHelper<Genre>();
			genres =helper.parseJSONArray(genreArray, new Genre());
		}
	}

	@Override
	public String toString() {
		return "PlaylistItems [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription + ", mListid="
				+ mListid + ", mListenum=" + mListenum + ", mCollectnum="
				+ mCollectnum + ", mTitle=" + mTitle + ", mPic_300=" + mPic_300
				+ ", mTag=" + mTag + ", mPic_w300=" + mPic_w300 + ", mWidth="
				+ mWidth + ", mHeight=" + mHeight + ", mLikeCount="
				+ mLikeCount + ", mDescription=" + mDescription
				+ ", mLibraryID=" + mLibraryID + ", mAuthor=" + mAuthor
				+ ", mModifyDate=" + mModifyDate + "]\r\n";
	}
	
}
