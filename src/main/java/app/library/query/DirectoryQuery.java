/*
 * Lists the folders (media buckets) that hold audio, one row per bucket_id with a song count, and
 * turns the rows into Directory objects. The loader from getLoader runs the grouped query and
 * copies every row into a MatrixCursor. During the copy it rewrites bucket_index for files that
 * sit directly under the main storage root. It then sorts the result by bucket_key and
 * bucket_index and wraps it in a FilteredCursor. getEntity gives that root bucket a localized name
 * and shortens paths for display.
 */
package app.library.query;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import app.database.audio.AudioColumns;
import app.music.util.FilterCursorLoader;
import app.music.util.LetterIndexCursorLoader;
import app.music.util.PinyinUtils;
import app.music.util.SortedCursor;
import app.music.util.StorageUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Directory;

public class DirectoryQuery extends BaseMediaQuery<Directory> {

    public DirectoryQuery() {
        // Column order matters: _data at index 4 is read by getEntity and addBucketIndexColumn,
        // and the sorted cursor uses indexes 5 and 6.
        projection = new String[] {
                "_id", "bucket_id", "bucket_display_name", "count(bucket_id)  AS _count", "_data", "bucket_key",
                "bucket_index"
        };
        selection = "bucket_display_name != '' ";
        sortOrder = AudioColumns.getBucketSortKeys();
        uri = AudioColumns.CONTENT_URI;
        // Grouping by bucket_id gives one row per folder, so count(bucket_id) is the number of
        // tracks in it.
        uri = BaseContentProvider.withGroupBy(uri, "bucket_id");

    }

    // Replaces known storage roots with their display names
    public final String normalizeDirPath(String oldPath) {
        final String SDCARD_DIR_PATH = StorageUtils.getExternalSdcardPath();
        if (TextUtils.isEmpty(oldPath)) return oldPath;
        String dir = oldPath;
        // Example: "/storage/emulated/0/Music/a.mp3" becomes "/Phone Storage/Music/a.mp3"; only
        // the first matching branch is applied.
        if (oldPath.startsWith("/storage/emulated/0/")) {
            dir = oldPath.replace("/storage/emulated/0/", "/Phone Storage/");
        } else if (!TextUtils.isEmpty(SDCARD_DIR_PATH) && oldPath.startsWith(SDCARD_DIR_PATH)) {
            dir = oldPath.replace(SDCARD_DIR_PATH, "/SD Card");
        } else if (!TextUtils.isEmpty("/storage/emulated/10/") && oldPath.startsWith("/storage/emulated/10/")) {
            dir = oldPath.replace("/storage/emulated/10/", "/App Cloning Data/");
        }
        return dir;
    }

    @Override
    public CursorLoader getLoader(Context context) {
        // Passes the raw selection, so the bucket exclusion and deleted clauses from appendFilter
        // are not added for this query.
        return new DirectoryCursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor getCursor(Context context) {
        return null;
    }

    public static class DirectoryCursorLoader  extends LetterIndexCursorLoader {

        public DirectoryCursorLoader(Context context, Uri uri, String[] projection,
                                     String selection, String[] selectionArgs, String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
        }

        public final Cursor addBucketIndexColumn(Cursor cursor) {
            Cursor c = cursor;
            MatrixCursor matrixCursor = null;
            // A null or empty source leaves matrixCursor null, and loadInBackground returns that
            // null.
            if (c != null && c.moveToFirst()) {
                int columnCount = c.getColumnCount();
                String[] columnNames = c.getColumnNames();
                matrixCursor = new MatrixCursor(columnNames);
                do {
                    String path = c.getString(4);
                    // Strips the file name: "/storage/emulated/0/a.mp3" gives
                    // "/storage/emulated/0", which marks the bucket of files stored at the root.
                    String pathRoot = path.substring(0, path.lastIndexOf('/'));
                    MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
                    // Copies each column value as readColumn returns it for that column's type.
                    for (int j = 0; j < columnCount; j++) {
                        int type = c.getType(j);
                        Object value = readColumn(type, c, j);
                        rowBuilder.add(value);
                    }
                    if (pathRoot.equals("/storage/emulated/0")) {
                        String firstName = PinyinUtils.toSortKey(SmartisanApplication.getApplication().getResources().getString(R.string.main_root_dir));
                        // Overwrites the bucket_index just copied with the letter index of the
                        // first sort-key character of the localized root folder name, so this
                        // folder sorts under its display name.
                        rowBuilder.add("bucket_index", letterIndexOf(firstName.charAt(0)));
                    }
                } while (c.moveToNext());
            }
            // The source cursor is closed here because only the copy is returned.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return matrixCursor;
        }

        @Override
        public Cursor loadInBackground() {
            Cursor c = addBucketIndexColumn(super.loadInBackground());
            if (c == null) {
                return null;
            }
            // Indexes 5 and 6 are bucket_key and bucket_index in the projection.
            final SortedCursor sortedCursor = new SortedCursor(c, 5, 6);// bucket_key, bucket_index
            FilterCursorLoader.FilteredCursor filteredCursor = new FilterCursorLoader.FilteredCursor(sortedCursor);
            filteredCursor.applyFilter(null);
            return filteredCursor;
        }
    }

    @Override
    public Directory getEntity(Cursor cursor, int position) {
        Directory directory = null;
        if(cursor !=null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            directory = new Directory();
            directory.setDirId(cursor.getLong(1));
            directory.setDirName(cursor.getString(2));
            directory.setNumOfSong(cursor.getInt(3));
            String path =  cursor.getString(4);
            // Uses the same root test as the loader: tracks at the root get the localized folder
            // name instead of the bucket name.
            if(path.substring(0, path.lastIndexOf('/')).equals("/storage/emulated/0")){
                directory.setDirName(SmartisanApplication.getApplication().getResources().getString(R.string.main_root_dir));
            }
            directory.setDirPath(normalizeDirPath(path));
        }
        return directory;
    }
}
