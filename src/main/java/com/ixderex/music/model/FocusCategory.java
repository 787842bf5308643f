/*
 * Models one category that holds a list of node lists. parse optionally checks responseHeader.
 * When response.docs is a JSON object, it parses docs.nodeLists into FocusList items and then
 * reads the category fields from docs; otherwise it reads them from the top-level object.
 * calculateMemSize adds string lengths, 4 per int counter and each node list's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusCategory extends BaseObject implements ImagePath {

	public int mId;
	public String mCode;
	public String mType;
	public String mName;
	public String mDescription;
	public String mPic;
	public int mTotal;
	public int mHavemore;
	public List<FocusList> mItems;

	/**
	 * The three ints count 4 each; with mName "Pop", mCode "p1" and the rest empty, the result is
	 * 12 + 3 + 2 = 17.
	 */
	public long calculateMemSize() {
		long result = 0;
		result += 4;
		result += mCode == null ? 0 : mCode.length();
		result += mType == null ? 0 : mType.length();
		result += mName == null ? 0 : mName.length();
		result += mDescription == null ? 0 : mDescription.length();
		result += mPic == null ? 0 : mPic.length();
		result += 4;
		result += 4;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (FocusList data : mItems) {
				result += data == null ? 0 : data.calculateMemSize();
			}
		}
		return result;
	}

	public String getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getHavemore() {
		return mHavemore;
	}

	public int getId() {
		return mId;
	}

	public List<FocusList> getItems() {
		return mItems;
	}

	public String getName() {
		return mName;
	}

	public String getPic() {
		return mPic;
	}

	public int getTotal() {
		return mTotal;
	}

	public String getType() {
		return mType;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		if (jsonObject.has("responseHeader")) {
			if (parserResponseHeader(jsonObject)) {
				return;
			}
		}
		if (jsonObject.has("response")) {
			JSONObject response = jsonObject.optJSONObject("response");
			if (response != null && response.has("docs")) {
				JSONObject docs = response.optJSONObject("docs");
				// optJSONObject returns null for a non-object docs value, so this check then fails
				// and the fields are read from the top level.
				if (docs instanceof JSONObject) {
					if (docs.has("nodeLists")) {
						JSONArray nodeLists = docs.optJSONArray("nodeLists");
						mItems = new JSONHelper<FocusList>().parseJSONArray(
								nodeLists, new FocusList());
					}
					// Switching to docs after the nodeLists step makes the scalar reads below use
					// the docs object.
					jsonObject = docs;
				}
			}
		}
		// optInt gives 0 for a missing or non-numeric categoryID, total or havemore.
		mId = jsonObject.optInt("categoryID");
		mCode = jsonObject.optString("categoryCode");
		mType = jsonObject.optString("categoryType");
		mName = jsonObject.optString("name");
		mDescription = jsonObject.optString("description");
		mPic = getImagePath(jsonObject, "JPG-NXN-GENRE");
		mTotal = jsonObject.optInt("total");
		mHavemore = jsonObject.optInt("havemore");
	}

	@Override
	public String toString() {
		return "FocusCategory [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription + ", mId=" + mId
				+ ", mCode=" + mCode + ", mType=" + mType + ", mName=" + mName
				+ ", mDescription=" + mDescription + ", mPic=" + mPic
				+ ", mTotal=" + mTotal + ", mHavemore=" + mHavemore
				+ ", \r\nmItems=" + mItems + "]\r\n";
	}

}
