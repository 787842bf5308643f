/*
 * Carries one song's metadata, identifiers, list positions and play flags as public fields with
 * accessors, and moves them across a Parcel. writeToParcel and Track(Parcel) walk the same field
 * order, with the netResource flag written early and later deciding whether a roles byte block
 * follows, so both methods must change together. Two comparisons sit side by side and read
 * different fields: equals and hashCode, and the metadata test isEquals. mPlayFlag is a bit set
 * altered through addFlag and clearFlag and read through getFlag, isCacheSong and getPlayVipFlag.
 */
package com.mitara.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.music.util.PinyinUtils;

/**
 * Parcelable track used for both local and net sources. equals rests on path, order and added
 * time, hashCode on the path alone; isEquals compares metadata.
 */
public class Track implements Parcelable {
    public long mTrackId;
    public String mTrackName;
    public String mArtistName;
    public long mDuration;
    public String mMimeType;
    public String mPath;
    public long mScore = 0;
    public int mPlayTime;
    public String mAlbumName;
    public String mTitleKey;
    public int mNumOfArtist;
    public long mArtistId;
    public long mAlbumId;
    public long mBucketId;
    public long mTrackIndex;
    /**
     * Zero by default, so equals compares it unless it is set negative.
     */
    public long mAddedTime;
    /**
     * -1 marks no order; equals compares order only when both tracks hold a non-negative value.
     */
    public int mOrder = -1;
    public boolean netResource;// distinguishes whether the track source is net or local
    /**
     * -1 until setIdInPlayList stores a value; equals does not read it.
     */
    public long mIdInPlaylist = -1;
    /**
     * 0 by default; parceled but not compared.
     */
    public int mIndex = 0;
    public String mAlbumArtist;
    public String mGenre;
    public int mYear;
    public int mCompilation;
    public boolean mIsRadio;
    public String mAlbumLogo;
    public String mArtistLogo;
    public String mSinger;
    /**
     * True by default, but a parceled copy takes whatever value was written.
     */
    public boolean mAvailable = true;
    public String mQuality;
    public boolean mIsAddedSong;
    public long mTableId = -1;
    public boolean mIsFavorite;
    /**
     * -1 until set; getShareSongId returns it for local tracks, so an unset local track shares as
     * -1.
     */
    public long mNetSongId = -1;
    /**
     * Null by default; it crosses a Parcel only for net tracks, so local tracks come back with
     * null.
     */
    public byte[] mSongRolesBytes = null;
    public int mCdSerial;
    /**
     * Bit set in which FLAG_PLAY_NEED_VIP is the lowest bit.
     */
    public int mPlayFlag;

    /**
     * Bit value 1 in mPlayFlag; isCacheSong tests for it exactly and getPlayVipFlag masks it out.
     */
    public static final int FLAG_PLAY_NEED_VIP = 1;

    public long getAddedTime() {
        return this.mAddedTime;
    }

    public long getAlbumId() {
        return this.mAlbumId;
    }

    public String getAlbumName() {
        return this.mAlbumName;
    }

    public long getArtistId() {
        return this.mArtistId;
    }

    public String getArtistName() {
        return this.mArtistName;
    }

