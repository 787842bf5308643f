package com.mitara.music.data.playlist;

import android.provider.BaseColumns;

public interface BasePlaylistColumns extends BaseColumns {
    public static final String _ID = "_id";
    public static final String _DATA = "_data";

    public static final String TABLE_ID = _ID;
    public static final String _SIZE = "_size";
    /**
     * The MIME type of the file
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String MIME_TYPE = "mime_type";


    /**
     * The associated bucket ID
     * <P>
     * Type: INTEGER
     * </P>
     */
    public static final String BUCKET_ID = "bucket_id";

    /**
     * The associated bucket name
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
    /**
     * The time the file was added
     * <P>
     * Type: INTEGER (long)
     * </P>
     */
    public static final String DATE_ADDED = "date_added";

    /**
     * The title of the content
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String TITLE = "title";

    /**
     * The duration of the content
     * <P>
     * Type: INTEGER (long)
     * </P>
     */
    public static final String DURATION = "duration";
    /**
     * The associated artist ID
     * <P>
     * Type: INTEGER
     * </P>
     */
    public static final String ARTIST_ID = "artist_id";

    /**
     * The artist image of the artist ID.
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String ARTIST_LOGO = "artist_logo";

    /**
     * The artist of the artist ID.
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String ARTIST = "artist";

    /**
     * The composer of the content
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String COMPOSER = "composer";

    /**
     * The associated album ID
     * <P>
     * Type: INTEGER
     * </P>
     */
    public static final String ALBUM_ID = "album_id";

    /**
     * The album image of the album ID.
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String ALBUM_LOGO = "album_logo";

    /**
     * The album of the content.
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String ALBUM = "album";

    /**
     * The album artist of the content.
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String ALBUM_ARTIST = "album_artist";

    /**
     * The associated genre ID
     * <P>
     * Type: INTEGER
     * </P>
     */
    public static final String GENRE_ID = "genre_id";

    /**
     * The associated genre name
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String GENRE_NAME = "genre_name";


    /**
     * The track
     * <P>
     * Type: INTEGER
     * </P>
     */
    public static final String TRACK = "track";

    /**
     * The year of the content
     * <P>
     * Type: INTEGER
     * </P>
     */
    public static final String YEAR = "year";

    /**
     * The column is named "p_order", not "order", so raw SQL must use that string.
     */
    public static final String ORDER = "p_order";

    public static final String FAVORITES = "favorites";

    public static final String SCORE = "score";

    public static final String PLAY_COUNT = "play_count";

    /**
     * COLUMN_1 to COLUMN_3 take their meaning only from the code that reads and writes them;
     * PlaylistModel reads COLUMN_2 as a Long and the other two as strings.
     */
    public static final String COLUMN_1 = "COLUMN_1";

    public static final String COLUMN_2 = "COLUMN_2";

    public static final String COLUMN_3 = "COLUMN_3";

    /**
     * "_id" appears twice here, once as _ID and once as TABLE_ID, because both constants hold the
     * same name.
     */
    public static final String[] ALL_COLUMNS = new String[] {_ID,
            TABLE_ID, _DATA, _SIZE, MIME_TYPE, BUCKET_ID, BUCKET_DISPLAY_NAME, DATE_ADDED, TITLE, DURATION, ARTIST_ID,
            ARTIST, COMPOSER, ALBUM_ID, ALBUM, GENRE_ID, GENRE_NAME,
            TRACK, YEAR, ALBUM_ARTIST, ORDER, FAVORITES, ALBUM_LOGO, ARTIST_LOGO, SCORE, PLAY_COUNT, COLUMN_1,
            COLUMN_2, COLUMN_3, BasePlaylistColumns.IS_RADIO, BasePlaylistColumns.SINGER,
            BasePlaylistColumns.QUALITY, BasePlaylistColumns.AVAILABLE, BasePlaylistColumns.CD_SERIAL,
            BasePlaylistColumns.PUREVIEW_ROLES, BasePlaylistColumns.PLAY_FLAG
    };

    /**
     * singer of the content
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String SINGER = "singer";

    /**
     * IS_RADIO through PLAY_FLAG are part of ALL_COLUMNS even though they are declared after it.
     */
    public static final String IS_RADIO = "is_radio";

    public static final String QUALITY = "quality";

    public static final String AVAILABLE = "available";

    public static final String CD_SERIAL = "cd_serial";

    public static final String PUREVIEW_ROLES = "pureview_roles";

    public static final String PLAY_FLAG = "play_flag";

    /**
     * This is not in ALL_COLUMNS, so a projection built from that array never returns it.
     */
    public static final String IS_INITIAL_DATA = "is_initial_data";
}
