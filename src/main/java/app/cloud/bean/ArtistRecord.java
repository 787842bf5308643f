/*
 * Plain holder for one artist of the directory: every field is public and also has a getter and a
 * setter, so both ways of access reach the same value.
 */
package app.cloud.bean;

/**
 * One artist of the artist directory: id, name, picture, region type and index letter.
 */
public class ArtistRecord {
    public long id;
    public String name;
    public String icon;
    public String type;
    /**
     * The index letter is a single char, and it is '\0' until it is set.
     */
    public char group;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public char getGroup() {
        return group;
    }

    public void setGroup(char group) {
        this.group = group;
    }
}
