/*
 * Holds one lyric search result: parse reads only response.docs.url into mLyricLink and leaves
 * mArtist and mTitle unset, and calculateMemSize adds the character counts of the three strings,
 * counting null as 0.
 */
package com.ixderex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LyricLink extends BaseObject {
	
	public String mArtist;
	
	public String mTitle;
	
	public String mLyricLink;
	

	@Override
	public void parse(JSONObject json) {
		// When parserResponseHeader returns true, no field is read.
		if (parserResponseHeader(json)) { return; };
		
		try {
			JSONObject response = json.getJSONObject("response");
			JSONObject docs = response.getJSONObject("docs");
			
			mLyricLink = docs.optString("url");
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public long calculateMemSize() {
		int size = 0;
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mArtist == null ? 0 : mArtist.length());
		size += (mLyricLink == null ? 0 : mLyricLink.length());
		return size;
	}

}
