/*
 * List of AlbumCategory entries built by JSONHelper from the docs array under a reply's response
 * object, using an AlbumCategory prototype. Its size estimate is the sum of the entries' own
 * estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务分类列表<br/>
 * 
 */
public class AlbumCategoryList extends BaseObject {
	public List<AlbumCategory> mItems;// 服务分类列表

	/**
	 * A null or empty list gives 0 because the list adds no fixed amount of its own.
	 */
	public long calculateMemSize() {
		long size = 0;
		
		if (!CollectionUtil.isEmpty(mItems)) {
			for (AlbumCategory item : mItems) {
				size += item.calculateMemSize();
			}
		}
		return size;
	}

	public List<AlbumCategory> getItems() {
		return mItems;
	}

	@Override
	public void parse(JSONObject object) {
		if (parserResponseHeader(object)) {
			return;
		}

		if (object.has("response")) {
			JSONObject temp = object.optJSONObject("response");
			// If response or docs is absent, mItems keeps its previous value.
			if (temp != null && temp.has("docs")) {
				JSONArray albumCategoryArray = temp.optJSONArray("docs");
				mItems = new JSONHelper<AlbumCategory>().parseJSONArray(albumCategoryArray, new AlbumCategory());
			}
		}
	}

	@Override
	public String toString() {
		return "AlbumCategoryList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
				+ ", \r\nmItems=" + mItems + "]\r\n";
	}
}
