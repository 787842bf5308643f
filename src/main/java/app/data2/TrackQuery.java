/*
 * Static helpers over the local audio database. They read the track list in a chosen order, read a
 * single track's score or play time, and update the play count or a single column. Reads go
 * through TrackQuery2, which turns cursor rows into Track entities. Single-row operations select
 * by id with AudioQuery.
 */
package app.data2;

import android.content.Context;
import android.database.Cursor;

import app.database.audio.AudioColumns;
import app.database.audio.AudioQuery;
import app.database.audio.AudioRow;
import app.database.audio.AudioUpdate;
import app.library.query.TrackQuery2;

import com.mitara.music.entity.Track;

import java.util.ArrayList;

/**
 * 本地歌曲查询接口
 */
public class TrackQuery {
    static {
        new TrackQuery();
    }

    /**
     * 查询所有的本地歌曲信息
     */
    public static ArrayList<Track> queryTracks(Context context, String sortOrder) {
        ArrayList<Track> tracks = null;
        Cursor cursor = null;
        // The caller's order comes first and the title sort keys break ties. For example,
        // "play_count DESC" becomes "play_count DESC ," followed by the title keys.
        String order = sortOrder + " ," + AudioColumns.getTitleSortKeys();
        TrackQuery2 trackQuery = new TrackQuery2(order);

        try {
            cursor = trackQuery.getCursor(context);
            // If getCursor throws or returns null, tracks stays null and is returned as null. If
            // the loop throws partway, the tracks collected so far are returned.
            tracks = new ArrayList<Track>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Track track = trackQuery.getEntity(cursor, cursor.getPosition());
                tracks.add(track);
                cursor.moveToNext();
            }

        } catch (Exception e){
            e.printStackTrace();
        } finally {
             if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return tracks;
    }

    /**
     * 按照热度降序
     */
    public static ArrayList<Track> getMostPlayedTracks(Context context) {
        return queryTracks(context, "play_count DESC");
    }

    /**
     * 按照星级降序
     */
    public static ArrayList<Track> getStarredTracks(Context context) {
        return queryTracks(context, "star DESC");
    }

    /**
     * 增加本地歌曲播放的次数
     */
    public static void incrementPlayCount(Context context, long id) {
        AudioQuery query = new AudioQuery();
        query.whereIdIn(new long[]{id});
        AudioRow cursor=null;

        try {
            // The current count is read first and then written back plus one. A missing row starts
            // from 0, so 1 is written.
            cursor = query.query(context);
            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getPlayCount();
            }

            count++;

            AudioUpdate audioUpdate=new AudioUpdate();
            audioUpdate.setPlayCount(count);
            // The update reuses the same id selection as the read.
            audioUpdate.execute(context,query);

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public static int getTrackScore(Context context, long id) {
        AudioQuery query = new AudioQuery();
        query.whereIdIn(new long[]{id});
        // TrackQuery2 gets the AudioQuery's selection and arguments, so it loads only the row with
        // this id.
        TrackQuery2 trackQuery = new TrackQuery2(query.getSelection(), query.getSelectionArgs());
        Cursor cursor = null;
        try {
            cursor = trackQuery.getCursor(context);
            if (cursor != null && cursor.moveToFirst()) {
                // Position 0 is valid after moveToFirst. The score is cast to int, so any fraction
                // is dropped.
                Track track = trackQuery.getEntity(cursor, 0);
                if (track != null) {
                    return (int) track.getScore();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static long getTrackPlayTime(Context context, long id) {
        AudioQuery query = new AudioQuery();
        query.whereIdIn(new long[]{id});
        // This uses the same single-row selection as getTrackScore. It returns 0 when the row is
        // missing or the load fails.
        TrackQuery2 trackQuery = new TrackQuery2(query.getSelection(), query.getSelectionArgs());
        Cursor cursor = null;
        try {
            cursor = trackQuery.getCursor(context);
            if (cursor != null && cursor.moveToFirst()) {
                Track track = trackQuery.getEntity(cursor, 0);
                if (track != null) {
                    return track.getPlayTime();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static void setPlayCount(Context context, int playCount, long id) {
        AudioQuery query = new AudioQuery();
        query.whereIdIn(new long[]{id});
        // The update is executed directly with no prior read, and exceptions are printed, not
        // rethrown.
        AudioUpdate audioUpdate=new AudioUpdate();
        audioUpdate.setStar(playCount);
        try {
            audioUpdate.execute(context,query);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
