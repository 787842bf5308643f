/*
 * Response telling whether the free VIP offer was already taken; the JSON key "is_get" is bound to
 * hasGot, read through hasGot() and set through setHasGot.
 */
package com.mitara.music.cloudservice.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckFreeVipResponse extends BaseCloudResponse<CheckFreeVipResponse.CheckFreeVipEntity> {

    public static class CheckFreeVipEntity implements Serializable{
        @SerializedName("is_get")
        public boolean hasGot;

        public boolean hasGot() {
            return hasGot;
        }

        public void setHasGot(boolean hasGot) {
            this.hasGot = hasGot;
        }
    }
}
