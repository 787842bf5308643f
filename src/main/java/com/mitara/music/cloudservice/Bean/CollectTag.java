/*
 * Serializable tag holding one name, which Gson fills from the JSON field "name".
 */
package com.mitara.music.cloudservice.Bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectTag implements Serializable {
    @SerializedName("name")
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