    public long getBucketId() {
        return this.mBucketId;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public String getMimeType() {
        return this.mMimeType;
    }

    public long getScore() {
        return this.mScore;
    }

    public String getSection() {
        // String.valueOf turns the PinyinUtils first-letter result for the track name into text.
        return String.valueOf(PinyinUtils.getFirstLetter(mTrackName));
    }

    public String getTitleKey() {
        return this.mTitleKey;
    }

    public long getTrackId() {
        return this.mTrackId;
    }

    public long getTrackIndex() {
        return this.mTrackIndex;
    }

    public String getTrackName() {
        return this.mTrackName;
    }

    public String getPath() {
        return this.mPath;
    }

    public int getPlayTime() {
        return this.mPlayTime;
    }

    public int getOrder() {
        return this.mOrder;
    }

    public int getIndex() {
        return this.mIndex;
    }

    public long getIdInPlaylist() {
        return this.mIdInPlaylist;
    }

    public void setAddedTime(long addedTime) {
        this.mAddedTime = addedTime;
    }

    public void setBucketId(long bucketId) {
        this.mBucketId = bucketId;
    }

    public void setAlbumId(long albumId) {
        this.mAlbumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.mAlbumName = albumName;
    }

    public void setArtistId(long artistId) {
        this.mArtistId = artistId;
    }

    public void setArtistName(String artistName) {
        this.mArtistName = artistName;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public void setScore(long score) {
        this.mScore = score;
    }

    public void setTitleKey(String titleKey) {
        this.mTitleKey = titleKey;
    }

    public void setTrackId(long trackId) {
        this.mTrackId = trackId;
    }

    public void setTrackIndex(long trackIndex) {
        this.mTrackIndex = trackIndex;
    }

    public void setTrackName(String trackName) {
        this.mTrackName = trackName;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setPlayTime(int playTime) {
        this.mPlayTime = playTime;
    }

    /**
     * Also changes the parcel layout, since only net tracks carry the roles block, and
     * getShareSongId picks its id by this flag.
     */
    public void setNetResource(boolean isNet){
        this.netResource = isNet;
    }

    public long getShareSongId() {
        // Net tracks answer with their own track id, local tracks with mNetSongId.
        return netResource ? mTrackId : mNetSongId;
    }

    public boolean isNetResource() {
        return netResource;
    }

    public void setOrder(int order){
        this.mOrder = order;
    }

    public void setIndex(int index){
        this.mIndex = index;
    }

    public void setIdInPlayList(long idInPlaylist) {
        this.mIdInPlaylist = idInPlaylist;
    }

    public void addFlag(int flag) {
        // Sets bits without touching the others; e.g. flag 0 then addFlag(1) gives 1.
        this.mPlayFlag |= flag;
    }

    public void clearFlag(int flag) {
        // Clears only the given bits; e.g. 3 then clearFlag(1) gives 2.
        this.mPlayFlag &= ~flag;
    }

    public int getFlag() {
        return this.mPlayFlag;
    }

    public boolean isCacheSong() {
        // An exact match, not a bit test: a flag of 3 gives false here while getPlayVipFlag still
        // yields 1.
        return this.mPlayFlag == FLAG_PLAY_NEED_VIP;
    }

    public int getPlayVipFlag() {
        // Masks the need-VIP bit, giving 1 or 0 whatever other bits are set.
        return this.mPlayFlag & FLAG_PLAY_NEED_VIP;
    }

    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.mAlbumArtist = albumArtist;
    }

    public String getTrackGenre() {
        return mGenre;
    }

    public void setTrackGenre(String genre) {
        this.mGenre = genre;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public int getCompilation() {
        return mCompilation;
    }

    public void setCompilation(int compilation) {
        this.mCompilation = compilation;
    }

    public int getNumOfArtist() {
        return mNumOfArtist;
    }

    public void setNumOfArtist(int numOfArtist) {
        this.mNumOfArtist = numOfArtist;
    }

    public void setRadioSource(boolean isRadio) {
        this.mIsRadio = isRadio;
    }

    public boolean isRadio() {
        return mIsRadio;
    }

    public String getAlbumLogo() {
        return mAlbumLogo;
    }

    public void setAlbumLogo(String albumLogo) {
        this.mAlbumLogo = albumLogo;
    }

    public String getArtistLogo() {
        return mArtistLogo;
    }

    public void setArtistLogo(String artistLogo) {
        this.mArtistLogo = artistLogo;
    }

    public String getSinger() {
        return mSinger;
    }

    public void setSinger(String singer) {
        this.mSinger = singer;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        this.mAvailable = available;
    }

    public String getQuality() {
        return mQuality;
    }

    public void setQuality(String quality) {
        this.mQuality = quality;
    }

    public boolean isAddedSong() {
        return mIsAddedSong;
    }

    public void setAddedSong(boolean isAddedSong) {
        this.mIsAddedSong = isAddedSong;
    }

    public long getTableId() {
        return mTableId;
    }

    public void setTableId(long id) {
        this.mTableId = id;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setIsFavorite(boolean favorite) {
        this.mIsFavorite = favorite;
    }

    public long getNetSongId() {
        return mNetSongId;
    }

    public void setNetSongId(long netSongId) {
        this.mNetSongId = netSongId;
    }

    public byte[] getSongRolesBytes() {
        return mSongRolesBytes;
    }

    public void setSongRolesBytes(byte[] songRolesBytes) {
        this.mSongRolesBytes = songRolesBytes;
    }

    public int getCdSerial() {
        return mCdSerial;
    }

    public void setCdSerial(int cdSerial) {
        this.mCdSerial = cdSerial;
    }

    @Override
    public String toString() {
        return "Track{" +
                "mTrackId=" + mTrackId +
                ", mTrackName='" + mTrackName + '\'' +
                ", mArtistName='" + mArtistName + '\'' +
                ", mDuration=" + mDuration +
                ", mPath='" + mPath + '\'' +
                ", mScore=" + mScore +
                ", mPlayTime=" + mPlayTime +
                ", mAlbumName='" + mAlbumName + '\'' +
                ", mTitleKey='" + mTitleKey + '\'' +
                ", mNumOfArtist=" + mNumOfArtist +
                ", mArtistId=" + mArtistId +
                ", mAlbumId=" + mAlbumId +
                ", mBucketId=" + mBucketId +
                ", mTrackIndex=" + mTrackIndex +
                ", mAddedTime=" + mAddedTime +
                ", mOrder=" + mOrder +
                ", netResource=" + netResource +
                ", mIdInPlaylist=" + mIdInPlaylist +
                ", mAlbumLogo=" + mAlbumLogo +
                ", mArtistLogo=" + mArtistLogo +
                ", mSinger=" + mSinger +
                ", mNetSongId=" + mNetSongId +
                ", mPlayFlag=" + mPlayFlag +
                '}';
    }

    /**
     * Compares track index, year, compilation and the name, artist, album, album artist and genre
     * strings with null-safe checks; ids, path, duration and positions are ignored.
     */
    public boolean isEquals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so subclasses never match.
        if (o == null || Track.class != o.getClass()) return false;

        Track track = (Track) o;

        if (mTrackIndex != track.mTrackIndex) return false;
        if (mYear != track.mYear) return false;
        if (mCompilation != track.mCompilation) return false;
        // Null matches null; a null on only one side fails.
        if (mTrackName != null ? !mTrackName.equals(track.mTrackName) : track.mTrackName != null) {
            return false;
        }
        if (mArtistName != null ? !mArtistName.equals(track.mArtistName) : track.mArtistName != null) {
            return false;
        }
        if (mAlbumName != null ? !mAlbumName.equals(track.mAlbumName) : track.mAlbumName != null) {
            return false;
        }
        if (mAlbumArtist != null ? !mAlbumArtist.equals(track.mAlbumArtist) : track.mAlbumArtist != null) {
            return false;
        }
        // The same null-safe test for genre, negated so a match returns true.
        return !(mGenre != null ? !mGenre.equals(track.mGenre) : track.mGenre != null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Exact class check, so a Track subclass is never equal even with the same path.
        if (Track.class != o.getClass()) return false;

        Track track = (Track) o;

        long addedTime = mAddedTime;
        // Negative added times act as wildcards: the check runs only when both are zero or more.
        if (addedTime>=0 && track.mAddedTime>=0) {
            if (addedTime != track.mAddedTime) {
                return false;
            }
        }

        int order = mOrder;
        // With the default order of -1 on either side this check is skipped; e.g. orders -1 and 3
        // pass, while 2 and 3 fail.
        if (order>=0 && track.mOrder>=0) {
            if (order != track.mOrder) {
                return false;
            }
        }

        // The path decides the rest: two nulls match, and so do equal strings.
        if (mPath == null) {
            if (track.mPath != null)
                return false;
        } else if (!mPath.equals(track.mPath))
            return false;

        return true;
    }

    /**
     * Only the path feeds the hash, as equals can match tracks whose added times or orders differ.
     * With a null path: 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mPath == null) ? 0 : mPath.hashCode());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match Track(Parcel); booleans are written as 1 or 0 ints.
        dest.writeLong(this.mTrackId);
        dest.writeString(this.mTrackName);
        dest.writeString(this.mArtistName);
        dest.writeLong(this.mDuration);
        dest.writeString(this.mPath);
        dest.writeLong(this.mScore);
        dest.writeInt(this.mPlayTime);
        dest.writeString(this.mAlbumName);
        dest.writeString(this.mTitleKey);
        dest.writeInt(this.mNumOfArtist);
        dest.writeLong(this.mArtistId);
        dest.writeLong(this.mAlbumId);
        dest.writeLong(this.mBucketId);
        dest.writeLong(this.mTrackIndex);
        dest.writeInt(this.mOrder);
        dest.writeLong(this.mAddedTime);
        // Written early so that, by the time the reader reaches the roles block, it knows whether
        // one follows.
        dest.writeInt(this.netResource ? 1 : 0);
        dest.writeLong(this.mIdInPlaylist);
        dest.writeInt(this.mIndex);
        dest.writeString(this.mAlbumArtist);
        dest.writeString(this.mGenre);
        dest.writeInt(this.mYear);
        dest.writeInt(this.mCompilation);
        dest.writeInt(this.mIsRadio?1:0);
        dest.writeString(this.mAlbumLogo);
        dest.writeString(this.mArtistLogo);
        dest.writeString(this.mSinger);
        dest.writeInt(this.mAvailable?1:0);
        dest.writeString(this.mQuality);
        dest.writeInt(this.mIsAddedSong?1:0);
        dest.writeLong(this.mTableId);
        dest.writeInt(this.mIsFavorite?1:0);
        dest.writeLong(this.mNetSongId);
        dest.writeInt(this.mCdSerial);
        // Local tracks write no roles block, so mSongRolesBytes does not survive a round trip for
        // them.
        if (this.netResource) {
            // the reader always expects a length and an array for net tracks
            byte[] rolesBytes = null != mSongRolesBytes ? this.mSongRolesBytes : new byte[0];
            // A null array becomes length 0 here, so a net track read back gets an empty array,
            // not null.
            dest.writeInt(rolesBytes.length);
            dest.writeByteArray(rolesBytes);
        }
        // Written after the optional block, so the reader must act on netResource before it can
        // reach this value.
        dest.writeInt(this.mPlayFlag);
    }

    public Track() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; values from the Parcel replace field
     * initializers such as the -1 defaults.
     */
    public Track(Parcel in) {
        this.mTrackId = in.readLong();
        this.mTrackName = in.readString();
        this.mArtistName = in.readString();
        this.mDuration = in.readLong();
        this.mPath = in.readString();
        this.mScore = in.readLong();
        this.mPlayTime = in.readInt();
        this.mAlbumName = in.readString();
        this.mTitleKey = in.readString();
        this.mNumOfArtist = in.readInt();
        this.mArtistId = in.readLong();
        this.mAlbumId = in.readLong();
        this.mBucketId = in.readLong();
        this.mTrackIndex = in.readLong();
        this.mOrder = in.readInt();
        this.mAddedTime = in.readLong();
        // Any value other than 1 reads as false.
        this.netResource = in.readInt() == 1;
        this.mIdInPlaylist = in.readLong();
        this.mIndex = in.readInt();
        this.mAlbumArtist = in.readString();
        this.mGenre = in.readString();
        this.mYear = in.readInt();
        this.mCompilation = in.readInt();
        this.mIsRadio = in.readInt() == 1;
        this.mAlbumLogo = in.readString();
        this.mArtistLogo = in.readString();
        this.mSinger = in.readString();
        this.mAvailable = in.readInt() == 1;
        this.mQuality = in.readString();
        this.mIsAddedSong = in.readInt() == 1;
        this.mTableId = in.readLong();
        this.mIsFavorite = in.readInt() == 1;
        this.mNetSongId = in.readLong();
        this.mCdSerial = in.readInt();
        if (this.netResource) {
            // The array is sized from the length written just before it, so readByteArray gets a
            // buffer of the matching size.
            this.mSongRolesBytes = new byte[in.readInt()];
            in.readByteArray(mSongRolesBytes);
        }
        // Read last, matching the last write.
        this.mPlayFlag = in.readInt();
    }

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
