/*
 * Runs selections built with QueryBuilder against the download_item URI and wraps each result in a
 * DownloadItemCursor.
 */
package app.data.downloaditem;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.data.base.QueryBuilder;

/**
 * Queries over the download items
 */
public class DownloadItemQuery extends QueryBuilder<DownloadItemQuery> {

    @Override
    public Uri getUri() {
        return DownloadItemContract.DOWNLOAD_ITEM_URI;
    }

    public DownloadItemQuery whereIdIn(long... ids) {
        // Uses the table-qualified download_item._id, so the provider's SQL must expose a table or
        // alias with that name. A single id gives =?, and several ids give an IN list.
        addCondition("download_item._id", toObjectArray(ids));
        return this;
    }

    public DownloadItemCursor query(Context ctx, String[] projection) {
        Cursor cursor = ctx.getContentResolver().query(buildUri(), projection, getSelection(), getArgsArray(), getSortOrder());
        // ContentResolver.query can return null, which is passed through rather than wrapped.
        return cursor == null ? null : new DownloadItemCursor(cursor);
    }

    public DownloadItemCursor query(ContentResolver resolver, String[] projection) {
        Cursor cursor = resolver.query(buildUri(), projection, getSelection(), getArgsArray(),
                getSortOrder());
        return cursor == null ? null : new DownloadItemCursor(cursor);
    }

    public DownloadItemCursor query(ContentResolver resolver) {
        // A null projection asks for every column.
        return query(resolver, null);
    }

}
