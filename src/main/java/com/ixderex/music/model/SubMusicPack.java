/*
 * Models one music pack or station category: identity and type, text, three cover sizes,
 * popularity counters, price and validity, paging values and its tracks. parse copies every field
 * straight from the given object with no response-header handling, so it expects the category
 * object itself. calculateMemSize adds each string's length, a flat 4 per int field, 8 for the
 * double price and each track's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubMusicPack extends BaseObject implements ImagePath {

    public String categoryId;

    public String categoryCode;

    public String categoryType;

    /* 名称*/
    public String categoryName;

    /* 描述*/
    public String description;

    /* 大图 */
    public String picBig;

    /* 中图 */
    public String picMiddle;

    /* 小图 */
    public String picSmall;

    public int rank;

    /* 收藏数*/
    public int favorivateCount;

    /* 收听数*/
    public int listenCount;

    /* 推荐数*/
    public int likeCount;

    public String tag;

    /* 价格*/
    public double unitPrice;

    /* 有效期*/
    public int periodOfValidity;

    /* 数据的最后修改时间*/
    public String modifyDate;

    /** 歌曲信息*/
    public List<Music> items;

    /* 当前查询开始位置*/
    public int offset;

    /* 每页返回的总量*/
    public int size;

    /* 总数量*/
    public int total;

    public int havemore;

    public long calculateMemSize(){
        // The flat parts total 44: rank and the three counters at 4 each, the price at 8, validity
        // at 4 and the four paging ints at 4 each. For example, categoryId "7" and name "Pop" with
        // the other strings null and no items give 1 + 3 + 44 = 48.
        long count = 0;
        count += (categoryId == null ? 0 :categoryId.length());
        count += (categoryCode == null ? 0 : categoryCode.length());
        count += (categoryType == null ? 0 : categoryType.length());
        count += (categoryName == null ? 0 : categoryName.length());
        count += (description == null ? 0 : description.length());
        count += (picBig == null ? 0 : picBig.length());
        count += (picMiddle == null ? 0 : picMiddle.length());
        count += (picSmall == null ? 0 : picSmall.length());
        count += 4;
        count += 4;
        count += 4;
        count += 4;
        count += (tag == null ? 0 :tag.length());
        count += 8;
        count += 4;
        count += (modifyDate == null ? 0 : modifyDate.length());
        count += 4;
        count += 4;
        count += 4;
        count += 4;
        if (!CollectionUtil.isEmpty(items)) {
            for (Music music : items) {
                count += music.calculateMemSize();
            }
        }
        return count;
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

    public int getFavorivateCount() {
        return favorivateCount;
    }

    public int getHavemore() {
        return havemore;
    }

    public List<Music> getItems() {
        return items;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public int getOffset() {
        return offset;
    }

    public int getPeriodOfValidity() {
        return periodOfValidity;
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

    public int getRank() {
        return rank;
    }

    public int getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    public int getTotal() {
        return total;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    @Override
    public void parse ( JSONObject obj ) {
        // optString yields empty strings for missing keys, so absent text fields become "" rather
        // than null.
        categoryId = obj.optString( "categoryID" );
        categoryCode = obj.optString( "categoryCode" );
        categoryType = obj.optString( "categoryType" );
        categoryName = obj.optString( "name" );
        description = obj.optString( "description" );
        // Image keys map NXN to picBig, 600 to picMiddle and 320 to picSmall.
        picBig = getImagePath( obj, "JPG-NXN-STATION" );
        picMiddle = getImagePath( obj, "JPG-600X600-STATION" );
        picSmall = getImagePath( obj, "JPG-320X320-STATION" );

        rank = obj.optInt( "rank" );
        favorivateCount = obj.optInt( "favorivateCount" );
        listenCount = obj.optInt( "listenCount");
        likeCount = obj.optInt( "likeCount" );
        tag = obj.optString( "tag" );

        // optDouble returns NaN when unitPrice is missing or not numeric, so an absent price reads
        // as NaN, not 0.
        unitPrice = obj.optDouble( "unitPrice" );
        periodOfValidity = obj.optInt( "periodOfValidity" );
        // Read with the lower-case key modifydate.
        modifyDate = obj.optString( "modifydate" );

        // The paging values are read as plain ints, and a missing key gives 0.
        offset = obj.optInt( "offset" );
        size = obj.optInt( "size" );
        total = obj.optInt( "total" );
        havemore = obj.optInt( "havemore" );

        JSONArray array = obj.optJSONArray( "stationItems" );

        // items is always reassigned, even when stationItems is missing and array is null; what it
        // holds then depends on JSONHelper.
        items = new JSONHelper<Music>().parseJSONArray( array, new Music() );

    }
}
