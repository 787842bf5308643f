/*
 * TempToken holds a token string and a ttl as a long. The fields use @Expose only, so Gson reads
 * them from keys named token and ttl.
 */
package app.cloud.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TempToken implements Serializable {
    @Expose
    public String token;

    @Expose
    public long ttl;

    public String getToken() {
        return token;
    }

    public long getTtl() {
        return ttl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }
}
