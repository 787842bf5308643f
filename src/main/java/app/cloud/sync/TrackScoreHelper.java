/*
 * Copies per-track scores and play counts from the track add-ons content provider into the local
 * audio table, and deletes empty entries from collect_songs. loadTracks reads the provider through
 * queryTrackScores into Track objects. updateTrackScores then writes each track's play time and
 * score to the matching audio row inside one transaction. Errors are printed and swallowed, so
 * callers get no failure signal.
 */
package app.cloud.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.audio.AudioQuery;
import app.database.audio.AudioUpdate;
import app.provider.TrackAddonsContract.TrackAddonsTable;
import app.provider.TrackAddonsContract.TrackAddonsTable.TrackAddonsColumn;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;

import java.util.ArrayList;

public class TrackScoreHelper {

    public static Cursor queryTrackScores(Context context) {
        final String[] projection = new String[]{TrackAddonsColumn.TRACK_ID.getName(),
                TrackAddonsColumn.TRACK_SCORE.getName(),
                TrackAddonsColumn.PLAY_TIME.getName()};
        ContentResolver resolver = context.getContentResolver();
        // With no selection and no sort order, every add-ons row is returned; the resolver may
        // return null.
        return resolver.query(TrackAddonsTable.TRACK_ADDONS_URI, projection, null, null, null);

    }

    public static void updateTrackScores(SQLiteDatabase db) {
        final ArrayList<Track> trackList = loadTracks(SmartisanApplication.getApplication());
        // loadTracks returns null for a missing cursor or an empty result, and in that case
        // nothing is written.
        if (trackList != null) {
            try {
                // A single transaction covers every row. If any update throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back all earlier
                // updates.
                db.beginTransaction();
                for (Track track : trackList) {
                    AudioUpdate audioUpdate = new AudioUpdate();
                    audioUpdate.setPlayCount(track.getPlayTime());
                    audioUpdate.setStar((int)track.getScore());
                    AudioQuery audioQuery = new AudioQuery();
                    // Selects the audio row whose audio._id equals the add-ons track id.
                    audioQuery.whereIdIn(track.getTrackId());
                    db.update("audio", audioUpdate.getValues(), audioQuery.getSelection(), audioQuery.getArgsArray());
                }
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void deleteEmptySongs(SQLiteDatabase db) {
        StringBuilder deleteStateNameEmpty = new StringBuilder();
        // Produces the clause song_state =0 AND song_name IS NULL, with no bound arguments.
        deleteStateNameEmpty.append("song_state").append(" =0 ").append(" AND ")
                .append("song_name").append(" IS NULL");
        try {
            db.beginTransaction();
            db.delete("collect_songs", deleteStateNameEmpty.toString(), null);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public static ArrayList<Track> loadTracks(Context context) {
        Cursor tracks = queryTrackScores(context);
        ArrayList<Track> trackScores = null;
        try {
            // When moveToFirst returns false the result is empty, and trackScores stays null
            // rather than becoming an empty list.
            if (tracks != null && tracks.moveToFirst()) {
                trackScores = new ArrayList<>(tracks.getCount());
                // If a column is missing, getColumnIndexOrThrow throws. Because the list already
                // exists at that point, the catch leads to an empty list; a failure inside the
                // loop leads to a partial list.
                int playTimeIndex = tracks.getColumnIndexOrThrow(TrackAddonsColumn.PLAY_TIME.getName());
                int scoreIndex = tracks.getColumnIndexOrThrow(TrackAddonsColumn.TRACK_SCORE.getName());
                int trackIdIndex = tracks.getColumnIndexOrThrow(TrackAddonsColumn.TRACK_ID.getName());
                while (!tracks.isAfterLast()) {
                    int score = tracks.getInt(scoreIndex);
                    int playTime = tracks.getInt(playTimeIndex);
                    int trackId = tracks.getInt(trackIdIndex);
                    Track track = new Track();
                    track.setTrackId(trackId);
                    track.setScore(score);
                    track.setPlayTime(playTime);
                    trackScores.add(track);
                    tracks.moveToNext();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (tracks != null) {
                // The cursor is closed in finally, so it is released even when reading fails.
                tracks.close();
            }
        }
        return trackScores;
    }
}
