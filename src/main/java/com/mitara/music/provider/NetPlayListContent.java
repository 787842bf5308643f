/*
 * Describes one SQLite table of network playlist entries for a content provider: its URIs and MIME
 * types, its column names and SQL types, and the SQL to create, upgrade and bulk-insert rows. The
 * Columns enum names each column. createTable, PROJECTION, getBulkInsertString and
 * bindValuesInBulkInsert each spell those columns out by hand in enum order, so adding or
 * reordering a column means changing all four the same way. The package-private insert string and
 * binder work as a pair: the binder fills the string's placeholders by position.
 */
package com.mitara.music.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

/**
 * Abstract with only a private constructor, so it serves as a namespace; no class outside this
 * file can extend it.
 */
public abstract class NetPlayListContent {

    /**
     * Base authority URI; the table's own CONTENT_URI appends "/netplaylist" to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.provider.NetPlayListProvider");

    private NetPlayListContent() {
    }

    /**
     * Holds static metadata and SQL helpers for the netplaylist table and keeps no instance state.
     */
    public static final class netplaylist extends NetPlayListContent {
        /** The table name */
        public static final String TABLE_NAME = "netplaylist";
        /** The content:// style URL for this table */
        public static final Uri CONTENT_URI = Uri.parse(NetPlayListContent.CONTENT_URI + "/" + TABLE_NAME);
        /** The MIME type of {@link CONTENT_URI} providing a directory */
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/" + TABLE_NAME
                + "-" + TABLE_NAME;
        /** The MIME type of {@link CONTENT_URI} providing a single result */
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/" + TABLE_NAME
                + "-" + TABLE_NAME;

        private static final String LOG_TAG = netplaylist.class.getSimpleName();

        /**
         * Each constant pairs a column name with its SQL type word; declaration order matters
         * because getIndex returns the ordinal.
         */
        public static enum Columns implements ColumnMetadata {
            ID("id", "integer"),
            _ID("_id", "integer"),
            ARTIST("artist", "text"),
            ALBUM("album", "text"),
            TITLE("title", "text"),
            _DATA("_data", "text"),
            ARTIST_ID("artist_id", "integer"),
            IS_PODCAST("is_podcast", "integer"),
            ALBUM_ID("album_id", "integer"),
            MIME_TYPE("mime_type", "integer"),
            BOOKMARK("bookmark", "integer"),
            COVER("cover", "text");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * Zero-based enum position, which equals the cursor column index only when the query
             * uses PROJECTION, since its entries follow the same order; for example TITLE gives 4.
             */
            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        }

        /**
         * The projection when querying the {@link netplaylist} table
         */
        public static final String[] PROJECTION = new String[] {
                Columns.ID.getName(),
                Columns._ID.getName(),
                Columns.ARTIST.getName(),
                Columns.ALBUM.getName(),
                Columns.TITLE.getName(),
                Columns._DATA.getName(),
                Columns.ARTIST_ID.getName(),
                Columns.IS_PODCAST.getName(),
                Columns.ALBUM_ID.getName(),
                Columns.MIME_TYPE.getName(),
                Columns.BOOKMARK.getName(),
                Columns.COVER.getName()
        };

