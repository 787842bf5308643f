/*
 * A process-wide singleton shared by the add-to-playlist screens. tracks and entities hold the two
 * kinds of chosen items, playlistTrackIds holds the ids loadPlaylist read from the media store,
 * and selected is a separate pick list that notifies no one. The add, remove and load methods and
 * clear end in notifyChanged, which moves to the main thread and reports the combined count of
 * tracks and entities to each listener. Public methods lock on the instance, so worker threads and
 * the UI can share it.
 */
package com.mitara.music.service;

import android.database.Cursor;
import android.provider.MediaStore;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;
import com.mitara.music.netease.TrackEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Holds what the add-to-playlist screens pick: the tracks chosen to be added, the ids already in
 * the target playlist, and a separate selection for the tablet lists. Listeners hear the number
 * of chosen tracks.
 */
public class PlayListService {

    public interface TrackListlistener {
        void onChanged(int size);
    }

    public static PlayListService instance;

    /**
     * The class lock makes two concurrent first callers share one instance instead of creating
     * two.
     */
    public static synchronized PlayListService getInstance() {
        if (instance == null) {
            instance = new PlayListService();
        }
        return instance;
    }

    /**
     * -1 means no target playlist; reset and loadPlaylist(-1) set it back to that value.
     */
    public long playlistId = -1;
    public final ArrayList<Track> tracks = new ArrayList<Track>();
    public final ArrayList<TrackEntity> entities = new ArrayList<TrackEntity>();
    public final ArrayList<Track> selected = new ArrayList<Track>();
    public final HashSet<Long> playlistTrackIds = new HashSet<Long>();
    public final List<TrackListlistener> listeners = new ArrayList<TrackListlistener>();

    public synchronized void addTrack(Track track) {
        // Duplicates are found through equals via contains. A null or repeated track still ends in
        // notifyChanged, so listeners then hear an unchanged count.
        if (track != null && !tracks.contains(track)) {
            tracks.add(track);
        }
        notifyChanged();
    }

    public synchronized void removeTrack(Track track) {
        tracks.remove(track);
        notifyChanged();
    }

    public synchronized void addTrack(TrackEntity entity) {
        if (entity != null && !entities.contains(entity)) {
            entities.add(entity);
        }
        notifyChanged();
    }

    public synchronized void deleteTrack(TrackEntity entity) {
        entities.remove(entity);
        notifyChanged();
    }

    public synchronized ArrayList<TrackEntity> getAllAddedTrack() {
        // A copy is returned so that callers can iterate it while other threads change the list.
        return new ArrayList<TrackEntity>(entities);
    }

    public synchronized ArrayList<Track> getTracks() {
        return new ArrayList<Track>(tracks);
    }

    public ArrayList<Track> getPlaylist() {
        return getTracks();
    }

    public ArrayList<Track> getCheckedTracks() {
        return getTracks();
    }

    /**
     * Ids of the tracks already in the target playlist and of those chosen to be added.
     */
    public synchronized Collection<Long> getTrackIds() {
        // The union of both sets, so a track that is both in the playlist and chosen counts once:
        // playlist ids {1, 2} plus chosen tracks 2 and 3 give {1, 2, 3}.
        HashSet<Long> ids = new HashSet<Long>(playlistTrackIds);
        for (Track track : tracks) {
            ids.add(track.getTrackId());
        }
        return ids;
    }

    /**
     * selected is kept apart from tracks, and no method that changes it calls notifyChanged.
     */
    public synchronized void addSelected(Track track) {
        if (track != null && !selected.contains(track)) {
            selected.add(track);
        }
    }

    public synchronized void removeSelected(Track track) {
        selected.remove(track);
    }

    public synchronized ArrayList<Track> getSelected() {
        return new ArrayList<Track>(selected);
    }

    public ArrayList<Track> getSelectedTracks() {
        return getSelected();
    }

    public synchronized void clearSelection() {
        selected.clear();
    }

    public synchronized void addTrackListListener(TrackListlistener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeTrackListListener(TrackListlistener listener) {
        listeners.remove(listener);
    }

    public void addTrackListener(TrackListlistener listener) {
        addTrackListListener(listener);
    }

    public void removeTrackListener(TrackListlistener listener) {
        removeTrackListListener(listener);
    }

    public synchronized void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Reads the ids already in the playlist from the media store; runs off the main thread.
     */
    public void loadPlaylist(long playlistId) {
        HashSet<Long> ids = new HashSet<Long>();
        // A negative id skips the query, so loadPlaylist(-1) only empties the loaded ids and
        // notifies.
        if (playlistId >= 0) {
            // The media store read runs outside the lock, so a slow query does not block the
            // synchronized methods; only the swap below is locked.
            Cursor cursor = SmartisanApplication.getApplication().getContentResolver().query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
                cursor.close();
            }
        }
        synchronized (this) {
            this.playlistId = playlistId;
            // Cleared and refilled inside one locked block, so getTrackIds never sees a
            // half-loaded set.
            playlistTrackIds.clear();
            playlistTrackIds.addAll(ids);
        }
        notifyChanged();
    }

    /** Drops the chosen tracks. */
    public synchronized void clear() {
        tracks.clear();
        entities.clear();
        notifyChanged();
    }

    /** Forgets the target playlist. */
    public synchronized void reset() {
        // Leaves tracks, entities and listeners in place and notifies no one.
        playlistId = -1;
        playlistTrackIds.clear();
        selected.clear();
    }

    public synchronized void release() {
        reset();
        tracks.clear();
        entities.clear();
        // Unlike clear, release also drops every listener and sends no notification.
        listeners.clear();
    }

    public final synchronized void notifyChanged() {
        // The listeners update views; add mode loads and adds on worker threads.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            // Reposts itself to the main looper and returns. The count is taken when the posted
            // call runs, so it reflects the lists at that later moment.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(this::notifyChanged);
            return;
        }
        int size = tracks.size() + entities.size();
        // Iterates over a copy, so a listener that removes itself inside onChanged does not break
        // the loop.
        for (TrackListlistener listener : new ArrayList<TrackListlistener>(listeners)) {
            listener.onChanged(size);
        }
    }
}
