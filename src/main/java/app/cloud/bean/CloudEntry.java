/*
 * Holds the account's identifiers, avatar, nickname and contacts as public strings with getters
 * but no setters. The fields keep their underscore names, so the getters are getAvatar_url and
 * getNick_name, and a field never filled stays null.
 */
package app.cloud.bean;

/**
 * The account's user info, read from the account service's JSON.
 */
public class CloudEntry {
    public String openid;
    public String uid;
    public String avatar_url;
    public String nick_name;
    public String cellphone;
    public String email;

    public String getOpenid() {
        return openid;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getEmail() {
        return email;
    }
}
