/*
 * Holds a list of PlaylistItems read from the docs array under response after the header check,
 * and sums their memory estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌单列表
 * 
 */
public class PlaylistTags extends BaseObject{
	public long calculateMemSize() {
		long size = 0;
		// A null list counts as 0.
		if (mItems != null) {
			for (PlaylistItems type : mItems) {
				size += type.calculateMemSize();
			}
		}
		return size;
	}
	
	public List<PlaylistItems> mItems;

	public List<PlaylistItems> getItems() {
		return mItems;
	}

	public void setItems(List<PlaylistItems> items) {
		this.mItems = items;
	}

	@Override
	public void parse(JSONObject json) {
		
		if(parserResponseHeader(json)){
			return;
		}
		
		JSONObject responseJson = json.optJSONObject("response");
		// Without a response object, mItems keeps its previous value.
		if(null != responseJson){
			JSONArray array = responseJson.optJSONArray("docs");
			
			JSONHelper<PlaylistItems> helper = new JSONHelper<PlaylistItems>();
			mItems = helper.parseJSONArray(array, new PlaylistItems());
		}
	}

	@Override
	public String toString() {
		return "PlaylistTags{" +
				"mItems=" + mItems +
				'}';
	}
}
