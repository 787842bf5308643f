/*
 * A content provider whose only working entry point is call. Each call wraps the method name,
 * argument and extras in a ShareFolder and runs that command against this provider. query, insert
 * and getType return null, and delete and update return 0, so clients reach the folder only
 * through call.
 */
package com.mitara.music.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.music.entity.ShareFolder;

import mitara.content.FolderContentProvider;

/**
 * The shared music folder. A call carries a ShareFolder command (refresh, click state, drag
 * content); the provider runs it and answers whether it was handled.
 */
public class ShareProvider extends FolderContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ShareFolder folder = new ShareFolder(method, arg, extras);
        Bundle result = new Bundle();
        // The single boolean in the result is keyed by the method name itself, so a caller reads
        // it back with the same string it passed in.
        result.putBoolean(method, folder.execute(this, folder));
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
