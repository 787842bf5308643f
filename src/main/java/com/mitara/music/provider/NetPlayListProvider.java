/*
 * Exposes one SQLite table, netplaylist, as a content provider, with one URI for the whole table
 * and one for a single row by id. Insert, query, update, delete, bulkInsert and getType resolve
 * their URI through getUriType, which maps the UriMatcher code back to a NetPlayListUriType
 * constant. They then work on the shared database that getDatabase opens lazily through
 * NetPlayListDatabaseHelper. Row-id URIs turn the id into an extra '_id = ?' condition through
 * buildSelection and prependSelectionArg. Writes notify observers of the URI, queries register for
 * those notifications, and bulkInsert and applyBatch each run inside one transaction.
 */
package com.mitara.music.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import app.provider.NetPlayListContract;
import app.music.util.Logger;

import java.util.ArrayList;

public final class NetPlayListProvider extends ContentProvider {

    /**
     * Each constant registers its path with the shared matcher under its own ordinal, and
     * getUriType later uses that code as an index into the constants, so constant order and match
     * codes stay linked. mTableName is the table each URI works on, and mType is the MIME type
     * getType returns.
     */
    public enum NetPlayListUriType {
        /** All records. */
        NETPLAYLIST("netplaylist", "netplaylist",
        "vnd.android.cursor.dir/netplaylist-netplaylist"),
        /** Record with specific ID. */
        NETPLAYLIST_ID("netplaylist/#", "netplaylist",
        "vnd.android.cursor.item/netplaylist-netplaylist");

        public String mTableName;
        public String mType;

        NetPlayListUriType(String path, String tableName, String type) {
            mTableName = tableName;
            mType = type;
            // The matcher is filled only when the enum class is initialised, which the static
            // block below forces.
            getUriMatcher().addURI("com.mitara.music.provider.NetPlayListProvider",
                    path,
                    ordinal());
        }

        public String getTableName() {
            return mTableName;
        }

        public String getType() {
            return mType;
        }

    }

    public static final String TAG = NetPlayListProvider.class.getSimpleName();

    /**
     * Must be assigned before the static block calls values(), because each enum constructor adds
     * a pattern to it.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        Uri.parse("content://com.mitara.music.provider.NetPlayListProvider/integrityCheck");
        // Loading the enum registers its paths with the matcher.
        NetPlayListUriType.values();
    }

    /**
     * Opened and reopened by getDatabase, and every operation reaches it through that method.
     */
    public SQLiteDatabase database;

