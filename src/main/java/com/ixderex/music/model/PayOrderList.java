/*
 * Parses a list of payment orders from the data.docs array of a result envelope, using a blank
 * PayOrder as the element prototype.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrderList extends BaseObject {
    public List<PayOrder> items;

    @Override
    public void parse(JSONObject json) {
        // A nonzero code stores the error and message and leaves items untouched; a zero or
        // missing code stores 50000 as the error code, then fills items from data.docs when data
        // exists.
        int errorCode = json.optInt("code");
        if (errorCode != 0) {
            setErrorCode(errorCode);
            setErrorDescription(json.optString("msg"));
        } else {
            setErrorCode(50000);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONArray docs = data.optJSONArray("docs");
                items = new JSONHelper<PayOrder>().parseJSONArray(docs, new PayOrder());
            }
        }

    }

    public long calculateMemSize() {
        return 0;
    }

    /**
     * @return the items
     */
    public List<PayOrder> getItems() {
        return items;
    }
}
