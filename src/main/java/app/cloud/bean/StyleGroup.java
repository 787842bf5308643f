/*
 * StyleGroup pairs an id with the list of Style entries read from the styles key, and the list is
 * null when that key is absent.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StyleGroup implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("styles")
    public List<Style> styleList;

    public int getId() {
        return id;
    }

    public List<Style> getStyleList() {
        return styleList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStyleList(List<Style> styleList) {
        this.styleList = styleList;
    }
}
