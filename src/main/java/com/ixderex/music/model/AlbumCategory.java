/*
 * Category model holding an id, code, type, name, description, picture and a list of AlbumNodelist
 * children. parse stops when parserResponseHeader reports true. Otherwise it reads the fields from
 * response.docs when that is an object, or from the given object itself, so one method handles
 * both a full reply and an entry already taken from a list. The nodeLists array becomes the child
 * list through JSONHelper.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器分类<br/>
 * 
 */
public class AlbumCategory extends BaseObject {
	public List<AlbumNodelist> mItems;// 专辑列表
	public int mId;
	public String mCode;
	public String mType;
	public String mName;
	public String mDescription;
	public String mPic;

	/**
	 * Adds 4 for the int id, the length of each non-null string and each child's estimate; for
	 * example, code "p1" and name "Pop" with no children gives 4 + 2 + 3 = 9.
	 */
	public long calculateMemSize() {
		long size = 0;

		size += 4;
		size += (mCode == null ? 0 : mCode.length());
		size += (mType == null ? 0 : mType.length());
		size += (mName == null ? 0 : mName.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mPic == null ? 0 : mPic.length());

		if (!CollectionUtil.isEmpty(mItems)) {
			for (AlbumNodelist item : mItems) {
				size += item.calculateMemSize();
			}
		}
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

	public List<AlbumNodelist> getItems() {
		return mItems;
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
		if (parserResponseHeader(object)) {
			return;
		}

		if (object.has("response")) {
			JSONObject temp = object.optJSONObject("response");
			// Only an object-valued docs is used; if docs is an array, fields are read from the
			// original object.
			if (temp != null && temp.optJSONObject("docs") != null) {
				object = temp.optJSONObject("docs");
			}
		}

		mId = object.optInt("categoryID");
		mCode = object.optString("categoryCode");
		mType = object.optString("categoryType");
		mName = object.optString("name");
		mDescription = object.optString("description");
		mPic = getImagePath(object, null);

		JSONArray arrays = object.optJSONArray("nodeLists");
		// Assigned even when nodeLists is missing, so any earlier list is replaced by whatever
		// JSONHelper returns for that case.
		mItems = new JSONHelper<AlbumNodelist>().parseJSONArray(arrays, new AlbumNodelist());
	}

	@Override
	public String toString() {
		return "AlbumCategory [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mId=" + mId
				+ ", mCode=" + mCode + ", mType=" + mType + ", mName=" + mName + ", mDescription=" + mDescription
				+ ", mPic=" + mPic + ", \r\nmItems=" + mItems + "]\r\n";
	}

}
