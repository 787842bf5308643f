/*
 * Defines the SQLite schema for the trackAddons table and the helpers to create, rebuild and
 * insert into it. The TrackAddonsColumn enum supplies every name and type, and createTable,
 * getInsertSql and bindInsertValues each list the columns in enum order. The insert's placeholder
 * positions must match the binding order. TRACK_ADDONS_URI is the provider's CONTENT_URI with the
 * table name appended as a path segment.
 */
package app.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import app.music.util.LongUtils;
import app.music.util.Logger;

import com.mitara.music.provider.ColumnMetadata;

public abstract class TrackAddonsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.smartisan.music.provider.TrackAddonsProvider");

    public static final class TrackAddonsTable extends TrackAddonsContract {
        public static final String TAG = "b$a";
        public static final Uri TRACK_ADDONS_URI = Uri.parse(CONTENT_URI + "/trackAddons");

        static {
            String[] projection = new String[]{TrackAddonsColumn._ID.getName(), TrackAddonsColumn.TRACK_ID.getName(), TrackAddonsColumn.PLAY_TIME.getName(), TrackAddonsColumn.TRACK_SCORE.getName(), TrackAddonsColumn.ABSOLUTE_PATH.getName(), TrackAddonsColumn.NET_URL.getName(), TrackAddonsColumn.FIELD1.getName(), TrackAddonsColumn.FIELD2.getName(), TrackAddonsColumn.FIELD3.getName(), TrackAddonsColumn.FIELD4.getName(), TrackAddonsColumn.FIELD5.getName()};
        }

        /**
         * getIndex returns the ordinal, and the declaration order matches the column order in
         * createTable, so an index is a column's position in a full row. The generic FIELD columns
         * mix types: 1, 4 and 5 are text and 2 and 3 are integer, and bindInsertValues follows
         * those types.
         */
        public enum TrackAddonsColumn implements ColumnMetadata {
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

            public final String mName;

            public final String mType;

            private TrackAddonsColumn(String name, String type) {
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
         * trackId and absolutePath are each UNIQUE on their own and also as a pair. The playTime
         * DEFAULT of 1 only applies when an insert leaves that column out, which the statement
         * from getInsertSql never does.
         */
        public static void createTable(SQLiteDatabase db) {
            Logger.d(TAG, "TrackAddons | createTable start");
            String sql = "CREATE TABLE IF NOT EXISTS trackAddons (" + TrackAddonsColumn._ID.getName() + " " + TrackAddonsColumn._ID.getType() + " PRIMARY KEY AUTOINCREMENT, " + TrackAddonsColumn.TRACK_ID.getName() + " " + TrackAddonsColumn.TRACK_ID.getType() + " UNIQUE , " + TrackAddonsColumn.PLAY_TIME.getName() + " " + TrackAddonsColumn.PLAY_TIME.getType() + " DEFAULT 1, " + TrackAddonsColumn.TRACK_SCORE.getName() + " " + TrackAddonsColumn.TRACK_SCORE.getType() + ", " + TrackAddonsColumn.ABSOLUTE_PATH.getName() + " " + TrackAddonsColumn.ABSOLUTE_PATH.getType() + " UNIQUE, " + TrackAddonsColumn.NET_URL.getName() + " " + TrackAddonsColumn.NET_URL.getType() + ", " + TrackAddonsColumn.FIELD1.getName() + " " + TrackAddonsColumn.FIELD1.getType() + ", " + TrackAddonsColumn.FIELD2.getName() + " " + TrackAddonsColumn.FIELD2.getType() + ", " + TrackAddonsColumn.FIELD3.getName() + " " + TrackAddonsColumn.FIELD3.getType() + ", " + TrackAddonsColumn.FIELD4.getName() + " " + TrackAddonsColumn.FIELD4.getType() + ", " + TrackAddonsColumn.FIELD5.getName() + " " + TrackAddonsColumn.FIELD5.getType() + ", UNIQUE (" + TrackAddonsColumn.TRACK_ID.getName() + ", " + TrackAddonsColumn.ABSOLUTE_PATH.getName() + "));";
            db.execSQL(sql);
            Logger.d(TAG, "TrackAddons | createTable end and sql is : " + sql);
        }

        /**
         * Three cases: old 0 and new 1 drops the table and recreates it empty; old 1 and new 1
         * only logs; old 1 and new 2 throws. Only a version below 1 is ever rebuilt here.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(TAG, "TrackAddons | upgradeTable start");
            if (oldVersion < 1) {
                Logger.w(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS trackAddons;");
                createTable(db);
            } else if (oldVersion != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            } else {
                Logger.d(TAG, "TrackAddons | upgradeTable end");
            }
        }

        /**
         * Omits the autoincrement _ID. Placeholder n is the column whose ordinal is n: TRACK_ID is
         * ordinal 1 and placeholder 1, and FIELD5 is ordinal 10 and placeholder 10.
         */
        public static String getInsertSql() {
            return "INSERT INTO trackAddons ( " + TrackAddonsColumn.TRACK_ID.getName() + ", " + TrackAddonsColumn.PLAY_TIME.getName() + ", " + TrackAddonsColumn.TRACK_SCORE.getName() + ", " + TrackAddonsColumn.ABSOLUTE_PATH.getName() + ", " + TrackAddonsColumn.NET_URL.getName() + ", " + TrackAddonsColumn.FIELD1.getName() + ", " + TrackAddonsColumn.FIELD2.getName() + ", " + TrackAddonsColumn.FIELD3.getName() + ", " + TrackAddonsColumn.FIELD4.getName() + ", " + TrackAddonsColumn.FIELD5.getName() + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Null or missing text values are bound as the empty string. Because absolutePath is
         * UNIQUE, a second insert without a path also binds an empty string and fails that
         * constraint.
         */
        public static void bindInsertValues(SQLiteStatement stmt, ContentValues values) {
            stmt.bindLong(1, LongUtils.unboxOrZero(values.getAsLong(TrackAddonsColumn.TRACK_ID.getName())));
            // playTime is always bound here, so the table's default of 1 is not used for these
            // inserts.
            stmt.bindLong(2, LongUtils.unboxOrZero(values.getAsLong(TrackAddonsColumn.PLAY_TIME.getName())));
            stmt.bindLong(3, LongUtils.unboxOrZero(values.getAsLong(TrackAddonsColumn.TRACK_SCORE.getName())));
            String absolutePath = values.getAsString(TrackAddonsColumn.ABSOLUTE_PATH.getName());
            stmt.bindString(4, absolutePath == null ? "" : absolutePath);
            String netUrl = values.getAsString(TrackAddonsColumn.NET_URL.getName());
            stmt.bindString(5, netUrl == null ? "" : netUrl);
            String field1 = values.getAsString(TrackAddonsColumn.FIELD1.getName());
            stmt.bindString(6, field1 == null ? "" : field1);
            stmt.bindLong(7, LongUtils.unboxOrZero(values.getAsLong(TrackAddonsColumn.FIELD2.getName())));
            stmt.bindLong(8, LongUtils.unboxOrZero(values.getAsLong(TrackAddonsColumn.FIELD3.getName())));
            String field4 = values.getAsString(TrackAddonsColumn.FIELD4.getName());
            stmt.bindString(9, field4 == null ? "" : field4);
            String field5 = values.getAsString(TrackAddonsColumn.FIELD5.getName());
            stmt.bindString(10, field5 == null ? "" : field5);
        }
    }
}
