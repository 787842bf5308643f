package com.ixderex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicRequestDownload extends BaseObject {
    public String mOrderId;

    @Override
    public void parse(JSONObject json) {
        if (parserResponseHeader(json)) {
            return;
        }
        
        // getJSONObject and getString throw when a key is missing. The exception is printed,
        // mOrderId is cleared to null and the reply counts as invalid data.
        try {
            JSONObject response = json.getJSONObject("response");
            JSONObject docs = response.getJSONObject("docs");
            mOrderId = docs.getString("orderid");
        } catch (JSONException e) {
            mOrderId = null;
            setErrorCode(ERROR_INVALID_DATA_FORMAT);
            e.printStackTrace();
        }
    }

    public long calculateMemSize() {
        return 0;
    }

    public String getOrderId() {
        return mOrderId;
    }

}
