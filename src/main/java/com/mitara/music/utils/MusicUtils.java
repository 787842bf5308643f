/*
 * Thin adapters onto MusicUtils2 and its bound service. The current-track getters read
 * MusicUtils2.getPlayingTrack and return null or -1 when nothing plays. The play and shuffle entry
 * points turn ids, net songs or cursors into Track lists. The rest are DownloadManager queries and
 * text formatting helpers.
 */
package com.mitara.music.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Button;

import app.data2.TrackRepository;
import app.music.util.MusicUtils2;

import com.mitara.music.Constants;
import com.mitara.music.R;
import com.mitara.music.download.DownloadEntity;
import com.mitara.music.entity.Track;
import com.mitara.music.netease.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' helpers that MusicUtils2 has no counterpart for. The service calls go
 * through MusicUtils2's bound service.
 */
public class MusicUtils {

    public static Track currentTrack() {
        return MusicUtils2.getPlayingTrack();
    }

    public static String getTrackName() {
        Track track = currentTrack();
        return track == null ? null : track.getTrackName();
    }

    public static String getArtistName() {
        Track track = currentTrack();
        return track == null ? null : track.getArtistName();
    }

    public static String getAlbumName() {
        Track track = currentTrack();
        return track == null ? null : track.getAlbumName();
    }

    /**
     * -1 is the no-track value for these id getters.
     */
    public static long getArtistId() {
        Track track = currentTrack();
        return track == null ? -1 : track.getArtistId();
    }

    public static long getAlbumid() {
        Track track = currentTrack();
        return track == null ? -1 : track.getAlbumId();
    }

    public static long getCurrentAlbumId() {
        return getAlbumid();
    }

    /** The audio ids of the cursor's rows, from audio_id where the cursor has it, else _id. */
    public static long[] getSongListForCursor(Cursor cursor) {
        if (cursor == null) {
            return new long[0];
        }
        // getColumnIndex returns -1 when audio_id is absent. If _id is missing too,
        // getColumnIndexOrThrow throws IllegalArgumentException.
        int column = cursor.getColumnIndex("audio_id");
        return MusicUtils2.getLongColumn(cursor, column >= 0 ? column : cursor.getColumnIndexOrThrow("_id"));
    }

    public static ArrayList<Track> tracksOf(long[] ids) {
        ArrayList<Track> tracks = new ArrayList<Track>();
        for (long id : ids) {
            // getTrackById returns a list. An id without a track adds nothing, so the result can
            // be shorter than ids and later positions shift.
            tracks.addAll(MusicUtils2.getTrackById(id));
        }
        return tracks;
    }

    /** A net song as a queue track; its stream is the first of the normal, high, low and base urls. */
    public static Track toTrack(Song song) {
        Track track = new Track();
        track.setTrackId(song.getId());
        track.setTrackName(song.getName());
        track.setArtistName(song.getArtistName());
        track.setAlbumName(song.getAlbumName());
        track.setDuration(song.getDuration());
        String url = song.getNurl();
        // Keeps the first non-empty url. Example: nurl and hurl empty, lurl set: url becomes lurl
        // and burl is not taken. With all four empty, url ends as burl.
        for (String other : new String[]{song.getHurl(), song.getLurl(), song.getBurl()}) {
            if (TextUtils.isEmpty(url)) {
                url = other;
            }
        }
        track.setPath(url);
        track.setNetResource(true);
        return track;
    }

    public static ArrayList<Track> tracksOf(List<Song> songs) {
        ArrayList<Track> tracks = new ArrayList<Track>();
        for (Song song : songs) {
            tracks.add(toTrack(song));
        }
        return tracks;
    }

    public static void playAll(Context context, long[] ids, int position) {
        // position indexes the built track list, which can be shorter than ids (see tracksOf).
        MusicUtils2.playTracksFrom(context, tracksOf(ids), position);
    }

    public static void playAll(Context context, List<Song> songs, int position) {
        MusicUtils2.playTracksFrom(context, tracksOf(songs), position);
    }

    public static void playAll(Context context, Cursor cursor, int position) {
        MusicUtils2.playCursorAt(context, cursor, position);
    }

    public static void shuffleAll(Context context, long[] ids) {
        MusicUtils2.playShuffled(context, tracksOf(ids), -1);
    }

    public static void shuffleAll(Context context, List<Song> songs) {
        MusicUtils2.playShuffled(context, tracksOf(songs), -1);
    }

