/*
 * Holds a user's profile as Gson parses it from JSON: identity, avatar, vip state and period, text
 * fields and several counters, each exposed through a plain getter and setter with no checks or
 * derived values. Most fields bind to snake_case keys through @SerializedName, and some JSON names
 * differ from the Java ones, such as nick_name for userName and gender for sex.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {
    /**
     * The user id is kept as a string, unlike the long ids of the song and album beans.
     */
    @SerializedName("user_id")
    public String userId;
    @SerializedName("avatar")
    public String avatar;
    /**
     * Time values are stored as the raw longs the JSON carries, with no conversion here.
     */
    @SerializedName("gmt_create")
    public long createTime;
    @SerializedName("is_self")
    public boolean isSelf;
    /**
     * Booleans stay false when their key is absent from the JSON.
     */
    @SerializedName("is_vip")
    public boolean isVip;
    /**
     * vipBegin and vipFinish are stored apart from isVip; no code here ties the flag to the
     * period.
     */
    @SerializedName("vip_begin")
    public long vipBegin;
    @SerializedName("vip_finish")
    public long vipFinish;
    /**
     * Filled from nick_name, while the getter and setter use the Java name userName.
     */
    @SerializedName("nick_name")
    public String userName;
    @SerializedName("description")
    public String description;
    /**
     * Filled from gender and kept as whatever string the JSON supplies.
     */
    @SerializedName("gender")
    public String sex;
    @SerializedName("signature")
    public String signature;
    @SerializedName("followers")
    public int followers;
    @SerializedName("friendship")
    public int friendship;
    @SerializedName("collect_count")
    public int collectCount;
    @SerializedName("listens")
    public int listens;
    @SerializedName("fans")
    public int fans;
    public int downloaded;
    public int downloadLimit;
    public int downloadRemain;

    public String getAvatar() {
        return avatar;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public int getDownloadRemain() {
        return downloadRemain;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public int getFans() {
        return fans;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFriendship() {
        return friendship;
    }

    public int getListens() {
        return listens;
    }

    public String getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getVipBegin() {
        return vipBegin;
    }

    public long getVipFinish() {
        return vipFinish;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadLimit(int downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    public void setDownloadRemain(int downloadRemain) {
        this.downloadRemain = downloadRemain;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public void setListens(int listens) {
        this.listens = listens;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVipBegin(long vipBegin) {
        this.vipBegin = vipBegin;
    }

    public void setVipFinish(long vipFinish) {
        this.vipFinish = vipFinish;
    }
}
