/*
 * Reads and writes the network-info rows linked to local tracks. AudioNetQuery selects a row, and
 * AudioNetCursor reads it. Each lookup opens a cursor, reads the first matching row, and closes
 * the cursor in finally. A missing row or a caught exception yields 0. saveTrackInfo checks the
 * local audio row's file path against the song, then writes the song's online ids, logos and
 * quality data back through AudioNetUpdater.
 */
package app.data2;

import android.content.Context;
import android.text.TextUtils;

import app.cloud.bean.QualityCodec;
import app.cloud.bean.SongInfo;
import app.data.netaudio.AudioNetCursor;
import app.data.netaudio.AudioNetQuery;
import app.data.netaudio.AudioNetUpdater;
import app.database.audio.AudioQuery;
import app.database.audio.AudioRow;
import app.music.util.MusicUtils2;

/**
 * 本地歌曲对应在线信息查询接口
 */
public class TrackLookup {

    /**
     * 获取本地歌曲对应的AlbumId
     * @param context Context对象
     * @param trackId 本地歌曲id
     * @return  album id
     */
    public static long getAlbumId(Context context, long trackId) {
        AudioNetQuery query = new AudioNetQuery();
        // The filter is on the net id column, compared with trackId. An Error (not an Exception)
        // is not caught here and propagates.
        query.whereNetIdIn(trackId);
        AudioNetCursor cursor= null;
        try {
            cursor= query.query(context);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getAlbumId();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 获取本地歌曲对应的ArtistId
     * @param context Context对象
     * @param trackId 本地歌曲id
     * @return  artist id
     */
    public static long getArtistId(Context context, long trackId) {
        AudioNetQuery query = new AudioNetQuery();
        // The match is by net id, as in getAlbumId. Only Exceptions are caught.
        query.whereNetIdIn(trackId);
        AudioNetCursor cursor = null;
        try {
             cursor = query.query(context);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getArtistId();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 获取本地歌曲对应的TrackId
     * @param context Context对象
     * @param trackId 本地歌曲id
     * @return  track id
     */
    public static long getTrackId(Context context, long trackId) {
        AudioNetQuery query = new AudioNetQuery();
        // This selects by net id and returns the row's own id, mapping a net id back to a row id.
        // Unlike the two lookups above, it also catches non-Exception Throwables and returns 0;
        // finally still closes the cursor first.
        query.whereNetIdIn(trackId);
        long id = 0;
        AudioNetCursor cursor= null;
        try {
            cursor= query.query(context);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getId();
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
            // 其他错误不抛出，直接返回0
            return 0;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    public static long getPlayTime(Context context, long trackId){
        AudioNetQuery query = new AudioNetQuery();
        // This selects by row id and returns the stored net id, the reverse of getTrackId. It
        // returns 0 when no row matches.
        query.whereIdIn(new long[]{trackId});
        long netId = 0;
        AudioNetCursor cursor = null;
        try {
            cursor = query.query(context);
            if (cursor != null && cursor.moveToFirst()) {
                netId = cursor.getNetId();
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
            // 其他错误不抛出，直接返回0
            return 0;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return netId;
    }

    public static void saveTrackInfo(Context context, long trackId, SongInfo song) {
        AudioQuery audioQuery =new AudioQuery();
        AudioRow cursor =null;
        // -2 is the sentinel for "path did not match or lookup failed". It is also the value later
        // written as the net id in that case.
        long songid=-2;
        try {
            audioQuery.whereIdIn(new long[]{trackId});
            cursor = audioQuery.query(context);

            // The song's id is used only when the local row exists and its data path equals the
            // song's display path.
            if (cursor != null && cursor.moveToFirst() &&
                    TextUtils.equals(cursor.getData(), MusicUtils2.getSongDisplayPath(song))) {
                songid = song.getSongId();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // 无论查询是否成功都更新在线信息
            if (songid == -2) {
                AudioNetQuery query = new AudioNetQuery();
                query.whereIdIn(new long[]{trackId});
                AudioNetUpdater u = new AudioNetUpdater();
                // When the paths do not match, the net id is stored as -2, but the artist, album,
                // logos and quality roles are still saved.
                u.setNetId(-2);
                u.setArtistId(song.getArtistId());
                u.setAlbumId(song.getAlbumId());
                u.setArtistLogo(song.getArtistLogo());
                u.setAlbumLogo(song.getAlbumLogo());
                // The song's pure-view roles are encoded into bytes with QualityCodec for storage.
                u.setPureviewRoles(new QualityCodec(song.getPureViewRoles()).toBytes());
                u.update(context.getContentResolver(), query);
            } else {
                AudioNetQuery query = new AudioNetQuery();
                query.whereIdIn(new long[]{trackId});
                AudioNetUpdater u = new AudioNetUpdater();
                // On a path match, the song's id becomes the row's net id, and getTrackId can
                // later resolve it.
                u.setNetId(songid);
                u.setArtistId(song.getArtistId());
                u.setAlbumId(song.getAlbumId());
                u.setArtistLogo(song.getArtistLogo());
                u.setAlbumLogo(song.getAlbumLogo());
                u.setPureviewRoles(new QualityCodec(song.getPureViewRoles()).toBytes());
                u.update(context.getContentResolver(), query);
            }
        }
    }
}
