/*
 * Holds the song hits of one search together with an optional featured artist and album. parse
 * reads the match count and builds songs through JSONHelper with a SearchMusic. It keeps only the
 * songs whose isValid returns true, then reads the "artist" and "album" objects when present.
 * calculateMemSize sums the text lengths with the estimates of the artist, the album and every
 * song.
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
public class SearchResult extends BaseObject{
	//查询关键字
	public String mQuery;
	//切分关键字(规范化关键字,去掉无意义拼音和汉字)
	public String mRsWords;
	//返回结果个数
	public String mCount;
	
	//返回歌手
	public Artist mArtist;
	//返回专辑
	public Album mAlbum;
	
	//返回歌曲
	public List<Music> mItems;

	public SearchResult(String query) {
		mQuery = query;
		mItems = new ArrayList<Music>();
	}
	
	/**
	 * Appends to the current mItems: the list the constructor created, or the one a previous parse
	 * built.
	 */
	public void addItem(Music music){
		mItems.add(music);
	}
	
	/**
	 * Example: query "abc", count "12" and no artist or album give 5, plus the size of each
	 * non-null song.
	 */
	public long calculateMemSize() {
		long size;
		size = 0
		 	+ (mQuery == null ? 0 : mQuery.length())
			+ (mRsWords == null ? 0 : mRsWords.length())
			+ (mArtist == null ? 0 : mArtist.calculateMemSize())
			+ (mAlbum == null ? 0 : mAlbum.calculateMemSize())
			+ (mCount == null ? 0 : mCount.length());
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Music item : mItems) {
				if (item != null) {
					size += item.calculateMemSize();
				}
			}
		}
		return size;
	}
	
	public List<Music> getItems() {
		return mItems;
	}
	
	@Override
	public void parse(JSONObject json){
		
		if(parserResponseHeader(json))
			return;		
		
		try {
			JSONObject response = json.getJSONObject("response");
			mCount = response.optString("numFound");
			
			JSONArray docs = response.getJSONArray("docs");			
			List<Music> items = new JSONHelper<Music>().parseJSONArray(docs, new SearchMusic());
			
			// A null list from JSONHelper keeps the earlier mItems. Otherwise a fresh list
			// replaces it, so songs added with addItem before parse are dropped.
			if(items != null){
				mItems = new ArrayList<Music>();
				for (Music music : items) {
					if(music.isValid()){
						mItems.add(music);
					}
				}
			}

			if(response.has("artist")){
				JSONObject artist = response.optJSONObject("artist");
				mArtist=new Artist();
				// The artist is parsed from the object's JSON text, while the album below is
				// parsed from the object itself.
				mArtist.parse(artist.toString());
			}
			
			if(response.has("album")){
				mAlbum=new Album();
				mAlbum.parse(response.optJSONObject("album"));
			}
			
		} catch (JSONException e) {
			// Errors are printed and swallowed; fields read before the failure stay set.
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
				.append(", \r\nmArtist=").append(mArtist)
				.append(", \r\nmAlbum=").append(mAlbum)
				.append(", \r\nmItems=").append(mItems).append("]\r\n");
		return sb.toString();
	}
}
