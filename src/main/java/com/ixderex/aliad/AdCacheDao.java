/*
 * Reads and removes rows of a cached-ad table through one shared helper opened on "TingAd.db" at
 * schema version 2. queryEntries returns the rows for one ad id whose start and end times strictly
 * enclose a given time, earliest start first. deleteExpired finds rows whose end time is before a
 * cutoff, deletes the big picture, small picture and audio files each row names, and then removes
 * each row by its _id through deleteEntry. Callers normally reach the shared object through
 * getInstance.
 */
package com.ixderex.aliad;

import android.content.Context;
import android.database.Cursor;

import com.ixderex.aliad.cache.CacheContract;
import com.ixderex.aliad.cache.CacheDatabaseHelper;
import com.ixderex.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class AdCacheDao {
    public static AdCacheDao instance;

    public final CacheDatabaseHelper dbHelper;

    /**
     * Synchronized so that two threads arriving together cannot both see a null instance and build
     * two objects; once the instance exists, the context passed on later calls is ignored.
     */
    public static synchronized AdCacheDao getInstance(Context context) {
        if (null == instance) {
            instance = new AdCacheDao(context);
        }

        return instance;
    }

    public AdCacheDao(Context context) {
        this.dbHelper = CacheDatabaseHelper.getInstance(context, "TingAd.db", 2);
    }

    /**
     * Returns null, not an empty list, when nothing matches or no cursor comes back, so callers
     * must check for null. Example: with rows (start 100, end 200) and (start 150, end 300), time
     * 160 returns both, ordered 100 then 150; time 200 returns only the second, because both
     * bounds are strict.
     */
    public List<CacheEntry> queryEntries(int adId, long time) {

        StringBuilder selection = new StringBuilder();
        selection.append("aid").append("=?");
        selection.append(" AND ").append("start_time")
                .append("<?");
        selection.append(" AND ").append("end_time")
                .append(">?");
        String[] selectionArgs = new String[]{String.valueOf(adId), String.valueOf(time),
                String.valueOf(time)};

        StringBuilder order = new StringBuilder();

        order.append("start_time").append(" ASC");

        Cursor cursor = this.dbHelper.query(CacheContract.CacheColumns.getContentUri(), null,
                selection.toString(), selectionArgs, order.toString());

        List<CacheEntry> entries = null;
        if (null != cursor && cursor.getCount() > 0) {
            entries = new ArrayList<>();
            // The cursor must be moved to the first row before the do-while reads it; the count
            // check above guarantees that row exists.
            cursor.moveToFirst();
            do {
                entries.add(new CacheEntry(cursor));
            } while (cursor.moveToNext());
        }

        if(null != cursor){
            cursor.close();
        }

        return entries;
    }

    public void deleteEntry(int id) {
        StringBuilder where = new StringBuilder();
        where.append("_id").append("=?");
        String[] whereArgs = new String[]{String.valueOf(id)};

        this.dbHelper.delete(CacheContract.CacheColumns.getContentUri(),
                where.toString(), whereArgs);
    }

    public void ignoreEntry(int id) {

    }

    /**
     * Rows whose start or end time is zero are never selected, so an entry with no time window is
     * not treated as expired. The cursor is closed before any file or row is deleted, and each
     * row's files go before the row itself.
     */
    public void deleteExpired(Context context, long endTime) {
        StringBuilder selection = new StringBuilder();
        selection.append("end_time").append("<?");
        selection.append(" AND ").append("start_time")
                .append("!=0");
        selection.append(" AND ").append("end_time")
                .append("!=0");
        String[] selectionArgs = new String[]{String.valueOf(endTime)};

        Cursor cursor =
                this.dbHelper.query(CacheContract.CacheColumns.getContentUri(), null, selection.toString(), selectionArgs, null);

        List<CacheEntry> entries = null;
        if (null != cursor && cursor.getCount() > 0) {
            entries = new ArrayList<>();
            cursor.moveToFirst();

            do {
                entries.add(new CacheEntry(cursor));

            } while (cursor.moveToNext());
        }
        if(null != cursor){
            cursor.close();
        }

        if(null != entries) {
            for (CacheEntry entry : entries) {
                FileUtil.deleteFile(entry.getBigPic(context));
                FileUtil.deleteFile(entry.getSmallPic(context));
                FileUtil.deleteFile(entry.getMp3(context));

                deleteEntry(entry.getId());
            }
        }
    }
}
