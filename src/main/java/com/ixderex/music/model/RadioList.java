/*
 * Holds a list of radio categories: parse checks the response header, then hands the response.docs
 * array to JSONHelper with a Radio instance. calculateMemSize sums each non-null Radio's estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电台列表
 */
public class RadioList extends BaseObject {
	public long calculateMemSize() {
		long size = 0;
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Radio radio : mItems) {
				if (radio != null) {
					size += radio.calculateMemSize();
				}
			}
		}
		return size;
	}

	// 电台数量
	public int mTotal;

	// 是否还有更多
	public int mHavemore;

	public List<Radio> mItems;

	/**
	 * 添加电台
	 */
	public void addItem(Radio item) {
		// mItems must be non-null first, set by parse or setItems.
		mItems.add(item);
	}

	/**
	 * 总数量
	 */
	public int getTotal() {
		return mTotal;
	}

	/**
	 * 是否还有更多
	 */
	public int getHavemore() {
		return mHavemore;
	}

	/**
	 * 获取电台列表
	 */
	public List<Radio> getItems() {
		return mItems;
	}

	/**
	 * 设置电台列表
	 */
	public void setItems(List<Radio> items) {
		this.mItems = items;
	}

	@Override
	public void parse(JSONObject json) {

		if (parserResponseHeader(json)) {
			return;
		}
		if (json.has("response")) {
			JSONObject jresponse = json.optJSONObject("response");
			// When response or docs is absent, mItems keeps its previous value.
			if (jresponse != null && jresponse.has("docs")) {
				JSONArray array = jresponse.optJSONArray("docs");
				
				JSONHelper<Radio> helper = new JSONHelper<Radio>();
				mItems =helper.parseJSONArray(array, new Radio());
			}
		}
	}

	@Override
	public String toString() {
		return "RadioList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mTotal=" + mTotal + ", mHavemore="
				+ mHavemore + ", \r\nmItems=" + mItems + "]\r\n";
	}
}
