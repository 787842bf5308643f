/*
 * Holds one category group read from a single JSON object: its id, code, type, name, description
 * and four picture paths chosen by size. The getters return the fields as parse left them, and
 * calculateMemSize sums their character counts.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

public class MusicPackGroup extends BaseObject implements ImagePath {

    public String categoryId;
    public String categoryCode;
    public String categoryType;
    public String categoryName;
    public String description;
    public String picBig;
    public String picMiddle;
    public String picSmall;
    public String picMini;

    @Override
    public void parse(JSONObject obj) {
        // parse reads keys straight from the given object with no response header check; optString
        // turns missing text keys into empty strings.
        this.categoryId = obj.optString("categoryID");
        this.categoryCode = obj.optString("categoryCode");
        this.categoryType = obj.optString("categoryType");
        this.categoryName = obj.optString("name");
        this.description = obj.optString("description");
        // Picture fields run from largest to smallest: picBig is 1000X1000, picMiddle 600X600,
        // picSmall 320X320 and picMini 240X240.
        this.picBig = getImagePath(obj, "JPG-1000X1000-GROUP");
        this.picMiddle = getImagePath(obj, "JPG-600X600-GROUP");
        this.picSmall = getImagePath(obj, "JPG-320X320-GROUP");
        this.picMini = getImagePath(obj, "JPG-240X240-GROUP");
    }

    public String getCategoryCode() {

        return categoryCode;
    }

    public String getCategoryId() {

        return categoryId;
    }

    public String getCategoryName() {

        return categoryName;
    }

    public String getCategoryType() {

        return categoryType;
    }

    public String getDescription() {
        return description;
    }

    public String getPicBig() {

        return picBig;
    }

    public String getPicMiddle() {

        return picMiddle;
    }

    public String getPicMini() {
        return picMini;
    }

    public String getPicSmall() {
        return picSmall;
    }

    /**
     * Counts characters only; fields left null add nothing.
     */
    public long calculateMemSize() {
        long size = 0;

        size += (categoryId == null ? 0 : categoryId.length());
        size += (categoryCode == null ? 0 : categoryCode.length());
        size += (categoryType == null ? 0 : categoryType.length());
        size += (categoryName == null ? 0 : categoryName.length());
        size += (description == null ? 0 : description.length());
        size += (picBig == null ? 0 : picBig.length());
        size += (picMiddle == null ? 0 : picMiddle.length());
        size += (picSmall == null ? 0 : picSmall.length());
        size += (picMini == null ? 0 : picMini.length());

        return size;
    }
}
