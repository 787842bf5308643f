/*
 * Parses the reply to a recommendation user registration; only the response header is read, so no
 * payload is kept.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

/**
 * 推荐系统注册用户
 *
 */
public class RecommendRegister extends BaseObject {
	public long calculateMemSize() {
		return 0;
	}

	@Override
	public void parse(JSONObject json) {

        parserResponseHeader(json);
	}
}
