/*
 * Holds one titled group of tags with a logo, which Gson fills from the JSON keys logo, title and
 * items, plus an integer icon. Serializable lets the whole group be stored or passed at once.
 */
package com.mitara.music.cloudservice.Bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CollectTags implements Serializable {
    @SerializedName("logo")
    public String logo;
    @SerializedName("title")
    public String title;
    @SerializedName("items")
    public List<CollectTag> tagList;
    public int iconDrawable;

    public int getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<CollectTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<CollectTag> tagList) {
        this.tagList = tagList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
