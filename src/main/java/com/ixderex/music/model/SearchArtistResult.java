/*
 * Holds the artist hits of one search. parse pulls "numFound" and the "docs" array out of
 * "response" and builds the artist list with JSONHelper and a SearchArtist. calculateMemSize
 * estimates the size from text lengths plus each artist's own estimate. toString spreads every
 * field over several lines for logging.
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
public class SearchArtistResult extends BaseObject{
	//查询关键字
	public String mQuery;
	//切分关键字(规范化关键字,去掉无意义拼音和汉字)
	public String mRsWords;
	//返回结果个数
	public String mCount;
	//返回记录
	public List<Artist> mArtists;

	/**
	 * mArtists is not null straight after construction, but parse may replace it with whatever
	 * JSONHelper returns.
	 */
	public SearchArtistResult(String query) {
		mQuery = query;
		mArtists = new ArrayList<Artist>();
	}
	
	/**
	 * Example: query "abc", rs words null and count "12" give 5, plus the calculateMemSize of each
	 * non-null artist.
	 */
	public long calculateMemSize() {
		long size;
		size = 0
		 	+ (mQuery == null ? 0 : mQuery.length())
			+ (mRsWords == null ? 0 : mRsWords.length())
			+ (mCount == null ? 0 : mCount.length());
		if (!CollectionUtil.isEmpty(mArtists)) {
			for (Artist item : mArtists) {
				if (item != null) {
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}
	
	@Override
	public void parse(JSONObject root){
		
		// A true result from the header check ends parsing and leaves the fields unchanged.
		if(parserResponseHeader(root))
			return;		
		
		// A JSONException from a missing "response" or "docs" is only printed. mCount may already
		// be set at that point, while mArtists stays unchanged.
		try {
			JSONObject response = root.getJSONObject("response");
			mCount = response.optString("numFound");
			
			JSONArray docs = response.getJSONArray("docs");			
			mArtists = new JSONHelper<Artist>().parseJSONArray(docs, new SearchArtist());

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
				.append(", \r\nmArtists=").append(mArtists).append("]\r\n");
		return sb.toString();
	}
	
}
