/*
 * Holds a page of songs and its total count, parsed from several reply shapes. parse finds the
 * song array in response.docs, either directly or under one of several keys, or in a top-level
 * favourite_list, and hands it to JSONHelper with a Music prototype. The count comes from the last
 * of several total fields present. calculateMemSize sums its songs' estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicList extends BaseObject {

	public List<Music> mItems;

	public String mType;

	public int mCount;

	public int getCount() {
		return mCount;
	}

	public List<Music> getItems() {
		return mItems;
	}

	public String getType() {
		return mType;
	}

	/**
	 * 移除 ALAKA 类型的音乐
	 */
	public synchronized void isValidAlaka(List<Music> lists) {
		if (!CollectionUtil.isEmpty(lists)) {
			Iterator<Music> iterator = lists.iterator();
			
			while (iterator.hasNext()) {			    
				Music music = iterator.next();
				if (Music.ALAKA == music.mExclusivity 
						) {

					iterator.remove();
				}
			}
		}
	}

	@Override
	public void parse(JSONObject obj) {

		if (obj.has("responseHeader") && parserResponseHeader(obj)) {
			return;
		}
		List<Music> items = null;
		if (obj.optJSONObject("response") != null) {

			JSONObject response = obj.optJSONObject("response");
			// mCount is overwritten in order: numFound, then docs.total, then
			// docs.paginator.total_result, then the top-level paginator; e.g. numFound 50 and
			// total 40 with no paginator gives 40.
			mCount = response.optInt("numFound");

			if (response.has("docs")) {
				JSONArray array = null;
				Object docs = response.opt("docs");
				if (docs instanceof JSONArray) {
					array = (JSONArray) docs;
				} else if (docs instanceof JSONObject) {
					JSONObject docsObject = (JSONObject) docs;
					mCount = docsObject.optInt("total", mCount);
					// Keys are tried in the order shown and only the first one present is used.
					if (docsObject.has("playlistItems")) {
						array = docsObject.optJSONArray("playlistItems");
					} else if (docsObject.has("items")) {
						array = docsObject.optJSONArray("items");
					}else if (docsObject.has("stationItems")) {
						array = docsObject.optJSONArray("stationItems");
					} else if (docsObject.has("favourite_list")) {
						array = docsObject.optJSONArray("favourite_list");
					}

					if (docsObject.optJSONObject("paginator") != null) {
						JSONObject docsPaginator = docsObject.optJSONObject("paginator");
						mCount = docsPaginator.optInt("total_result");
					}
				}
				JSONHelper<Music> helper = new JSONHelper<Music>();
				items = helper.parseJSONArray(array, new Music());
			}
		}

		if (obj.optJSONObject("paginator") != null) {
			JSONObject paginator = obj.optJSONObject("paginator");
			mCount = paginator.optInt("total_result");
		}
		
		// 收藏列表
		if (obj.has("favourite_list")) {
			JSONArray items_json = obj.optJSONArray("favourite_list");
			JSONHelper<Music> helper = new JSONHelper<Music>();
			items = helper.parseJSONArray(items_json, new Music());
		}
		
		// Falls back to the parsed item count when no total field gave a positive number.
		if (mCount <= 0 && !CollectionUtil.isEmpty(items))
        {
            mCount = items.size();
        }
		
		setItems(items);

    }

	public long calculateMemSize() {
		long size = 0;
		size += mType==null? 0 : mType.length();
		size += 4; // 4 bytes int
		if (CollectionUtil.isEmpty(mItems))
        {
            return size; // no more item
        }
		for (Music music : mItems) {
			if (null != music) {
				size += music.calculateMemSize();
			}
		}
		return size;
	}

	public void setItems(List<Music> items) {
		mItems = items;
	}

	public void setType(String type) {
		mType = type;
	}

	/**
	 * @param music
	 *            the music to add into the list.
	 */
	public void addItem(Music music) {
		// mItems must already be set by parse or setItems, since nothing here creates it.
		mItems.add(music);
	}

	@Override
	public String toString() {
		return "MusicList [mErrorCode=" + mErrorCode
		+ ", mErrorDescription=" + mErrorDescription+", mCount="
		        + mCount + ", mType=" + mType + ", \r\nmItems="
		        + mItems + "]\r\n";
	}
}
