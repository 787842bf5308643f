/*
 * Holds a genre's id, name and song count, and can be passed through an Android Parcel.
 * writeToParcel and the Parcel constructor move the fields as a long, a String and an int in the
 * same order, and CREATOR uses that constructor.
 */
package com.mitara.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Genre implements Parcelable {

    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
    public long mGenreId;
    public String mGenreName;
    public int mNumOfSong;

    public Genre() {

    }

    public long getGenreId() {
        return mGenreId;
    }

    public String getGenreName() {
        return mGenreName;
    }

    public int getNumOfSong() {
        return mNumOfSong;
    }

    public void setGenreId(long genreId) {
        mGenreId = genreId;
    }

    public void setGenreName(String genreName) {
        mGenreName = genreName;
    }

    public void setNumOfSong(int numOfSong) {
        mNumOfSong = numOfSong;
    }

    @Override
    public String toString() {
        // mGenreId is not printed, so two genres with the same name and count look identical here.
        return "Genre [genreName=" + mGenreName + ", numOfSong=" + mNumOfSong + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeLong(mGenreId);
        out.writeString(mGenreName);
        out.writeInt(mNumOfSong);
    }

    public Genre(Parcel in) {
        // The read order mirrors writeToParcel, so a new field must be added at the same position
        // on both sides.
        mGenreId = in.readLong();
        mGenreName = in.readString();
        mNumOfSong = in.readInt();
    }
}
