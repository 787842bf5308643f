/*
 * Reads replies to favourite and playlist requests in several shapes. Error state is set from
 * code, error and responseHeader, a playlist id from response.docs, and a favourite flag from
 * object_list. Later checks can overwrite the error code set by earlier ones, so a reply with code
 * 2 that still carries a response ends up OK.
 */
package com.ixderex.music.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualObject extends BaseObject {
	
	public int isFavSong;
	
	public String songListId;

	public String id;
	
	public long calculateMemSize() {
		return 0;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
//		{"code":2, "error":"Session_Expires","xfrom":""}
		if (jsonObject.has("code")) {
			// A non-numeric code reads as 0 through optInt and so maps to ERROR_FAV_FAILED.
			if (jsonObject.optInt("code") == 1) {
				super.setErrorCode(OK);
			} else {
				super.setErrorCode(ERROR_FAV_FAILED);
			}
		}
		
		if (jsonObject.has("error")) {
			super.setErrorDescription(jsonObject.optString("error"));
		}
		
		// 是否结束本层解析取决于 responseHeader。
		if (jsonObject.has("responseHeader")) {
			if (super.parserResponseHeader(jsonObject)) {
				return;
			}
		}
		
		//{"code":1,"error":"success","xfrom":"","r":"","response":{"did":0,"status":0,"QTime":0,"docs":{"playlistID":47}}}
		if (jsonObject.has("response")) {
			super.setErrorCode(OK);
			JSONObject playlistObject = jsonObject.optJSONObject("response");
			// the rest of the parsing continues on "docs"
			jsonObject = playlistObject == null ? null : playlistObject.optJSONObject("docs");
			if (jsonObject != null) {
				// optInt gives 0 for a missing playlistID, so songListId becomes "0".
				songListId = String.valueOf(jsonObject.optInt("playlistID"));
				
			}
		}
		//{"code":1,"error":"success","xfrom":"","object_list":[{"collected":"1"}]}
		JSONArray results = null;
		if (jsonObject != null) {
			results = jsonObject.optJSONArray("object_list");
			if (results != null) {
				super.setErrorCode(OK);
				JSONObject res0 = results.optJSONObject(0);
				if (res0 != null) {
					// "collected" holds an integer string.
					String collectd = res0.optString("collected");
					try {
						isFavSong = Integer.parseInt(collectd);
					} catch (NumberFormatException e) {
						// keep the current value
					}
				}
			}
		}
	}

}
