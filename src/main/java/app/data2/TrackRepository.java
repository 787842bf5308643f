/*
 * Converts between Track objects and their sources: local media cursors, AudioRow query results
 * and cloud SongInfo records, and turns Tracks into playlist content values for bulk insertion.
 * Reading methods number each track with a running order starting at 0, and the insert paths shift
 * those orders by a caller-supplied offset before writing. shuffleTracks and moveTrack rewrite the
 * order fields in place, so order stays aligned with list position. Cursor-read tracks also queue
 * a metadata load on a single background thread owned by this instance.
 */
package app.data2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import app.cloud.bean.QualityCodec;
import app.cloud.bean.SongInfo;
import app.database.audio.AudioColumns;
import app.database.audio.AudioQuery;
import app.database.audio.AudioRow;
import app.playlist.provider.PlaylistColumns;
import app.playlist.provider.PlaylistValues;
import app.music.util.CursorUtils;
import app.music.util.Logger;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackRepository {
    public static TrackRepository instance = new TrackRepository();

    public static TrackRepository getInstance() {
        return instance;
    }

    /**
     * One worker thread, so metadata loads queued by readTrack run one at a time in the order the
     * rows were read.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public List<Track> readTracks(Cursor cursor) {
        return readTrackList(cursor);
    }

    public List<Track> convertSongsWithRadio(List<SongInfo> list) {
        return convertSongsWithFlag(list, true);
    }

    public List<Track> convertSongs(List<SongInfo> list) {
        return convertSongsWithFlag(list, false);
    }

    /**
     * A null cursor is logged and yields an empty list, as does a cursor with no rows; otherwise
     * rows get orders 0, 1, 2 and so on, each stamped with its own elapsedRealtime reading.
     */
    public List<Track> readTrackList(Cursor cursor) {
        List<Track> tracks = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long order = 0;
                do {
                    long addTime = SystemClock.elapsedRealtime();
                    tracks.add(readTrack(cursor, order++, addTime));
                } while (cursor.moveToNext());
            }
        } else {
            Logger.warn("addByCursor cursor is null.");
        }
        return tracks;
    }

    /**
     * Stamps each track with a fresh added time and shifts its order by the offset, so tracks with
     * orders 0, 1, 2 and offset 5 are stored as 5, 6, 7, then writes them all in one bulkInsert to
     * the playlist provider.
     */
    public void insertTracks(List<Track> tracks, boolean addedSong, int order) {
        int size = tracks.size();
        ContentValues[] contentValues = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            Track track = tracks.get(i);
            track.setAddedTime(SystemClock.elapsedRealtime());
            int newOrder = order + track.getOrder();
            PlaylistValues values = toTrackValues(track, newOrder);
            values.setInitialData(addedSong);
            contentValues[i] = values.getValues();
        }
        // The false argument to buildUri is passed as given; the resulting URI targets the
        // playlist table.
        Uri uri = BaseContentProvider.buildUri(PlaylistColumns.CONTENT_URI, false);
        SmartisanApplication.getApplication().getContentResolver().bulkInsert(uri, contentValues);
    }

    /**
     * Reads columns by fixed position, so the cursor's projection must put id at 0, title at 1,
     * album at 2, artist at 3, path at 4, duration at 7, album artist at 12 and album id at 15.
     */
    public final Track readTrack(Cursor cursor, long order, long addTime) {
        Track track = new Track();
        track.setTrackId(cursor.getLong(0));
        track.setArtistName(cursor.getString(3));
        // artist_id is looked up by name because not every projection carries it; when absent the
        // track keeps its default artist id.
        int index = cursor.getColumnIndex("artist_id");
        if (index != -1) {
            track.setArtistId(cursor.getLong(index));
        }
        track.setAlbumName(cursor.getString(2));
        track.setAlbumId(cursor.getLong(15));
        track.setNetResource(false);
        track.setPath(cursor.getString(4));
        track.setOrder((int) order);
        track.setTrackName(cursor.getString(1));
        track.setRadioSource(false);
        track.setAvailable(true);
        track.setTrackIndex(CursorUtils.getTrackNumber(cursor));
        track.setDuration(cursor.getLong(7));
        track.setAddedTime(addTime);
        track.setAlbumArtist(cursor.getString(12));
        // The metadata load runs later on the executor, after this method has returned the track,
        // so the returned object may still be updated after callers receive it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                app.music.util.TrackRepository.getInstance().loadTrackInfo(track);
            }
        });
        return track;
    }

    public static boolean hasTracks() {
        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        // Queries the whole playlist table just to count rows; a null cursor counts as no tracks.
        Cursor cursor = resolver.query(PlaylistColumns.CONTENT_URI, null, null, null, null);
        boolean hasTracks = false;
        if (cursor != null) {
            try {
                hasTracks = cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hasTracks;
    }

    /**
     * Same order shifting and time stamping as insertTracks, but returns the values for the caller
     * to write instead of inserting them.
     */
    public ContentValues[] toContentValues(List<Track> tracks, boolean addedSong, int order) {
        int size = tracks.size();
        ContentValues[] contentValues = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            Track track = tracks.get(i);
            track.setAddedTime(SystemClock.elapsedRealtime());
            int newOrder = order + track.getOrder();
            PlaylistValues values = toTrackValues(track, newOrder);
            values.setInitialData(addedSong);
            contentValues[i] = values.getValues();
        }
        return contentValues;
    }


    /**
     * With shuffle off the input list is returned untouched, orders included. Otherwise a copy is
     * shuffled, the track at position, if non-negative, is pinned first, and orders are renumbered
     * from startOrder; four tracks, position 2 and startOrder 10 give the old third track order 10
     * and the rest 11 to 13 in random order.
     */
    public List<Track> shuffleTracks(List<Track> tracks, boolean shuffle, int position, int startOrder) {
        if (!shuffle) {
            return tracks;
        }
        List<Track> newList = new ArrayList<>();
        for (Track track : tracks) {
            newList.add(track);
        }
        Track track = null;
        if (position >= 0) {
            track = newList.remove(position);
        }
        Collections.shuffle(newList);
        if (position >= 0) {
            newList.add(0, track);
        }
        int size = newList.size();
        for (int i = 0; i < size; i++) {
            newList.get(i).setOrder(startOrder + i);
        }
        return newList;
    }

    /**
     * Moves one track in place and fixes orders of the tracks it passes over. With orders 0 to 4,
     * from 3 and target 1, the moved track takes order 1, the list becomes 0,3,1,2,4 and the old
     * items 1 and 2 move up to orders 2 and 3, leaving orders 0 to 4 again.
     */
    public List<Track> moveTrack(List<Track> tracks, int from, int target) {
        Track fromItem = tracks.get(from);
        Track targetItem = tracks.get(target);
        fromItem.setOrder(targetItem.getOrder());
        if (from > target) {
            tracks.remove(from);
            tracks.add(target, fromItem);
            int i = from;
            // Indices target+1 through from now hold the items that slid one place later, so each
            // gains one order.
            while (i > target) {
                Track item = tracks.get(i);
                item.setOrder(item.getOrder() + 1);
                i--;
            }
        } else {
            tracks.remove(from);
            tracks.add(target, fromItem);
            int i = from;
            // Moving later, indices from through target-1 hold the items that slid one place
            // earlier, so each loses one order; from equal to target changes nothing.
            while (i < target) {
                Track item = tracks.get(i);
                item.setOrder(item.getOrder() - 1);
                i++;
            }
        }
        return tracks;
    }

    /**
     * Only playable songs are kept. A song with state 0 and no local file is a network track and
     * also needs a successful restore and flag 4. Order is the index in the input list, so skipped
     * songs leave gaps: if the song at index 1 is dropped the result has orders 0 and 2.
     */
    public List<Track> convertSongsWithFlag(List<SongInfo> list, boolean radioSource) {
        List<Track> tracks = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SongInfo songInfo = list.get(i);
            Track track = null;
            if (ShareHelper2.isPlayable(songInfo)) {
                if (songInfo.getSongState() == 0 && !songInfo.isFileExist()) {
                    if (songInfo.getRestoreSuccess() == 1 && songInfo.hasFlag(4)) {
                        track = readSong(songInfo, i, radioSource);
                    }
                } else {
                    track = readSong(songInfo, i, radioSource);
                }
            }
            if (track != null) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    public final Track readSong(SongInfo songInfo, int order, boolean radioSource) {
        Track track = new Track();
        track.setTrackId(songInfo.getSongId());
        // The singers string is preferred for display, and the artist name is the fallback when it
        // is empty.
        track.setArtistName(TextUtils.isEmpty(songInfo.getSingers()) ? songInfo.getArtistName() : songInfo.getSingers());
        track.setArtistId(songInfo.getArtistId());
        track.setAlbumName(songInfo.getAlbumName());
        track.setAlbumId(songInfo.getAlbumId());
        // State 0 with no local file marks a stream: it gets an encoded URL as its path,
        // availability from the playability check and the caller's radio flag; otherwise it is
        // treated as a local file that is always available and never radio.
        if (songInfo.getSongState() == 0 && !songInfo.isFileExist()) {
            track.setNetResource(true);
            track.setAvailable(ShareHelper2.isPlayable(songInfo));
            track.setPath(ShareHelper2.makeEncodedUrl(songInfo));
            track.setRadioSource(radioSource);
        } else {
            track.setNetResource(false);
            track.setAvailable(true);
            track.setPath(songInfo.getPath());
            track.setRadioSource(false);
        }
        track.setOrder(order);
        track.setTrackName(songInfo.getSongName());
        track.setDuration(songInfo.getLength());
        track.setArtistLogo(songInfo.getArtistLogo());
        track.setAlbumArtist(songInfo.getArtistName());
        track.setAlbumLogo(songInfo.getAlbumLogo());
        track.setSinger(songInfo.getSingers());
        track.setTrackIndex(songInfo.getTrack());
        track.setQuality(songInfo.getQualityString());
        track.setAddedTime(SystemClock.elapsedRealtime());
        track.setCdSerial(songInfo.getCdSerial());
        // Roles are stored as encoded bytes, and a null roles value leaves the track's bytes
        // unset.
        if (songInfo.getPureViewRoles() != null) {
            track.setSongRolesBytes(new QualityCodec(songInfo.getPureViewRoles()).toBytes());
        }
        return track;
    }

    /**
     * Maps a track onto playlist columns using the given order instead of the track's own; network
     * tracks additionally get the http-stream MIME type, CD serial, role bytes and, when
     * non-empty, a quality string.
     */
    public PlaylistValues toTrackValues(Track track, long order) {
        PlaylistValues values = new PlaylistValues();
        values.setColumn1(track.isNetResource());
        values.setRadio(track.isRadio());
        if (track.isNetResource()) {
            values.setMimeType("http-stream");
        }
        values.setAlbumLogo(track.getAlbumLogo());
        values.setAlbum(track.getAlbumName());
        values.setAlbumArtist(track.getAlbumArtist());
        values.setAlbumId(track.getAlbumId());
        values.setArtist(track.getArtistName());
        values.setArtistId(track.getArtistId());
        values.setData(track.getPath());
        values.setDuration(track.getDuration());
        values.setOrder(order);
        values.setTitle(track.getTrackName());
        values.setId(track.getTrackId());
        values.setTrack(Long.valueOf(track.getTrackIndex()));
        values.setColumn2(track.isAddedSong() ? 1L : 0L);
        if (track.isNetResource()) {
            values.setCdSerial(track.getCdSerial());
            values.setPureviewRoles(track.getSongRolesBytes());
        }
        if (track.isNetResource()) {
            String quality = track.getQuality();
            if (!TextUtils.isEmpty(quality)) {
                values.setQuality(quality);
            }
        }
        values.setAvailable(track.isAvailable());
        values.setColumn2(track.isAddedSong() ? 1L : 0L);
        values.setDateAdded(track.getAddedTime());
        values.setPlayFlag(track.getFlag());
        return values;
    }

    /**
     * A null array gives an immutable empty list. Ids are queried in chunks, so 2000 ids run as
     * ranges 0 to 999, 999 to 1998 and 1998 to 2000, and results follow the order of the ids
     * array, not database order.
     */
    public List<Track> queryTracksByIds(long[] ids) {
        if (ids == null) {
            return Collections.emptyList();
        }
        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        int length = ids.length;
        List<Track> tracks = new ArrayList<>();
        // Query the ids in chunks of 999
        for (int i = 0; i < length; i += 999) {
            int end = i + 999;
            if (end > length) end = length;
            AudioQuery query = new AudioQuery();
            query.whereIdIn(Arrays.copyOfRange(ids, i, end));
            query.resetAudioIdOrder();
            AudioRow cursor = query.query(resolver, AudioColumns.PROJECTION);
            List<Track> localTracks = new ArrayList<>();
            if (cursor != null) {
                localTracks = readAllTracks(cursor);
                cursor.close();
            }
            Track key = new Track();
            Comparator<Track> comparator = new Comparator<Track>() {
                @Override
                public int compare(Track t1, Track t2) {
                    long trackId1 = t1.getTrackId();
                    long trackId2 = t2.getTrackId();
                    return trackId1 < trackId2 ? -1 : (trackId1 == trackId2 ? 0 : 1);
                }
            };
            // binarySearch needs localTracks ascending by track id for this chunk; ids with no
            // matching row are dropped, and a repeated id adds the same Track object again.
            for (int j = i; j < end; j++) {
                key.setTrackId(ids[j]);
                int index = Collections.binarySearch(localTracks, key, comparator);
                if (index >= 0) {
                    tracks.add(localTracks.get(index));
                }
            }
        }
        return tracks;
    }

    /**
     * The caller keeps ownership of the cursor and closes it; an empty cursor yields an empty
     * list, with orders counting from 0 otherwise.
     */
    public final List<Track> readAllTracks(AudioRow cursor) {
        List<Track> tracks = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int order = 0;
            do {
                tracks.add(readTrackRow(cursor, order++, SystemClock.elapsedRealtime()));
            } while (cursor.moveToNext());
        }
        return tracks;
    }

    /**
     * Unlike readTrack, columns are read through typed accessors and nullable ones are skipped, so
     * a missing value leaves the Track default; no background metadata load is queued here.
     */
    public final Track readTrackRow(AudioRow cursor, int order, long elapsedRealtime) {
        if (cursor == null) {
            return null;
        }
        Track track = new Track();
        track.setNetResource(false);
        track.setOrder(order);
        track.setRadioSource(false);
        track.setAvailable(true);
        track.setAddedTime(elapsedRealtime);
        track.setTrackId(cursor.getId());
        if (cursor.getArtist() != null) {
            track.setArtistName(cursor.getArtist());
        }
        if (cursor.getArtistId() != null) {
            track.setArtistId(cursor.getArtistId());
        }
        if (cursor.getAlbum() != null) {
            track.setAlbumName(cursor.getAlbum());
        }
        if (cursor.getAlbumId() != null) {
            track.setAlbumId(cursor.getAlbumId());
        }
        if (cursor.getData() != null) {
            track.setPath(cursor.getData());
        }
        if (cursor.getTitle() != null) {
            track.setTrackName(cursor.getTitle());
        }
        if (cursor.getDuration() != null) {
            track.setDuration(cursor.getDuration().intValue());
        }
        if (cursor.getTrack() != null) {
            track.setTrackIndex(cursor.getTrack().intValue());
        }
        return track;
    }
}
