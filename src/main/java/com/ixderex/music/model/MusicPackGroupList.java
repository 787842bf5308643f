/*
 * Parses a reply whose response.docs array holds category groups, turning each entry into a
 * MusicPackGroup through JSONHelper, and estimates the list's size from its groups.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicPackGroupList extends BaseObject {

    public List<MusicPackGroup> mItems;

    @Override
    public void parse(JSONObject obj) {
        // When the header check reports true, mItems stays as it was.
        if (parserResponseHeader(obj)) {
            return;
        }
        
        JSONObject response = obj.optJSONObject("response");
        
        // Without a response object mItems is left unchanged.
        if(null != response){
            JSONArray docs = response.optJSONArray("docs");
            JSONHelper<MusicPackGroup> helper = new JSONHelper<MusicPackGroup>();
            mItems = helper.parseJSONArray(docs, new MusicPackGroup());
        }
    }
    
    
    public long calculateMemSize(){
        long size = 0;        
        // An empty or null list counts as size 0.
        if(CollectionUtil.isEmpty(mItems))
            return size;
        for(MusicPackGroup group : mItems){
            size += group.calculateMemSize();
        }        
        return size;
    }

    public List<MusicPackGroup> getItems() {
        return mItems;
    }

}
