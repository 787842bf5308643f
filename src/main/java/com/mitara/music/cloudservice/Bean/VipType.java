/*
 * Models one VIP purchase option read from JSON by Gson: id, type, name, price and description are
 * bound through the keys named in the annotations. mark has no annotation, so it is set by setMark
 * or from a key literally named mark. Serializable lets a whole option be stored or passed between
 * components.
 */
package com.mitara.music.cloudservice.Bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipType implements Serializable {

    public static final String MASK_300 = "8";
    public static final int TYPE_CHARGE = 1;
    public static final int TYPE_FREE = 0;
    public static final int TYPE_TIPS = -1;
    @SerializedName("id")
    public int mId;
    @SerializedName("type")
    public int mVipType;
    @SerializedName("name")
    public String mVipName;
    /**
     * Price is kept as a String, so it must be parsed before any arithmetic.
     */
    @SerializedName("price")
    public String mVipPrice;
    @SerializedName("description")
    public String mVipDescription;
    public String mark;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getVipDescription() {
        return mVipDescription;
    }

    public void setVipDescription(String vipDescription) {
        mVipDescription = vipDescription;
    }

    public String getVipName() {
        return mVipName;
    }

    public void setVipName(String vipName) {
        mVipName = vipName;
    }

    public String getVipPrice() {
        return mVipPrice;
    }

    public void setVipPrice(String vipPrice) {
        mVipPrice = vipPrice;
    }

    public int getVipType() {
        return mVipType;
    }

    public void setVipType(int vipType) {
        mVipType = vipType;
    }

}
