/*
 * Holds a page of singers plus filter values, filled by one of two entry points. parse reads a
 * search response whose response.docs is either an array of singers or an object carrying artists,
 * favourite_list and paginator. parseJson reads a flat layout with hotlist, singerlist and numeric
 * area, genre and sex. Singer entries go to Artist.parse through JSONHelper, or to
 * Artist.parseJson directly. mNum mirrors the parsed item count as text for getTotalCount, while
 * mTotal holds the server's total_result.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistList extends BaseObject {
	public String mNum;

	public List<Artist> mItems;
	
	/**
	 * 《搜索歌手》房间热图
	 */
	public List<Artist> mHotItems;
	
	public String mGender;
	
	public String mArea;
	
	public String mGenre;
	
	public int mTotal;
	
	public int getTotal() {
		return mTotal;
	}

	public List<Artist> getItems() {
		return mItems;
	}

	public List<Artist> getHotItems() {
		return mHotItems;
	}
	
	public String getGender() {
		return mGender;
	}

	public String getArea() {
		return mArea;
	}

	public String getGenre() {
		return mGenre;
	}

	/**
	 * Returns 0 when mNum is unset or empty. A non-numeric value such as "12a" prints the stack
	 * trace and also gives 0, while "12" gives 12.
	 */
	public int getTotalCount() {
		if (TextUtil.isEmpty(mNum)) {
			return 0;
		}
		int sum = 0;
		try {
			sum = Integer.parseInt(mNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * Adds mNum's length, a fixed 4 and the string lengths of the filter fields, then each
	 * non-null Artist's own estimate from both lists.
	 */
	public long calculateMemSize() {
		long size = 0;
        size += (mNum == null ? 0 : mNum.length());
        size += 4L;
        if (!CollectionUtil.isEmpty(mItems)) {
        	for (Artist item : mItems) {
        		if (item != null) {
        			size += item.calculateMemSize();
        		}
        	}
        }
        size += (mGender == null ? 0 : mGender.length());
        size += (mArea == null ? 0 : mArea.length());
        size += (mGenre == null ? 0 : mGenre.length());
        if (!CollectionUtil.isEmpty(mHotItems)) {
        	for (Artist item : mHotItems) {
        		if (item != null) {
        			size += item.calculateMemSize();
        		}
        	}
        }
        return size;
	}

	@Override
	public void parse(JSONObject jsonObj) {
		
		// Unlike Artist.parse, this runs the header check without first testing for the key. A
		// missing responseHeader makes it return false, so parsing continues.
		if (parserResponseHeader(jsonObj)) {
			return;
		}
		if (jsonObj.has("response")) {
			JSONObject response = jsonObj.optJSONObject("response");
			if (response != null && response.has("docs")) {
				Object node = response.opt("docs");
				if (node instanceof JSONArray) {
					JSONHelper<Artist> helper = new JSONHelper<Artist>();
					mItems = helper.parseJSONArray((JSONArray)node, new Artist());
				} else if (node instanceof JSONObject) {
					JSONObject docs = (JSONObject)node;
					if (docs.has("artists")) {
						JSONArray artists = docs.optJSONArray("artists");
						JSONHelper<Artist> helper = new JSONHelper<Artist>();
						mItems = helper.parseJSONArray(artists, new Artist());
					}
					JSONObject paginator = docs.optJSONObject("paginator");
					if (paginator != null) {
						mTotal = paginator.optInt("total_result");
					}
					// When both artists and favourite_list exist, favourite_list is read second
					// and replaces mItems.
					if (docs.has("favourite_list")) {
						JSONArray array = docs.optJSONArray("favourite_list");
						JSONHelper<Artist> helper = new JSONHelper<Artist>();
						mItems = helper.parseJSONArray(array, new Artist());
					}
				}
				
				// mNum is only updated when items were parsed; otherwise it keeps its previous
				// value.
				if (!CollectionUtil.isEmpty(mItems)) {
					mNum = String.valueOf(mItems.size());
				}
			}
		}
	}
	
	public void parseJson(JSONObject jsonObj) {
		// optInt gives 0 for absent or non-numeric values, so these fields become "0" rather than
		// null.
		mArea = String.valueOf(jsonObj.optInt("area"));
		mGenre = String.valueOf(jsonObj.optInt("genre"));
		mGender = String.valueOf(jsonObj.optInt("sex"));
		// 热图
		JSONArray hotlist = jsonObj.optJSONArray("hotlist");
		// A fresh list replaces any earlier hot items, and a missing hotlist leaves mHotItems
		// untouched.
		if (hotlist != null) {
			mHotItems = new ArrayList<Artist>();
			JSONObject json;
			Artist artist;
			for (int i = 0, j = hotlist.length(); i < j; i++) {
				json = hotlist.optJSONObject(i);
				artist = new Artist();
				artist.parseJson(json);
				mHotItems.add(artist);
			}
		}
		// 歌手
		JSONArray singerList = jsonObj.optJSONArray("singerlist");
		if (singerList != null) {
			mItems = new ArrayList<Artist>();
			JSONObject json;
			Artist artist;
			for (int i = 0, j = singerList.length(); i < j; i++) {
				json = singerList.optJSONObject(i);
				artist = new Artist();
				artist.parseJson(json);
				mItems.add(artist);
			}
		}
	}
	
	/**
	 * Needs mItems to be non-null, meaning it was set by a parse that found a list or by setItems;
	 * otherwise a NullPointerException is thrown.
	 */
	public void addItem(Artist item) {
		mItems.add(item);
	}

	public void setItems(List<Artist> mMVItems) {
		this.mItems = mMVItems;
	}
	
	@Override
	public String toString() {
		return "ArtistList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mNum=" + mNum + ", \r\nmItems="
				+ mItems + "]\r\n";
	}
}
