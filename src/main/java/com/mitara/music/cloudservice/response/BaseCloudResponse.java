package com.mitara.music.cloudservice.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope of a catalogue answer: state (0 = success), message and data. Paged answers report
 * their total and whether more pages follow.
 */
public class BaseCloudResponse<T> implements Serializable {
    @SerializedName("state")
    public int state;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public T data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTotal() {
        return 0;
    }

    public boolean hasMore() {
        return false;
    }
}
