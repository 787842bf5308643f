/*
 * Gson-mapped holder for the VIP types found under the JSON key "types"; the list stays null when
 * that key is missing from the response.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;
import com.mitara.music.cloudservice.Bean.VipType;

import java.io.Serializable;
import java.util.List;

public class VipTypeResponse2 implements Serializable {

    @SerializedName("types")
    public List<VipType> mVipTypeList;

    public List<VipType> getVipTypeList() {
        return mVipTypeList;
    }

    public void setVipTypeList(List<VipType> vipTypeList) {
        mVipTypeList = vipTypeList;
    }
}
