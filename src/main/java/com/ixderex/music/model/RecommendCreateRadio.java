package com.ixderex.music.model;

import org.json.JSONObject;

/**
 * 推荐系统，根据选择的风格创建新的radio
 *
 */
public class RecommendCreateRadio extends BaseObject {
    public int playlistId;
	public long calculateMemSize() {
		// Only the single int id is counted.
		return 4;//playlistId
	}

	@Override
	public void parse(JSONObject json) {

        if(parserResponseHeader(json)){
            return;
        }

        // The id is read from "response.docs" when it is an object, and from the root object
        // otherwise.
        if(json.has("response")){
            JSONObject responseJson = json.optJSONObject("response");

            if(responseJson != null && responseJson.optJSONObject("docs") != null){
                json = responseJson.optJSONObject("docs");
            }
        }

        // playlistId is 0 when "playListID" is missing.
        this.playlistId = json.optInt("playListID");
	}

	@Override
	public String toString(){
	    return "ErrorCode" + mErrorCode + ", ErrorDescription" + mErrorDescription + ", PlaylistId="+ playlistId;
    }
}
