/*
 * Holds the playlist hits of one search. parse reads the match count and "docs" from "response"
 * and builds entries through JSONHelper with a SearchPlaylist. It then removes each entry whose
 * service flags do not fit this app. calculateMemSize adds the text lengths to each playlist's
 * estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果容器
 *
 */
public class SearchPlaylistResult extends BaseObject{
	//查询关键字
	public String mQuery;
	//切分关键字(规范化关键字,去掉无意义拼音和汉字)
	public String mRsWords;
	//返回结果个数
	public String mCount;
	
	//返回记录
	public List<PlaylistItems> mItems;

	public SearchPlaylistResult(String query) {
		mQuery = query;
		mItems = new ArrayList<PlaylistItems>();
	}
	
	/**
	 * Example: query "abc" and count "12" give 5 before the playlist sizes are added; null entries
	 * add nothing.
	 */
	public long calculateMemSize() {
		long size;
		size = 0
		 	+ (mQuery == null ? 0 : mQuery.length())
			+ (mRsWords == null ? 0 : mRsWords.length())
			+ (mCount == null ? 0 : mCount.length());
		if (!CollectionUtil.isEmpty(mItems)) {
			for (PlaylistItems item : mItems) {
				if (item != null) {
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}
	
	@Override
	public void parse(JSONObject json){
		
		// A true header check leaves mItems as the empty list from the constructor.
		if(parserResponseHeader(json))
			return;		
		
		try {
			JSONObject response = json.getJSONObject("response");
			// mCount is the server's total and is not reduced by the filtering below.
			mCount = response.optString("numFound");
			
			JSONArray docs = response.getJSONArray("docs");			
			mItems = new JSONHelper<PlaylistItems>().parseJSONArray(docs, new SearchPlaylist());
			
			/**
			 * 过滤无效的数组
			 */
			if(mItems != null){
				// The iterator's remove lets entries be dropped while walking the list. Each entry
				// is cast to SearchPlaylist, so the list must hold only that type.
				Iterator<PlaylistItems> ite = mItems.iterator();
				SearchPlaylist item;
				while(ite.hasNext()){
					item = (SearchPlaylist)ite.next();
					if(!item.isValidFlag()){
						ite.remove();
					}
				}
				// When every playlist is filtered out, mItems becomes null rather than empty.
				// Callers must handle null here, even though the constructor starts with an empty
				// list.
				if(mItems.isEmpty()){
					mItems = null;
				}
			}
		} catch (JSONException e) {
			// Parsing errors are printed and swallowed, and mCount may already be set.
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
				.append(", \r\nmItems=").append(mItems).append("]\r\n");
		return sb.toString();
	}
}
