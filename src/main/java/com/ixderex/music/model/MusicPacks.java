/*
 * Holds one music pack parsed from JSON, with its sub packs, and estimates its memory. parse
 * follows the same two shapes as MusicPackMenu: a reply wrapped in response only refills items
 * from docs, while a flat pack object supplies category fields, three picture paths, price, rank,
 * paging counters, subCount and the stations array of SubMusicPack children. calculateMemSize adds
 * string lengths, fixed widths for numbers and each child's estimate, so a menu can cost its packs
 * recursively.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicPacks extends BaseObject implements ImagePath {
    public String categoryId;
    public String categoryCode;
    public String categoryType;
    public String categoryName;
    public String description;
    public int offset;
    public int size;
    public int total;
    public int havemore;
    public List<SubMusicPack> items;
    public String picBig;
    public String picMiddle;
    public String picSmall;
    public String modifyDate;
    public int rank;
    public double price;
    public int subCount;
    

    @Override
    public void parse(JSONObject json) {
        // A true header check ends parsing with every field left unchanged.
        if (parserResponseHeader(json)) {
            return;
        }

        JSONObject response = json.optJSONObject("response");
        JSONArray jsonItems = null;
        if (response != null) {
            jsonItems = response.optJSONArray("docs");
            items = new JSONHelper<SubMusicPack>().parseJSONArray(jsonItems, new SubMusicPack());
        } else {
            categoryId = json.optString("categoryID");
            categoryCode = json.optString("categoryCode");
            categoryType = json.optString("categoryType");
            categoryName = json.optString("name");
            description = json.optString("description");

            // Only three picture sizes are read here, each under its own key through the ImagePath
            // helper.
            picBig = getImagePath(json, "JPG-NXN-NODELIST");
            picMiddle = getImagePath(json, "JPG-600X600-NODELIST");
            picSmall = getImagePath(json, "JPG-320X320-NODELIST");
            
            // optDouble yields NaN, not 0, when price is missing or not numeric, so code comparing
            // prices must expect NaN.
            price = json.optDouble("price");
            rank = json.optInt("rank");

            modifyDate = json.optString("modifydate");

            offset = json.optInt("offset");
            size = json.optInt("size");
            total = json.optInt("total");
            havemore = json.optInt("havemore");
            
            // subCount is read as its own number; nothing here ties it to how many stations are
            // parsed below.
            subCount = json.optInt("subCount");
            jsonItems = json.optJSONArray("stations");
            items = new JSONHelper<SubMusicPack>().parseJSONArray(jsonItems, new SubMusicPack());
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public List<SubMusicPack> getItems() {
        return items;
    }

    public String getPicBig() {
        return picBig;
    }

    public String getPicMiddle() {
        return picMiddle;
    }

    public String getPicSmall() {
        return picSmall;
    }

    public String getModifyDate() {
        return modifyDate;
    }
    
    public double getPrice() {
		return price;
	}
    
    public int getRank() {
		return rank;
	}
    
    public int getSubCount() {
		return subCount;
	}
    
    /**
     * The fixed parts are 8 for price and 4 each for two ints, 16 in all. Example: categoryId "7",
     * categoryName "Jazz", all other strings null and no items gives 1 + 4 + 16 = 21.
     */
    public long calculateMemSize() {
        long memSize = 0;

        memSize += categoryId == null ? 0 : categoryId.length();
        memSize += categoryCode == null ? 0 : categoryCode.length();
        memSize += categoryType == null ? 0 : categoryType.length();
        memSize += categoryName == null ? 0 : categoryName.length();
        memSize += description == null ? 0 : description.length();
        memSize += picBig == null ? 0 : picBig.length();
        memSize += picMiddle == null ? 0 : picMiddle.length();
        memSize += picSmall == null ? 0 : picSmall.length();
 
        memSize += 8;//price
        memSize += 4;//rank
        memSize += 4;
        memSize += modifyDate == null ? 0 : modifyDate.length();

        // Null or empty items adds nothing; otherwise each SubMusicPack adds its own estimate.
        if (!CollectionUtil.isEmpty(items)) {
            for (SubMusicPack item : items) {
                memSize += item.calculateMemSize();
            }
        }

        return memSize;
    }
    
    
}
