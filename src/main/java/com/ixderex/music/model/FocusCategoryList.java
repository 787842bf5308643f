/*
 * Parses response.docs as an array of FocusCategory entries and sums their size estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusCategoryList extends BaseObject {

	public List<FocusCategory> mItems;

	public long calculateMemSize() {
		long result = 0;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (FocusCategory data : mItems) {
				result += data.calculateMemSize();
			}
		}
		return result;
	}

	public List<FocusCategory> getItems() {
		return mItems;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// Unlike Channel and FocusCategory, this runs the header check even when responseHeader is
		// absent; a true result ends parsing.
		if (parserResponseHeader(jsonObject)) {
			return;
		}
		if (jsonObject.has("response")) {
			// jsonObject is replaced by response. If response is missing or not an object,
			// jsonObject becomes null and nothing is parsed.
			jsonObject = jsonObject.optJSONObject("response");
			if (jsonObject != null && jsonObject.has("docs")) {
				JSONArray docs = jsonObject.optJSONArray("docs");
				mItems = new JSONHelper<FocusCategory>().parseJSONArray(docs,
						new FocusCategory());
			}
		}

	}

	@Override
	public String toString() {
		return "FocusCategoryList [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription + ", \r\nmItems="
				+ mItems + "]\r\n";
	}

}
