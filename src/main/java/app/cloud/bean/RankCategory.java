/*
 * RankCategory groups a list of Chart entries under a category name. The list is read from the
 * JSON key items into rankList and stays null when that key is absent.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankCategory implements Serializable {
    @SerializedName("category")
    public String category;
    @SerializedName("items")
    public List<Chart> rankList;

    public String getCategory() {
        return category;
    }

    public List<Chart> getRankList() {
        return rankList;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRankList(List<Chart> rankList) {
        this.rankList = rankList;
    }
}