        /**
         * Creates the table.
         *
         * @param database The database to create the table in
         */
        public static void createTable(SQLiteDatabase database) {
            // Only id carries a constraint, so _id and every other column accept nulls and
            // duplicates; each column clause is name, space, type, for example "artist text, ".
            String query = "CREATE TABLE "
                    + TABLE_NAME
                    + " ("
                    + Columns.ID.getName() + " " + Columns.ID.getType() + " PRIMARY KEY AUTOINCREMENT" + " , "
                    + Columns._ID.getName() + " " + Columns._ID.getType() + ", "
                    + Columns.ARTIST.getName() + " " + Columns.ARTIST.getType() + ", "
                    + Columns.ALBUM.getName() + " " + Columns.ALBUM.getType() + ", "
                    + Columns.TITLE.getName() + " " + Columns.TITLE.getType() + ", "
                    + Columns._DATA.getName() + " " + Columns._DATA.getType() + ", "
                    + Columns.ARTIST_ID.getName() + " " + Columns.ARTIST_ID.getType() + ", "
                    + Columns.IS_PODCAST.getName() + " " + Columns.IS_PODCAST.getType() + ", "
                    + Columns.ALBUM_ID.getName() + " " + Columns.ALBUM_ID.getType() + ", "
                    + Columns.MIME_TYPE.getName() + " " + Columns.MIME_TYPE.getType() + ", "
                    + Columns.BOOKMARK.getName() + " " + Columns.BOOKMARK.getType() + ", "
                    + Columns.COVER.getName() + " " + Columns.COVER.getType()
                    + ");";
            database.execSQL(query);
        }

        /**
         * Upgrades the table.
         *
         * @param database The database
         * @param oldVersion The old database version
         * @param newVersion The new database version
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Any database older than version 2 loses this table, which is dropped and rebuilt
            // empty. For example 1 to 3 recreates it, 2 to 3 throws IllegalStateException, and 2
            // to 2 returns without touching the table.
            if (oldVersion < 2) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion
                        + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + netplaylist.TABLE_NAME + ";");
                createTable(database);
                return;
            } else if (oldVersion != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version "
                        + newVersion);
            }
        }

        /**
         * Lists every column except id, leaving that value to AUTOINCREMENT; the eleven
         * placeholders map one to one onto the eleven listed columns in this order.
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( "
                    + Columns._ID.getName() +", "
                    + Columns.ARTIST.getName() + ", "
                    + Columns.ALBUM.getName() + ", "
                    + Columns.TITLE.getName() + ", "
                    + Columns._DATA.getName() + ", "
                    + Columns.ARTIST_ID.getName() + ", "
                    + Columns.IS_PODCAST.getName() + ", "
                    + Columns.ALBUM_ID.getName() + ", "
                    + Columns.MIME_TYPE.getName() + ", "
                    + Columns.BOOKMARK.getName() + ", "
                    + Columns.COVER.getName()
                    + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + " )";
        }

        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            // SQLite parameter indexes start at 1, and each bind advances index, so these calls
            // must follow the column order of getBulkInsertString.
            int index = 1;
            // _id, artist_id, is_podcast, album_id, mime_type and bookmark must be present and
            // convertible to a long, because getAsLong returns null otherwise and unboxing that
            // null for bindLong throws NullPointerException.
            statement.bindLong(index++, values.getAsLong(Columns._ID.getName()));
            String artist = values.getAsString(NetPlayListContent.netplaylist.Columns.ARTIST.getName());
            // Missing text values are stored as empty strings rather than null, so rows inserted
            // here never hold null in artist, album, title, _data or cover.
            statement.bindString(index++, artist != null ? artist : "");
            String album = values.getAsString(NetPlayListContent.netplaylist.Columns.ALBUM.getName());
            statement.bindString(index++, album != null ? album : "");
            String title = values.getAsString(NetPlayListContent.netplaylist.Columns.TITLE.getName());
            statement.bindString(index++, title != null ? title : "");
            String _data = values.getAsString(NetPlayListContent.netplaylist.Columns._DATA.getName());
            statement.bindString(index++, _data != null ? _data : "");
            statement.bindLong(index++, values.getAsLong(Columns.ARTIST_ID.getName()));
            statement.bindLong(index++, values.getAsLong(Columns.IS_PODCAST.getName()));
            statement.bindLong(index++, values.getAsLong(Columns.ALBUM_ID.getName()));
            statement.bindLong(index++, values.getAsLong(Columns.MIME_TYPE.getName()));
            statement.bindLong(index++, values.getAsLong(Columns.BOOKMARK.getName()));
            String cover = values.getAsString(Columns.COVER.getName());
            statement.bindString(index++, cover != null ? cover : "");
        }
    }

}
