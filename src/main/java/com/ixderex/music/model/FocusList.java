/*
 * Models a named list of focus items. parse optionally checks responseHeader. When response.docs
 * is a JSON object, it parses docs.kvs into FocusItem entries and prunes those whose type fails
 * FocusItem.validate. It then reads the list fields from docs, otherwise from the top level.
 * calculateMemSize counts only the modify date and the items' own estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusList extends BaseObject implements ImagePath {

	public int mId;
	public String mCode;
	public String mType;
	public String mName;
	public String mDescription;
	public String mPic;
	public int mRank;
	public int mTotal;
	public String mModifyDate;
	public int mHavemore;
	public List<FocusItem> mItems;

	/**
	 * Starts with an empty list so addItem works before parse; parse replaces it with the parsed
	 * list when kvs exists.
	 */
	public FocusList() {
		mItems = new ArrayList<FocusItem>();
	}

	/**
	 * Removes entries through the iterator, which avoids ConcurrentModificationException, and
	 * keeps null entries; for example, items with types 6, 0 and 2 leave 6 and 2.
	 */
	private void validate() {
		if (mItems == null) {
			return;
		}
		Iterator<FocusItem> iterator = mItems.iterator();
		while (iterator.hasNext()) {
			FocusItem item = iterator.next();
			if (item != null) {
				if (!item.validate()) {
					iterator.remove();
				}
			}
		}
	}

	public void addItem(FocusItem focusItem) {
		mItems.add(focusItem);
	}

	/**
	 * Names, codes and int fields are not counted. The result is the modify date length plus each
	 * item's estimate.
	 */
	public long calculateMemSize() {
		long result = 0;
		result += mModifyDate == null ? 0 : mModifyDate.length();
		if (!CollectionUtil.isEmpty(mItems)) {
			for (FocusItem data : mItems) {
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

	public List<FocusItem> getItems() {
		return mItems;
	}

	public String getModifyDate() {
		return mModifyDate;
	}

	public String getName() {
		return mName;
	}

	public String getPic() {
		return mPic;
	}

	public int getRank() {
		return mRank;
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
			if (response != null) {
				Object object = response.opt("docs");
				if (object instanceof JSONObject) {
					jsonObject = (JSONObject) object;
					if (jsonObject.has("kvs")) {
						JSONArray kvs = jsonObject.optJSONArray("kvs");
						mItems = new JSONHelper<FocusItem>().parseJSONArray(
								kvs, new FocusItem());
						// Pruning runs right after kvs is parsed, so after this step mItems holds
						// no non-null entry with a type outside 1 to 8.
						validate();
					}
				}
			}
		}
		// optInt gives 0 for missing numeric fields, and optString gives "" for missing text.
		mId = jsonObject.optInt("categoryID");
		mCode = jsonObject.optString("categoryCode");
		mType = jsonObject.optString("categoryType");
		mName = jsonObject.optString("name");
		mDescription = jsonObject.optString("description");
		mPic = getImagePath(jsonObject, "JPG-NXN-NODELIST");
		mRank = jsonObject.optInt("rank");
		mTotal = jsonObject.optInt("total");
		mHavemore = jsonObject.optInt("havemore");
		mModifyDate = jsonObject.optString("modifydate");
	}

	public void setItems(List<FocusItem> items) {
		mItems = items;
	}

	/**
	 * Returns 0 when mItems is null, which setItems can cause.
	 */
	public int size() {
		if (mItems == null) {
			return 0;
		}
		return mItems.size();
	}

	@Override
	public String toString() {
		return "FocusList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mId=" + mId + ", mCode=" + mCode
				+ ", mType=" + mType + ", mName=" + mName + ", mDescription="
				+ mDescription + ", mPic=" + mPic + ", mRank=" + mRank
				+ ", mTotal=" + mTotal + ", mModifyDate=" + mModifyDate
				+ ", mHavemore=" + mHavemore + ", \r\nmItems=" + mItems + "]\r\n";
	}

}
