/*
 * Lazily built singleton whose constructor initializes CacheManager with the application context
 * and a key, so the cache is set up once, on the first getInstance call. loadTrackInfo fills a
 * Track from AudioQuery by the track's id, and resetPlayFlag zeroes the play flag in pending
 * ContentValues.
 */
package app.music.util;

import android.content.ContentValues;
import android.text.TextUtils;

import app.database.audio.AudioQuery;
import app.database.audio.AudioRow;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;
import com.ixderex.music.cache.CacheManager;

public class TrackRepository {
    public static volatile TrackRepository instance = null;

    public TrackRepository() {
        CacheManager.getInstance().init(SmartisanApplication.getApplication(),
                "YOUR_AES_KEY");
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock give a
     * single instance.
     */
    public static TrackRepository getInstance() {
        if(instance == null) {
            synchronized (TrackRepository.class) {
                if(instance == null) {
                    instance = new TrackRepository();
                }
            }
        }

        return instance;
    }

    public Track findTrack(String path) {
        Track track = null;
        return track;
    }

    public boolean hasTrack(String trackPath) {
        return findTrack(trackPath) != null;
    }

    /**
     * A null track or a missing row leaves the track untouched. Any failure, such as unboxing a
     * null duration, is printed and swallowed.
     */
    public void loadTrackInfo(Track track) {
        if(track != null) {
            AudioQuery query = new AudioQuery();
            query.whereIdIn(new long[] {track.getTrackId()});

            AudioRow row = null;
            try {
                row = query.query(SmartisanApplication.getApplication(),
                        new String[] {"_id", "title", "artist", "album", "duration", "album_id", "play_flag"});
                if(row != null && row.moveToFirst()) {
                    track.setTrackName(row.getTitle());
                    track.setArtistName(row.getArtist());
                    track.setAlbumName(row.getAlbum());
                    track.setDuration(row.getDuration().intValue());
                    track.setAlbumId(row.getAlbumId());
                    track.addFlag(row.getPlayFlag());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if(row != null && !row.isClosed()) {
                        row.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void resetPlayFlag(ContentValues values, String path) {
        // Writes play_flag 0 only when values is non-null and the path is non-empty; the path is
        // not otherwise used.
        if(values != null && !TextUtils.isEmpty(path)){
            values.put("play_flag", 0);
        }
    }
}
