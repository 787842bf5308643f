/*
 * Holds one playlist's id, name, song count and modification time as public fields with plain
 * getters and setters, and moves them across a Parcel. writeToParcel and the Parcel constructor
 * use the same order (long, string, int, long), and CREATOR rebuilds instances through that
 * constructor, so both sides must change together.
 */
package com.mitara.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Playlist implements Parcelable {

    public long mPlaylistId;
    public String mPlaylistName;
    public int mNumOfSong;
    public long mModifyTime;

    public Playlist() {
    }

    public long getModifyTime() {
        return this.mModifyTime;
    }

    public int getNumOfSong() {
        return this.mNumOfSong;
    }

    public long getPlaylistId() {
        return this.mPlaylistId;
    }

    public String getPlaylistName() {
        return this.mPlaylistName;
    }

    public void setModifyTime(long modifyTime) {
        this.mModifyTime = modifyTime;
    }

    public void setNumOfSong(int numOfSong) {
        this.mNumOfSong = numOfSong;
    }

    public void setPlaylistId(long playlistId) {
        this.mPlaylistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.mPlaylistName = playlistName;
    }

    public String toString() {
        return "Playlist [playlistId=" + this.mPlaylistId + ", playlistName=" + this.mPlaylistName
                + ", numOfSong=" + this.mNumOfSong + ", mModifyTime=" + this.mModifyTime + "]";
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match Playlist(Parcel); moving one write shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mPlaylistId);
        dest.writeString(this.mPlaylistName);
        dest.writeInt(this.mNumOfSong);
        dest.writeLong(this.mModifyTime);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a name written as null comes back as null.
     */
    public Playlist(Parcel in) {
        this.mPlaylistId = in.readLong();
        this.mPlaylistName = in.readString();
        this.mNumOfSong = in.readInt();
        this.mModifyTime = in.readLong();
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
