/*
 * Fills a playlist from one search-result JSON object and records its service flags. isValidFlag
 * later checks these flags against the app key, so result lists can drop playlists that do not fit
 * this app.
 */
package com.ixderex.music.model;

import com.ixderex.music.SDKEngine;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索歌单
 *
 */
public class SearchPlaylist extends PlaylistItems{
	
	/**服务标识*/
	public List<String> mServiceFlag;
	
	public SearchPlaylist(){}

	/**
	 * 是否是有效的服务标识
	 */
	public boolean isValidFlag(){
		// A flag of "AT" accepts any app. Otherwise the app key must start with the uppercased
		// flag, so flag "ab" matches key "ABxyz". A null list, or one with no matching flag, is
		// invalid.
		if(mServiceFlag != null){
			for(String flag : mServiceFlag){
				if("AT".equals(flag)){
					return true;
				}
				if(SDKEngine.getInstance().getAppkey().startsWith(flag.toUpperCase())){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void parse(JSONObject json){
		
		// If the header check returns true, the playlist keeps its earlier fields.
		if (parserResponseHeader(json))
			return;
		
		mTitle = json.optString("Name");
		mListid = json.optString("StationID");
		mDescription = json.optString("Description");
		mModifyDate = json.optString("ModifyDate");
		mAuthor = json.optString("Author");

		if(json.has("Attribute")){
			JSONObject attribute = json.optJSONObject("Attribute");
			mPic_300 = ImageUtil.createImageUrl(attribute.optString("JPG-320X320-STATION"));
			mPic_w300 = ImageUtil.createImageUrl(attribute.optString("JPG-600X600-STATION"));
		}
		
		// Empty flag strings are dropped. Without a "ServiceFlag" key, mServiceFlag stays null and
		// isValidFlag returns false.
		if(json.has("ServiceFlag")){
			JSONArray array = json.optJSONArray("ServiceFlag");
			mServiceFlag = new ArrayList<String>();
			for(int i = 0, count = array.length(); i < count; i ++){
				String flag = array.optString(i);
				if(!TextUtil.isEmpty(flag)){
					mServiceFlag.add(flag);
				}
			}
		}
	}
}
