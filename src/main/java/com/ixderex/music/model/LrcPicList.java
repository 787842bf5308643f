/*
 * Parses a list of LrcPic entries from the response's docs array, using JSONHelper with an LrcPic
 * prototype.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LrcPicList extends BaseObject {
	
	public List<LrcPic> mItems; 

	public long calculateMemSize() {
		// Always reports 0, because the entries' own estimates are not summed.
		return 0;
	}

	public  List<LrcPic> getItems() {
		return mItems;
	}
	private void setItems(List<LrcPic> items) {
		this.mItems = items;
	}


	@Override
	public void parse(JSONObject json) {
		if(parserResponseHeader(json) == true){
			return;
		}
		
		try {
			// A missing response object throws JSONException, which is caught and printed. mItems
			// keeps its earlier value in that case.
			JSONArray docs = json.getJSONObject("response").optJSONArray("docs");
			
			setItems(new JSONHelper<LrcPic>().parseJSONArray(docs, new LrcPic()));
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
	}

}