    public static UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Runs every operation inside one transaction. Each apply may call back into insert, update,
     * delete or query on this provider and may read earlier entries of the shared results array as
     * back-references. If any operation throws, setTransactionSuccessful is skipped and
     * endTransaction rolls the batch back.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {
            final int size = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                results[i] = operations.get(i).apply(this, results, i);
                // Gives other threads waiting on the database a turn between operations.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the whole-table URI is accepted. A row-id URI throws inside the transaction, which is
     * then rolled back. One compiled INSERT is reused for every row, and its bindings are cleared
     * after each row so values bound for one row are not left over for the next.
     */
    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] valuesArray) {
        final NetPlayListUriType uriType = getUriType(uri);

        final Context context = getContext();
        final SQLiteDatabase db = getDatabase(context);

        db.beginTransaction();

        int length;
        try {
            switch (uriType) {
            case NETPLAYLIST: {
                final SQLiteStatement statement =
                        db.compileStatement(NetPlayListContract.NetPlayListTable.getInsertSql());

                try {
                    for (ContentValues values : valuesArray) {
                        NetPlayListContract.NetPlayListTable.bindInsertValues(statement, values);
                        statement.execute();
                        statement.clearBindings();
                    }
                } finally {
                    statement.close();
                }

                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            }
            db.setTransactionSuccessful();

            // Reports the number of value sets supplied, e.g. 3 for an array of three, because
            // reaching this point means every insert ran without an exception.
            length = valuesArray.length;

        } finally {
            db.endTransaction();
        }

        // Reached only after a commit, because any exception leaves the method before this line.
        context.getContentResolver().notifyChange(uri, null);
        return length;
    }

    /**
     * Returns the number of deleted rows, and observers are notified even when nothing matched.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        NetPlayListUriType uriType = getUriType(uri);
        SQLiteDatabase db = getDatabase(getContext());
        int records = -1;

        switch (uriType) {
        case NETPLAYLIST: {
            // With no selection the whole table is cleared through a compiled DELETE, and
            // executeUpdateDelete returns the number of rows removed.
            if (selection == null) {
                final String SQL = "DELETE FROM netplaylist;";
                final SQLiteStatement statement = db.compileStatement(SQL);
                try {
                    records = statement.executeUpdateDelete();
                } finally {
                    statement.close();
                }
            } else {
                records = db.delete(uriType.getTableName(), selection, selectionArgs);
            }
            break;
        }
        case NETPLAYLIST_ID: {
            // For netplaylist/7 the path segments are netplaylist and 7, so index 1 is the row id.
            final String recordId = uri.getPathSegments().get(1);
            // The id becomes the first '?' argument. For example, selection 'name = ?' with args
            // {'x'} and id 7 gives '_id = ? AND (name = ?)' bound to {'7', 'x'}.
            records = db.delete(uriType.getTableName(), buildSelection(selection),
                    prependSelectionArg(recordId, selectionArgs));
            break;
        }
        // Both constants are handled above and getUriType throws for unmatched URIs, so this
        // branch is not reached with the current constants.
        default: {
            break;
        }
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return records;
    }

    @Override
    public String getType(Uri uri) {
        return getUriType(uri).getType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only whole-table URIs insert. The returned URI is the request URI with the new row id
        // appended, e.g. 12 gives .../netplaylist/12, or it is null when SQLite reports -1 for a
        // failed insert.
        Uri result = null;

        NetPlayListUriType uriType = getUriType(uri);
        SQLiteDatabase db = getDatabase(getContext());

        switch (uriType) {
        case NETPLAYLIST: {
            long recordID = db.insert(uriType.getTableName(), "foo", values);
            if (recordID != -1) {
                result = ContentUris.withAppendedId(uri, recordID);
            }
            break;
        }
        default: {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        }

        // Observers are notified even when the insert failed and null is returned.
        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(
            Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        NetPlayListUriType uriType = getUriType(uri);
        SQLiteDatabase db = getDatabase(getContext());
        Cursor cursor = null;

        switch (uriType) {
        case NETPLAYLIST: {
            cursor = db.query(uriType.getTableName(), projection, selection, selectionArgs, null,
                    null, sortOrder);
            break;
        }
        case NETPLAYLIST_ID: {
            String recordId = uri.getPathSegments().get(1);
            cursor = db.query(uriType.getTableName(), projection, buildSelection(selection),
                    prependSelectionArg(recordId, selectionArgs), null, null, sortOrder);
            break;
        }
        default: {
            break;
        }
        }

        // ContentProvider's isTemporary is false by default, so cursors normally get this
        // notification URI and refresh when the write methods call notifyChange on it.
        if (cursor != null && !isTemporary()) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Row-id URIs narrow the update in the same way as delete, and the result is the number of
        // changed rows.
        NetPlayListUriType uriType = getUriType(uri);
        SQLiteDatabase db = getDatabase(getContext());
        int records = -1;

        switch (uriType) {
        case NETPLAYLIST: {
            records = db.update(uriType.getTableName(), values, selection, selectionArgs);
            break;
        }
        case NETPLAYLIST_ID: {
            String recordId = uri.getPathSegments().get(1);
            records = db.update(uriType.getTableName(), values, buildSelection(selection),
                    prependSelectionArg(recordId, selectionArgs));
            break;
        }
        default: {
            break;
        }
        }
        getContext().getContentResolver().notifyChange(uri, null);

        return records;
    }

    /**
     * UriMatcher returns NO_MATCH (-1) for unregistered URIs. Any other code is the ordinal the
     * enum constructor registered, so it indexes the enum constants directly.
     */
    public static NetPlayListUriType getUriType(Uri uri) {
        int typeCode = getUriMatcher().match(uri);
        if (typeCode < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return NetPlayListUriType.class.getEnumConstants()[typeCode];
    }

    /**
     * Used only by getDatabase. DATABASE_VERSION is compared with the version stored in the
     * database file, so a new file triggers onCreate and a file at a lower version triggers
     * onUpgrade with both numbers.
     */
    public class NetPlayListDatabaseHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 5;

        public NetPlayListDatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.log(TAG, "Creating NetPlayListProvider database");
            NetPlayListContract.NetPlayListTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
            Logger.log(TAG, "onUpgrade NetPlayListProvider database");
            NetPlayListContract.NetPlayListTable.upgradeTable(db, fromVersion, toVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }

    }

    /**
     * Synchronized so concurrent callers share one connection. It opens the database on first use
     * and again whenever the previous connection was closed, each time with a new helper for the
     * file NetPlayListProvider.db.
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            database = new NetPlayListDatabaseHelper(context, "NetPlayListProvider.db")
                    .getWritableDatabase();
            if (database != null) {
                database.setLockingEnabled(true);
            }
        }
        return database;
    }

    /**
     * Always puts '_id = ?' first and wraps the caller's selection in parentheses, so an OR inside
     * that selection still combines with the id condition. A null selection gives just '_id = ?'.
     */
    public final String buildSelection(String selection) {
        final StringBuilder builder = new StringBuilder(256);
        builder.append("_id").append(" = ?");
        if (selection != null) {
            builder.append(" AND (").append(selection).append(')');
        }
        return builder.toString();
    }

    /**
     * Keeps the arguments aligned with buildSelection: the id comes first to fill the leading '?',
     * and the caller's arguments follow in order. Null arguments yield just {id}.
     */
    public final String[] prependSelectionArg(String arg, String[] selectionArgs) {
        if (selectionArgs == null) {
            return new String[] {
                arg
            };
        }

        final int length = selectionArgs.length;
        final String[] newSelectionArgs = new String[length + 1];
        newSelectionArgs[0] = arg;
        System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, length);
        return newSelectionArgs;
    }

}
