/*
 * Plain public-field holder, with no behavior, for a user id and collect id plus names,
 * description, logo, author avatar, create time, counts, sync state and generic column slots.
 */
package com.mitara.music.entity;

public class CollectsEntity {
    public int userId;
    public int collectId;
    public String userName;
    public String collectName;
    public String description;
    public String collectLogo;
    public long createTime;
    public int playCount;
    public String authorAvatar;
    public String pinyinName;
    public int syncState;
    public int column1;
    public String column2;
    public String column3;
    public int songCount;
}
