/*
 * Queries MediaStore playlists stored under the music folder, and from Android R on also the
 * playlists folder, newest modification first. Each row maps to a Playlist whose song count is
 * fetched per playlist. The class also picks a free numbered default name for a new playlist.
 * getCursor and getLoader set the projection and context, so one of them must run before
 * getEntity, which needs the context for the count.
 */
package app.library.query;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import app.music.util.FilterCursorLoader;
import app.music.util.MusicUtils2;
import app.music.util.StorageUtils;
import app.music.util.WrappingCursorLoader;

import com.mitara.music.R;
import com.mitara.music.entity.Playlist;

import java.util.ArrayList;

public class PlaylistQuery extends BaseMediaQuery<Playlist> {
    /**
     * Computed once when the class loads and used as LIKE prefixes, so any path starting with them
     * matches.
     */
    public static final String MUSIC_PATH_SEGMENT = StorageUtils.getPathFor("/Music/");
    public static final String PLAYLISTS_PATH_SEGMENT = StorageUtils.getPathFor("/Playlists/");
    public FilterCursorLoader loader;

    public PlaylistQuery() {
        this.uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        selection = "(" + MediaStore.Audio.Playlists.DATA + " LIKE '" + MUSIC_PATH_SEGMENT + "%' )";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// android R
            selection = "(" + MediaStore.Audio.Playlists.DATA + " LIKE '" + MUSIC_PATH_SEGMENT + "%' "
                    + " or " + MediaStore.Audio.Playlists.DATA + " LIKE '" + PLAYLISTS_PATH_SEGMENT + "%' )";
        }

        sortOrder = "date_modified DESC";
    }

    public static String getDefaultPlaylistName(Context context) {
        String defaultPlaylistName = context.getResources().getString(R.string.default_playlist_name);
        final String[] playlistItems = {"name"};
        // Matches every playlist whose name starts with the default name, numbered or not.
        final String playlistNameSelection = "(name LIKE '" + defaultPlaylistName + "%' )";
        Cursor cursor = null;
        String newPlaylistName = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    playlistItems, playlistNameSelection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                newPlaylistName = generateUniqueName(defaultPlaylistName, cursor);
            } else {
                // No match means number 1 is free.
                newPlaylistName = defaultPlaylistName + " 1";
            }
        } catch (Exception e) {
            // On a failure the stack trace is printed and the result stays null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newPlaylistName;
    }

    @Override
    public Cursor getCursor(Context context) {
        this.context = context;
        projection = new String[] {
                MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA, MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED
        };
        Cursor cursor = context.getContentResolver().query(
                uri, projection, selection, selectionArgs, sortOrder);
        return cursor;
    }

    @Override
    public CursorLoader getLoader(Context context) {
        this.context = context;
        projection = new String[] {
                MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA, MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED
        };
        // Kept so that getLoader() can return the same loader later.
        loader = new WrappingCursorLoader(context, uri, projection,
                selection, selectionArgs, sortOrder);
        return loader;
    }

    @Override
    public Playlist getEntity(Cursor cursor, int position) {
        Playlist playlist = null;
        if(cursor !=null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            playlist = new Playlist();
            playlist.setPlaylistId(cursor.getLong(0));
            String playListName = cursor.getString(1);
            playlist.setPlaylistName(playListName);
            playlist.setModifyTime(cursor.getLong(3));
            // Uses the context field saved by getCursor or getLoader.
            playlist.setNumOfSong(MusicUtils2.getPlaylistSongCount(context, playlist.getPlaylistId()));
        }
        return playlist;
    }
    @Override
    public FilterCursorLoader getLoader() {
        return loader;
    }

    // Returns the default name with the lowest number not taken yet
    public static String generateUniqueName(String defaultPlaylistName, Cursor cursor) {
        // Tries numbers 1 to count in order and stops at the first unused one; if all are taken, k
        // ends at count + 1. Example: names "X 1", "X 2", "X 10" give count 3; 1 and 2 are taken
        // and 3 is free, so the result is "X 3".
        int k = 1;
        int count = cursor.getCount();
        ArrayList<String> lst = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Column 0 is the only projected column, the name.
            cursor.moveToPosition(i);
            lst.add(cursor.getString(0));
        }
        for (int i = 1; i <= count; i++) {
            String s = defaultPlaylistName + " " + i;
            if (!lst.contains(s)) {
                k = i;
                break;
            } else {
                k = i + 1;
            }
        }

        String newName = defaultPlaylistName + " " + k;
        return newName;
    }

}
