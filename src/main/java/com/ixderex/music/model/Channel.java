/*
 * Models a radio station together with its tracks. parse optionally checks responseHeader. When
 * response.docs is a JSON object, it switches to that object and turns its stationItems array into
 * Music entries. The scalar fields are then read from whichever object is current, docs or the top
 * level. calculateMemSize estimates size from string lengths, a fixed 4 per int counter and each
 * track's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel extends BaseObject implements ImagePath {

	public String mName;
	public String mChannelId;
	public String mArtistId;
	public String mThumb;
	public String mMusicCount;
	/**
	 * Null until parse finds stationItems or setItems is called, and addItem needs it to be
	 * non-null.
	 */
	public List<Music> mItems;
	public String mCode;
	public String mType;
	public int mHavemore;
	public String mDescription;
	public int mFavorivateCount;
	public int mListenCount;
	public int mLikeCount;
	public String mTag;
	public int mRank;
	public String mModifyDate;

	public void addItem(Music music) {
		mItems.add(music);
	}

	/**
	 * Counts the characters of each string, 4 for each of the five int fields, and each track's
	 * estimate; with only mName "Jazz" set and no tracks, the result is 4 + 20 = 24.
	 */
	public long calculateMemSize() {
		long result = 0;
		result += mName == null ? 0 : mName.length();
		result += mChannelId == null ? 0 : mChannelId.length();
		result += mArtistId == null ? 0 : mArtistId.length();
		result += mThumb == null ? 0 : mThumb.length();
		result += mMusicCount == null ? 0 : mMusicCount.length();
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Music data : mItems) {
				// Logs every track while summing, so a large list produces one log line per track.
				LogUtil.d("caculateMemSize in Channel...music : " + data);
				result += data == null ? 0 : data.calculateMemSize();
			}
		}
		result += mCode == null ? 0 : mCode.length();
		result += mType == null ? 0 : mType.length();
		result += 4;
		result += mDescription == null ? 0 : mDescription.length();
		result += 4;
		result += 4;
		result += 4;
		result += mTag == null ? 0 : mTag.length();
		result += 4;
		result += mModifyDate == null ? 0 : mModifyDate.length();
		return result;
	}

	public List<Music> getItems() {
		return mItems;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// The header check runs only when responseHeader is present; a true result ends parsing.
		if (jsonObject.has("responseHeader")) {
			if (parserResponseHeader(jsonObject)) {
				return;
			}
		}
		if (jsonObject.has("response")) {
			JSONObject response = jsonObject.optJSONObject("response");
			if (response != null && response.has("docs")) {
				Object object = response.opt("docs");
				// A docs value that is an array or a string is ignored, and the fields below come
				// from the top level.
				if (object instanceof JSONObject) {
					jsonObject = (JSONObject) object;
					if (jsonObject.has("stationItems")) {
						JSONArray kvs = jsonObject
								.optJSONArray("stationItems");
						mItems = new JSONHelper<Music>().parseJSONArray(
								kvs, new Music());
					}
				}
			}
		}
		// Always set to "0", whatever the input holds.
		mArtistId = "0";
		mName = jsonObject.optString("name");
		// Numeric ids and totals go through optInt, so a missing or non-numeric value becomes "0".
		mChannelId = String.valueOf(jsonObject.optInt("categoryID"));
		mMusicCount = String.valueOf(jsonObject.optInt("total"));
		mThumb = getImagePath(jsonObject, "JPG-600X600-STATION");
		mCode = jsonObject.optString("categoryCode");
		mType = jsonObject.optString("categoryType");
		mDescription = jsonObject.optString("description");
		mFavorivateCount = jsonObject.optInt("favorivateCount");
		mListenCount = jsonObject.optInt("listenCount");
		mLikeCount = jsonObject.optInt("likeCount");
		mTag = jsonObject.optString("tag");
		mRank = jsonObject.optInt("rank");
		mModifyDate = jsonObject.optString("modifyDate");
	}

	public void setItems(List<Music> items) {
		mItems = items;
	}

	@Override
	public String toString() {
		return "Channel [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mName=" + mName + ", mChannelId="
				+ mChannelId + ", mArtistId=" + mArtistId + ", mThumb="
				+ mThumb + ", mCount=" + mMusicCount + ", mCode=" + mCode
				+ ", mType=" + mType + ", mHavemore=" + mHavemore
				+ ", mDescription=" + mDescription + ", mFavorivateCount="
				+ mFavorivateCount + ", mListenCount=" + mListenCount
				+ ", mLikeCount=" + mLikeCount + ", mTag=" + mTag + ", mRank="
				+ mRank + ", mModifyDate=" + mModifyDate + ", \r\nmItems="
				+ mItems + "]\r\n";
	}
}
