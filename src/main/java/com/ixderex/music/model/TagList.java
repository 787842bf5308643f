/*
 * Holds a list of Tag objects parsed from the tage_list array of a response. parse uses the SNS
 * variant of the header check. Any JSON error is printed and leaves the list as it was.
 * calculateMemSize adds up the tags' own estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagList extends BaseObject {

    
    /**
     * Null until parse or setItems sets it; addItem needs a non-null list.
     */
    public List<Tag>  mItems;

    public TagList(){
    }

    public void addItem(Tag item){
        mItems.add( item );
    }
    
    public long calculateMemSize(){
        long count = 0;
        // A null or empty list gives 0, and null entries are skipped in the loop below.
        if (CollectionUtil.isEmpty(mItems)) {
            return count;
        }
        for (Tag item : mItems) {
            if (item != null) {
                count += item.calculateMemSize();
            }
        }
        return count;
    }

    
    public List<Tag> getItems(){
        return mItems;
    }

    @Override
    public void parse ( JSONObject obj ) {
        // Uses parserSNSResponseHeader rather than parserResponseHeader; a true result returns
        // before the list is touched.
        if (parserSNSResponseHeader( obj )) {
            return;
        }

        try {

            // getJSONArray throws JSONException when tage_list is missing or not an array. The
            // catch prints it, and mItems keeps its previous value.
            JSONArray array = obj.getJSONArray( "tage_list" );
            mItems = new JSONHelper<Tag>().parseJSONArray(array, new Tag());
        }
        catch ( JSONException e ) {
            e.printStackTrace();
        }
    }
    
    public void setItems ( List<Tag> items ) {
        mItems = items;
    }

    @Override
    public String toString(){
        return "TagList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription +  ", mItems=" + mItems + "]";
    }

}
