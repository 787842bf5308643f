/*
 * Holds lyric text read from response.docs.content, with a size estimate equal to the text's
 * character count.
 */
package com.ixderex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LrcFile extends BaseObject {
	
	public String mContent; 					//歌词内容
	
	
	
	public long calculateMemSize() {
		long size = 0;
		size += mContent == null?0:mContent.length();
		return size;
	}
	
	public String getContent() {
		return mContent;
	}

	
	@Override
	public void parse(JSONObject json) {
		// A true header result stops parsing before the body is read.
		if(parserResponseHeader(json) == true){
			return;
		}
		
		JSONObject infoJsonObject;
		try {
				// getJSONObject throws JSONException when response or docs is missing or not an
				// object. That exception is caught and printed, and mContent is left unchanged.
				infoJsonObject = json.getJSONObject("response").getJSONObject("docs");
				mContent = infoJsonObject.optString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public void setContent(String content) {
		this.mContent = content;
	}
	
	
	@Override
	public String toString() {
		return "Channel [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", content=" + mContent
				+ "]";
	}


}
