/*
 * Groups singers for an area view into a top list and per-letter lists. parse feeds the topList
 * array, and each A to Z array under list, through JSONHelper with a fresh Artist prototype. Only
 * non-empty letter lists are kept in charArtistMap.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域歌手列表
 *
 */
public class ArtistInArea extends BaseObject {

	public List<Artist> topArtistList = new ArrayList<Artist>();
	
	public Map<String,ArrayList<Artist>> charArtistMap = new HashMap<String, ArrayList<Artist>>();
	
	public String[] firstChars = {
			"A","B","C","D","E","F","G","H","I","J","K","L","M","N",
			"O","P","Q","R","S","T","U","V","W","X","Y","Z"
	};

	public Map<String, ArrayList<Artist>> getCharArtistList() {
		return charArtistMap;
	}

	public List<Artist> getTopArtistList() {
		return topArtistList;
	}

	@Override
	public void parse(JSONObject json) {
		if (null == json) {
			return;
		}
		
		// isNull is true for a missing key as well as a JSON null, so either one skips the
		// section.
		if (!json.isNull("topList")) {
			JSONArray topListArray = json.optJSONArray("topList");
			JSONHelper<Artist> topListHelper = new JSONHelper<Artist>();
			topArtistList = topListHelper.parseJSONArray(topListArray, new Artist());
		}
		
		if (!json.isNull("list")) {
			JSONArray charListArray = null;
			JSONObject artistListObj = json.optJSONObject("list");
			List<Artist> charList = null;
			JSONHelper<Artist> charListHelper = null;
			
			// Letters missing from the input get no map key. The map is never cleared, so entries
			// from an earlier parse stay unless they are overwritten.
			for (int i = 0; i < firstChars.length; i++) {
				charListArray = artistListObj.optJSONArray(firstChars[i]);
				charListHelper = new JSONHelper<Artist>();
				charList = charListHelper.parseJSONArray(charListArray, new Artist());
				
				if (charList != null && charList.size() != 0) {
					// The cast needs the helper to return an ArrayList, or a ClassCastException is
					// thrown.
					charArtistMap.put(firstChars[i], (ArrayList<Artist>) charList);
				}
			}
		}
	}

	public long calculateMemSize() {
		long size = 0;
		return size;
	}
}
