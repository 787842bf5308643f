/*
 * Static helpers that rewrite track and album metadata in the MediaStore audio table and in the
 * app's AudioColumns table, clear genre memberships, format dates and open a track's data source.
 * Album edits start at updateAlbum, which loads the album's tracks with getAlbumTracks, optionally
 * resets genres, then writes each row through updateTracksOfAlbum. Single-track edits go through
 * updateTrack, which clears old genres, writes both tables and then records the change with
 * CollectionBackupManager. All writers share isDifferent and one album artist rule.
 */
package app.music.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.database.audio.AudioColumns;
import app.playback.DataSource;

import app.data2.CollectionBackupManager;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;
import com.mitara.music.service.Callback;
import com.ixderex.music.cache.CacheManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class MediaStoreHelper {
    /**
     * Tracks are looked up by the new info's album id, so info must carry the id of the album
     * being edited. oldInfo only supplies the prior album artist and compilation values, plus the
     * prior artist name used by the artist comparison.
     */
    public static void updateAlbum(Album info, Album oldInfo, boolean updateTrackNum,
                                   boolean updateGenre, boolean updateArtist, boolean updateYear) {
        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        ArrayList<Track> tracks = getAlbumTracks(info.getAlbumId());

        // Genre memberships are reset here before the row updates, and those updates also write
        // info's genre into every row.
        if(updateGenre) {
            updateTrackGenres(info, resolver, tracks);
        }

        updateTracksOfAlbum(info, updateTrackNum, resolver, oldInfo,
                tracks, updateArtist, updateYear);
    }

    /**
     * For each track, old genre memberships are deleted before the new genre name is written, so
     * the new genre is not added alongside them.
     */
    public static void updateTrackGenres(Album info, ContentResolver resolver, ArrayList<Track> tracks) {
        for(Track m : tracks) {
            long trackId = m.getTrackId();
            removeOldGenres(trackId, resolver);
            setGenre(info.getGenre(), trackId);
        }
    }

    /**
     * Returns the row count from ContentResolver.update for this single-track URI.
     */
    public static int setGenre(String genreName, long trackId) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        uri = ContentUris.withAppendedId(uri, trackId);

        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns._ID, trackId);
        values.put(MediaStore.Audio.AudioColumns.GENRE, genreName);

        return resolver.update(uri, values, null, null);
    }

    /**
     * Returns an empty list when the query gives no cursor or no rows; the track number is read
     * through CursorUtils.
     */
    public static ArrayList<Track> getAlbumTracks(long albumId) {
        ArrayList<Track> tmpList = new ArrayList<Track>();
        Uri cursorUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = SmartisanApplication.getApplication().getContentResolver();
        // The id is a long concatenated into the selection, so no selection arguments are needed.
        String selection = MediaStore.Audio.AudioColumns.ALBUM_ID + " = " + albumId;
        Cursor cursor = cr.query(cursorUri, new String[]{
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.TRACK
        }, selection, null, null);

        // moveToFirst fails on an empty cursor, which skips the loop and leaves the list empty.
        if(cursor != null && cursor.moveToFirst()) {
            int length = cursor.getCount();
            for(int i = 0; i < length; i++) {
                cursor.moveToPosition(i);
                Track track = new Track();
                track.setTrackId(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
                track.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
                track.setTrackIndex(CursorUtils.getTrackNumber(cursor));
                tmpList.add(track);
            }
        }

        if(cursor != null) {
            cursor.close();
        }

        return tmpList;
    }

    public static void updateTracksOfAlbum(Album info, boolean updateTrackNum,
                                            ContentResolver resolver, Album oldInfo,
                                            ArrayList<Track> tracks,
                                            boolean updateArtist, boolean updateYear) {
        for(Track track : tracks) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Audio.AudioColumns.ALBUM, info.getAlbumName());

            // Album artist rule: if the value changed, a null or blank new value is written as
            // null so the column is cleared instead of holding whitespace. If it did not change,
            // the old value is written back.
            String albumArtist = info.getAlbumArtist();
            String oldAlbumArtist = oldInfo.getAlbumArtist();
            if(isDifferent(oldAlbumArtist, albumArtist)) {
                // to avoid the empty info been written into the database
                if(albumArtist == null || albumArtist.trim().length() == 0) {
                    albumArtist = null;
                }
                cv.put(MediaStore.Audio.AudioColumns.ALBUM_ARTIST, albumArtist);
            } else {
                cv.put(MediaStore.Audio.AudioColumns.ALBUM_ARTIST, oldAlbumArtist);
            }

            String artistName = info.getArtistName();
            String oldArtistName = oldInfo.getArtistName();
            // Artist is written only when updateArtist is set and the name changed; otherwise the
            // row keeps its artist.
            if(updateArtist && isDifferent(oldArtistName, artistName)) {
                cv.put(MediaStore.Audio.AudioColumns.ARTIST, info.getArtistName());
            }

            // A zero or negative year is written as -1.
            if(updateYear) {
                if(info.getYear() > 0) {
                    cv.put(MediaStore.Audio.AudioColumns.YEAR, info.getYear());
                } else {
                    cv.put(MediaStore.Audio.AudioColumns.YEAR, -1);
                }
            }

            if(updateTrackNum) {
                // The old number's last two digits are added to info's index. For example, an old
                // number of 1203 gives over 3, and with info.getTrackIndex() 100 the row gets 103.
                // A zero or negative old number gives over 0, so the row gets info's index alone.
                int trackNum = (int) track.getTrackIndex();

                // keep only the last two digits of the old track number
                int over = 0;
                if(trackNum > 0 && trackNum < Integer.MAX_VALUE) {
                    over = trackNum % 100;
                }
                cv.put(MediaStore.Audio.AudioColumns.TRACK, info.getTrackIndex() + over);
            }

            // Path and compilation are written back from the existing track and oldInfo. The genre
            // comes from info and is written on every row, even when updateGenre is false.
            cv.put(MediaStore.Audio.AudioColumns.DATA, getTrackPath(track));
            cv.put(MediaStore.Audio.AudioColumns.COMPILATION, oldInfo.getCompilation());

            Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cv.put(MediaStore.Audio.AudioColumns.GENRE, info.getGenre());
            resolver.update(ContentUris.withAppendedId(mUri, track.getTrackId()), cv, null, null);
        }
    }

    /**
     * Old genre memberships are cleared first. Then the MediaStore row and the app table are
     * written, and only after both writes is the change passed to CollectionBackupManager.
     */
    public static void updateTrack(Track track, Track oldInfo) {
        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        removeOldGenres(track.getTrackId(), resolver);
        updateTrackMeta(track, oldInfo);
        updateTrackInfo(track, oldInfo);
        saveTrackChanges(track, oldInfo);
    }

    public static void saveTrackChanges(Track track, Track oldInfo) {
        CollectionBackupManager.getInstance().updateTrackInfo(track, oldInfo);
    }

    /**
     * Same fields and rules as updateTrackMeta, but written to the app's AudioColumns table. Here
     * genre and compilation use the column names "genre_name" and "column_3".
     */
    public static void updateTrackInfo(Track track, Track oldInfo) {
        Uri mUri = AudioColumns.CONTENT_URI;
        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.AudioColumns.TITLE, track.getTrackName());
        cv.put(MediaStore.Audio.AudioColumns.DATA, getTrackPath(track));
        cv.put(MediaStore.Audio.AudioColumns.ALBUM, track.getAlbumName());

        String artistName = track.getArtistName();
        String oldArtistName = oldInfo.getArtistName();
        if(isDifferent(oldArtistName, artistName)) {
            cv.put(MediaStore.Audio.AudioColumns.ARTIST, track.getArtistName());
        }

        // A zero or negative year is stored as -1, as in updateTrackMeta.
        int year = track.getYear();
        if(year > 0) {
            cv.put(MediaStore.Audio.AudioColumns.YEAR, year);
        } else {
            cv.put(MediaStore.Audio.AudioColumns.YEAR, -1);
        }

        String albumArtist = track.getAlbumArtist();
        String oldAlbumArtist = oldInfo.getAlbumArtist();
        if(isDifferent(oldAlbumArtist, albumArtist)) {
            // to avoid the empty info been written into the database
            if(albumArtist == null || albumArtist.trim().length() == 0) {
                albumArtist = null;
            }
            cv.put(MediaStore.Audio.AudioColumns.ALBUM_ARTIST, albumArtist);
        } else {
            cv.put(MediaStore.Audio.AudioColumns.ALBUM_ARTIST, oldAlbumArtist);
        }

        cv.put(MediaStore.Audio.AudioColumns.TRACK, track.getTrackIndex());
        cv.put("genre_name", track.getTrackGenre());
        cv.put("column_3", oldInfo.getCompilation());

        resolver.update(ContentUris.withAppendedId(mUri, track.getTrackId()), cv, null, null);
    }

    /**
     * Artist is the only field written conditionally. The rest, including oldInfo's compilation
     * value, are written on every call.
     */
    public static void updateTrackMeta(Track track, Track oldInfo) {
        Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.AudioColumns.TITLE, track.getTrackName());
        cv.put(MediaStore.Audio.AudioColumns.DATA, getTrackPath(track));
        cv.put(MediaStore.Audio.AudioColumns.ALBUM, track.getAlbumName());

        String artistName = track.getArtistName();
        String oldArtistName = oldInfo.getArtistName();
        if(isDifferent(oldArtistName, artistName)) {
            cv.put(MediaStore.Audio.AudioColumns.ARTIST, track.getArtistName());
        }

        int year = track.getYear();
        if(year > 0) {
            cv.put(MediaStore.Audio.AudioColumns.YEAR, year);
        } else {
            cv.put(MediaStore.Audio.AudioColumns.YEAR, -1);
        }

        String albumArtist = track.getAlbumArtist();
        String oldAlbumArtist = oldInfo.getAlbumArtist();
        if(isDifferent(oldAlbumArtist, albumArtist)) {
            // to avoid the empty info been written into the database
            if(albumArtist == null || albumArtist.trim().length() == 0) {
                albumArtist = null;
            }
            cv.put(MediaStore.Audio.AudioColumns.ALBUM_ARTIST, albumArtist);
        } else {
            cv.put(MediaStore.Audio.AudioColumns.ALBUM_ARTIST, oldAlbumArtist);
        }

        cv.put(MediaStore.Audio.AudioColumns.TRACK, track.getTrackIndex());
        cv.put(MediaStore.Audio.AudioColumns.GENRE, track.getTrackGenre());
        cv.put(MediaStore.Audio.AudioColumns.COMPILATION, oldInfo.getCompilation());

        resolver.update(ContentUris.withAppendedId(mUri, track.getTrackId()), cv, null, null);
    }

    /**
     * Compares the new value (arg2) against the old one (arg1). Both null gives false, a null new
     * value gives true, and otherwise equals decides. For example, isDifferent("A", null) and
     * isDifferent(null, "A") are true, and isDifferent("A", "A") is false.
     */
    public static boolean isDifferent(String arg1, String arg2) {
        if(arg2 == null && arg1 == null) {
            return false;
        }

        return arg2 == null || !arg2.equals(arg1);
    }

    public static String getTrackPath(Track track) {
        return track.getPath();
    }

    /**
     * Produces a four-digit year, two-digit month and two-digit day joined by dots. The values are
     * taken from the millisecond timestamp in the default time zone.
     */
    public static String formatDate(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        Formatter fm = new Formatter(Locale.CHINA);

        // use desired format to append date
        String date = fm.format("%1$tY.%1$tm.%1$td", calendar).toString();
        fm.close();

        return date;
    }

    /**
     * Collects the genre ids the track belongs to, skipping ids of zero or below, then deletes the
     * track from each of those genres' member tables.
     */
    public static void removeOldGenres(final long trackId, ContentResolver resolver) {
        Logger.log("removeOldGenre trackId:" + trackId);

        List<Long> genreList = new ArrayList<Long>();
        Uri genreUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) trackId);
        Cursor genresCursor = resolver.query(genreUri, new String[]{
                BaseColumns._ID
        }, null, null, null);

        if(genresCursor != null && genresCursor.moveToFirst()) {
            int count = genresCursor.getCount();
            Logger.log("removeOldGenre count:" + count);

            if(count > 0) {
                do {
                    long genreId = genresCursor.getLong(genresCursor.getColumnIndexOrThrow(BaseColumns._ID));
                    if(genreId > 0L) {
                        genreList.add(genreId);
                    }
                } while (genresCursor.moveToNext());
            }
        }

        if(genreList.size() > 0) {
            for(long oldGenreId : genreList) {
                int result = resolver.delete(Uri.withAppendedPath(
                                ContentUris.withAppendedId(MediaStore.Audio.Genres.getContentUri("external"), oldGenreId),
                                MediaStore.Audio.Genres.Members.CONTENT_DIRECTORY),
                        MediaStore.Audio.Genres.Members.AUDIO_ID + "=?",
                        new String[]{String.valueOf(trackId)});

                Logger.log("removeOldGenre oldGenreId:" + oldGenreId + " result:" + result);
            }
        }

        // The cursor stays open until all deletes have run and is closed only then.
        if(genresCursor != null) {
            genresCursor.close();
        }
    }

    /**
     * listener may be null, and every branch checks it before calling.
     */
    public static void openTrackSource(final String path, final Callback<DataSource> listener) {
        Logger.log("MediaPlayer ... setDataSource(path) : " + path);

        // An empty path, or a path the repository reports as known, is fetched through
        // CacheManager. Any other path goes straight to the listener as a plain path source.
        if(TextUtils.isEmpty(path) || TrackRepository.getInstance().hasTrack(path)) {
            CacheManager.getInstance().getFile(path, new CacheManager.GetFileCallback() {
                @Override
                public void onStart(FileInputStream fis, long cacheSize) {

                }

                @Override
                public void onComplete(FileInputStream fis, long cacheSize) {
                    // A successful cache read yields a descriptor source with an empty path and
                    // the cache size. If the descriptor cannot be obtained, a failed source with
                    // no descriptor is reported.
                    FileDescriptor fd = null;
                    try {
                        fd = fis.getFD();
                        if(listener != null) {
                            listener.call(new DataSource(true, "", fd, cacheSize));
                        }
                    } catch (IOException e) {
                        if(listener != null) {
                            listener.call(new DataSource(false, "", null, 0));
                        }
                    }
                }

                @Override
                public void notEncode(String filePath) {
                    if(listener != null) {
                        listener.call(new DataSource(true, path, null, 0));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if(listener != null) {
                        listener.call(new DataSource(false, "", null, 0));
                    }
                }
            });
        } else {
            if(listener != null) {
                listener.call(new DataSource(true, path, null, 0));
            }
        }
    }
}
