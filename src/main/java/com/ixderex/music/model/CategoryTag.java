/*
 * Holds one tag record read from flat JSON keys, with a character-count size estimate.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class CategoryTag extends BaseObject {

	public String mId;
	public String mName;
	public String mNumber;
	public String mCategory;

	public String Number() {
		return mNumber;
	}

	/**
	 * Sums the four string lengths, counting null as 0; id "7" and name "Rock" with the rest empty
	 * give 1 + 4 = 5.
	 */
	public long calculateMemSize() {
		long result = 0;
		result += mId == null ? 0 : mId.length();
		result += mName == null ? 0 : mName.length();
		result += mNumber == null ? 0 : mNumber.length();
		result += mCategory == null ? 0 : mCategory.length();
		return result;
	}

	public String getCategory() {
		return mCategory;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// Missing keys become "" through optString, so parse leaves no field null.
		mId = jsonObject.optString("id");
		mName = jsonObject.optString("name");
		mNumber = jsonObject.optString("number");
		mCategory = jsonObject.optString("category");
	}
}
