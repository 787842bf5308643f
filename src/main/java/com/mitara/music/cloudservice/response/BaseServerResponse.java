/*
 * Generic server envelope holding a status code, a uuid, a typed data payload and error details in
 * errInfo, each with a plain getter and setter. Gson matches these fields by name, and Java
 * serialization succeeds only if the payload and error objects are serializable too.
 */
package com.mitara.music.cloudservice.response;

import java.io.Serializable;

public class BaseServerResponse<T> implements Serializable {
    public int code;
    public String uuid;
    public T data;
    public ServerOrderError errInfo;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public ServerOrderError getErrInfo() {
        return errInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrInfo(ServerOrderError errInfo) {
        this.errInfo = errInfo;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
