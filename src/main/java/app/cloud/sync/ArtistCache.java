/*
 * Keeps a local SQLite cache of artists grouped by type, plus a second table that records when
 * each type was last requested. replaceArtists writes rows with precomputed sort keys, and
 * queryArtists reads them back ordered for grouped display. isArtistRequestExpired and
 * markArtistRequest let callers skip refetching a type for 24 hours. One lazily created instance
 * owns the ArtistDbHelper for both tables; release closes it only while neither static flag is
 * set, after which getInstance builds a fresh one.
 */
package app.cloud.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cloud.bean.Artist2;
import app.cloud.bean.ArtistRecord;
import app.music.util.PinyinUtils;

import com.mitara.music.SmartisanApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArtistCache {
    public static ArtistCache instance;
    /**
     * Set while a sync is running; while true, release leaves the instance and its database open.
     */
    public volatile static boolean syncing;
    /**
     * While true, release keeps the instance open whatever syncing says.
     */
    public volatile static boolean retained;
    public ArtistDbHelper helper;

    public ArtistCache() {
        // Opens artist_net.db at schema version 6 through ArtistDbHelper; the same helper serves
        // the artist table and the request table.
        helper = new ArtistDbHelper(SmartisanApplication.getApplication(), "artist_net.db"
                , null, 6);
    }

    /**
     * The unsynchronized null check is repeated under the class lock in createInstance, so
     * concurrent first calls still end with one instance.
     */
    public static ArtistCache getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Clears both helper and instance, so the next getInstance builds a new cache and helper; a
     * reference to the old ArtistCache kept past this point has a null helper.
     */
    public static void release() {
        if (!retained && !syncing && instance != null) {
            instance.helper.close();
            instance.helper = null;
            instance = null;
        }
    }

    public synchronized static void createInstance() {
        if (instance == null) {
            instance = new ArtistCache();
        }
    }


    /**
     * Upserts each artist under the given type inside one transaction, so a conflicting row is
     * replaced rather than duplicated; this method deletes nothing, so rows of the type that are
     * absent from records stay.
     */
    public synchronized void replaceArtists(String type, List<Artist2> records) {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        for (Artist2 record : records) {
            ContentValues values = new ContentValues();
            values.put("artist_id", record.getArtistId());
            values.put("artist_name", record.getArtistName());
            values.put("artist_icon", record.getArtistLogo());
            // The sort name is derived from the artist name by PinyinUtils and orders artists
            // within a group in queryArtists.
            values.put("artist_sort_name", PinyinUtils.toSortName(record.getArtistName()));
            values.put("artist_type", type);
            char g = PinyinUtils.getGroupChar(record.getArtistName());
            // artist_group keeps the real group char for display; only artist_sort_group is
            // remapped below.
            values.put("artist_group", (int) g);
            // 排序时让 '#' 分组排在字母分组之后
            if (g == '#') {
                // '#' is 35 and would sort before 'A' (65); '{' is 123, just above 'z', so it
                // orders after every letter group of either case.
                g = '{';
            }
            values.put("artist_sort_group", (int) g);
            database.insertWithOnConflict("table_artist", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // Without setTransactionSuccessful, endTransaction would roll back every insert of the
        // batch.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public boolean isArtistRequestExpired(String type) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Only the first row for the type is read; with no row the type counts as expired, so the
        // first check for a type always reports true.
        Cursor query = db.query("table_artist_request", null, "artist_type=?", new String[]{type}, null, null, null
                , null);
        try {
            if (query != null && query.getCount() > 0) {
                query.moveToNext();
                long time = query.getLong(query.getColumnIndex("artist_request_time"));

                // 86400000 ms is 24 hours: a request stamped 25 hours ago yields true, one stamped
                // 1 hour ago yields false.
                return (System.currentTimeMillis() - time) > 86400000L;
            } else {
                return true;
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Stamps the current time for the type, to be paired with isArtistRequestExpired after a
     * fetch; CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing.
     */
    public void markArtistRequest(String type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("artist_type", type);
        values.put("artist_request_time", System.currentTimeMillis());
        db.insertWithOnConflict("table_artist_request", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<ArtistRecord> queryArtists(String type) {
        SQLiteDatabase database = helper.getReadableDatabase();
        // Ordering by artist_sort_group and then artist_sort_name puts letter groups first and the
        // '#' group last.
        Cursor cursor = database.query("table_artist", null, "artist_type=?", new String[]{type}, null, null
                , "artist_sort_group,artist_sort_name", null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                List<ArtistRecord> records = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ArtistRecord record = new ArtistRecord();
                    record.setId(cursor.getLong(cursor.getColumnIndex("artist_id")));
                    record.setName(cursor.getString(cursor.getColumnIndex("artist_name")));
                    record.setIcon(cursor.getString(cursor.getColumnIndex("artist_icon")));
                    record.setType(cursor.getString(cursor.getColumnIndex("artist_type")));
                    // The group is read from artist_group, so '#' comes back as '#' even though it
                    // sorted as '{'.
                    record.setGroup((char) cursor.getInt(cursor.getColumnIndex("artist_group")));
                    records.add(record);
                }
                return records;
            } else {
                // Returns null, not an empty list, when the type has no rows, so callers must
                // check for null.
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds, for every type present, the set of hash codes of its artists, so cached contents can
     * be compared without keeping the records.
     */
    public Map<String, Set<Integer>> queryArtistMap() {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query("table_artist", null, null, null, null, null, null
                , null);
        Map<String, Set<Integer>> artists = new HashMap<>(cursor.getCount());
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The record is built only to hash it: type and group are left unset, so the
                    // hash rests on id, name and icon as far as ArtistRecord.hashCode uses them.
                    ArtistRecord record = new ArtistRecord();
                    record.setId(cursor.getLong(cursor.getColumnIndex("artist_id")));
                    record.setName(cursor.getString(cursor.getColumnIndex("artist_name")));
                    record.setIcon(cursor.getString(cursor.getColumnIndex("artist_icon")));
                    String type = cursor.getString(cursor.getColumnIndex("artist_type"));
                    if (!artists.containsKey(type)) {
                        artists.put(type, new HashSet<Integer>());
                    }
                    Set<Integer> hashes = artists.get(type);
                    hashes.add(record.hashCode());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return artists;
    }
}
