/*
 * Holds a directory's id, name, song count and path, and can be passed through an Android Parcel.
 * writeToParcel writes a long, a String, an int and a String in that order, and the Parcel
 * constructor reads the same sequence. CREATOR calls that constructor to rebuild instances.
 */
package com.mitara.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Directory implements Parcelable {

    public long mDirId;
    public String mDirName;
    public int mNumOfSong;
    public String mDirPath;

    public Directory() {
    }

    public long getDirId() {
        return mDirId;
    }

    public String getDirName() {
        return mDirName;
    }

    public int getNumOfSong() {
        return mNumOfSong;
    }

    public void setDirId(long dirId) {
        this.mDirId = dirId;
    }

    public void setDirName(String dirName) {
        this.mDirName = dirName;
    }

    public void setNumOfSong(int numOfSong) {
        this.mNumOfSong = numOfSong;
    }

    public String getDirPath() {
        return mDirPath;
    }

    public void setDirPath(String path) {
        this.mDirPath = path;
    }

    @Override
    public String toString() {
        // mDirPath is left out of this text, so two directories that differ only by path print the
        // same.
        return "Directory [dirId=" + mDirId + ", dirName=" + mDirName + ", count=" + mNumOfSong
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeLong(mDirId);
        out.writeString(mDirName);
        out.writeInt(mNumOfSong);
        out.writeString(mDirPath);
    }

    public Directory(Parcel in) {
        // Each read must match the type and position of the corresponding write; swapping two
        // reads would misread every later field.
        mDirId = in.readLong();
        mDirName = in.readString();
        mNumOfSong = in.readInt();
        mDirPath = in.readString();
    }

    public static final Parcelable.Creator<Directory> CREATOR = new Parcelable.Creator<Directory>() {
        public Directory createFromParcel(Parcel in) {
            return new Directory(in);
        }

        public Directory[] newArray(int size) {
            return new Directory[size];
        }
    };
}
