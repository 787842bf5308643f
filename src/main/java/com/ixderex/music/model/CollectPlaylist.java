/*
 * Carries only the response header result; parse checks it and reads nothing else, so the size
 * estimate is 0.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class CollectPlaylist extends BaseObject {

	public long calculateMemSize() {
		long result = 0;
		return result;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		if (parserResponseHeader(jsonObject)) {
			return;
		}
	}
}
