/*
 * Describes the SQLite table that stores extra per-track data for a content provider: URIs and
 * MIME types, column names and SQL types, and SQL for creating, upgrading and bulk-inserting rows.
 * The Columns enum names each column. createTable, PROJECTION, getBulkInsertString and
 * bindValuesInBulkInsert each list those columns by hand in enum order, so a column change must be
 * made in all four. The package-private insert string and binder work as a pair: the binder fills
 * the string's placeholders by position.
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
public abstract class TrackAddonsContent {

    /**
     * Base authority URI; the table's own CONTENT_URI appends "/trackAddons" to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.smartisan.music.provider.TrackAddonsProvider");

    private TrackAddonsContent() {
    }

    public static final class TrackAddons extends TrackAddonsContent {
        /** The table name */
        public static final String TABLE_NAME = "trackAddons";
        /** The content:// style URL for this table */
        public static final Uri CONTENT_URI = Uri.parse(TrackAddonsContent.CONTENT_URI + "/" + TABLE_NAME);
        /** The MIME type of {@link CONTENT_URI} providing a directory */
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/trackaddons-trackaddons";
        /** The MIME type of {@link CONTENT_URI} providing a single result */
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/trackaddons-trackaddons";

        private static final String LOG_TAG = TrackAddons.class.getSimpleName();

        /**
         * Constant order matters: getIndex returns the ordinal, which matches each column's
         * position in PROJECTION.
         */
        public static enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            TRACK_ID("trackId", "integer"),
            PLAY_TIME("playTime", "integer"),
            TRACK_SCORE("trackScore", "integer"),
            ABSOLUTE_PATH("absolutePath", "text"),
            NET_URL("netUrl", "text"),
            FIELD1("field1", "text"),
            FIELD2("field2", "integer"),
            FIELD3("field3", "integer"),
            FIELD4("field4", "text"),
            FIELD5("field5", "text");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * Zero-based; for example PLAY_TIME gives 2, the index of playTime in a cursor queried
             * with PROJECTION.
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
         * The projection when querying the {@link TrackAddons} table
         */
        public static final String[] PROJECTION = new String[] {
                Columns._ID.getName(),
                Columns.TRACK_ID.getName(),
                Columns.PLAY_TIME.getName(),
                Columns.TRACK_SCORE.getName(),
                Columns.ABSOLUTE_PATH.getName(),
                Columns.NET_URL.getName(),
                Columns.FIELD1.getName(),
                Columns.FIELD2.getName(),
                Columns.FIELD3.getName(),
                Columns.FIELD4.getName(),
                Columns.FIELD5.getName()
        };

        /**
         * Creates the table.
         *
         * @param database The database to create the table in
         */
        public static void createTable(SQLiteDatabase database) {
            Log.d(LOG_TAG, "TrackAddons | createTable start");
            // trackId and absolutePath are each UNIQUE on their own and also as a pair. A second
            // row with an existing trackId, or with an existing non-null absolutePath, therefore
            // violates a constraint even when the other value differs. playTime falls back to 1
            // for inserts that leave it out.
            String query = "CREATE TABLE "
                    + TABLE_NAME
                    + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType() + " PRIMARY KEY AUTOINCREMENT, "
                    + Columns.TRACK_ID.getName() + " " + Columns.TRACK_ID.getType() + " UNIQUE , "
                    + Columns.PLAY_TIME.getName() + " " + Columns.PLAY_TIME.getType() + " DEFAULT 1, "
                    + Columns.TRACK_SCORE.getName() + " " + Columns.TRACK_SCORE.getType() + ", "
                    + Columns.ABSOLUTE_PATH.getName() + " " + Columns.ABSOLUTE_PATH.getType() + " UNIQUE, "
                    + Columns.NET_URL.getName() + " " + Columns.NET_URL.getType() + ", "
                    + Columns.FIELD1.getName() + " " + Columns.FIELD1.getType() + ", "
                    + Columns.FIELD2.getName() + " " + Columns.FIELD2.getType() + ", "
                    + Columns.FIELD3.getName() + " " + Columns.FIELD3.getType() + ", "
                    + Columns.FIELD4.getName() + " " + Columns.FIELD4.getType() + ", "
                    + Columns.FIELD5.getName() + " " + Columns.FIELD5.getType() + ", "
                    + "UNIQUE (" + Columns.TRACK_ID.getName() + ", " + Columns.ABSOLUTE_PATH.getName() + ")"
                    + ");";
            database.execSQL(query);
            // Logs the full statement only after execSQL returns; if it throws, this line is not
            // reached.
            Log.d(LOG_TAG, "TrackAddons | createTable end and sql is : " + query);
        }

        /**
         * Upgrades the table.
         *
         * @param database The database
         * @param oldVersion The old database version
         * @param newVersion The new database version
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            Log.d(LOG_TAG, "TrackAddons | upgradeTable start");
            // Only a database at version 0 or lower is rebuilt, and its rows are discarded. For
            // example 0 to 1 drops and recreates the table, 1 to 2 throws IllegalStateException,
            // and 1 to 1 reaches the end log without changes.
            if (oldVersion < 1) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion
                        + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TrackAddons.TABLE_NAME + ";");
                createTable(database);
                return;
            } else if (oldVersion != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version "
                        + newVersion);
            }
            Log.d(LOG_TAG, "TrackAddons | upgradeTable end");
        }

        /**
         * Omits _id so AUTOINCREMENT assigns it; the ten placeholders match the ten listed columns
         * in order.
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( "
                    + Columns.TRACK_ID.getName() + ", "
                    + Columns.PLAY_TIME.getName() + ", "
                    + Columns.TRACK_SCORE.getName() + ", "
                    + Columns.ABSOLUTE_PATH.getName() + ", "
                    + Columns.NET_URL.getName() + ", "
                    + Columns.FIELD1.getName() + ", "
                    + Columns.FIELD2.getName() + ", "
                    + Columns.FIELD3.getName() + ", "
                    + Columns.FIELD4.getName() + ", "
                    + Columns.FIELD5.getName()
                    + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + " )";
        }

        /**
         * trackId, playTime, trackScore, field2 and field3 must be present, or unboxing the null
         * from getAsLong throws NullPointerException. Because playTime is always bound, the
         * column's DEFAULT 1 never applies on this path. A missing absolutePath is bound as null,
         * which the UNIQUE path column allows on more than one row.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            // Binding is 1-based and index moves forward after each call, so these calls must stay
            // in the column order of getBulkInsertString.
            int index = 1;
            statement.bindLong(index++, values.getAsLong(Columns.TRACK_ID.getName()));
            statement.bindLong(index++, values.getAsLong(Columns.PLAY_TIME.getName()));
            statement.bindLong(index++, values.getAsLong(Columns.TRACK_SCORE.getName()));
            String absolutePath = values.getAsString(Columns.ABSOLUTE_PATH.getName());
            // A missing path is bound as SQL NULL rather than an empty string, because an empty
            // string counts as a real value under the UNIQUE path constraint and would let only
            // one row without a path in.
            if (absolutePath != null) {
                statement.bindString(index++, absolutePath);
            } else {
                statement.bindNull(index++);
            }
            String netUrl = values.getAsString(Columns.NET_URL.getName());
            // The other text columns take an empty string when absent, so netUrl, field1, field4
            // and field5 are never null for rows inserted here.
            statement.bindString(index++, netUrl != null ? netUrl : "");
            String field1 = values.getAsString(Columns.FIELD1.getName());
            statement.bindString(index++, field1 != null ? field1 : "");
            statement.bindLong(index++, values.getAsLong(Columns.FIELD2.getName()));
            statement.bindLong(index++, values.getAsLong(Columns.FIELD3.getName()));
            String field4 = values.getAsString(Columns.FIELD4.getName());
            statement.bindString(index++, field4 != null ? field4 : "");
            String field5 = values.getAsString(Columns.FIELD5.getName());
            statement.bindString(index++, field5 != null ? field5 : "");
        }
    }
}
