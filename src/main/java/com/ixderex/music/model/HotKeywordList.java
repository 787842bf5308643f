/*
 * Models a keyword area: category metadata plus a list of HotKeyword nodes. parse unwraps the
 * response/docs envelope and builds mItems from the docs' "nodeLists" array, using JSONHelper with
 * a HotKeyword prototype. It reads the category fields from docs when docs is present, and from
 * the top-level object otherwise. calculateMemSize adds the string lengths, fixed amounts for the
 * int fields and each node's own estimate. The size of a whole area therefore rolls up through
 * HotKeyword and HotKeywordItem.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关键词区域
 * 
 */
public class HotKeywordList extends BaseObject implements ImagePath{
	public int mId;				//类别ID
	public String mCode;			//类别编码
	public String mType;			//类别类型
	public String mName;			//类别名称
	public String mDescription;	//类别描述
	public String mPic;			//类别图标路径
	public int mTotal;				//本类型下内容总数
	public int mHavemore;			//是否还有更多
	public List<HotKeyword> mItems;
	
	/**
	 * Adds 4 for each of mId, mTotal and mHavemore, 12 in all, on top of the string lengths and
	 * child estimates.
	 */
	public long calculateMemSize(){
		long size = 0;
		size += mCode == null ? 0:mCode.length();
		size += 4;
		size += mType == null ? 0:mType.length();
		size += mName == null ? 0:mName.length();
		size += mDescription == null ? 0:mDescription.length();
		size += mPic == null ? 0:mPic.length();
		size += 4;
		size += 4;
		if(CollectionUtil.isEmpty(mItems) == false){
			for(HotKeyword item:mItems){
				if(item == null){
					continue;
				}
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
	
	public int getHavemore() {
		return mHavemore;
	}
	
	public int getId() {
		return mId;
	}
	
	public List<HotKeyword> getItems() {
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
	public void parse(JSONObject json) {
		if(json.has("responseHeader")){
			if(parserResponseHeader(json) == true){
				return;
			}
		}
		
		if(json.has("response")){
			JSONObject response = json.optJSONObject("response");
			if(response != null && response.has("docs")){
				JSONObject docs = response.optJSONObject("docs");
				// optJSONObject returns null when docs is not an object, and instanceof is false
				// for null. In that case json keeps pointing at the top-level object.
				if(docs instanceof JSONObject){
					json = docs;
					
					// mItems is set only when nodeLists exists. Otherwise it stays null, or keeps
					// whatever an earlier parse left.
					if(docs.has("nodeLists")){
						JSONArray array = docs.optJSONArray("nodeLists");
						mItems = new JSONHelper<HotKeyword>().parseJSONArray(array, new HotKeyword());
					}
				}
			}
		}
		
		mId = json.optInt("categoryID");
		mCode = json.optString("categoryCode");
		mType = json.optString("categoryType");
		mName = json.optString("name");
		mDescription = json.optString("description");
		// The category icon is resolved with the NxN genre image key.
		mPic = getImagePath(json, JPG_NXN_GENRE);
		mTotal = json.optInt("total");
		mHavemore = json.optInt("havemore");
	}

	@Override
	public String toString() {
		return "HotKeywordList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mId=" + mId + ", mCode=" + mCode
				+ ", mType=" + mType + ", mName=" + mName + ", mDescription="
				+ mDescription + ", mPic=" + mPic + ", mTotal=" + mTotal
				+ ", mHavemore=" + mHavemore + ", \r\nmItems=" + mItems 
				+ "]\r\n";
	}
}
