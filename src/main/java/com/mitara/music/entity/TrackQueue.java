/*
 * Holds an ordered list of tracks together with a queue id, a shuffle flag and a play position,
 * and passes them across process boundaries through a Parcel. writeToParcel and the Parcel
 * constructor use the same fixed order: track list, queue id, shuffle, play position. Adding a
 * field means changing both in step.
 */
package com.mitara.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TrackQueue implements Parcelable {

    public static final int DEFAULT_QUEUEID = 0;
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    public List<Track> mTracks = new ArrayList<Track>();
    public int mQueueId = DEFAULT_QUEUEID;
    /**
     * Stored as an int so it goes into the parcel as a single int; getShuffle treats any value
     * other than TRUE as false.
     */
    public int mShuffle;
    public int mPlayPosition;

    /**
     * A null list gives an empty queue. The elements are copied into this queue's own list, so
     * later changes to the passed list do not reach it.
     */
    public TrackQueue(List<Track> tracks) {
        if (tracks != null) {
            mTracks.addAll(tracks);
        }
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public int getQueueId() {
        return mQueueId;
    }

    public boolean getShuffle() {
        return mShuffle == TRUE;
    }

    public List<Track> getTracks() {
        // Each call returns a new list, so adding to or removing from the result leaves mTracks
        // unchanged; the Track objects themselves are shared.
        return new ArrayList<Track>(mTracks);
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public void setQueueId(int queueId) {
        mQueueId = queueId;
    }

    public void setShuffle(boolean shuffle) {
        mShuffle = shuffle ? TRUE : FALSE;
    }

    @Override
    public String toString() {
        return super.toString() +
                "[queueId: " + mQueueId + "] " +
                "[shuff: " + mShuffle + "] " +
                "[playPos: " + mPlayPosition + "]" ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mTracks);
        dest.writeInt(mQueueId);
        dest.writeInt(mShuffle);
        dest.writeInt(mPlayPosition);
    }

    public TrackQueue(Parcel in) {
        // Reads into the list created by the field initializer, which runs before this constructor
        // body.
        in.readTypedList(mTracks, Track.CREATOR);
        mQueueId = in.readInt();
        mShuffle = in.readInt();
        mPlayPosition = in.readInt();
    }

    public static final Parcelable.Creator<TrackQueue> CREATOR = new Parcelable.Creator<TrackQueue>() {
        public TrackQueue createFromParcel(Parcel in) {
            return new TrackQueue(in);
        }

        public TrackQueue[] newArray(int size) {
            return new TrackQueue[size];
        }
    };
}
