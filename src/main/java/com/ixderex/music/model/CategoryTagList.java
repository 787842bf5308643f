/*
 * Parses the tage_list array of an SNS-style response into CategoryTag items and sums their size
 * estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTagList extends BaseObject {

	public List<CategoryTag> mItems;

	public long calculateMemSize() {
		long result = 0;
		if (mItems != null) {
			for (CategoryTag data : mItems) {
				result += data == null ? 0 : data.calculateMemSize();
			}
		}
		return result;
	}

	public List<CategoryTag> getItems() {
		return mItems;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// Uses the SNS variant of the header check; a true result ends parsing.
		if (parserSNSResponseHeader(jsonObject)) {
			return;
		}

		// getJSONArray throws when tage_list is absent or not an array. The exception is printed
		// and mItems keeps its previous value.
		try {
			JSONArray copyRight = jsonObject.getJSONArray("tage_list");
			mItems = new JSONHelper<CategoryTag>().parseJSONArray(copyRight,
					new CategoryTag());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
