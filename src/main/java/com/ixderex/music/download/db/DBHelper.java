package com.ixderex.music.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ixderex.utils.LogUtil;

/**
 * Owns the single "download" table and answers provider-style calls on it, routing each URI
 * through URI_MATCHER; the constructor opens a writable database right away.
 */
public class DBHelper extends SQLiteOpenHelper {

    /** The tag for the helper */
    public static final String TAG = "DownloadDatabaseHelper";

    /** The data base name */
    public static final String DATABASE_NAME = "TingMp3DB.db";
    /** The download table name */
    public static final String TABLE_DOWNLOAD = "download";
    /** The data base version */
    public static final int DATABASE_VERSION = 3;

    /** The download items */
    public static final int DOWNLOAD_ITEMS = 4;
    /** The download item id */
    public static final int DOWNLOAD_ITEM_ID = 5;
    /** The uri matcher for the constants */
    public static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // The bare "download" path addresses the whole table; query, insert and delete act only on
        // this match.
        URI_MATCHER.addURI("Ultimate.Music.MP3",
                "download", DOWNLOAD_ITEMS);
        // "#" matches only a numeric segment; just update handles this item-level match, while
        // insert, query and delete return null or 0 for it.
        URI_MATCHER.addURI("Ultimate.Music.MP3",
                "download/#",
                DOWNLOAD_ITEM_ID);
    }

    /** The only instance for the check mechanism */
    public static volatile DBHelper instance = null;

    /** The context */
    public Context mContext = null;

    /** The data base handler */
    public SQLiteDatabase mDatabase = null;

    /**
     * The constructor of DownloadDatabaseHelper
     * 
     * @param context
     *            The context
     */
    public DBHelper(Context context) {
        // Version 3 is the schema this class writes; a database stored with a lower version goes
        // through onUpgrade when it is first opened for writing.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        LogUtil.d(TAG, "+++" + TAG + " DBHelper");
        mContext = context;
        mDatabase = null;
        // If opening fails, mDatabase stays null and every operation below returns null or 0
        // instead of throwing.
        openDataBase();
    }

    /**
     * This method is used to create a table using the given data base handler
     * 
     * @param db
     *            The data base handler
     */
    private void createTable(SQLiteDatabase db) {
        LogUtil.d(TAG, "++++create table in downloads database");
        try {

            // IF NOT EXISTS is harmless on upgrade because the old table has already been renamed
            // away. This column list must stay in step with the one in insertTabel. "_id INTEGER
            // PRIMARY KEY" aliases the rowid, so insert() returns the new _id.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TABLE_DOWNLOAD
                    + " ("
                    + "_id"
                    + " INTEGER PRIMARY KEY,"
                    + "_data"
                    + " TEXT,"
                    + "url"
                    + " TEXT,"
                    + "url_md"
                    + " TEXT,"
                    + "singer_img"
                    + " TEXT,"
                    + "lyric_url"
                    + " TEXT,"
                    + "track_title"
                    + " TEXT,"
                    + "artist"
                    + " TEXT,"
                    + "album"
                    + " TEXT,"
                    + "file_type"
                    + " INTEGER,"
                    + "postfix"
                    + " TEXT,"
                    + "total_bytes"
                    + " LONG,"
                    + "current_bytes"
                    + " LONG,"
                    + "save_path"
                    + " TEXT,"
                    + "save_name"
                    + " TEXT,"
                    + "file_name"
                    + " TEXT,"
                    + "visibility"
                    + " INTEGER,"
                    + "control"
                    + " INTEGER,"
                    + "status"
                    + " INTEGER,"
                    + "added_time"
                    + " LONG,"
                    + "last_mod"
                    + " LONG,"
                    + "scanned"
                    + " INTEGER,"
                    + "bitrate"
                    + " TEXT,"
                    + "song_id"
                    + " LONG"
                    + ");");
        } catch (SQLException e) {
            LogUtil.d(TAG, "++++couldn't create table in "
                    + "downloads database");
            // Rethrown so onCreate fails loudly; during an upgrade it is caught in onUpgrade.
            throw e;
        }
    }

    /**
     * This method is used to drop the table using the given data base handler
     * 
     * @param db
     *            The data base handler
     */
    private void dropTable(SQLiteDatabase db) {
        LogUtil.d(TAG, "++++drop table in downloads database");
        try {
            // IF EXISTS makes this a no-op when the table is absent.
            db.execSQL("DROP TABLE IF EXISTS download;");
        } catch (SQLException e) {
            LogUtil.d(TAG, "++++couldn't drop table in " + "downloads database");
            throw e;
        }
    }

    /**
     * This method is used to drop the temporary table using the given data base
     * handler
     * 
     * @param db
     *            The data base handler
     */
    private void dropTemp(SQLiteDatabase db) {
        LogUtil.d(TAG, "++++drop table in downloads database");
        try {
            // Runs last in the upgrade, only after the rows have been copied out of temp_table.
            db.execSQL("DROP TABLE IF EXISTS temp_table;");
        } catch (SQLException e) {
            LogUtil.d(TAG, "++++couldn't drop table in " + "downloads database");
            throw e;
        }
    }

    /**
     * To get the only instance of this class
     * 
     * @return the only DownloadDatabaseHelper
     */
    public static DBHelper getInstance(Context context) {
        LogUtil.d(TAG, "+++" + TAG + " getInstance");

        // A cached helper is reused only if its database actually opened; otherwise a fresh helper
        // replaces it and retries the open.
        if (instance != null && instance.mDatabase != null) {
            LogUtil.d(TAG, "+++" + TAG + " return instance");
            return instance;
        } else {
            synchronized (DBHelper.class) {
                if (instance == null || instance.mDatabase == null) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * To insert a record using the given uri and content values
     * 
     * @param uri
     *            The uri
     * @param values
     *            The content values
     * @return The new record uri
     */
    private Uri insertInternal(Uri uri, ContentValues values) {
        Uri newUri = null;
        try {
            int table = URI_MATCHER.match(uri);
            LogUtil.d(TAG, "+++insertInternal,uri:" + uri + ",match:" + table);

            if (mDatabase == null) {
                LogUtil.d(TAG, "+++insertInternal, Database is null");
                return null;
            } else if (!mDatabase.isOpen()) {
                LogUtil.d(TAG, "+++insertInternal, Database is not open");
                return null;
            }

            long rowID = 0;
            switch (table) {
            case DOWNLOAD_ITEMS:
                // insert() returns -1 on failure, which the rowID > 0 check filters out. The empty
                // nullColumnHack only matters for empty values.
                rowID = mDatabase.insert(TABLE_DOWNLOAD, "", values);
                LogUtil.d(TAG, "+++insertInternal, rowId=" + rowID);
                if (rowID > 0) {
                    // For example, row 7 gives the content URI followed by "/7".
                    newUri = Uri.parse(DBConfig.DownloadItemColumns
                            .getContentUri() + "/" + rowID);
                    // Notifies the row URI; insert() also notifies the table URI afterwards.
                    mContext.getContentResolver().notifyChange(newUri, null);
                    LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + newUri);
                }
                break;
            }
        } catch (Exception e) {
            // Any failure is logged and reported to the caller as a null URI.
            e.printStackTrace();
        }
        return newUri;
    }

    /**
     * This method is used to copy the records of the temporary table into the
     * download table using the given data base handler
     * 
     * @param db
     *            The data base handler
     */
    private void insertTabel(SQLiteDatabase db) {
        LogUtil.d(TAG, "++++insert table in downloads database");
        try {
            // Both sides of the copy use the names from this list that also exist in the renamed
            // old table; a column the old table lacks is left at its default.
            StringBuilder builder = new StringBuilder();
            builder.append("_id");
            builder.append(",");
            builder.append("_data");
            builder.append(",");
            builder.append("url");
            builder.append(",");
            builder.append("url_md");
            builder.append(",");
            builder.append("singer_img");
            builder.append(",");
            builder.append("lyric_url");
            builder.append(",");
            builder.append("track_title");
            builder.append(",");
            builder.append("artist");
            builder.append(",");
            builder.append("album");
            builder.append(",");
            builder.append("file_type");
            builder.append(",");
            builder.append("postfix");
            builder.append(",");
            builder.append("total_bytes");
            builder.append(",");
            builder.append("current_bytes");
            builder.append(",");
            builder.append("save_path");
            builder.append(",");
            builder.append("save_name");
            builder.append(",");
            builder.append("file_name");
            builder.append(",");
            builder.append("visibility");
            builder.append(",");
            builder.append("control");
            builder.append(",");
            builder.append("status");
            builder.append(",");
            builder.append("added_time");
            builder.append(",");
            builder.append("last_mod");
            builder.append(",");
            builder.append("scanned");
            builder.append(",");
            builder.append("bitrate");
            builder.append(",");
            builder.append("song_id");

            StringBuilder common = new StringBuilder();
            String wanted = "," + builder.toString() + ",";
            Cursor columns = db.rawQuery("PRAGMA table_info(temp_table)", null);
            try {
                while (columns.moveToNext()) {
                    String name = columns.getString(columns.getColumnIndex("name"));
                    if (wanted.contains("," + name + ",")) {
                        if (common.length() > 0) {
                            common.append(",");
                        }
                        common.append(name);
                    }
                }
            } finally {
                columns.close();
            }

            // _id is copied too, so existing rows keep their ids and their item URIs across the
            // upgrade.
            db.execSQL("INSERT INTO download (" + common.toString()
                    + ") SELECT " + common.toString() + " FROM temp_table;");
        } catch (SQLException e) {
            LogUtil.d(TAG, "++++couldn't insert table in downloads database");
            throw e;
        }
    }

    /**
     * This method is used to rename the table to temporary using the given data
     * base handler
     * 
     * @param db
     *            The data base handler
     */
    private void renameTemp(SQLiteDatabase db) {
        LogUtil.d(TAG, "++++rename table in downloads database");
        try {
            // Renaming frees the name "download" so createTable builds the current schema before
            // the rows are copied back.
            db.execSQL("ALTER TABLE download " + "RENAME TO temp_table;");
        } catch (SQLException e) {
            LogUtil.d(TAG, "++++couldn't rename table in downloads database");
            throw e;
        }
    }

    /**
     * To close the data base
     */
    public void closeDataBase() {
        if (mDatabase != null) {
            try {
                mDatabase.close();
                // Clearing the shared instance makes the next getInstance build a new helper; this
                // happens only when close succeeds.
                instance = null;
                LogUtil.e(TAG, TAG + " closeDataBase");
            } catch (Exception e) {
                mDatabase.close();
                LogUtil.e(TAG, TAG + " closeDataBase error");
                e.printStackTrace();
            }
        }
    }

    /**
     * To execute the delete operation
     * 
     * @param url
     *            The uri to delete
     * @param where
     *            The conditions
     * @return The result
     */
    public int delete(Uri url, String where, String[] selectionArgs) {
        int count = 0;
        int table = URI_MATCHER.match(url);
        LogUtil.d(TAG, "+++delete,uri:" + url + ", where:" + where);
        if (mDatabase != null && mDatabase.isOpen()) {
            switch (table) {
            case DOWNLOAD_ITEMS:
                // The helper notifies the URI even when no row was deleted.
                count = mDatabase.delete(TABLE_DOWNLOAD, where, selectionArgs);
                mContext.getContentResolver().notifyChange(url, null);
                break;
            }
        }
        return count;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Also clears the shared instance if this helper is collected.
        closeDataBase();
    }

    /**
     * To insert a record using the given uri and content values
     * 
     * @param uri
     *            The uri
     * @param values
     *            The content values
     * @return The new record uri
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = insertInternal(uri, values);
        if (result != null) {
            // Notifies the table URI passed in, on top of the row URI that insertInternal already
            // notified.
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "+++" + TAG + " create new database!!!");
        // Runs only when no database file exists yet.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldVersion
                + ",toVersion:" + newVersion);
        try {
            // The order matters: rename, create, copy, drop. Exceptions are caught here, so
            // opening continues even when one of these steps fails.
            renameTemp(db);
            createTable(db);
            insertTabel(db);
            dropTemp(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To open the database
     */
    public void openDataBase() {
        /** prevent re-open the database once it has been opened */
        if (mDatabase == null) {
            try {
                // This call triggers onCreate or onUpgrade when needed.
                mDatabase = getWritableDatabase();
                LogUtil.d(TAG, "+++" + TAG + " open database!!!");
            } catch (Exception e) {
                e.printStackTrace();
                mDatabase = null;
            }
        }
    }

    /**
     * To execute the query operations
     * 
     * @param url
     *            The uri which need to query
     * @param projection
     *            To specify the columns
     * @param selection
     *            The conditions for the query
     * @param selectionArgs
     *            The conditions for the query
     * @param sortOrder
     *            The sorting rules for the records
     * @return The cursor
     */
    public Cursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor ret = null;
        int table = URI_MATCHER.match(url);
        LogUtil.d(TAG, "+++query,url:" + url + ",table:" + table);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        if (mDatabase != null && mDatabase.isOpen()) {
            switch (table) {
            case DOWNLOAD_ITEMS:
                /** If there is no sorting rules, set default */
                if (sortOrder == null || sortOrder.length() == 0) {
                    // With no sort order given, the newest downloads come first.
                    sortOrder = "added_time DESC";
                }
                /** Set the table */
                qb.setTables(TABLE_DOWNLOAD);

                if (selectionArgs != null) {
                    for (String selectionArg : selectionArgs) {
                        LogUtil.d(TAG, "query string selectionArgs: "
                                + selectionArg);
                    }
                }

                /** query */
                ret = qb.query(mDatabase, projection, selection, selectionArgs,
                        null, null, sortOrder, null);

                /**
                 * To create read-only cursor for it.
                 */
                if (ret != null) {
                    // Rows are exposed through the CrossProcessCursor wrapper.
                    ret = new ReadOnlyCursorWrapper(ret);
                }
                break;
            default:
                break;
            }
        }
        // Null for an unmatched URI or a database that is not open.
        return ret;
    }

    /**
     * To update the record
     * 
     * @param uri
     *            The uri which need to update
     * @param values
     *            The new content values
     * @param where
     *            The conditions of the update operation
     * @return The result
     */
    public int update(Uri uri, ContentValues values, String where,
            String[] selectionArgs) {
        int ret = 0;
        int table = URI_MATCHER.match(uri);
        LogUtil.d(TAG, "+++update,uri:" + uri + ",match:" + table);
        if (mDatabase != null && mDatabase.isOpen()) {
            switch (table) {
            case DOWNLOAD_ITEMS:
                // Empty values are skipped, since SQLiteDatabase.update rejects them.
                if (values.size() > 0) {
                    try {
                        ret = mDatabase.update(TABLE_DOWNLOAD, values, where,
                                selectionArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DOWNLOAD_ITEM_ID:
                // For example, "download/7" has the path segments ["download", "7"], which gives
                // "_id = 7".
                String mywhere = "_id"
                        + " = "
                        + Long.parseLong(uri.getPathSegments().get(1));
                if (values.size() > 0) {
                    LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:"
                            + mywhere);
                    // Unlike the table case, an exception here reaches the caller.
                    ret = mDatabase.update(TABLE_DOWNLOAD, values, mywhere, null);
                }

                break;
            default:
                LogUtil.d(TAG, "++unknown uri!");
                // Unknown URIs return without sending a change notification.
                return 0;
            }
            // Sent for both matched URIs, even when no row changed.
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return ret;
    }

    /**
     * Cursor wrapper that exposes the wrapped cursor as a CrossProcessCursor.
     */
    public class ReadOnlyCursorWrapper extends CursorWrapper implements
            CrossProcessCursor {

        public CrossProcessCursor mCursor;

        /**
         * Requires a CrossProcessCursor; cursors from SQLiteQueryBuilder queries implement it
         * through AbstractCursor.
         */
        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            mCursor = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            // Calls the underlying cursor directly rather than going through CursorWrapper.
            mCursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return mCursor.onMove(oldPosition, newPosition);
        }

    }

}