    public static void shuffleAll(Context context, Cursor cursor) {
        MusicUtils2.playShuffled(context, TrackRepository.getInstance().readTracks(cursor), -1);
    }

    /** Appends the tracks to the end of the play queue. */
    public static void addToCurrentPlaylist(Activity activity, long[] ids) {
        // Without a bound service the tracks are dropped, and the caller is not told.
        if (MusicUtils2.service == null) {
            return;
        }
        try {
            MusicUtils2.service.enqueueTracks(tracksOf(ids), 3);
        } catch (RemoteException e) {
            // On a RemoteException the trace is only printed; nothing is enqueued and nothing is
            // returned to the caller.
            e.printStackTrace();
        }
    }

    /** True when the song's download already sits in its album folder. */
    public static boolean isAlreadyExiest(Song song) {
        // Path: CLOUD_MUSIC_PATH + album + "/" + id + "_" + name + ".mp3", with only the song name
        // passed through sanitizeFileName. Example: album A, id 7, name x gives CLOUD_MUSIC_PATH +
        // "A/7_x.mp3".
        return new File(Constants.CLOUD_MUSIC_PATH + song.getAlbumName() + "/" + song.getId() + "_"
                + MusicUtils2.sanitizeFileName(song.getName()) + ".mp3").exists();
    }

    public static Cursor queryDownload(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The query is filtered to this one download id; the caller owns the cursor and must close
        // it.
        return manager.query(new DownloadManager.Query().setFilterById(downloadId));
    }

    /** Copies the download's status and sizes into the entity. */
    public static void getMusicDownloadStatus(Context context, long downloadId, DownloadEntity entity) {
        if (entity == null) {
            return;
        }
        Cursor cursor = queryDownload(context, downloadId);
        if (cursor == null) {
            return;
        }
        // An unknown id yields an empty cursor, and the entity keeps its old values.
        if (cursor.moveToFirst()) {
            entity.setDownloadStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)));
            entity.setCurrentSize(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            entity.setTotalSize(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
        }
        // Closed whether or not a row was found.
        cursor.close();
    }

    /** The downloaded file's path, or null while there is none. */
    public static String getFilePathFromDownloadId(Context context, long downloadId) {
        Cursor cursor = queryDownload(context, downloadId);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                // COLUMN_LOCAL_URI can be null, which leaves path null. getPath turns a file: uri
                // into a plain file path.
                path = uri == null ? null : Uri.parse(uri).getPath();
            }
            cursor.close();
        }
        return path;
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String makeTimeString(long secs) {
        // Example: 3725 s gives 1:02:05 (3725 / 3600 = 1, 125 / 60 = 2, 125 % 60 = 5). Example:
        // 125 s gives 2:05.
        if (secs >= 3600) {
            return String.format("%d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60);
        }
        return String.format("%d:%02d", secs / 60, secs % 60);
    }

    /** "N albums, N songs", leaving out a count of 0 (and the albums when they are unknown). */
    public static String makeAlbumsLabel(Context context, int numAlbums, int numSongs, boolean isUnknown) {
        StringBuilder label = new StringBuilder();
        // Example: 3 albums and 10 songs give the two plural strings joined by ", ". Zero of both
        // gives "", and isUnknown drops the albums part.
        if (!isUnknown && numAlbums > 0) {
            label.append(context.getResources().getQuantityString(R.plurals.Nalbums, numAlbums, numAlbums));
        }
        if (numSongs > 0) {
            if (label.length() > 0) {
                label.append(", ");
            }
            label.append(context.getResources().getQuantityString(R.plurals.Nsongs, numSongs, numSongs));
        }
        return label.toString();
    }

    public static String makeFragmentsLabel(Activity activity, int titleId) {
        return activity.getString(titleId);
    }

    /** The text cut to fit maxWidth on the button, ending in "...". */
    public static String subTextEndWith3Point(String text, Button button, float maxWidth) {
        // Measured with the button's own paint, so the width matches the text as drawn.
        if (button.getPaint().measureText(text) <= maxWidth) {
            return text;
        }
        String cut = text;
        // Drops one character at a time until the text plus "..." fits. If even "..." alone is too
        // wide, the loop ends at "" and the result is "...".
        while (cut.length() > 0 && button.getPaint().measureText(cut + "...") > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }
}
