package com.mitara.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitara.music.entity.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the play queue and of the play history, as the service hands them to the now-playing
 * list. A null list is kept as an empty one.
 */
public class PlaylistParcelable implements Parcelable {
    public final List<Track> history = new ArrayList<Track>();
    public final List<Track> playlist = new ArrayList<Track>();

    public PlaylistParcelable(List<Track> history, List<Track> playlist) {
        if (history != null) {
            this.history.addAll(history);
        }
        if (playlist != null) {
            this.playlist.addAll(playlist);
        }
    }

    public List<Track> getHistory() {
        return history;
    }

    public List<Track> getPlaylist() {
        return playlist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(history);
        dest.writeTypedList(playlist);
    }

    public static final Parcelable.Creator<PlaylistParcelable> CREATOR = new Parcelable.Creator<PlaylistParcelable>() {
        public PlaylistParcelable createFromParcel(Parcel in) {
            return new PlaylistParcelable(in.createTypedArrayList(Track.CREATOR), in.createTypedArrayList(Track.CREATOR));
        }

        public PlaylistParcelable[] newArray(int size) {
            return new PlaylistParcelable[size];
        }
    };
}
