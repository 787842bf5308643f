/*
 * Defines the SQLite schema for the netplaylist table and the helpers that create, rebuild and
 * fill it. The NetPlayListColumn enum supplies every column name and SQL type, and createTable,
 * getInsertSql and bindInsertValues each spell the columns out again in enum order. A column added
 * to the enum therefore has to be added to all three string builders by hand. getInsertSql yields
 * 13 placeholders that bindInsertValues fills from a ContentValues, so the two methods must agree
 * on order.
 */
package app.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import app.data.base.CursorBase;
import app.music.util.LongUtils;
import app.music.util.Logger;

import com.mitara.music.provider.ColumnMetadata;

/**
 * Abstract holder of the provider URI that the nested table class inherits.
 */
public abstract class NetPlayListContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.provider.NetPlayListProvider");

    public static final class NetPlayListTable extends NetPlayListContract {
        public static final String TAG = "a$a";

        static {
            Uri.parse(CONTENT_URI + "/netplaylist");
            String[] projection = new String[]{NetPlayListColumn.ID.getName(), NetPlayListColumn._ID.getName(), NetPlayListColumn.ARTIST.getName(), NetPlayListColumn.ALBUM.getName(), NetPlayListColumn.TITLE.getName(), NetPlayListColumn._DATA.getName(), NetPlayListColumn.ARTIST_ID.getName(), NetPlayListColumn.IS_PODCAST.getName(), NetPlayListColumn.ALBUM_ID.getName(), NetPlayListColumn.MIME_TYPE.getName(), NetPlayListColumn.BOOKMARK.getName(), NetPlayListColumn.COVER.getName(), NetPlayListColumn.TRACK.getName()};
        }

        /**
         * getIndex returns the declaration ordinal, and the constants are declared in the same
         * order as the columns in createTable. An index is therefore the column's position in a
         * full row of this table, so reordering or inserting constants shifts every later index.
         */
        public enum NetPlayListColumn implements ColumnMetadata {
            ID("id", "integer"),
            _ID("_id", "integer"),
            ARTIST("artist", "text"),
            ALBUM("album", "text"),
            TITLE("title", "text"),
            _DATA("_data", "text"),
            ARTIST_ID("artist_id", "integer"),
            IS_PODCAST("is_podcast", "integer"),
            ALBUM_ID("album_id", "integer"),
            /**
             * Declared as integer, so bindInsertValues binds it through bindLong like the other
             * numeric columns.
             */
            MIME_TYPE("mime_type", "integer"),
            BOOKMARK("bookmark", "integer"),
            DURATION("duration", "integer"),
            COVER("cover", "text"),
            TRACK("track", "integer");
            
            /**
             * Column name as written into the SQL built below, followed by its SQLite type name.
             */
            public final String mName;
            public final String mType;

            private NetPlayListColumn(String name, String type) {
                this.mName = name;
                this.mType = type;
            }

            @Override
            public String getName() {
                return this.mName;
            }

            @Override
            public String getType() {
                return this.mType;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }
        }

        /**
         * Declares all 14 enum columns in enum order, with ID as the autoincrement primary key. IF
         * NOT EXISTS turns a repeat call on an existing table into a no-op, so schema changes only
         * take effect through the drop in upgradeTable.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS netplaylist (" + NetPlayListColumn.ID.getName() + " " + NetPlayListColumn.ID.getType() + " PRIMARY KEY AUTOINCREMENT , " + NetPlayListColumn._ID.getName() + " " + NetPlayListColumn._ID.getType() + ", " + NetPlayListColumn.ARTIST.getName() + " " + NetPlayListColumn.ARTIST.getType() + ", " + NetPlayListColumn.ALBUM.getName() + " " + NetPlayListColumn.ALBUM.getType() + ", " + NetPlayListColumn.TITLE.getName() + " " + NetPlayListColumn.TITLE.getType() + ", " + NetPlayListColumn._DATA.getName() + " " + NetPlayListColumn._DATA.getType() + ", " + NetPlayListColumn.ARTIST_ID.getName() + " " + NetPlayListColumn.ARTIST_ID.getType() + ", " + NetPlayListColumn.IS_PODCAST.getName() + " " + NetPlayListColumn.IS_PODCAST.getType() + ", " + NetPlayListColumn.ALBUM_ID.getName() + " " + NetPlayListColumn.ALBUM_ID.getType() + ", " + NetPlayListColumn.MIME_TYPE.getName() + " " + NetPlayListColumn.MIME_TYPE.getType() + ", " + NetPlayListColumn.BOOKMARK.getName() + " " + NetPlayListColumn.BOOKMARK.getType() + ", " + NetPlayListColumn.DURATION.getName() + " " + NetPlayListColumn.DURATION.getType() + ", " + NetPlayListColumn.COVER.getName() + " " + NetPlayListColumn.COVER.getType() + ", " + NetPlayListColumn.TRACK.getName() + " " + NetPlayListColumn.TRACK.getType() + ");");
        }

        /**
         * Three cases: old 2 and current 3 drops the table and recreates it empty; old 3 and
         * current 3 does nothing; old 4 and current 3 throws, so a downgrade is refused.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int currentVersion) {
            if (oldVersion < currentVersion) {
                Logger.w(TAG, "Upgrading from version " + oldVersion + " to " + currentVersion + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS netplaylist;");
                createTable(db);
            } else if (oldVersion != currentVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + currentVersion);
            }
        }

        /**
         * Lists every column except the autoincrement ID, so SQLite assigns ID itself. Each
         * placeholder number equals its column's enum ordinal: ARTIST is ordinal 2 and placeholder
         * 2, and TRACK is ordinal 13 and placeholder 13.
         */
        public static String getInsertSql() {
            return "INSERT INTO netplaylist ( " + NetPlayListColumn._ID.getName() + ", " + NetPlayListColumn.ARTIST.getName() + ", " + NetPlayListColumn.ALBUM.getName() + ", " + NetPlayListColumn.TITLE.getName() + ", " + NetPlayListColumn._DATA.getName() + ", " + NetPlayListColumn.ARTIST_ID.getName() + ", " + NetPlayListColumn.IS_PODCAST.getName() + ", " + NetPlayListColumn.ALBUM_ID.getName() + ", " + NetPlayListColumn.MIME_TYPE.getName() + ", " + NetPlayListColumn.BOOKMARK.getName() + ", " + NetPlayListColumn.DURATION.getName() + ", " + NetPlayListColumn.COVER.getName() + ", " + NetPlayListColumn.TRACK.getName() + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        }

        /**
         * Reads each column from the ContentValues by its enum name and binds it at its
         * placeholder. Missing or null text columns are bound as the empty string rather than
         * NULL. Numeric columns pass through CursorBase.toLongOrZero (for _ID) or
         * LongUtils.unboxOrZero before bindLong.
         */
        public static void bindInsertValues(SQLiteStatement stmt, ContentValues initialValues) {
            stmt.bindLong(1, CursorBase.toLongOrZero(initialValues.getAsLong(NetPlayListColumn._ID.getName())));
            String keyValue = initialValues.getAsString(NetPlayListColumn.ARTIST.getName());
            stmt.bindString(2, keyValue == null ? "" : keyValue);
            keyValue = initialValues.getAsString(NetPlayListColumn.ALBUM.getName());
            stmt.bindString(3, keyValue == null ? "" : keyValue);
            keyValue = initialValues.getAsString(NetPlayListColumn.TITLE.getName());
            stmt.bindString(4, keyValue == null ? "" : keyValue);
            keyValue = initialValues.getAsString(NetPlayListColumn._DATA.getName());
            stmt.bindString(5, keyValue == null ? "" : keyValue);
            stmt.bindLong(6, LongUtils.unboxOrZero(initialValues.getAsLong(NetPlayListColumn.ARTIST_ID.getName())));
            stmt.bindLong(7, LongUtils.unboxOrZero(initialValues.getAsLong(NetPlayListColumn.IS_PODCAST.getName())));
            stmt.bindLong(8, LongUtils.unboxOrZero(initialValues.getAsLong(NetPlayListColumn.ALBUM_ID.getName())));
            stmt.bindLong(9, LongUtils.unboxOrZero(initialValues.getAsLong(NetPlayListColumn.MIME_TYPE.getName())));
            stmt.bindLong(10, LongUtils.unboxOrZero(initialValues.getAsLong(NetPlayListColumn.BOOKMARK.getName())));
            // DURATION is ordinal 11 and goes to placeholder 11, which is between BOOKMARK and
            // COVER, just as in the column list of getInsertSql.
            stmt.bindLong(11, LongUtils.unboxOrZero(initialValues.getAsLong(NetPlayListColumn.DURATION.getName())));
            keyValue = initialValues.getAsString(NetPlayListColumn.COVER.getName());
            stmt.bindString(12, keyValue == null ? "" : keyValue);
            stmt.bindLong(13, LongUtils.unboxOrZero(initialValues.getAsLong(NetPlayListColumn.TRACK.getName())));
        }
    }
}
