/*
 * Shared query setup for media lists. Subclasses fill uri, projection, selection, selectionArgs
 * and sortOrder, and this class turns them into a ContentResolver cursor or a CursorLoader. The
 * WHERE clause is the subclass selection, then a clause hiding tracks in buckets listed by
 * BucketHelper, then deleted = 0, all joined with AND. The bucket clause reads the context field,
 * which getLoader(Context) sets before it builds the filter.
 */
package app.library.query;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.music.util.FilterCursorLoader;

import com.mitara.music.converter.IConverter;
import com.mitara.music.utils.BucketHelper;

import java.util.Set;

public abstract class BaseMediaQuery<T> implements IConverter<T> {
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;
    public Uri uri;
    public String[] projection;
    public Context context;

    public String getMainSelection() {
        return getBucketExclusionSelection();
    }

    @Override
    public String appendFilter() {
        String combinedQuerySelection = getCombinedSelection();
        // Example: selection "a" with hidden buckets 3 and 7 gives "a AND bucket_id NOT IN (3,7)
        // AND deleted = 0 ", with the ids in the set's iteration order.
        return new StringBuffer(combinedQuerySelection).append(" AND ").append(getNotDeletedSelection()).toString();
    }

    public String getCombinedSelection() {
        return TextUtils.isEmpty(selection) ? getMainSelection() : new StringBuffer(selection).append(" AND ")
                .append(getMainSelection()).toString();
    }

    // Excludes tracks from the buckets hidden by the user
    public String getBucketExclusionSelection() {
        final Set<Long> bucketSet = BucketHelper.getInstance(context).getBucketIds();
        if (bucketSet != null && bucketSet.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("bucket_id");
            sb.append(" NOT IN ");
            sb.append("(");
            for (Long bucketId : bucketSet) {
                sb.append(bucketId).append(",");
            }
            // Drops the comma left after the last id.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
            return sb.toString();
        }
        // An always-true clause keeps the AND chain valid when no bucket is hidden.
        return " 1 = 1 ";
    }

    public String getNotDeletedSelection() {
        StringBuilder sb = new StringBuilder();
        sb.append("deleted").append(" = 0 ");
        return sb.toString();
    }

    @Override
    public Cursor getCursor(Context context) {
        // The bucket lookup inside uses the context field, not this parameter, so that field must
        // have been set beforehand.
        String selectionStr = appendFilter();
        Cursor cursor = context.getContentResolver().query(
                uri, projection, selectionStr, selectionArgs, sortOrder);
        return cursor;
    }

    @Override
    public CursorLoader getLoader(Context context) {
        this.context = context;
        String selectionStr = appendFilter();
        return new CursorLoader(context, uri, projection,
                selectionStr, selectionArgs, sortOrder);
    }
    @Override
    public FilterCursorLoader getLoader() {
        // Subclasses that keep a loader return it here.
        return null;
    }

}
