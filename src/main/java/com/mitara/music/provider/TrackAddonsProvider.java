/*
 * A content provider over a private SQLite database that holds only the TrackAddons table. Each
 * request goes through table, which rejects any Uri whose first path segment is not that table's
 * name. A second path segment makes the request target one row: withId ANDs an id test onto the
 * selection and withIdArgs appends the parsed id to the arguments. Every write notifies the
 * request Uri, and query cursors watch that Uri, so open lists requery after inserts, updates and
 * deletes.
 */
package com.mitara.music.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.mitara.music.provider.TrackAddonsContent.TrackAddons;

/**
 * Play time and score of each track, in its own database. hideDirUri is notified when the set of
 * hidden folders changes.
 */
public class TrackAddonsProvider extends ContentProvider {
    public static final Uri hideDirUri = Uri.parse(TrackAddonsContent.CONTENT_URI + "/hideDir");
    /**
     * Handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with the old and new
     * numbers the next time the database opens.
     */
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens the file lazily, at the first getReadableDatabase or
        // getWritableDatabase call, so this onCreate does no disk work and the table is created at
        // that first open.
        helper = new SQLiteOpenHelper(getContext(), "track_addons.db", null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                TrackAddons.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                TrackAddons.upgradeTable(db, oldVersion, newVersion);
            }
        };
        return true;
    }

    // Only the trackAddons table is served; any other path is rejected.
    private static String table(Uri uri) {
        // A Uri with no path yields null, which never equals the table name, so a bare authority
        // Uri is rejected as well.
        if (!TrackAddons.TABLE_NAME.equals(uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TrackAddons.TABLE_NAME;
    }

    private static String withId(Uri uri, String selection) {
        // With the table segment alone, as in /trackAddons, the caller's selection passes through
        // unchanged and all matching rows are affected.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String idSelection = TrackAddons.Columns._ID.getName() + "=?";
        // The caller's selection is wrapped in parentheses so that an OR inside it cannot escape
        // the id test: "a=1 OR b=2" on /trackAddons/7 becomes "(a=1 OR b=2) AND" followed by the
        // id column test, and 7 is bound by withIdArgs.
        return selection == null ? idSelection : "(" + selection + ") AND " + idSelection;
    }

    // The Uri's id is the last argument, as its test ends withId's selection.
    private static String[] withIdArgs(Uri uri, String[] selectionArgs) {
        // parseId reads the last segment as a long, so /trackAddons/7 appends "7"; a segment that
        // is not a number makes it throw NumberFormatException.
        return uri.getPathSegments().size() < 2 ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {String.valueOf(ContentUris.parseId(uri))});
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, withId(uri, selection),
                withIdArgs(uri, selectionArgs), null, null, sortOrder);
        // Watching the request Uri lets the notifyChange calls in insert, bulkInsert, update and
        // delete reach this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() < 2 ? TrackAddons.TYPE_DIR_TYPE : TrackAddons.TYPE_ELEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException instead of returning -1, so when it returns, the Uri
        // built below carries the new row's id.
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Called only for its check, so that a bad Uri fails before a transaction is opened.
        table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction covers all rows: they commit together at setTransactionSuccessful, or
        // endTransaction rolls every one back if any insert throws.
        db.beginTransaction();
        try {
            SQLiteStatement statement = db.compileStatement(TrackAddons.getBulkInsertString());
            try {
                for (ContentValues value : values) {
                    TrackAddons.bindValuesInBulkInsert(statement, value);
                    statement.executeInsert();
                    // Resets the bound values before the same compiled statement is reused for the
                    // next row.
                    statement.clearBindings();
                }
            } finally {
                statement.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        // Reports the number of rows it was given, because reaching this line means every insert
        // ran and the transaction committed.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, withId(uri, selection), withIdArgs(uri, selectionArgs));
        // Notifies even when no row matched and count is 0.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), withId(uri, selection), withIdArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }
}
