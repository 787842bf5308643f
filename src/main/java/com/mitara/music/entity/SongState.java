/*
 * Holds a song's id, state, progress, file-existence flag and a separate int songState. equals and
 * hashCode read the same four fields and leave songState out, so two objects that differ only
 * there are equal and hash alike.
 */
package com.mitara.music.entity;

public class SongState {
    public long mSongId;
    public long mState;
    public long mProgress;
    public boolean mIsFileExist;
    /**
     * Not compared by equals or hashCode.
     */
    public int songState = 0;

    public SongState() {
    }

    public long getSongId() {
        return mSongId;
    }

    public void setSongId(long songId) {
        this.mSongId = songId;
    }

    public long getState() {
        return mState;
    }

    public void setState(long state) {
        this.mState = state;
    }

    public long getProgress() {
        return mProgress;
    }

    public void setProgress(long progress) {
        this.mProgress = progress;
    }

    public boolean isFileExist() {
        return mIsFileExist;
    }

    public void setIsFileExist(boolean isFileExist) {
        this.mIsFileExist = isFileExist;
    }

    public int getSongState() {
        return songState;
    }

    public void setSongState(int songState) {
        this.songState = songState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Exact class comparison, so a subclass instance is never equal.
        if (o == null || SongState.class != o.getClass()) return false;

        SongState songState = (SongState) o;

        if (mState != songState.mState) return false;
        if (mProgress != songState.mProgress) return false;
        if (mIsFileExist != songState.mIsFileExist) return false;
        if (mSongId != songState.mSongId) return false;

        return true;

    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by xoring its high and low halves; e.g. mState 0x100000005
        // gives 0x100000005 ^ 1 = 0x100000004, which truncates to 4.
        int result = (int) (mState ^ (mState >>> 32));
        result = 31 * result + (int) (mProgress ^ (mProgress >>> 32));
        result = 31 * result + (mIsFileExist ? 1 : 0);
        result = 31 * result + (int) (mSongId ^ (mSongId >>> 32));
        return result;
    }
}
