/*
 * Response whose payload is an object with a single success flag read from the key "success".
 */
package com.mitara.music.cloudservice.response;

import com.google.gson.annotations.SerializedName;

public class BooleanResponse extends BaseCloudResponse<BooleanResponse.Result> {

    public static class Result {
        @SerializedName("success")
        public boolean success;
    }

}
