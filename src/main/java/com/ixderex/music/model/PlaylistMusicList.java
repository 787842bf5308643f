/*
 * Holds one playlist's header data and its song list, read from the docs object inside response.
 * parse returns early when parserResponseHeader reports true, then copies the scalar fields and
 * hands the stationItems array to JSONHelper to build Music entries. calculateMemSize adds string
 * lengths, a fixed twenty for five int fields and each song's own size.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单内歌曲列表
 * 
 */
public class PlaylistMusicList extends BaseObject implements ImagePath{
	public long calculateMemSize() {
		// Twenty bytes stand for the five int fields at 4 each.
		long size = 4 + 4 + 4 + 4 + 4;
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mListid == null ? 0 : mListid.length());
		size += (mPic_300 == null ? 0 : mPic_300.length());
		size += (mTag == null ? 0 : mTag.length());
		size += (mPic_w300 == null ? 0 : mPic_w300.length());
		size += (mUrl == null ? 0 : mUrl.length());
		size += (mModifyDate == null ? 0 : mModifyDate.length());
		size += (author == null ? 0 : author.length());
		// With no songs the method returns here; otherwise null songs in the list are skipped.
		if (CollectionUtil.isEmpty(mItems)) {
			return size;
		}
		for (Music music : mItems) {
			if (music != null) {
				size +=music.calculateMemSize();
			}
		}
		size += (mDesc == null ? 0 : mDesc.length());
		return size;
	}
	
	public String mListid;		// 歌单id
	public String mTitle;		// 歌单名称
	public String mUrl;		// 歌单封面
	public String mDesc;		// 歌单描述
	public String mPic_300;	// 歌单播放封面
	public String mPic_w300;	// 大歌单封面
	public String mTag;		// 歌单标签
	public int mListenum;		// 听过的人数
	public int mCollectnum;	// 收藏数
	public int mLikeCount;		// Like数
	
	public int mWidth;			// 封面图片宽
	public int mHeight;		// 封面图片高
	public List<Music> mItems;
	
	public String mModifyDate;// 修改日期
	public String author;				// Song Author
	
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
	
	public List<Music> getItems() {
		return mItems;
	}
	
	public void setItems(List<Music> items) {
		this.mItems = items;
	}

	public String getPic_w300() {
		return mPic_w300;
	}

	public String getModifyDate() {
		return mModifyDate;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public String getDesc() {
		return mDesc;
	}

	public String getUrl() {
		return mUrl;
	}
	
	@Override
	public void parse(JSONObject json) {

		// A true result from the header check ends parsing with all fields untouched.
		if(parserResponseHeader(json)){
			return;
		}
		try {
			// getJSONObject throws when response or docs is missing or not an object; the catch
			// below then leaves every field as it was.
			JSONObject responseJson = json.getJSONObject("response")
					.getJSONObject("docs");
			// categoryID is read as an int, so a missing key gives "0", not an empty string.
			this.mListid = String.valueOf(responseJson.optInt("categoryID"));
			this.mTitle = responseJson.optString("name");
			this.mPic_300 = getImagePath(responseJson, "JPG-320X320-STATION");
			this.mPic_w300 = getImagePath(responseJson, "JPG-600X600-STATION");
			// This response carries no URL, so mUrl is cleared on each parse.
			this.mUrl = null;
			this.mDesc = responseJson.optString("description");
			this.mTag = responseJson.optString("tag");
			this.mWidth = 0;
			this.mHeight = 0;
			this.mListenum = responseJson.optInt("listenCount");
			this.mCollectnum = responseJson.optInt("favorivateCount");
			this.mLikeCount = responseJson.optInt("likeCount");
			this.mModifyDate = responseJson.optString("modifydate");
			this.author = responseJson.optString("author");

			// optJSONArray gives null when stationItems is absent or not an array, and that null
			// is passed on to the helper.
			JSONArray array = responseJson.optJSONArray("stationItems");
			JSONHelper<Music> helper = new JSONHelper<Music>();
			mItems = helper.parseJSONArray(array, new Music());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "PlaylistMusicList [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription + ", mListid="
				+ mListid + ", mListenum=" + mListenum + ", mCollectnum="
				+ mCollectnum + ", mTitle=" + mTitle + ", mPic_300=" + mPic_300
				+ ", mTag=" + mTag + ", mPic_w300=" + mPic_w300 + ", mWidth="
				+ mWidth + ", mUrl=" + mUrl + ", mHeight=" + mHeight
				+ ", mModifyDate=" + mModifyDate + ", author=" + author+ ", \r\nmItems="
				+ mItems + "]\r\n";
	}
}
