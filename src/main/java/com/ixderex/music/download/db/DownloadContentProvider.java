/*
 * Exposes the download table to content resolvers by forwarding each insert, query, update and
 * delete call to the shared DBHelper instance. The helper is fetched once in onCreate, so dbHelper
 * stays null until that has run. Change notification, URI matching and the default newest-first
 * ordering all happen inside the helper.
 */
package com.ixderex.music.download.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Keep;

import com.ixderex.utils.LogUtil;

@Keep
public class DownloadContentProvider extends ContentProvider {
    /** The tag for the provider */
    public static final String TAG = DownloadContentProvider.class
            .getSimpleName();
    /** The instance for the database helper class */
    public DBHelper dbHelper;

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        LogUtil.d(TAG, Thread.currentThread().getName() + " delete");
        return dbHelper.delete(uri, where, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtil.d(TAG, Thread.currentThread().getName() + " insert");
        return dbHelper.insert(uri, values);
    }

    @Override
    public boolean onCreate() {

        LogUtil.d(TAG, "+++" + DBHelper.TAG
                + " DownloadContentProvider onCreate");
        if (dbHelper == null) {
            // getInstance builds a new helper when none exists or when the existing one has no
            // open database.
            dbHelper = DBHelper.getInstance(getContext());
        }
        // The result is false even when the helper opened the database.
        return false;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        LogUtil.d(TAG, Thread.currentThread().getName() + " query");
        // Only the collection URI returns rows; a download/# URI yields null.
        return dbHelper.query(url, projection, selection, selectionArgs,
                sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] selectionArgs) {
        LogUtil.d(TAG, Thread.currentThread().getName() + " update");
        // Unlike query, update also accepts a download/# URI and limits the change to that row id.
        return dbHelper.update(uri, values, where, selectionArgs);
    }
}
