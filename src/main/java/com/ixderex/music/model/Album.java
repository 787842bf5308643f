/*
 * Album model filled from a JSON reply by parse, with helpers for the track list and a rough size
 * estimate. parse returns early when a present responseHeader makes parserResponseHeader report
 * true; for search-style replies it then switches to the first element of response.docs and reads
 * every field from that element. Artists are joined into comma-separated id and name strings, and
 * a songlist array becomes Music items through JSONHelper. A record whose object_type is album
 * takes its id and cloud date from object_id and dateline, overriding albumID. calculateMemSize
 * sums string lengths and the sizes of nested tracks.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑<br/>
 * 
 */
public class Album extends BaseObject implements ImagePath {
	public String mAlbumId;// 专辑ID
	public String mArtistUid;// 艺术Uid
	public String mArtist;// 专辑作者
	public String mTitle;// 专辑名称
	public String mArtistId;// 专辑作者编号
	public String mVersion;// 音质版本
	public int mMusicCount;// 专辑中歌曲数量
	public String mDescription;// 专辑描述
	public String mPublishTime;// 发行时间
	public String mPicSmall;// 图片small
	public String mPicBig;// 图片big
	public String mPic1000;// 图片1000
	public String mPublisher;// 发布者
	public String mCloudDate;// 加入云端的时间
	public float mAlbumPriceCode;// 专辑价格
	public List<Music> mItems;// 包含歌曲列表

	/**
	 * Creates the list on first use, so adding works on an album whose items were never parsed or
	 * set.
	 */
	public void addItem(final Music music) {
		if (mItems == null) {
			mItems = new ArrayList<Music>();
		}
		mItems.add(music);
	}

	/**
	 * Adds the character count of each string field, two fixed 4s for the int track count and the
	 * float price, and each non-null track's own estimate; for example, id "A1" and title "Hits"
	 * with everything else null gives 2 + 4 + 4 + 4 = 14.
	 */
	public long calculateMemSize() {
		long size = 0;

		size += (mAlbumId == null ? 0 : mAlbumId.length());
		size += (mArtistUid == null ? 0 : mArtistUid.length());
		size += (mArtist == null ? 0 : mArtist.length());
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mArtistId == null ? 0 : mArtistId.length());
		size += 4;
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mPublishTime == null ? 0 : mPublishTime.length());
		size += (mPicSmall == null ? 0 : mPicSmall.length());
		size += (mPicBig == null ? 0 : mPicBig.length());
		size += (mPublisher == null ? 0 : mPublisher.length());
		size += 4;
		size += (mCloudDate == null ? 0 : mCloudDate.length());
		size += (mVersion == null ? 0 : mVersion.length());

		if (!CollectionUtil.isEmpty(mItems)) {
			for (Music music : mItems) {
				if (music == null) {
					continue;
				}
				size += music.calculateMemSize();
			}
		}
		return size;
	}

	public List<Music> getItems() {
		return mItems;
	}

	public int getTotalCount() {
		return mMusicCount;
	}

	/**
	 * True when the price code is zero or negative; AlbumList.isValidPrice keeps only albums for
	 * which this returns true.
	 */
	public boolean isValidPrice() {
		if (mAlbumPriceCode <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public void parse(JSONObject object) {
		// The header is checked only when present; a true result ends parsing before any field is
		// set.
		if (object.has("responseHeader")) {
			if (parserResponseHeader(object)) {
				return;
			}
		}

		if (object.has("response")) {
			JSONObject temp = object.optJSONObject("response");
			if (temp != null && temp.has("docs")) {
				Object obj = temp.opt("docs");
				if (obj instanceof JSONArray) {
					JSONArray namesArray = (JSONArray) obj;
					// Only the first doc is read; an empty docs array leaves object as the whole
					// reply.
					if (namesArray.length() > 0) {
						JSONObject artists = namesArray.optJSONObject(0);
						object = artists;
					}
				}
			}
		}

		// A missing or empty value keeps the previous price, and a non-numeric string makes
		// Float.parseFloat throw NumberFormatException.
		String tmp = object.optString("albumPriceCode");
		if (!TextUtil.isEmpty(tmp)) {
			mAlbumPriceCode = Float.parseFloat(tmp);
		}

		mAlbumId = object.optString("albumID");
		mVersion = object.optString("version");
		if (mAlbumId != null) {
			mAlbumId = mAlbumId.trim();
		}
		mTitle = object.optString("name");
		mPublishTime = object.optString("releasedate");
		mMusicCount = object.optInt("totaltrack");
		mDescription = object.optString("description");
		mPicSmall = getImagePath(object, "JPG-320X320-ALBUM");
		mPicBig = getImagePath(object, "JPG-600X600-ALBUM");
		mPic1000 = getImagePath(object, "JPG-1000X1000-ALBUM");

		JSONArray arrays = object.optJSONArray("cpInfo");
		if (arrays != null && arrays.length() > 0) {
			JSONObject cpInfo = arrays.optJSONObject(0);

			mPublisher = cpInfo.optString("cpGroupName");
		}

		// Reset to empty on every parse; nothing in the reply sets it.
		mArtistUid = "";
		arrays = object.optJSONArray("artists");
		if (arrays != null) {
			StringBuilder idBuilder = new StringBuilder();
			StringBuilder nameBuilder = new StringBuilder();
			// Each artist appends its value and a comma, and the last comma is cut off, so ids 11
			// and 12 give "11,12"; an empty array leaves mArtistId and mArtist unchanged.
			int count = arrays.length();
			JSONObject obj = null;

			for (int i = 0; i < count; i++) {
				obj = arrays.optJSONObject(i);

				idBuilder.append(obj.optString("artistID"));
				idBuilder.append(",");

				nameBuilder.append(obj.optString("artistname"));
				nameBuilder.append(",");
			}
			if (idBuilder.length() > 0) {
				mArtistId = idBuilder.substring(0, idBuilder.length() - 1);
			}
			if (nameBuilder.length() > 0) {
				mArtist = nameBuilder.substring(0, nameBuilder.length() - 1);
			}
		}

		if (object.has("songlist")) {
			arrays = object.optJSONArray("songlist");
			mItems = new JSONHelper<Music>().parseJSONArray(arrays, new Music());
		}
		// Checked last so that, for cloud records, object_id replaces any albumID read above.
		String tempString = object.optString("object_type");
		if ("album".equals(tempString)) {
			mAlbumId = object.optString("object_id");
			mCloudDate = object.optString("dateline");
		}
	}

	public void setItems(final List<Music> items) {
		mItems = items;
	}

	@Override
	public String toString() {
		return "Album [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mAlbumId="
				+ mAlbumId + ", mArtistUid=" + mArtistUid + ", mArtist=" + mArtist + ", mTitle=" + mTitle
				+ ", mArtistId=" + mArtistId + ", mMusicCount=" + mMusicCount + ", mDescription=" + mDescription
				+ ", mPublishTime=" + mPublishTime + ", mPicSmall=" + mPicSmall + ", mPicBig=" + mPicBig
				+ ", mPublisher=" + mPublisher + ", \r\nmItems=" + mItems + "]\r\n";
	}

}
