/*
 * Implements the ContentProvider calls over one SQLiteOpenHelper created in onCreate. Each call
 * first asks the subclass's buildQueryArgs for the uri's table, id column, join tables, default
 * order and selection, then runs the SQL. Queries read GROUP BY, HAVING and LIMIT from uri
 * parameters. Writes notify observers of the uri without its query unless it carries notify=false.
 * The static helpers append those parameters to a uri.
 */
package com.mitara.music.data.base;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * SQLite provider base. A subclass maps each uri to its table through buildQueryArgs. Uri query
 * parameters carry the notify flag, GROUP BY, HAVING and LIMIT.
 */
public abstract class BaseContentProvider extends ContentProvider {
    public static final String QUERY_NOTIFY = "notify";
    public static final String QUERY_GROUP_BY = "groupBy";
    public static final String QUERY_HAVING = "having";
    public static final String QUERY_LIMIT = "limit";

    /**
     * Created in onCreate and shared by every read and write below.
     */
    public SQLiteOpenHelper mDatabaseHelper;

    /**
     * What buildQueryArgs returns. table is the write target and joinTables the FROM of queries.
     * _id is the id column to qualify, orderBy the default sort, and selection the WHERE used
     * instead of the caller's.
     */
    public static class QueryArgs {
        public String table;
        public String _id;
        public String joinTables;
        public String orderBy;
        public String selection;
    }

    public abstract SQLiteOpenHelper createDatabaseHelper();

    public abstract QueryArgs buildQueryArgs(Uri uri, String selection, String[] projection, String sortOrder);

    /**
     * Appending to a uri that already has notify adds a second value, and getQueryParameter reads
     * the first.
     */
    public static Uri withNotify(Uri uri, boolean notify) {
        return uri.buildUpon().appendQueryParameter(QUERY_NOTIFY, String.valueOf(notify)).build();
    }

    public static Uri buildUri(Uri uri, boolean notify) {
        return withNotify(uri, notify);
    }

    public static Uri getContentUri(Uri uri, boolean notify) {
        return withNotify(uri, notify);
    }

    public static Uri withFlag(Uri uri, boolean notify) {
        return withNotify(uri, notify);
    }

    public static Uri withGroupBy(Uri uri, String groupBy) {
        return uri.buildUpon().appendQueryParameter(QUERY_GROUP_BY, groupBy).build();
    }

    public static Uri appendGroupBy(Uri uri, String groupBy) {
        return withGroupBy(uri, groupBy);
    }

    /**
     * Appends groupBy, exactly as withGroupBy does.
     */
    public static Uri withKeyParam(Uri uri, String groupBy) {
        return withGroupBy(uri, groupBy);
    }

    /**
     * SQLiteQueryBuilder throws IllegalArgumentException when HAVING is set without GROUP BY, so
     * this needs withGroupBy as well.
     */
    public static Uri withValueParam(Uri uri, String having) {
        return uri.buildUpon().appendQueryParameter(QUERY_HAVING, having).build();
    }

    /**
     * The text goes straight into LIMIT, for example "20" or "10,20".
     */
    public static Uri withLimit(Uri uri, String limit) {
        return uri.buildUpon().appendQueryParameter(QUERY_LIMIT, limit).build();
    }

    @Override
    public boolean onCreate() {
        mDatabaseHelper = createDatabaseHelper();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A copy, so the column rewrites of buildQueryArgs and below leave the caller's array as it was.
        String[] columns = projection == null ? null : projection.clone();
        // The subclass gets the copied columns and may rewrite them. Its args.selection replaces
        // the selection passed in.
        QueryArgs args = buildQueryArgs(uri, selection, columns, sortOrder);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Queries read from joinTables, while every write below goes to args.table alone.
        builder.setTables(args.joinTables);
        // A bare id column means the main table's, not that of a joined key table.
        for (int i = 0; columns != null && i < columns.length; i++) {
            // With table tracks and _id "_id", the column becomes "tracks._id AS _id". A join with
            // another _id is then not ambiguous, and the cursor still has an _id column.
            if (columns[i].equals(args._id)) {
                columns[i] = args.table + "." + args._id + " AS " + args._id;
            }
        }
        // A non-empty sortOrder from the caller wins over args.orderBy. GROUP BY, HAVING and LIMIT
        // come only from uri parameters and are null when absent.
        Cursor cursor = builder.query(mDatabaseHelper.getReadableDatabase(), columns, args.selection,
                selectionArgs, uri.getQueryParameter(QUERY_GROUP_BY), uri.getQueryParameter(QUERY_HAVING),
                TextUtils.isEmpty(sortOrder) ? args.orderBy : sortOrder, uri.getQueryParameter(QUERY_LIMIT));
        if (cursor != null) {
            // Lets this cursor's observers hear the notifyChange that writes to this uri send.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        QueryArgs args = buildQueryArgs(uri, null, null, null);
        // insertOrThrow throws on failure instead of returning -1, so a failed insert notifies no
        // one.
        long id = mDatabaseHelper.getWritableDatabase().insertOrThrow(args.table, null, values);
        notifyChange(uri);
        // The result drops the query, so a uri with notify=false comes back without it, ending in
        // /5 for row id 5.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        QueryArgs args = buildQueryArgs(uri, null, null, null);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count = 0;
        // All rows share one transaction. insert returns -1 for a row it cannot add, so that row
        // is skipped and not counted while the rest still commit. Any exception thrown rolls
        // everything back.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(args.table, null, value) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifies once for the whole batch, even when count is 0.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryArgs args = buildQueryArgs(uri, selection, null, null);
        // args.selection is paired with the caller's selectionArgs, so its ? placeholders must
        // line up with them.
        int count = mDatabaseHelper.getWritableDatabase().update(args.table, values, args.selection, selectionArgs);
        // Notifies even when no row matched.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryArgs args = buildQueryArgs(uri, selection, null, null);
        int count = mDatabaseHelper.getWritableDatabase().delete(args.table, args.selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The default applyBatch runs each operation through this provider's insert, update
            // and delete, which use the same helper's database. They all join this transaction, so
            // an exception rolls back the whole batch.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    // A uri carrying notify=false changes the table without telling observers.
    public void notifyChange(Uri uri) {
        // A missing notify parameter, or any value other than exactly "false", notifies. The uri
        // sent has its query stripped.
        if (!"false".equals(uri.getQueryParameter(QUERY_NOTIFY))) {
            getContext().getContentResolver().notifyChange(uri.buildUpon().clearQuery().build(), null);
        }
    }
}
