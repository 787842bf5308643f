/*
 * Style holds one style entry as an id with two names: styleName from name_cn and styleNameEng
 * from name, both filled by Gson and stored as given.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Style implements Serializable {
    @SerializedName("id")
    public int styleId;
    @SerializedName("name_cn")
    public String styleName;
    @SerializedName("name")
    public String styleNameEng;

    public int getStyleId() {
        return styleId;
    }

    public String getStyleName() {
        return styleName;
    }

    public String getStyleNameEng() {
        return styleNameEng;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setStyleNameEng(String styleNameEng) {
        this.styleNameEng = styleNameEng;
    }
}
