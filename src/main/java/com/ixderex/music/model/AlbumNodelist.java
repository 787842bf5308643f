/*
 * Leaf node of a category tree that parse fills from one element of a category's nodeLists array.
 * It reads the same keys as AlbumCategory but does no response unwrapping or header check.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

/**
 * 服务分类节点<br/>
 * 
 */
public class AlbumNodelist extends BaseObject {
	public int mId;
	public String mCode;
	public String mType;
	public String mName;
	public String mDescription;
	public String mPic;

	/**
	 * 4 for the int id plus the length of each non-null string; for example, code "n1" and name
	 * "Rock" give 4 + 2 + 4 = 10.
	 */
	public long calculateMemSize() {
		long size = 0;
		
		size += 4;
		size += (mCode == null ? 0 : mCode.length());
		size += (mType == null ? 0 : mType.length());
		size += (mName == null ? 0 : mName.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mPic == null ? 0 : mPic.length());
		
		return size;
	}

	public String getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getPic() {
		return mPic;
	}

	public String getType() {
		return mType;
	}

	@Override
	public void parse(JSONObject object) {
		// optInt and optString return defaults for missing keys, so an element without them gives
		// id 0 and empty strings instead of failing.
		mId = object.optInt("categoryID");
		mCode = object.optString("categoryCode");
		mType = object.optString("categoryType");
		mName = object.optString("name");
		mDescription = object.optString("description");
		mPic = getImagePath(object, null);
	}

	@Override
	public String toString() {
		return "AlbumCategory [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mId=" + mId
				+ ", mCode=" + mCode + ", mType=" + mType + ", mName=" + mName + ", mDescription=" + mDescription
				+ ", mPic=" + mPic + "]\r\n";
	}

}
