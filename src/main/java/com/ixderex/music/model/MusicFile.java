/*
 * Holds the playable file details for one song, read from response.docs of a server reply;
 * setMusic copies a song's id and title onto it. parse reads link, size, extension and flags, and
 * calculateMemSize adds up the characters of every string field.
 */
package com.ixderex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicFile extends BaseObject {
	
	public String mId;
	public String mTitle;
	public String mFileBitrate;
	public String mFileLink;
	public String mFileExt;
	public String mIsUditionUrl;
	public String mFileSize;
	public String mFileDuration;
	public String mPreload;
	public String mShowLink;

	@Override
	public void parse(JSONObject jsonObject) {
		// A true result from the header check leaves every field unset.
		if (parserResponseHeader(jsonObject)) {
            return;
        }
		
		try {
			// getJSONObject requires both response and docs to be objects; otherwise the
			// JSONException is caught below and parsing stops.
			JSONObject obj =jsonObject.getJSONObject("response");
			JSONObject docs =obj.getJSONObject("docs");	
			mFileLink =docs.optString("url");
			mPreload =docs.optString("preload");
			// optLong yields 0 for a missing size, so mFileSize is "0" rather than null.
			mFileSize =String.valueOf(docs.optLong("fileSize"));
			mFileExt=docs.optString("fileExtension");
			mIsUditionUrl =docs.optString("is_udition_url");
			
			mShowLink = docs.optString("show_link");
			
			// This assignment runs last, so mPreload ends as "256.0" whatever preload the reply
			// held.
			mPreload = "256.0";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void setMusic(Music music){
		// A null song is ignored and leaves the current id and title in place.
		if(null == music)
			return;
		this.mId = music.mId;
		this.mTitle = music.mTitle;
	}

	public long calculateMemSize(){
		long size = 0;
		size += mId==null? 0 : mId.length();
		size += mTitle==null? 0 : mTitle.length();
		size += mFileBitrate==null? 0 : mFileBitrate.length();
		size += mFileLink==null? 0 : mFileLink.length();
		size += mFileExt==null? 0 : mFileExt.length();
		size += mIsUditionUrl==null? 0 : mIsUditionUrl.length();
		size += mFileSize==null? 0 : mFileSize.length();
		size += mFileDuration==null? 0 : mFileDuration.length();
		size += mPreload==null? 0 : mPreload.length();
		size += mShowLink==null? 0 : mShowLink.length();
		return size;
	}
	
	@Override
	public String toString() {
		return "MusicFile [mErrorCode=" + mErrorCode
		+ ", mErrorDescription=" + mErrorDescription+", mTitle=" + mTitle
		        + ", mId=" + mId + ", mFileBitrate="
		        + mFileBitrate + ", mFileLink=" + mFileLink + ", mFileExt="
		        + mFileExt + ", mIsUditionUrl=" + mIsUditionUrl + ", mFileSize="
		        + mFileSize + ", mFileDuration=" + mFileDuration + ", mPreload="
		        + mPreload + ", mShowLink=" + mShowLink + "]\r\n";
	}

}
