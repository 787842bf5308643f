/*
 * Holds one music pack menu parsed from a JSON reply and estimates how much memory it takes. parse
 * accepts two shapes: a wrapped reply whose response.docs array becomes the MusicPacks items while
 * all other fields stay untouched, or a flat menu object whose category fields, four picture
 * paths, paging counters and nodeLists array are read directly. calculateMemSize adds the length
 * of every string field and four for each int counter, then adds the estimate of each nested
 * MusicPacks, so the whole tree can be costed from the top.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicPackMenu extends BaseObject implements ImagePath {
    public String categoryId;
    public String categoryCode;
    public String categoryType;
    public String categoryName;
    public String description;
    public int offset;
    public int size;
    public int total;
    public int havemore;
    public List<MusicPacks> items;
    public String picBig;
    public String picMiddle;
    public String picSmall;
    public String picMini;
    public String modifyDate;

    @Override
    public void parse(JSONObject json) {
        // When the inherited header check returns true, parse stops before touching any field, so
        // every value keeps what it held before the call.
        if (parserResponseHeader(json)) {
            return;
        }

        JSONObject response = json.optJSONObject("response");
        JSONArray jsonItems = null;
        // The presence of a response object decides the shape: with it only items is replaced;
        // without it the object itself is the menu. With the wrapper, a missing docs array still
        // reaches the helper, as null.
        if (response != null) {
            jsonItems = response.optJSONArray("docs");
            items = new JSONHelper<MusicPacks>().parseJSONArray(jsonItems, new MusicPacks());
        } else {
            // optString and optInt fall back to empty text and 0 for missing keys, so the category
            // strings and counters are never left null by a sparse object.
            categoryId = json.optString("categoryID");
            categoryCode = json.optString("categoryCode");
            categoryType = json.optString("categoryType");
            categoryName = json.optString("name");
            description = json.optString("description");

            // Each picture size is looked up under its own key through the ImagePath helper; the
            // four keys differ only in the size part.
            picBig = getImagePath(json, "JPG-1000X1000-GROUP");
            picMiddle = getImagePath(json, "JPG-600X600-GROUP");
            picSmall = getImagePath(json, "JPG-320X320-GROUP");
            picMini = getImagePath(json, "JPG-240X240-GROUP");

            offset = json.optInt("offset");
            size = json.optInt("size");
            total = json.optInt("total");
            havemore = json.optInt("havemore");
            modifyDate = json.optString("modifydate");
            // Child packs come from nodeLists in this shape, while the wrapped shape takes them
            // from docs.
            jsonItems = json.optJSONArray("nodeLists");
            items = new JSONHelper<MusicPacks>().parseJSONArray(jsonItems, new MusicPacks());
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

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public int getHavemore() {
        return havemore;
    }

    public List<MusicPacks> getItems() {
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

    public String getPicMini() {
        return picMini;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    /**
     * The result is an estimate in characters plus fixed int widths, not a byte count. Example:
     * categoryName "Pop", description "Hits", every other string null and no items gives 3 + 4 +
     * 16 = 23.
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
        memSize += picMini == null ? 0 : picMini.length();
        // The four int counters always add 16, whatever their values.
        memSize += 4;//offset
        memSize += 4;//size
        memSize += 4;//total
        memSize += 4;//havemore
        memSize += modifyDate == null ? 0 : modifyDate.length();

        // Null or empty items contribute nothing; otherwise each MusicPacks adds its own estimate,
        // which in turn includes its SubMusicPack children.
        if (!CollectionUtil.isEmpty(items)) {
            for (MusicPacks item : items) {
                memSize += item.calculateMemSize();
            }
        }

        return memSize;
    }
    
}
