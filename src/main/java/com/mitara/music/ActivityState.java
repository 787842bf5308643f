package com.mitara.music;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The mode the host activity runs in, handed to its fragments under "activity_state". The phone
 * activities set it through setPlaying (add-to-playlist mode), setBuffering (ringtone pick mode),
 * setPosition (the playlist tracks are added to) and setState (the ringtone type); the tablet ones
 * through setAddMode, setEditRingMode, setTrackId and setCurrentItem, which are the same fields.
 * With neither mode on, the activity is idle: the normal, editable library.
 */
public class ActivityState implements Parcelable {

    private boolean addMode;
    private boolean editRingMode;
    private long position = -1L;
    private int state;

    public ActivityState() {
    }

    protected ActivityState(Parcel in) {
        addMode = in.readInt() != 0;
        editRingMode = in.readInt() != 0;
        position = in.readLong();
        state = in.readInt();
    }

    public boolean isIdle() {
        return !addMode && !editRingMode;
    }

    public boolean isEditable() {
        return isIdle();
    }

    /** Whether the screen keeps clear of the system bars: only in the normal library. */
    public boolean getInsets() {
        return isIdle();
    }

    public boolean isPlaying() {
        return addMode;
    }

    public boolean isAddToPlaylistMode() {
        return addMode;
    }

    public void setPlaying(boolean addMode) {
        this.addMode = addMode;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public boolean isBuffering() {
        return editRingMode;
    }

    public boolean isPickTrackMode() {
        return editRingMode;
    }

    public boolean isNotPlayingState() {
        return editRingMode;
    }

    public void setBuffering(boolean editRingMode) {
        this.editRingMode = editRingMode;
    }

    public void setEditRingMode(boolean editRingMode) {
        this.editRingMode = editRingMode;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setTrackId(long trackId) {
        this.position = trackId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCurrentItem(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(addMode ? 1 : 0);
        dest.writeInt(editRingMode ? 1 : 0);
        dest.writeLong(position);
        dest.writeInt(state);
    }

    public static final Creator<ActivityState> CREATOR = new Creator<ActivityState>() {
        @Override
        public ActivityState createFromParcel(Parcel in) {
            return new ActivityState(in);
        }

        @Override
        public ActivityState[] newArray(int size) {
            return new ActivityState[size];
        }
    };
}
