/*
 * Loads the audio folders (buckets) from the audio content provider as Directory objects. The URI
 * carries a bucket_id group-by, and the projection counts rows per bucket. addBucketIndex copies
 * the result into an in-memory cursor and gives folders directly under the primary storage root a
 * letter index taken from the localized local-music name. SortedCursor then orders rows by
 * bucket_index and bucket_key, a FilteredCursor is applied over that, and each row becomes a
 * Directory. One lazily created shared instance is reached through getInstance.
 */
package app.music.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.database.audio.AudioColumns;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Directory;

import java.util.ArrayList;
import java.util.List;

public class DirectoryLoader {

    /**
     * Column order matters because rows are read by index: 1 bucket_id, 2 name, 3 count, 4 _data,
     * 5 bucket_key, 6 bucket_index.
     */
    public String[] projection = new String[]{
            "_id",
            "bucket_id",
            "bucket_display_name",
            "count(bucket_id)  AS _count",
            "_data",
            "bucket_key",
            "bucket_index"
    };

    public String selection = "bucket_display_name != '' ";
    public String[] selectionArgs;
    public String sortOrder = AudioColumns.getBucketSortKeys();
    public Uri contentUri = AudioColumns.CONTENT_URI;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile DirectoryLoader instance;

    public DirectoryLoader() {
        contentUri = BaseContentProvider.appendGroupBy(contentUri, "bucket_id");
    }

    public static DirectoryLoader getInstance() {
        if (instance == null) {
            synchronized (DirectoryLoader.class) {
                if (instance == null) {
                    instance = new DirectoryLoader();
                }
            }
        }
        return instance;
    }

    public List<Directory> loadDirectories() {
        List<Directory> directories = new ArrayList<Directory>();
        Context context = SmartisanApplication.getApplication();
        Cursor cursor = null;

        cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);

        Cursor indexedCursor = addBucketIndex(cursor);
        if (cursor != null) {
            // The raw cursor can be closed here because addBucketIndex already copied every value
            // into a MatrixCursor.
            cursor.close();
        }

        if (indexedCursor == null) {
            return directories;
        }
        // Column 6 (bucket_index) is the primary sort key and column 5 (bucket_key) breaks ties.
        SortedCursor sortedCursor = new SortedCursor(indexedCursor, 5, 6);
        FilterCursorLoader.FilteredCursor filteredCursor = new FilterCursorLoader.FilteredCursor(sortedCursor);
        filteredCursor.applyFilter(null);
        try {
            if (filteredCursor.moveToFirst()) {
                do {
                    Directory directory = new Directory();
                    String path;
                    directory.setDirId(filteredCursor.getLong(1));
                    directory.setDirName(filteredCursor.getString(2));
                    directory.setNumOfSong(filteredCursor.getInt(3));
                    path = filteredCursor.getString(4);
                    // A row whose _data file sits directly in this path is shown with the
                    // localized local-music name.
                    if (path.substring(0, path.lastIndexOf('/')).equals("/storage/emulated/0")) {
                        directory.setDirName(context.getResources().getString(R.string.localmusic));
                    }
                    directory.setDirPath(path);
                    directories.add(directory);
                } while (filteredCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            filteredCursor.close();
        }

        return directories;
    }

    //为根目录专辑添加排序标签(bucket_index)
    public final Cursor addBucketIndex(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        String path;
        String parentPath;
        int colSize = cursor.getColumnCount();
        String[] allColumns = cursor.getColumnNames();
        MatrixCursor newCursor = new MatrixCursor(allColumns);
        do {
            path = cursor.getString(4);
            int p = path.lastIndexOf('/');
            parentPath = path.substring(0, p);
            MatrixCursor.RowBuilder rb = newCursor.newRow();
            for (int i = 0; i < colSize; i++) {
                // Each column is copied by its runtime type, so the new row keeps its blobs,
                // numbers and strings.
                rb.add(readColumn(cursor.getType(i), cursor, i));
            }
            if (parentPath.equals("/storage/emulated/0")) {
                Context ctxt = SmartisanApplication.getApplication();
                String bucketName = ctxt.getResources().getString(R.string.localmusic);
                int bucketIndex = letterIndexOf(PinyinUtils.getFirstLetter(bucketName));
                // This overwrites the bucket_index value already copied for this row, so root
                // folders sort by where the local-music name falls in the alphabet.
                rb.add("bucket_index", Integer.valueOf(bucketIndex));
            }
        } while (cursor.moveToNext());
        return newCursor;
    }

    public Object readColumn(int type, Cursor cursor, int columnIndex) {
        switch (type) {
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(columnIndex);

            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getFloat(columnIndex);

            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(columnIndex);

            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(columnIndex);
        }
        return null;
    }

    /**
     * 'a' or 'A' gives 1 and 'z' gives 26; any other character, such as a digit, gives 27.
     */
    public int letterIndexOf(char c) {
        int i = "abcdefghijklmnopqrstuvwxyz".indexOf(String.valueOf(c).toLowerCase()) + 1;// ABC....
        return i > 0 ? i : 27;// #
    }
}
