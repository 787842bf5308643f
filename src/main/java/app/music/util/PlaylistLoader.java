/*
 * Loads playlists from the device media store that live under the shared music folder, newest
 * first. A lazily created singleton holds the query URI, the path filter and the sort order as
 * public fields, so a caller can change them before calling loadPlaylists. loadPlaylists reads
 * each cursor row into a Playlist and always returns a list, which is empty when the query yields
 * nothing.
 */
package app.music.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader {

    public static volatile PlaylistLoader instance;

    public final static String musicPath = StorageUtils.getPathFor("/Music/");

    public Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    /**
     * Keeps rows whose data path begins with musicPath, since % is the LIKE wildcard for any
     * trailing text.
     */
    public String selection = "(" + MediaStore.Audio.Media.DATA + " LIKE " + "'" + musicPath + "%' )";
    public String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once it is set, and
     * the second null check inside the lock stops two threads from each creating an instance.
     */
    public static PlaylistLoader getInstance() {
        if (instance == null) {
            synchronized (PlaylistLoader.class) {
                if (instance == null) {
                    instance = new PlaylistLoader();
                }
            }
        }
        return instance;
    }


    public List<Playlist> loadPlaylists() {
        final String[] projection = new String[] {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATA,
                MediaStore.Audio.Playlists.DATE_MODIFIED
        };
        final Context mContext = SmartisanApplication.getApplication();
        final ContentResolver resolver = mContext.getContentResolver();
        final Cursor cursor = resolver.query(uri, projection, selection, null, sortOrder);
        final List<Playlist> playlistList = new ArrayList<Playlist>();
        try {
            // A null cursor, or one with no rows, skips the loop and leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Playlist playlist = new Playlist();
                    // Columns are read by position, so these indexes must follow the projection
                    // order: 0 is the id, 1 the name and 3 the modified time.
                    playlist.setPlaylistId(cursor.getLong(0));
                    playlist.setPlaylistName(cursor.getString(1));
                    playlist.setModifyTime(cursor.getLong(3));
                    playlistList.add(playlist);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception during the scan is only printed, and the playlists read so far are
            // still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playlistList;
    }

}
