/*
 * Holds one album's fields (name, artist, ids, year, counts, album artist, compilation, track
 * index, genre) and can be passed through an Android Parcel. Identity comes in two forms: equals
 * and hashCode go by mAlbumId alone, while isEquals compares the compilation flag, album artist
 * and album name and ignores ids. getSection turns the PinyinUtils.getFirstLetter result for the
 * album name into a String. writeToParcel and the Parcel constructor must handle the twelve fields
 * in the same order for CREATOR to rebuild an instance.
 */
package com.mitara.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.music.util.PinyinUtils;

public class Album implements Parcelable {

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
    public String mAlbumName;
    public String mArtistName;
    /**
     * mAlbumId drives both equals and hashCode. A value of 0 or below marks an album that equals
     * only itself.
     */
    public long mAlbumId;
    public int mYear;
    public int mArtistCount;
    public int songCountForArtist;
    public int songCountForAlbum;
    public String mAlbumArtist;
    public int mCompilation;
    public int mTrackIndex;
    public String mGenre;
    public long mArtistId;

    public Album() {
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public int getYear() {
        return mYear;
    }

    public int getArtistCount() {
        return mArtistCount;
    }

    public int getSongCountForArtist() {
        return songCountForArtist;
    }

    public int getSongCountForAlbum() {
        return songCountForAlbum;
    }

    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    public int getCompilation() {
        return mCompilation;
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public String getGenre() {
        return mGenre;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }

    public void setAlbumName(String albunName) {
        mAlbumName = albunName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public void setArtistCount(int artistCount) {
        mArtistCount = artistCount;
    }

    public void setSongCountForArtist(int songCount) {
        songCountForArtist = songCount;
    }

    public void setSongCountForAlbum(int songCount) {
        songCountForAlbum = songCount;
    }

    public void setAlbumArtist(String albumArtist) {
        mAlbumArtist = albumArtist;
    }

    public void setCompilation(int compilation) {
        mCompilation = compilation;
    }

    public void setTrackIndex(int track) {
        mTrackIndex = track;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }

    @Override
    public int hashCode() {
        // Casting the long id to int keeps only its low 32 bits, so ids that differ by a multiple
        // of 2^32 collide; for example, 4294967297 hashes to 1. Albums that are equal share an id
        // or are the same instance, so they always share this hash.
        return (int) this.mAlbumId;
    }

    @Override
    public boolean equals(Object obj) {
        Album thatAlbum = (Album) obj;
        if (thatAlbum == null) {
            return false;
        }
        // The identity check runs before the id rule below, so an album whose id is 0 or negative
        // still equals itself.
        if (this == thatAlbum) {
            return true;
        }
        // An album without a positive id is never equal to any other album.
        if (this.mAlbumId <= 0) {
            return false;
        }
        // Once its own id is positive, equality depends on the ids alone: two albums with id 42
        // are equal even if their names differ.
        return this.mAlbumId == thatAlbum.getAlbumId();
    }

    public String getSection() {
        // The section is the PinyinUtils.getFirstLetter result for mAlbumName, converted with
        // String.valueOf. What it gives for a null or empty name depends on PinyinUtils.
        return String.valueOf(PinyinUtils.getFirstLetter(mAlbumName));
    }

    /**
     * Compares content instead of id: two albums match when the class, compilation flag, album
     * artist and album name all match, with null matching only null. Year, artist name, ids,
     * counts, track index and genre are ignored.
     */
    public boolean isEquals(Object obj) {
        if (this == obj)
            return true;
        // The comparison requires the exact class Album, so an instance of a subclass never
        // matches here, even with identical fields.
        if (obj != null && Album.class == obj.getClass()) {
            Album entity = (Album) obj;

            if (mCompilation != entity.mCompilation) {
                return false;
            }
            if (mAlbumArtist != null ? !mAlbumArtist.equals(entity.mAlbumArtist)
                    : entity.mAlbumArtist != null) {
                return false;
            }
            if (mAlbumName != null ? !mAlbumName.equals(entity.mAlbumName)
                    : entity.mAlbumName != null) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "Album [mAlbumName=" + mAlbumName + ", mArtistName=" + mArtistName + ", mAlbumId="
                + mAlbumId + ", mYear=" + mYear + ", mArtistCount=" + mArtistCount
                + ", songCountForArtist=" + songCountForArtist + ", songCountForAlbum="
                + songCountForAlbum + "albumArtist =" + mAlbumArtist + ",mCompilation =="
                + mCompilation + mTrackIndex + "mTrackIndex =" + mGenre + ",mGenre =="
                + mCompilation + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        // Field order must match the Parcel constructor exactly.
        out.writeString(this.mAlbumName);
        out.writeString(this.mArtistName);
        out.writeLong(this.mAlbumId);
        out.writeInt(this.mYear);
        out.writeInt(this.mArtistCount);
        out.writeInt(this.songCountForArtist);
        out.writeInt(this.songCountForAlbum);
        out.writeString(this.mAlbumArtist);
        out.writeInt(this.mCompilation);
        out.writeInt(this.mTrackIndex);
        out.writeString(this.mGenre);
        out.writeLong(this.mArtistId);
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    public Album(Parcel in) {
        mAlbumName = in.readString();
        mArtistName = in.readString();
        mAlbumId = in.readLong();
        mYear = in.readInt();
        mArtistCount = in.readInt();
        songCountForArtist = in.readInt();
        songCountForAlbum = in.readInt();
        mAlbumArtist = in.readString();
        mCompilation = in.readInt();
        mTrackIndex = in.readInt();
        mGenre = in.readString();
        mArtistId = in.readLong();
    }
}
