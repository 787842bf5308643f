/*
 * Holds the album hits of one search. parse reads the match count and the "docs" array out of
 * "response", then hands the array and a SearchAlbum to JSONHelper to build the album list.
 * calculateMemSize adds the text lengths to each album's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果容器
 *
 */
public class SearchAlbumResult extends BaseObject{
	//查询关键字
	public String mQuery;
	//切分关键字(规范化关键字,去掉无意义拼音和汉字)
	public String mRsWords;
	//返回结果个数
	public String mCount;
	//返回记录
	public List<Album> mAlbums;

	/**
	 * The list starts empty, so callers get an empty list rather than null when parse returns
	 * early.
	 */
	public SearchAlbumResult(String query) {
		mQuery = query;
		mAlbums = new ArrayList<Album>();
	}
	
	/**
	 * Counts characters, not bytes. For example, query "abc" and count "12" give 5 before the
	 * album sizes are added; null albums are skipped.
	 */
	public long calculateMemSize() {
		long size;
		size = 0
		 	+ (mQuery == null ? 0 : mQuery.length())
			+ (mRsWords == null ? 0 : mRsWords.length())
			+ (mCount == null ? 0 : mCount.length());
		if (!CollectionUtil.isEmpty(mAlbums)) {
			for (Album item : mAlbums) {
				if (item != null) {
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}
	
	@Override
	public void parse(JSONObject json){
		
		// When the header check returns true, nothing else is read and the fields keep their
		// earlier values.
		if(parserResponseHeader(json))
			return;		
		
		// A missing "response" or "docs" throws JSONException, which is printed and swallowed. In
		// that case mCount may already be set while mAlbums is still the earlier list.
		try {
			JSONObject response = json.getJSONObject("response");
			mCount = response.optString("numFound");
			
			JSONArray docs = response.getJSONArray("docs");			
			mAlbums = new JSONHelper<Album>().parseJSONArray(docs, new SearchAlbum());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SearchResult [mErrorCode=").append(mErrorCode)
				.append(", mErrorDescription=").append(mErrorDescription)
				.append(", mQuery=").append(mQuery).append(", mRsWords=")
				.append(mRsWords).append(", mCount=").append(mCount)
				.append(", \r\nmAlbums=").append(mAlbums).append("]\r\n");
		return sb.toString();
	}
	
}
