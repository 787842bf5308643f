/*
 * Holds one artist's fields (name, key, album artist, album and track counts, id, a single Album
 * and two flags) and can be passed through an Android Parcel. writeToParcel and the Parcel
 * constructor handle nine slots in matching order. The nested Album goes through Album's own
 * Parcelable code, the two booleans travel as ints, and mTrackNum occupies two slots.
 */
package com.mitara.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Artist implements Parcelable {

    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public int mAlbumNum;
    public int mTrackNum;
    public long mArtistId;
    public String mArtistKey;
    public String mAlbumArtist;
    public String mArtistName;
    /**
     * This field is null until set; Parcel's writeParcelable and readParcelable carry a null value
     * through unchanged.
     */
    public Album mOnlyAlbum;
    public boolean mHasMoreAlbum;
    public boolean mHasAlbumArtist;

    public Artist() {
    }

    public String getArtistName() {
        return mArtistName;
    }

    public int getAlbumNum() {
        return mAlbumNum;
    }

    public int getTrackNum() {
        return mTrackNum;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public Album getOnlyAlbum() {
        return mOnlyAlbum;
    }

    public boolean isHasMoreAlbum() {
        return mHasMoreAlbum;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public void setAlbumNum(int albumNum) {
        mAlbumNum = albumNum;
    }

    public void setTrackNum(int trackNum) {
        mTrackNum = trackNum;
    }

    public void setHasMoreAlbum(boolean has) {
        mHasMoreAlbum = has;
    }

    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }

    public void setOnlyAlbum(Album album) {
        mOnlyAlbum = album;
    }

    public String getArtistKey() {
        return mArtistKey;
    }

    public void setArtistKey(String artistKey) {
        this.mArtistKey = artistKey;
    }

    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    public void setAlbumArtist(String artist) {
        this.mAlbumArtist = artist;
    }

    public boolean hasAlbumArtist() {
        return mHasAlbumArtist;
    }

    public void setHasAlbumArtist(boolean has) {
        this.mHasAlbumArtist = has;
    }


    @Override
    public String toString() {
        return "Artist [mArtistName=" + mArtistName + ", mAlbumNum=" + mAlbumNum + ", mTrackNum="
                + mTrackNum + ", mArtistId=" + mArtistId + ", mOnlyAlbum=" + mOnlyAlbum
                + ", mHasMoreAlbum=" + mHasMoreAlbum + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeString(mArtistName);
        out.writeString(mArtistKey);
        out.writeInt(mAlbumNum); // 2
        out.writeInt(mTrackNum); // 3
        out.writeLong(mArtistId); // 4
        // writeParcelable records the Album's class name before the Album's own fields, and passes
        // flags 0 to it.
        out.writeParcelable(mOnlyAlbum, 0);
        // This second mTrackNum slot must stay: the constructor reads an int at the same position,
        // and removing it on one side only would shift the two boolean reads.
        out.writeInt(mTrackNum);
        // The booleans go out as 1 or 0 and are read back as != 0, so any nonzero int decodes as
        // true.
        out.writeInt(mHasMoreAlbum ? 1 : 0);
        out.writeInt(mHasAlbumArtist ? 1 : 0);
    }

    public Artist(Parcel in) {
        mArtistName = in.readString();
        mArtistKey = in.readString();
        mAlbumNum = in.readInt();
        mTrackNum = in.readInt();
        mArtistId = in.readLong();
        // Album's class loader lets the Parcel find Album's CREATOR when it rebuilds the nested
        // object.
        mOnlyAlbum = in.readParcelable(Album.class.getClassLoader());
        // This reads the repeated slot back into mTrackNum, so the value from the second slot is
        // the one kept.
        mTrackNum = in.readInt();
        mHasMoreAlbum = in.readInt() != 0;
        mHasAlbumArtist = in.readInt() != 0;
    }
}
