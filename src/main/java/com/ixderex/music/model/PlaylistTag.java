/*
 * Collects playlist tag names from an SNS-style response. parse checks the SNS header, then turns
 * each object in the tage_list array into its non-empty name string, and calculateMemSize sums the
 * name lengths.
 */
package com.ixderex.music.model;

import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单标签
 * 
 */
public class PlaylistTag extends BaseObject {
	public long calculateMemSize() {
		// A null or empty list counts as size 0.
		if (CollectionUtil.isEmpty(mItems)) {
			return 0;
		}
		long size = 0;
		for (String item : mItems) {
			size += (item == null ? 0 : item.length());
		}
		return size;
	}
	
	public List<String> mItems;

	public List<String> getItems() {
		return mItems;
	}

	public void setItems(List<String> items) {
		this.mItems = items;
	}
	
	@Override
	public void parse(JSONObject json) {

		if (parserSNSResponseHeader(json)) {
			return;
		}
		
		JSONArray arrayJson = json.optJSONArray("tage_list");
		List<String> list = parseJSONArray(arrayJson);
		setItems(list);
	}
	
	private List<String> parseJSONArray(JSONArray array) {
		
		// A missing or empty array yields null, not an empty list, so mItems becomes null.
		if (array == null || array.length() == 0) {
			return null;
		}
		
		List<String> list = new ArrayList<String>();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject json = array.optJSONObject(i);
			try {
				// An entry without a name throws here and is logged and skipped; empty names are
				// also dropped.
				String name = json.getString("name");
				if (!TextUtil.isEmpty(name)) {
					list.add(name);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public String toString() {
		return "PlaylistTag [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", \r\nmItems=" + mItems + "]\r\n";
	}
}
