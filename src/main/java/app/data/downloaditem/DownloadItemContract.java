package app.data.downloaditem;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the download item table
 */
public class DownloadItemContract implements BaseColumns {

    public static final Uri DOWNLOAD_ITEM_URI = Uri
            .parse("content://com.mitara.music.data.provider/download_item");

    // row id
    public static final String DOWNLOAD_ITEM_ID = _ID;

    // Data of the file
    public static final String DOWNLOAD_ITEM_DATA = "_data";

    // Size of the file
    public static final String DOWNLOAD_ITEM_SIZE = "_size";

    // The MIME type of the file
    public static final String DOWNLOAD_ITEM_MIME_TYPE = "mime_type";

    // The date the file was added to the database
    public static final String DOWNLOAD_ITEM_DATE_ADDED = "date_added";

    // The title of the audio file
    public static final String DOWNLOAD_ITEM_TITLE = "title";

    // The duration of the audio file
    public static final String DOWNLOAD_ITEM_DURATION = "duration";

    public static final String DOWNLOAD_ITEM_ARTIST_ID = "artist_id";

    // The artist of the audio file,
    public static final String DOWNLOAD_ITEM_ARTIST = "artist";

    // The id of the album the audio file is from,
    public static final String DOWNLOAD_ITEM_ALBUM_ID = "album_id";

    // The album the audio file is from, if any
    public static final String DOWNLOAD_ITEM_ALBUM = "album";

    public static final String DOWNLOAD_ITEM_GENRE_ID = "genre_id";

    public static final String DOWNLOAD_ITEM_GENRE_NAME = "genre_name";

    // The track number of this song on its album, if any.
    public static final String DOWNLOAD_ITEM_TRACK = "track";

    // The year of the audio file
    public static final String DOWNLOAD_ITEM_YEAR = "year";

    public static final String DOWNLOAD_ITEM_ALBUM_ARTIST = "album_artist";

    public static final String DOWNLOAD_ITEM_ALBUM_LOGO = "album_logo";

    public static final String DOWNLOAD_ITEM_ARTIST_LOGO = "artist_logo";

    /**
     * Holds the download_id column read by DownloadItemCursor.getDownloadId().
     */
    public static final String DOWNLOAD_ITEM_DWONLADID = "download_id";

    // download state
    public static final String DOWNLOAD_ITEM_DOWNLOAD_STATE = "download_state";

    // current download size
    public static final String DOWNLOAD_ITEM_CURRENT_SIZE = "current_size";

    // total download size.
    public static final String DOWNLOAD_ITEM_TOTAL_SIZE = "total_size";

    // download progress
    public static final String DOWNLOAD_ITEM_PROGRESS = "progress";

    /**
     * Read back as a Long by DownloadItemCursor.getNewItem().
     */
    public static final String DOWNLOAD_ITEM_ITEM_NEW = "new_item";

    // playlist id
    public static final String DOWNLOAD_ITEM_PLAYLISTY_ID = "playlist_id";

    /**
     * The table spells it "coloumn_1"; DownloadItemCursor.getColoumn1() reads it as a long.
     */
    public static final String DOWNLOAD_ITEM_COLUMN1 = "coloumn_1";

    /**
     * Holds the value that DownloadItemCursor.getRealPath() returns.
     */
    public static final String DOWNLOAD_ITEM_COLUMN2 = "coloumn_2";

    /**
     * Written as a blob by DownloadItemEditor.setPureviewRoles().
     */
    public static final String DOWNLOAD_ITEM_PUREVIEW_ROLES = "pureview_roles";

    /**
     * Written by DownloadItemEditor.setDownloadPath(). It is separate from _data and coloumn_2.
     */
    public static final String DOWNLOAD_ITEM_DOWNLOAD_PATH = "download_path";

    /**
     * Passed as a projection, this order sets cursor positions. The cursor getters look columns up
     * by name, so the order matters only to positional reads.
     */
    public static final String[] COLUMNS = {
            _ID,
            DOWNLOAD_ITEM_ID,
            DOWNLOAD_ITEM_DATA,
            DOWNLOAD_ITEM_SIZE,
            DOWNLOAD_ITEM_MIME_TYPE,
            DOWNLOAD_ITEM_DATE_ADDED,
            DOWNLOAD_ITEM_TITLE,
            DOWNLOAD_ITEM_DURATION,
            DOWNLOAD_ITEM_ARTIST_ID,
            DOWNLOAD_ITEM_ARTIST,
            DOWNLOAD_ITEM_ALBUM_ID,
            DOWNLOAD_ITEM_ALBUM,
            DOWNLOAD_ITEM_GENRE_ID,
            DOWNLOAD_ITEM_GENRE_NAME,
            DOWNLOAD_ITEM_TRACK,
            DOWNLOAD_ITEM_YEAR,
            DOWNLOAD_ITEM_ALBUM_ARTIST,
            DOWNLOAD_ITEM_ALBUM_LOGO,
            DOWNLOAD_ITEM_ARTIST_LOGO,
            DOWNLOAD_ITEM_DWONLADID,
            DOWNLOAD_ITEM_DOWNLOAD_STATE,
            DOWNLOAD_ITEM_CURRENT_SIZE,
            DOWNLOAD_ITEM_TOTAL_SIZE,
            DOWNLOAD_ITEM_PROGRESS,
            DOWNLOAD_ITEM_ITEM_NEW,
            DOWNLOAD_ITEM_PLAYLISTY_ID,
            DOWNLOAD_ITEM_COLUMN1,
            DOWNLOAD_ITEM_COLUMN2,
    };

}
