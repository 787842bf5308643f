/*
 * Keeps the playback history and the current track for the player. The history lives in a provider
 * table read through PlaylistHistoryQuery and is mirrored in the in-memory history list, newest
 * entry first. addToHistory inserts a row and a list entry together, and the removal methods
 * delete from both. The current track and seek position are saved as JSON and a long in private
 * SharedPreferences by savePreferences and read back by restoreCurrentTrack. getInstance hands out
 * one shared instance, and its constructor loads the history on a background thread; most methods
 * are synchronized on the instance so list and current-track changes do not interleave.
 */
package app.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.data.base.CursorBase;
import app.music.util.FileUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.PrefUtils;
import app.music.util.PrefsCompat;
import app.music.util.TrackRepository;
import app.playlist.provider.PlaylistCursor;
import app.playlist.provider.PlaylistHistoryQuery;
import app.playlist.provider.PlaylistHistoryValues;
import app.playlist.provider.PlaylistQuery;
import app.playlist.provider.PlaylistValues;

import com.google.gson.Gson;
import com.mitara.music.entity.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistHistoryManager {
    public static PlaylistHistoryManager instance;
    public Context context;
    /**
     * Upper bound applied by addToHistory and getRecentTracks; loadHistory does not trim, so the
     * list can hold more entries right after a load.
     */
    public static final int MAX_SIZE = 200;

    public final SharedPreferences preferences;
    /**
     * Null means idle; most getters then return -1 or null instead of reading it.
     */
    public Track currentTrack;
    /**
     * Newest first, because addToHistory inserts at index 0.
     */
    public List<Track> history = new ArrayList<Track>();
    public long seekPosition;
    /**
     * Set by resolveLocalTrack when a net track has been matched to a local MediaStore file.
     */
    public boolean localResolved;

    public PlaylistHistoryManager(Context applicationContext) {
        context = applicationContext;
        preferences = context.getSharedPreferences("smartisan_music_preferences",
                Context.MODE_PRIVATE);
        // The history query runs off the caller's thread, so history can still be empty until
        // loadHistory has run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadHistory();
            }
        }).start();
    }

    public void release() {
    }

    /**
     * Also writes the cleared state out: with a null track, savePreferences stores an empty
     * cur_song and a seek position of 0, so restoreCurrentTrack later finds nothing to restore.
     */
    public synchronized void clearCurrentTrack() {
        currentTrack = null;
        savePreferences(0, false, true);
    }

    /**
     * Unlike clearCurrentTrack, this changes memory only and leaves the saved preferences as they
     * were.
     */
    public synchronized void resetCurrent() {
        currentTrack = null;
        seekPosition = 0;
    }

    public synchronized String getAlbumLogo() {
        return currentTrack == null ? null : currentTrack.getAlbumLogo();
    }

    public synchronized long getAlbumId() {
        return currentTrack == null ? -1 : currentTrack.getAlbumId();
    }

    public synchronized String getAlbumName() {
        return currentTrack == null ? null : currentTrack.getAlbumName();
    }

    public synchronized long getArtistId() {
        return currentTrack == null ? -1 : currentTrack.getArtistId();
    }

    public synchronized String getArtistName() {
        return currentTrack == null ? null : currentTrack.getArtistName();
    }

    public synchronized long getTrackId() {
        return currentTrack == null ? -1 : currentTrack.getTrackId();
    }

    public synchronized long getDuration() {
        return currentTrack == null ? -1 : currentTrack.getDuration();
    }

    /**
     * Returns the live list or a view of its first MAX_SIZE entries, not a copy, so later changes
     * to history show through it.
     */
    public synchronized List<Track> getRecentTracks() {
        if (history.size() <= MAX_SIZE) {
            return history;
        } else {
            return history.subList(0, MAX_SIZE);
        }
    }

    /**
     * Builds the key from album name, track id and title with MusicUtils2.findCloudFilePath, and
     * resolveLocalTrack treats it as a file path; it reads currentTrack directly, so a current
     * track must be set.
     */
    public final synchronized String getTrackKey() {
        final long id = currentTrack.getTrackId();
        return MusicUtils2.findCloudFilePath(currentTrack.getAlbumName(), id, currentTrack.getTrackName());
    }

    public synchronized int getOrder() {
        return currentTrack == null ? -1 : currentTrack.getOrder();
    }

    public synchronized String getPath() {
        return currentTrack == null ? null : currentTrack.getPath();
    }

    /**
     * Always 0; nothing in this class stores a repeat mode.
     */
    public synchronized int getRepeatMode() {
        return 0;
    }

    public synchronized long[] getTrackIds() {
        return currentTrack == null ? null : new long[] {
            currentTrack.getTrackId()
        };
    }

    public synchronized long getSeekPosition() {
        return seekPosition;
    }

    public synchronized Track getCurrentTrack() {
        return currentTrack;
    }

    public synchronized String getTrackName() {
        return currentTrack == null ? null : currentTrack.getTrackName();
    }

    public synchronized long getTrackIndex() {
        return currentTrack == null ? -1 : currentTrack.getTrackIndex();
    }

    /**
     * For a net track, checks whether the file named by getTrackKey exists and is known to
     * MediaStore; if so, the track becomes a local one with MediaStore's id, album id, artist id
     * and that path. localResolved is reset first, so it is true only after a match in this call,
     * and non-net tracks return at once with it false.
     */
    public final void resolveLocalTrack() {
        localResolved = false;
        if(!currentTrack.isNetResource())
            return;
        String path = getTrackKey();
        String[] cols = new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK
        };
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                Cursor cursor = null;
                try {
                    // Matches the row whose _data column equals the file path, using the content
                    // Uri for that path's volume.
                    cursor = context.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(path), cols,
                            "_data=?", new String[] {
                                path
                            }, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            long albumId = cursor
                                    .getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            long artistId = cursor
                                    .getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                            currentTrack.setNetResource(false);
                            currentTrack.setRadioSource(false);
                            currentTrack.setAlbumId(albumId);
                            currentTrack.setArtistId(artistId);
                            currentTrack.setTrackId(id);
                            currentTrack.setPath(path);
                            localResolved = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    public synchronized boolean isIdle() {
        return currentTrack == null;
    }

    public synchronized boolean isPlayingNetResource() {
        return currentTrack != null && currentTrack.isNetResource();
    }

    public synchronized boolean isRadio() {
        return currentTrack == null ? false : currentTrack.isRadio();
    }

    public synchronized boolean isLocalResolved() {
        return localResolved;
    }

    /**
     * Returns true once a track has been restored, and false when nothing is saved or the JSON
     * cannot be parsed. On a parse failure currentTrack keeps its previous value, while the seek
     * position is still read.
     */
    public synchronized boolean restoreCurrentTrack() {
        String json = PrefUtils.getString(preferences, "cur_song", "");
        boolean result = true;
        if (!TextUtils.isEmpty(json)) {
            Logger.log("entity" + " : " + "json" + json);
            Gson gson = new Gson();
            try {
                currentTrack = gson.fromJson(json, Track.class);
            } catch(Exception e) {
                e.printStackTrace();
                result = false;
            }
            seekPosition = PrefUtils.getLong(preferences, "seekpos", 0);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Keeps only the application context, so the shared instance does not hold on to a
     * shorter-lived context such as an activity.
     */
    public static synchronized PlaylistHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistHistoryManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Rebuilds history from the history table in cursor order. Local tracks whose path
     * TrackRepository finds get flag 1 added; net tracks are added without that check.
     */
    public final synchronized void loadHistory() {
        history.clear();
        PlaylistQuery query = new PlaylistHistoryQuery();
        query.whereTableId(true);
        PlaylistCursor cursor = query.query(context);
        if (cursor != null && cursor.getCount() > 0) {
            int size = cursor.getCount();
            for (int i = 0; i < size; i++) {
                cursor.moveToPosition(i);
                Track entity = MusicUtils2.trackFromCursor(cursor);
                if (!entity.isNetResource() && TrackRepository.getInstance().findTrack(entity.getPath()) != null) {
                    entity.addFlag(1);
                }
                history.add(entity);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns a view, not a copy, clipped to the end of the list. Example: with 10 entries, offset
     * 8 and count 5 give entries 8 and 9, while offset 10 gives a new empty list.
     */
    public synchronized List<Track> getHistoryPage(int offset, int count) {
        int size = history.size();
        if (size <= offset) {
            return new ArrayList<Track>();
        }
        if (offset + count > size) {
            return history.subList(offset, size);
        }
        return history.subList(offset, offset + count);
    }

    /**
     * Removes the entry from memory first, then deletes the table row whose date-added equals the
     * entry's added time; returns true only when exactly one row went. An out-of-range position
     * throws before any row is touched.
     */
    public synchronized boolean removeHistoryAt(int position) {
        final Track entity = history.remove(position);
        PlaylistHistoryQuery query = new PlaylistHistoryQuery();
        query.whereDateAdded(Long.valueOf(entity.getAddedTime()));
        query.whereTableId(true);
        return query.delete(context, false) == 1;
    }

    /**
     * Drops local (non-net) history entries whose id is listed, resets the current track when
     * notify is set and its id is listed, then deletes table rows by id. Returns whether the
     * current track was reset; an empty ids list returns false and changes nothing.
     */
    public synchronized boolean removeTracks(List<Long> ids, boolean notify) {
        boolean currentRemoved = false;
        int size = ids.size();
        if (size == 0) {
            return false;
        }
        if (notify && currentTrack != null && ids.contains(getTrackId())) {
            currentRemoved = true;
        }
        for (int i = 0, n = history.size(); i < n; i++) {
            final Track entity = history.get(i);
            if (ids.contains(entity.getTrackId()) && !entity.isNetResource()) {
                // Removing shifts the next entry into slot i, so i and n both step back to check
                // that slot again and keep the bound in range.
                history.remove(entity);
                --i;
                --n;
            }
        }
        if (currentRemoved) {
            resetCurrent();
        }
        if (size > 0) {
            deleteTracksById(ids.toArray(new Long[size]));
        }
        return currentRemoved;
    }

    // Deletes the ids in batches of 999
    public final void deleteTracksById(Long... ids) {
        // Example: 2000 ids give pageCount 2 and lefts 2, so batches start at 0 and 999 with 999
        // ids each, and a last one starts at 1998 with 2 ids.
        final int numIds = ids.length;
        final int pageCount = numIds / 999;
        final int lefts = numIds % 999;
        for (int i = 0; i < pageCount; i++) {
            deleteTrackBatch(ids, i * 999, 999);
        }
        if (lefts != 0) {
            deleteTrackBatch(ids, pageCount * 999, lefts);
        }
    }

    /**
     * Copies the slice into its own array for whereIdIn; an IllegalArgumentException is printed
     * and dropped so the remaining batches still run.
     */
    public final void deleteTrackBatch(Long[] ids, int offset, int count) {
        Long[] batch = new Long[count];
        System.arraycopy(ids, offset, batch, 0, batch.length);
        try {
            PlaylistHistoryQuery query = new PlaylistHistoryQuery();
            query.whereIdIn(batch);
            query.delete(context, false);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the entry with SystemClock.elapsedRealtime as its added time, which removeHistoryAt
     * later uses to find its row, and clears its radio flag. The row is inserted first, then the
     * list is capped and the entry placed at the front. Example: with 200 entries, the one at
     * index 199 is dropped and the list stays at 200.
     */
    public synchronized void addToHistory(Track entity) {
        entity.setAddedTime(SystemClock.elapsedRealtime());
        entity.setRadioSource(false);
        PlaylistValues values = new PlaylistHistoryValues();
        values.setAlbum(entity.getAlbumName());
        values.setAlbumArtist(entity.getAlbumArtist());
        values.setAlbumId(Long.valueOf(entity.getAlbumId()));
        values.setAlbumLogo(entity.getAlbumLogo());
        values.setArtist(entity.getArtistName());
        values.setArtistId(Long.valueOf(entity.getArtistId()));
        values.setArtistLogo(entity.getArtistLogo());
        values.setData(entity.getPath());
        values.setDuration(Long.valueOf(entity.getDuration()));
        values.setOrder(Long.valueOf(entity.getOrder()));
        values.setTitle(entity.getTrackName());
        values.setQuality(entity.getQuality());
        values.setId(entity.getTrackId());
        values.setTrack(Long.valueOf(entity.getTrackIndex()));
        values.setDateAdded(Long.valueOf(entity.getAddedTime()));
        values.setColumn1(entity.isNetResource());
        values.setPureviewRoles(entity.getSongRolesBytes());
        values.setPlayFlag(entity.getFlag());
        values.insert(context, false);
        if (history.size() == MAX_SIZE) {
            history.remove(MAX_SIZE - 1);
        }
        history.add(0, entity);
    }

    public synchronized void selectHistoryItem(int position, boolean hasInsertHistory) {
        Logger.debug("PlaylistHistoryManager", "position ==" + position + ", hasInsertHistory ==" + hasInsertHistory);
        // With hasInsertHistory, position 3 reads index 4, since addToHistory puts a new entry at
        // index 0 and moves every other one down by one.
        int index = hasInsertHistory ? position + 1 : position;
        currentTrack = history.get(index);
        // After picking the entry, tries to turn it into a local track.
        resolveLocalTrack();
    }

    public synchronized void updateDuration(long duration) {
        if (currentTrack != null) {
            currentTrack.setDuration(duration);
        }
    }

    /**
     * True for any file-provider Uri; otherwise it needs a current track that is either a net
     * resource or has the given path as an existing file.
     */
    public synchronized boolean canPlayPath(String path) {
        return ((currentTrack != null && (currentTrack.isNetResource() || (!TextUtils.isEmpty(path) && new File(
                path).exists()))) ||
        FileUtils.isFileProviderUri(path));
    }

    public synchronized long getAddedTime() {
        return currentTrack == null ? -1 : currentTrack.getAddedTime();
    }

    /**
     * Does nothing unless preserveState is true. A seek position of 0 or more is stored, and a
     * negative one writes 0 unless force is set, which leaves the saved position as it was.
     * Example: (-1, true, true) keeps the old seekpos and only rewrites cur_song. A null track is
     * stored as an empty string, which restoreCurrentTrack treats as nothing saved.
     */
    public synchronized void savePreferences(long seektPosition, boolean force, boolean preserveState) {
        if (!preserveState) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        if (seektPosition >= 0) {
            editor.putLong("seekpos", seektPosition);
        } else if (!force) {
            editor.putLong("seekpos", 0);
        }
        if (currentTrack != null) {
            Gson gson = new Gson();
            String json = gson.toJson(currentTrack);
            editor.putString("cur_song", json);
        } else {
            editor.putString("cur_song", "");
        }
        PrefsCompat.applyEditor(editor);
    }

    /**
     * For each id, refreshes every matching history entry and the current track from the history
     * table; the result is whether the current track was refreshed for the last id in trackIds.
     */
    public synchronized boolean refreshTracks(long[] trackIds) {
        boolean match = false;
        for (long id : trackIds) {
            for (Track entity : history) {
                fillTrackInfo(id, entity);
            }
            match = fillTrackInfo(id, currentTrack);
        }
        return match;
    }

    /**
     * Acts only when id equals the track's id; it then copies names, ids and path from the first
     * history row with that id, and CursorBase.toLongOrZero gives 0 for absent album or artist
     * ids. Returns false for a null track, a different id or no row.
     */
    public final boolean fillTrackInfo(long id, Track track) {
        if (track == null) {
            return false;
        }
        boolean updated = false;
        if (id == track.getTrackId()) {
            PlaylistHistoryQuery query = new PlaylistHistoryQuery();
            query.whereIdIn(new long[]{id});
            PlaylistCursor cursor = query.query(context);
            if (cursor != null && cursor.moveToFirst()) {
                track.setArtistName(cursor.getArtist());
                track.setAlbumName(cursor.getAlbum());
                track.setAlbumId(CursorBase.toLongOrZero(cursor.getAlbumId()));
                track.setArtistId(CursorBase.toLongOrZero(cursor.getArtistId()));
                track.setTrackName(cursor.getTitle());
                track.setAlbumArtist(cursor.getAlbumArtist());
                track.setPath(cursor.getData());
                updated = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return updated;
    }

    /**
     * Collects ids of local history entries plus the current track's id when that track is local
     * with a positive id; net entries, and the spare last slot when no such track exists, hold 0.
     * MusicUtils2.filterExistingIds picks the ids passed to removeTracks, and when it yields none
     * the method returns false without removing anything.
     */
    public synchronized boolean clearHistory(boolean notify) {
        int size = history.size();
        long[] tracks = new long[size + 1];
        for (int i = 0; i < size; i++) {
            final Track entity = history.get(i);
            final long id = entity.isNetResource() ? 0 : entity.getTrackId();
            tracks[i] = id;
        }
        if (!isPlayingNetResource() && getTrackId() > 0) {
            tracks[size] = getTrackId();
        }
        List<Long> existing = MusicUtils2.filterExistingIds(tracks);
        if (existing.size() == 0) {
            return false;
        }
        return removeTracks(existing, notify);
    }
}
