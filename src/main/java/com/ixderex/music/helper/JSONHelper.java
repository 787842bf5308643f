/*
 * Turns a JSON array into a list of model objects: for each element it clones the prototype,
 * passes the clone to HttpRequestHelper.mapErrorCode and then lets it parse that element. A null
 * array or prototype gives an empty list.
 */
package com.ixderex.music.helper;

import com.ixderex.music.model.BaseObject;
import com.ixderex.music.net.HttpRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses each object of a JSON array into a copy of the prototype given.
 */
public class JSONHelper<T extends BaseObject> {

    @SuppressWarnings("unchecked")
    public List<T> parseJSONArray(JSONArray array, T prototype) {
        List<T> items = new ArrayList<T>();
        if (array == null || prototype == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Elements that are not objects are skipped, such as numbers, strings or JSON null, so
            // [{...}, 5, {...}] gives two items.
            if (obj == null) {
                continue;
            }
            // Each element parses into its own clone, so the prototype itself is never parsed
            // into.
            T item = (T) prototype.clone();
            HttpRequestHelper.mapErrorCode(item);
            item.parse(obj);
            items.add(item);
        }
        return items;
    }
}
