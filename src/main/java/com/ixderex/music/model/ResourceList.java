/*
 * Turns the resource_list array of an SNS-style response into one comma-separated string of object
 * ids, whose length is its memory estimate.
 */
package com.ixderex.music.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲ID列表
 * 
 */
public class ResourceList extends BaseObject {
	public long calculateMemSize() {
		long size = 0;
		size += (itemIds == null ? 0 : itemIds.length());
		return size;
	}
	
	public String itemIds;

	public String getItemIds() {
		return itemIds;
	}
	
	@Override
	public void parse(JSONObject json) {
		if (parserSNSResponseHeader(json)) {
			return;
		}
		
		try {
			// getJSONArray throws when the key is missing; the catch logs it and itemIds keeps its
			// value.
			JSONArray resourceList = json.getJSONArray("resource_list");
			
			if (resourceList == null) {
				return;
			}
			
			StringBuilder sb = new StringBuilder();
			final int length = resourceList.length();
			for (int i = 0; i < length; i++) {
				
				JSONObject temp = resourceList.optJSONObject(i);
				// A missing object_id becomes 0.
				int id = temp.optInt("object_id");
				sb.append(id);
				sb.append(",");
			}
			
			// The trailing comma is dropped: ids 12 and 34 build "12,34," and then "12,34"; an
			// empty array leaves itemIds unchanged.
			if (sb.length() > 0) {
				this.itemIds = sb.deleteCharAt(sb.length() - 1).toString();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "TagList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", ItemIds=" + itemIds + "]";
	}
}
