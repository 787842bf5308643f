/*
 * Paged collection payload shared by CollectionsResponse and SearchCollectionResponse, bound from
 * the keys "collects", "more" and "total"; the constructor also lets code build a page locally.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.MusicCollection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Collections implements Serializable {

    public Collections(List<MusicCollection> collections, boolean more, int total) {
        this.collects = collections;
        this.more = more;
        this.total = total;
    }

    @SerializedName("collects")
    public List<MusicCollection> collects;
    @SerializedName("more")
    public boolean more;
    @SerializedName("total")
    public int total;
}
