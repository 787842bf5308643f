package com.mitara.music.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;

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

    /** The cover as the view shows it: cropped to the view's size once it is laid out. */
    public static Bitmap createAlbumBitmap(ImageView view, Bitmap bitmap) {
        int width = view.getWidth(), height = view.getHeight();
        return width > 0 && height > 0 ? ImageGetter.centerCropBitmap(bitmap, width, height) : bitmap;
    }

    public static boolean deleteAlbumFile(Context context, long albumId) {
        Album album = new Album();
        album.setAlbumId(albumId);
        return TrackUtils.deleteAlbum(album);
    }

    /** Keeps the chosen artist in the activity's intent: its id under key, its name under "artist". */
    public static void setArtistId(String name, long id, String key, Activity activity) {
        activity.getIntent().putExtra(key, id).putExtra("artist", name);
    }

    /** Whether the album tab shows its grid rather than its list; kept across starts. */
    public static boolean getAlbumGridState(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("album_grid_state", false);
    }

    public static void setAlbumGridState(Context context, boolean grid) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("album_grid_state", grid).apply();
    }
}
