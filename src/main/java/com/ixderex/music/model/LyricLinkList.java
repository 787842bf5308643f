/*
 * Holds a page of lyric search results. parse reads query, the pages total and rn_num strings, and
 * the lrcys_list array, which JSONHelper turns into LyricLink items; calculateMemSize sums every
 * string length plus each item's own total.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyricLinkList extends BaseObject {
	
	public String mQuery;
	public String mTotal;
	public String mRnNum;
	public List<LyricLink> mItems;
	
	public List<LyricLink> getItems() {
		return mItems;
	}

	public void setItems(List<LyricLink> items) {
		mItems = items;
	}
	
	/**
	 * mItems must first be set by parse or setItems, because add is called on it directly.
	 */
	public void addItem(LyricLink link) {
		mItems.add(link);
	}

	@Override
	public void parse(JSONObject json) {
		mQuery = json.optString("query");
		JSONObject pages = json.optJSONObject("pages");
		// total and rn_num stay null when pages is absent.
		if(pages != null) {
			mTotal = pages.optString("total");
			mRnNum = pages.optString("rn_num");
		}
		
		JSONArray jsonArray = json.optJSONArray("lrcys_list");
		JSONHelper<LyricLink> jsonHelper = new JSONHelper<LyricLink>();
		List<LyricLink> results = jsonHelper.parseJSONArray(jsonArray, new LyricLink());
		setItems(results);
	}

	/**
	 * With query "abc", total "12", rn_num null and no items, this returns 5.
	 */
	public long calculateMemSize() {
		int size = 0;
		size += (mQuery == null ? 0 : mQuery.length());
		size += (mTotal == null ? 0 : mTotal.length());
		size += (mRnNum == null ? 0 : mRnNum.length());
		if(!CollectionUtil.isEmpty(mItems)) {
			for(LyricLink link : mItems) {
				if(link != null) {
					size += link.calculateMemSize();
				}
			}
		}
		return size;
	}

}
