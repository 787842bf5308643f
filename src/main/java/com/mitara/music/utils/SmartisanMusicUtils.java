package com.mitara.music.utils;

import android.content.Context;
import android.os.Environment;

import app.music.util.StorageUtils;
import app.music.util.TrackUtils;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;

/**
 * Helpers of the older screens.
 */
public class SmartisanMusicUtils {
    /** Room a downloaded song needs on the external storage. */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static boolean enoughAvailableSpace() {
        return StorageUtils.getAvailableBytes(Environment.getExternalStorageDirectory()) >= MIN_FREE_BYTES;
    }

    /** Deletes the track with this media id and file path, see TrackUtils.deleteTrack. */
    public static boolean deleteAudioFile(Context context, long id, String path) {
        Track track = new Track();
        track.setTrackId(id);
        track.setPath(path);
        return TrackUtils.deleteTrack(context, track);
    }

    public static boolean deleteAlbumFile(Context context, long albumId) {
        Album album = new Album();
        album.setAlbumId(albumId);
        return TrackUtils.deleteAlbum(album);
    }
}
