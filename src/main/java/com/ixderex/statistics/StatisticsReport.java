/*
 * Posts one packed report under the reportData parameter and returns the code field of the JSON
 * reply; -1 means the OAuth check failed or the request or parsing threw.
 */
package com.ixderex.statistics;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.net.HttpRequestHelper;
import com.ixderex.music.oauth.OAuthManager;

import java.util.HashMap;

import org.json.JSONObject;

public class StatisticsReport {
	public static int sendReport(String url, String reportData) {
		Context mContext = SDKEngine.getInstance().getContext();
		// No request is made unless the OAuth check passes.
		if (!OAuthManager.getInstance(mContext).validateOAuth(mContext)) {
			return -1;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reportData", reportData);
		
		try {
			String response = HttpRequestHelper.executePostRequest(SDKEngine.getInstance().getContext(), url, params);
			JSONObject jsonObj = new JSONObject(response);
			// A reply without an integer code throws here and also ends in -1.
			return jsonObj.getInt("code");
		} catch(Exception ex) {
			StatisticsLog.logError("StatisticsReport", ex.toString());
		}
		return -1;
	}
}
