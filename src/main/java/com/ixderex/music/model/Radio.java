/*
 * Holds one radio category with its channel list, parsed either from a full response or from a
 * bare category object. parse checks the header only when one is present and moves into
 * response.docs when that is an object, reading stations from it. It then reads the scalar fields
 * from whichever object it ended on. calculateMemSize adds string lengths, each channel's size and
 * 4 per int field.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电台
 */
public class Radio extends BaseObject implements ImagePath{
	public long calculateMemSize() {
		long size = 0;
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mId == null ? 0 : mId.length());
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Channel channel : mItems) {
				if (channel != null) {
					size += channel.calculateMemSize();
				}
			}
		}
		size += (mCode == null ? 0 : mCode.length());
		size += (mType == null ? 0 : mType.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mPic == null ? 0 : mPic.length());
		
		size += 4;	//mTotal
		size += 4;	//mHavemore
		return size;
	}

	// 电台标题
	public String mTitle;

	// 电台ID
	public String mId;

	// 电台代码
	public String mCode;

	// 电台类型
	public String mType;

	// 描述
	public String mDescription;

	// 电台封面
	public String mPic;

	// 频率
	public List<Channel> mItems;

	// 电台数量
	public int mTotal;

	// 是否还有更多
	public int mHavemore;

	/**
	 * 添加频率
	 */
	public void addItem(Channel item) {
		// mItems must already be non-null, from parse or setItems.
		mItems.add(item);
	}

	/**
	 * 获取频率列表
	 */
	public List<Channel> getItems() {
		return mItems;
	}

	/**
	 * 设置频率列表
	 */
	public void setItems(List<Channel> items) {
		this.mItems = items;
	}

	@Override
	public void parse(JSONObject json) {

		// A bare category object, such as an element of RadioList's docs array, has no header and
		// skips this check.
		if(json.has("responseHeader")){
			if(parserResponseHeader(json)){
				return;
			}
		}
		if (json.has("response")) {
			JSONObject jresponse = json.optJSONObject("response");
			if (jresponse != null) {
			    Object object = jresponse.opt("docs");
			    if (object instanceof JSONObject) {
			        // Rebinding json makes the fields below read from docs rather than from the
			        // root.
			        json = (JSONObject) object;
					if (json.has("stations")) {
						JSONArray array = json.optJSONArray("stations");

						JSONHelper<Channel> helper = new JSONHelper<Channel>();
						mItems = helper.parseJSONArray(array, new Channel());
					}
			    }
			}	
		}
		
		// A missing categoryID gives mId "0".
		this.mId = String.valueOf(json.optInt("categoryID"));
		this.mTitle = json.optString("name");
		this.mCode = json.optString("categoryCode");
		this.mType = json.optString("categoryType");
		this.mDescription = json.optString("description");
		this.mPic = getImagePath(json, "JPG-600X600-GENRE");
		this.mTotal = json.optInt("total");
		this.mHavemore = json.optInt("havemore");
	}

	@Override
	public String toString() {
		return "Radio [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription
				+ ", mTitle=" + mTitle + ", mId=" + mId + ", mCode=" + mCode
				+ ", mType=" + mType + ", mDescription=" + mDescription
				+ ", mPic=" + mPic + ", mTotal=" + mTotal + ", mHavemore="
				+ mHavemore + ", \r\nmItems=" + mItems + "]\r\n";
	}
}
