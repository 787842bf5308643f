/*
 * A variant of SearchResult that builds songs as plain Music objects instead of SearchMusic and
 * applies no isValid filter. Every parsed document therefore becomes a song, with no channel
 * check. The artist and album are read as in the parent class.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果容器
 *
 */
public class SearchResultByName extends SearchResult{

	/**
	 * The query is null, so mQuery adds nothing to calculateMemSize and prints as null.
	 */
	public SearchResultByName() {
		super(null);
	}

	@Override
	public void parse(JSONObject json){
		if(parserResponseHeader(json))
			return;
		try {
			JSONObject response = json.getJSONObject("response");
			mCount = response.optString("numFound");
			JSONArray docs = response.getJSONArray("docs");
			// mItems takes whatever JSONHelper returns, replacing the list built by the
			// constructor.
			mItems =new JSONHelper<Music>().parseJSONArray(docs, new Music());
			if(response.has("artist")){
				JSONObject artist = response.optJSONObject("artist");
				mArtist=new Artist();
				mArtist.parse(artist.toString());
			}
			
			if(response.has("album")){
				mAlbum=new Album();
				mAlbum.parse(response.optJSONObject("album"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
