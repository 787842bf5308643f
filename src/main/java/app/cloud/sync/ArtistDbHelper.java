/*
 * Creates and rebuilds the two SQLite tables for artist entries and per-type request times. The
 * framework calls onCreate for a new database and onUpgrade when the version number rises. Both
 * paths go through createTables, so the schema is defined in one place. Any upgrade discards every
 * stored row.
 */
package app.cloud.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArtistDbHelper extends SQLiteOpenHelper {
    public ArtistDbHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }

    /**
     * IF NOT EXISTS lets this run against a database that already has the tables without raising
     * an error.
     */
    public final void createTables(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS table_artist(" +
                "artist_id INTEGER UNIQUE," +
                "artist_name TEXT," +
                "artist_group INTEGER," +
                "artist_icon TEXT," +
                "artist_type VARCHAR(50)," +
                "artist_sort_name VARCHAR(10)," +
                "artist_sort_group INTEGER)");


        // artist_type is UNIQUE, so a second insert for the same type conflicts instead of adding
        // another request time.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_artist_request(" +
                "artist_type VARCHAR(50) UNIQUE," +
                "artist_request_time INTEGER)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The tables are dropped first so that createTables builds them fresh; without the drops,
        // IF NOT EXISTS would keep the old schema.
        db.execSQL("DROP TABLE IF EXISTS table_artist");
        db.execSQL("DROP TABLE IF EXISTS table_artist_request");
        createTables(db);
    }
}
