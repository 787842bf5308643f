/*
 * Creates, opens and migrates the SQLite file sync_audio.db through SQLiteOpenHelper. The file
 * holds the local audio library, per-locale sort key tables, playlists, play history, downloads,
 * collected artists, albums, songs and lists, and v1_ copies of the collect tables. getInstance
 * keeps one helper in the static instance and builds it through createHelper, which picks a
 * constructor by SDK level. The framework calls onCreate for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION; both call the create* methods and then add newer
 * columns by ALTER TABLE. onCreate, onOpen and onUpgrade also hand the context and database to the
 * DatabaseCallback in migrator, and onOpen switches on foreign keys for writable connections.
 */
package app.cloud.sync;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import app.data2.SearchHistory;
import app.music.util.Logger;

public class SyncAudioDbHelper extends SQLiteOpenHelper {
	public static final String TAG = SyncAudioDbHelper.class.getSimpleName();

	public static final String DATABASE_NAME = "sync_audio.db";
	/**
	 * Version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade with the
	 * stored version as oldVersion, so each raise needs a matching "if (oldVersion < N)" block in
	 * onUpgrade and the same change in onCreate for fresh installs.
	 */
	public static final int DATABASE_VERSION = 51;

	/**
	 * Shared helper filled lazily by getInstance. It is public and not final, so code that assigns
	 * it replaces the helper that getInstance returns.
	 */
	public static SyncAudioDbHelper instance;

	/**
	 * Receives onPreCreate, onPostCreate, onOpen and onUpgrade calls, with the context and
	 * database, at fixed points in the lifecycle methods below.
	 */
	public final DatabaseCallback migrator;

	/**
	 * Context given to the constructor and passed on to every migrator call; when the helper is
	 * built through getInstance it is the application context.
	 */
	public final Context context;

	/**
	 * Constructor for SDK levels below HONEYCOMB, where SQLiteOpenHelper has no error-handler
	 * parameter; the null factory selects the default cursor factory. No file is opened here: the
	 * first getWritableDatabase or getReadableDatabase call opens it and runs onCreate or
	 * onUpgrade.
	 */
	public SyncAudioDbHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.context = context;

		migrator = new DatabaseCallback();
	}

	/**
	 * Same as the legacy constructor but also passes a DatabaseErrorHandler, a super constructor
	 * that exists only from HONEYCOMB on, hence the TargetApi mark.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SyncAudioDbHelper(final Context context, final DatabaseErrorHandler handler) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, handler);

		this.context = context;

		migrator = new DatabaseCallback();
	}

	/**
	 * Creates the helper on the first call from the application context, so the stored helper does
	 * not keep an activity alive. Later calls ignore the context argument and return the same
	 * object.
	 */
	public static SyncAudioDbHelper getInstance(final Context context) {
		if (instance == null) {
			instance = SyncAudioDbHelper.createHelper(context.getApplicationContext());
		}

		return instance;
	}

	public static SyncAudioDbHelper createHelper(final Context context) {
		final int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// Example: SDK 9 is below HONEYCOMB (11) and gets createLegacy, while SDK 21 gets
		// createWithDefaultHandler.
		return sdkVersion < Build.VERSION_CODES.HONEYCOMB ? SyncAudioDbHelper.createLegacy(context)
				: SyncAudioDbHelper.createWithDefaultHandler(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static SyncAudioDbHelper createWithDefaultHandler(final Context context) {
		// DefaultDatabaseErrorHandler is the platform's standard handler, which deletes a corrupt
		// database file so that it can be created again.
		return new SyncAudioDbHelper(context, new DefaultDatabaseErrorHandler());
	}

	public static SyncAudioDbHelper createLegacy(final Context context) {
		return new SyncAudioDbHelper(context);
	}

	/**
	 * Every statement here uses IF NOT EXISTS. When createPlaylistTable has already run, the
	 * playlist table is left as it is and only the indexes it lacks, such as IDX_PLAYLIST_ORDER,
	 * are added.
	 */
	public final void createPlaylistHistoryAndPlaylistTables(final SQLiteDatabase db) {
		// playlist_history repeats the playlist columns except is_initial_data, and its COLUMN_2
		// is TEXT instead of INTEGER DEFAULT 0. Each row gets its own table_id from AUTOINCREMENT,
		// and _id has no unique constraint, so _id may repeat.
		db.execSQL("CREATE TABLE IF NOT EXISTS playlist_history ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, _data TEXT, _size INTEGER, mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER, title TEXT, duration INTEGER, artist_id INTEGER, artist TEXT, composer TEXT, album_id INTEGER, album TEXT, genre_id INTEGER, genre_name TEXT, track INTEGER, year INTEGER, album_artist TEXT, p_order INTEGER, favorites INTEGER, album_logo TEXT, artist_logo TEXT, COLUMN_1 INTEGER, COLUMN_2 TEXT, COLUMN_3 TEXT, is_radio INTEGER, singer TEXT, quality TEXT, available INTEGER, cd_serial INTEGER, play_flag INTEGER  );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_HISTORY_TABLE_ID  ON playlist_history ( table_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_HISTORY_ID  ON playlist_history ( _id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_HISTORY_ORDER  ON playlist_history ( p_order );");

		db.execSQL("CREATE TABLE IF NOT EXISTS playlist ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, _data TEXT, _size INTEGER, mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER, title TEXT, duration INTEGER, artist_id INTEGER, artist TEXT, composer TEXT, album_id INTEGER, album TEXT, genre_id INTEGER, genre_name TEXT, track INTEGER, year INTEGER, album_artist TEXT, p_order INTEGER, favorites INTEGER, album_logo TEXT, artist_logo TEXT, COLUMN_1 INTEGER, COLUMN_2 INTEGER DEFAULT 0, COLUMN_3 TEXT, is_radio INTEGER, singer TEXT, quality TEXT, available INTEGER, is_initial_data INTEGER, cd_serial INTEGER, play_flag INTEGER  );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PLAYLIST__ID  ON playlist ( _id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PLAYLIST_IS_ADDED  ON playlist ( COLUMN_2 );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PLAYLIST_INITIAL  ON playlist ( is_initial_data );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PLAYLIST_ORDER  ON playlist ( p_order );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PLAYLIST_IN_ADDED_PLAYLIST  ON playlist ( COLUMN_2 );");
	}

	/**
	 * The CREATE TABLE text is identical to the playlist statement in
	 * createPlaylistHistoryAndPlaylistTables, so whichever method runs first defines the table.
	 */
	public final void createPlaylistTable(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS playlist ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, _data TEXT, _size INTEGER, mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER, title TEXT, duration INTEGER, artist_id INTEGER, artist TEXT, composer TEXT, album_id INTEGER, album TEXT, genre_id INTEGER, genre_name TEXT, track INTEGER, year INTEGER, album_artist TEXT, p_order INTEGER, favorites INTEGER, album_logo TEXT, artist_logo TEXT, COLUMN_1 INTEGER, COLUMN_2 INTEGER DEFAULT 0, COLUMN_3 TEXT, is_radio INTEGER, singer TEXT, quality TEXT, available INTEGER, is_initial_data INTEGER, cd_serial INTEGER, play_flag INTEGER  );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PLAYLIST_TABLE_ID  ON playlist ( table_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PLAYLIST__ID  ON playlist ( _id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PLAYLIST_INITIAL  ON playlist ( is_initial_data );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PLAYLIST_IS_ADDED  ON playlist ( COLUMN_2 );");

	}

	/**
	 * Creates five sort-key tables (album, artist, bucket, genre, title), each with a base key and
	 * index column plus _jp, _tw, _cn and _kr variants and an index on every one, and the audio
	 * table that points at them. These CREATE INDEX statements lack IF NOT EXISTS, so the method
	 * must run only after the tables are dropped, as recreateAllTables does. On an existing schema
	 * the first index throws SQLiteException.
	 */
	public final void createKeyTables(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS album_key ( _id INTEGER PRIMARY KEY AUTOINCREMENT, album_key TEXT, album_index INTEGER, album_key_jp TEXT, album_index_jp INTEGER, album_key_tw TEXT, album_index_tw INTEGER, album_key_cn TEXT, album_index_cn INTEGER, album_key_kr TEXT, album_index_kr INTEGER  );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_KEY  ON album_key ( album_key );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_INDEX  ON album_key ( album_index );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_KEY_JP  ON album_key ( album_key_jp );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_INDEX_JP  ON album_key ( album_index_jp );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_KEY_TW  ON album_key ( album_key_tw );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_INDEX_TW  ON album_key ( album_index_tw );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_KEY_CN  ON album_key ( album_key_cn );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_INDEX_CN  ON album_key ( album_index_cn );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_KEY_KR  ON album_key ( album_key_kr );");
		db.execSQL("CREATE INDEX IDX_ALBUM_KEY_ALBUM_INDEX_KR  ON album_key ( album_index_kr );");

		db.execSQL("CREATE TABLE IF NOT EXISTS artist_key ( _id INTEGER PRIMARY KEY AUTOINCREMENT, artist_key TEXT, artist_index INTEGER, artist_key_jp TEXT, artist_index_jp INTEGER, artist_key_tw TEXT, artist_index_tw INTEGER, artist_key_cn TEXT, artist_index_cn INTEGER, artist_key_kr TEXT, artist_index_kr INTEGER  );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_KEY  ON artist_key ( artist_key );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_INDEX  ON artist_key ( artist_index );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_KEY_JP  ON artist_key ( artist_key_jp );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_INDEX_JP  ON artist_key ( artist_index_jp );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_KEY_TW  ON artist_key ( artist_key_tw );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_INDEX_TW  ON artist_key ( artist_index_tw );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_KEY_CN  ON artist_key ( artist_key_cn );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_INDEX_CN  ON artist_key ( artist_index_cn );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_KEY_KR  ON artist_key ( artist_key_kr );");
		db.execSQL("CREATE INDEX IDX_ARTIST_KEY_ARTIST_INDEX_KR  ON artist_key ( artist_index_kr );");

		// With foreign keys on (see onOpen), deleting a title_key row also deletes the audio rows
		// that point at it, while deleting an album, artist, bucket or genre key still in use
		// fails. SQLite accepts the references to bucket_key and genre_key before those tables
		// exist, because they are checked only when rows change. UNIQUE (_id) ON CONFLICT REPLACE
		// removes an existing row with the same _id before the insert, so re-inserting _id 42
		// without a table_id leaves one row for 42 with a new table_id.
		db.execSQL("CREATE TABLE IF NOT EXISTS audio ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER NOT NULL, _data TEXT, _size INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, title TEXT, duration INTEGER, artist_id INTEGER, artist TEXT, composer TEXT, album_id INTEGER, album TEXT, genre_id INTEGER, genre_name TEXT, track INTEGER, year INTEGER, album_artist TEXT, deleted INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, star INTEGER DEFAULT 0, play_count INTEGER DEFAULT 0, column_1 TEXT, column_2 TEXT, column_3 INTEGER, column_4 INTEGER, title_key_id INTEGER, album_key_id INTEGER, artist_key_id INTEGER, bucket_key_id INTEGER, genre_key_id INTEGER,  CONSTRAINT fk_title_key_id FOREIGN KEY (title_key_id) REFERENCES title_key (_id) ON DELETE CASCADE, CONSTRAINT fk_album_key_id FOREIGN KEY (album_key_id) REFERENCES album_key (_id) ON DELETE RESTRICT, CONSTRAINT fk_artist_key_id FOREIGN KEY (artist_key_id) REFERENCES artist_key (_id) ON DELETE RESTRICT, CONSTRAINT fk_bucket_key_id FOREIGN KEY (bucket_key_id) REFERENCES bucket_key (_id) ON DELETE RESTRICT, CONSTRAINT fk_genre_key_id FOREIGN KEY (genre_key_id) REFERENCES genre_key (_id) ON DELETE RESTRICT, CONSTRAINT unique_name UNIQUE (_id) ON CONFLICT REPLACE );");
		db.execSQL("CREATE INDEX IDX_AUDIO_TABLE_ID  ON audio ( table_id );");
		db.execSQL("CREATE INDEX IDX_AUDIO__ID  ON audio ( _id );");

		db.execSQL("CREATE TABLE IF NOT EXISTS bucket_key ( _id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_key TEXT, bucket_index INTEGER, bucket_key_jp TEXT, bucket_index_jp INTEGER, bucket_key_tw TEXT, bucket_index_tw INTEGER, bucket_key_cn TEXT, bucket_index_cn INTEGER, bucket_key_kr TEXT, bucket_index_kr INTEGER  );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_KEY  ON bucket_key ( bucket_key );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_INDEX  ON bucket_key ( bucket_index );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_KEY_JP  ON bucket_key ( bucket_key_jp );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_INDEX_JP  ON bucket_key ( bucket_index_jp );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_KEY_TW  ON bucket_key ( bucket_key_tw );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_INDEX_TW  ON bucket_key ( bucket_index_tw );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_KEY_CN  ON bucket_key ( bucket_key_cn );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_INDEX_CN  ON bucket_key ( bucket_index_cn );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_KEY_KR  ON bucket_key ( bucket_key_kr );");
		db.execSQL("CREATE INDEX IDX_BUCKET_KEY_BUCKET_INDEX_KR  ON bucket_key ( bucket_index_kr );");

		db.execSQL("CREATE TABLE IF NOT EXISTS genre_key ( _id INTEGER PRIMARY KEY AUTOINCREMENT, genre_key TEXT, genre_index INTEGER, genre_key_jp TEXT, genre_index_jp INTEGER, genre_key_tw TEXT, genre_index_tw INTEGER, genre_key_cn TEXT, genre_index_cn INTEGER, genre_key_kr TEXT, genre_index_kr INTEGER  );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_KEY  ON genre_key ( genre_key );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_INDEX  ON genre_key ( genre_index );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_KEY_JP  ON genre_key ( genre_key_jp );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_INDEX_JP  ON genre_key ( genre_index_jp );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_KEY_TW  ON genre_key ( genre_key_tw );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_INDEX_TW  ON genre_key ( genre_index_tw );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_KEY_CN  ON genre_key ( genre_key_cn );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_INDEX_CN  ON genre_key ( genre_index_cn );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_KEY_KR  ON genre_key ( genre_key_kr );");
		db.execSQL("CREATE INDEX IDX_GENRE_KEY_GENRE_INDEX_KR  ON genre_key ( genre_index_kr );");

		db.execSQL("CREATE TABLE IF NOT EXISTS title_key ( _id INTEGER PRIMARY KEY AUTOINCREMENT, title_key TEXT, title_index INTEGER, title_key_jp TEXT, title_index_jp INTEGER, title_key_tw TEXT, title_index_tw INTEGER, title_key_cn TEXT, title_index_cn INTEGER, title_key_kr TEXT, title_index_kr INTEGER  );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_KEY  ON title_key ( title_key );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_INDEX  ON title_key ( title_index );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_KEY_JP  ON title_key ( title_key_jp );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_INDEX_JP  ON title_key ( title_index_jp );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_KEY_TW  ON title_key ( title_key_tw );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_INDEX_TW  ON title_key ( title_index_tw );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_KEY_CN  ON title_key ( title_key_cn );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_INDEX_CN  ON title_key ( title_index_cn );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_KEY_KR  ON title_key ( title_key_kr );");
		db.execSQL("CREATE INDEX IDX_TITLE_KEY_TITLE_INDEX_KR  ON title_key ( title_index_kr );");
	}

	/**
	 * new_item defaults to 1, and progress, both sizes and playlist_id default to 0. The index has
	 * no IF NOT EXISTS, so download_item must not exist when this runs; recreateAllTables drops it
	 * first.
	 */
	public final void createDownloadItemTable(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS download_item ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, _data TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER, title TEXT, duration INTEGER, artist_id INTEGER, artist TEXT, album_id INTEGER, album TEXT, genre_id INTEGER, genre_name TEXT, track INTEGER , year INTEGER DEFAULT 0 , album_artist TEXT, album_logo TEXT, artist_logo TEXT, download_id INTEGER, download_state INTEGER, current_size INTEGER DEFAULT 0, total_size INTEGER DEFAULT 0, progress INTEGER DEFAULT 0, new_item INTEGER DEFAULT 1 , playlist_id INTEGER DEFAULT 0, coloumn_1 INTEGER, coloumn_2 TEXT, download_path TEXT, file_path TEXT, pureview_roles BLOB  );");
		db.execSQL("CREATE INDEX IDX_DOWNLOAD_ITEM__ID  ON download_item ( _id );");
	}

	/**
	 * Creates four collection tables for artists, albums, songs and lists. Each is keyed by
	 * table_id, has user_id, pinyin_name and sync_state columns, and gets indexes on its item id,
	 * pinyin_name and user_id. Everything uses IF NOT EXISTS, so a repeated call changes nothing.
	 */
	public final void createCollectTables(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS collect_artists ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, artist_id INTEGER, artist_name TEXT, artist_logo TEXT, category INTEGER, count_likes INTEGER, description TEXT, recommends INTEGER, user_id INTEGER, pinyin_name TEXT, sync_state INTEGER, COLUMN1 INTEGER, COLUMN2 TEXT, COLUMN3 TEXT  );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_ARTIST_TABLE_ID  ON collect_artists ( table_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_ARTIST_ID  ON collect_artists ( artist_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_ARTIST_NAME  ON collect_artists ( pinyin_name );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_ARTIST_USER_ID  ON collect_artists ( user_id );");

		db.execSQL("CREATE TABLE IF NOT EXISTS collect_album ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER, album_name TEXT, album_logo TEXT, artist_id INTEGER, artist_name TEXT, artist_logo TEXT, song_count INTEGER, cd_count INTEGER, description TEXT, grade FLOAT, gmt_publish INTEGER, pinyin_name TEXT, user_id INTEGER, sync_state INTEGER, COLUMN1 INTEGER, COLUMN2 TEXT, COLUMN3 TEXT  );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_ALBUM_TABLE_ID  ON collect_album ( table_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_ALBUM_ID  ON collect_album ( album_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_ALBUM_NAME  ON collect_album ( pinyin_name );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_ALBUM_USER_ID  ON collect_album ( user_id );");

		// collect_songs already carries flag (default 4) and sort_time_index, the two columns that
		// onUpgrade adds for versions below 35. After a rebuild those ALTERs fail and
		// execSqlSafely only prints the error.
		db.execSQL("CREATE TABLE IF NOT EXISTS collect_songs ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id INTEGER, song_name TEXT, artist_id INTEGER, artist_name TEXT, artist_logo TEXT, album_id INTEGER, album_name TEXT, album_logo TEXT, singers TEXT, track INTEGER, pinyin_name TEXT, user_id INTEGER, available INTEGER, quality TEXT, sync_state INTEGER, COLUMN1 INTEGER, COLUMN2 TEXT, COLUMN3 TEXT , flag INTEGER DEFAULT 4 , sort_time_index INTEGER  );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_SONG_TABLE_ID  ON collect_songs ( table_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_SONG_ID  ON collect_songs ( song_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_SONG_NAME  ON collect_songs ( pinyin_name );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_SONG_USER_ID  ON collect_songs ( user_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_SONG_AVAILABLE  ON collect_songs ( available );");

		db.execSQL("CREATE TABLE IF NOT EXISTS collect ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER, collect_name TEXT, collect_logo TEXT, song_count INTEGER, play_count INTEGER, user_id INTEGER, user_name TEXT, author_avatar TEXT, gmt_create INTEGER, description TEXT, pinyin_name TEXT, sync_state INTEGER, COLUMN1 INTEGER, COLUMN2 TEXT, COLUMN3 TEXT  );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_TABLE_ID  ON collect ( table_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_ID  ON collect ( list_id );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_NAME  ON collect ( pinyin_name );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_COLLECT_USER_ID  ON collect ( user_id );");
	}

	/**
	 * Stores bare song_id values with an index; nothing stops the same song_id from being stored
	 * twice.
	 */
	public final void createUnlikeSongsTable(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS unlike_songs ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id INTEGER  );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_UNLIKE_SONG_ID  ON unlike_songs ( song_id );");
	}

	/**
	 * Drops through dropAllTables, then also drops download_item, playlist and playlist_history;
	 * the first two are dropped again, which IF EXISTS makes a no-op. All base tables are then
	 * created and every row in them is lost. createPlaylistTable runs before
	 * createPlaylistHistoryAndPlaylistTables, so playlist gets indexes from both calls.
	 * cleared_album_art, audio_net, local_album_art and the v1_ tables are not touched and keep
	 * their rows.
	 */
	public final void recreateAllTables(final SQLiteDatabase db) {
		dropAllTables(db);

		db.execSQL("DROP TABLE IF EXISTS download_item");
		db.execSQL("DROP TABLE IF EXISTS playlist");
		db.execSQL("DROP TABLE IF EXISTS playlist_history");

		createKeyTables(db);
		createPlaylistTable(db);
		createDownloadItemTable(db);
		createCollectTables(db);
		createUnlikeSongsTable(db);
		createPlaylistHistoryAndPlaylistTables(db);
	}

	/**
	 * Drops the key tables, audio, playlist, download_item, the four collect tables and
	 * unlike_songs. playlist_history is not in this list; recreateAllTables drops it separately.
	 */
	public final void dropAllTables(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS title_key");
		db.execSQL("DROP TABLE IF EXISTS artist_key");
		db.execSQL("DROP TABLE IF EXISTS album_key");
		db.execSQL("DROP TABLE IF EXISTS genre_key");
		db.execSQL("DROP TABLE IF EXISTS bucket_key");
		db.execSQL("DROP TABLE IF EXISTS audio");
		db.execSQL("DROP TABLE IF EXISTS playlist");
		db.execSQL("DROP TABLE IF EXISTS download_item");
		db.execSQL("DROP TABLE IF EXISTS collect_artists");
		db.execSQL("DROP TABLE IF EXISTS collect_album");
		db.execSQL("DROP TABLE IF EXISTS collect_songs");
		db.execSQL("DROP TABLE IF EXISTS collect");
		db.execSQL("DROP TABLE IF EXISTS unlike_songs");
	}

	public final void enableForeignKeys(final SQLiteDatabase db) {
		final int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
			enableForeignKeysPragma(db);
		} else {
			enableForeignKeyConstraints(db);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public final void enableForeignKeyConstraints(final SQLiteDatabase db) {
		db.setForeignKeyConstraintsEnabled(true);
	}

	public final void enableForeignKeysPragma(final SQLiteDatabase db) {
		db.execSQL("PRAGMA foreign_keys=ON;");
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		if (Logger.enabled) {
			Log.d(TAG, "onCreate");
		}
		migrator.onPreCreate(context, db);
		recreateAllTables(db);
		createClearedAlbumArtTable(db);
		// Plain execSQL is enough for these ALTERs because the tables were just created without
		// these columns; a duplicate column would throw and abort the whole creation.
		db.execSQL("ALTER TABLE collect_songs ADD pureview_roles BLOB ;");
		db.execSQL("ALTER TABLE playlist ADD pureview_roles BLOB ;");
		db.execSQL("ALTER TABLE playlist_history ADD pureview_roles BLOB ;");
		db.execSQL("ALTER TABLE collect_songs ADD title_key_index INTEGER ;");
		db.execSQL("ALTER TABLE collect_album ADD title_key_index INTEGER ;");
		createV1Tables(db);
		migrator.onPostCreate(context, db);
		// These is_restore_success columns are added after onPostCreate, so code in that callback
		// cannot use them on a fresh install.
		db.execSQL("ALTER TABLE v1_collect_album ADD is_restore_success INTEGER ;");
		db.execSQL("ALTER TABLE v1_collect_songs ADD is_restore_success INTEGER ;");
		db.execSQL("ALTER TABLE collect_album ADD is_restore_success INTEGER ;");
		db.execSQL("ALTER TABLE collect_songs ADD is_restore_success INTEGER ;");
		db.execSQL("ALTER TABLE collect_songs ADD song_state INTEGER DEFAULT 0 ; ");
		db.execSQL("ALTER TABLE collect_songs ADD path_id INTEGER ;");
		db.execSQL("ALTER TABLE collect_songs ADD path TEXT ;");
		// createAudioNetTable already includes album_id, artist_id, pureview_roles and both logo
		// columns, so unlike onUpgrade, nothing is altered on audio_net here.
		createAudioNetTable(db);

		// Same v1_audio and v1_album_art statements as the version 41 step of onUpgrade, but here
		// a failure throws instead of being only printed.
		db.execSQL("CREATE TABLE IF NOT EXISTS v1_audio ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER NOT NULL, _data TEXT, _size INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, title TEXT, duration INTEGER, artist_id INTEGER, artist TEXT, composer TEXT, album_id INTEGER, album TEXT, genre_id INTEGER, genre_name TEXT, track INTEGER, year INTEGER, album_artist TEXT, deleted INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, star INTEGER DEFAULT 0, play_count INTEGER DEFAULT 0, column_1 TEXT, column_2 TEXT, column_3 INTEGER, column_4 INTEGER, is_restore_success INTEGER );");

		db.execSQL("CREATE TABLE IF NOT EXISTS v1_album_art ( album_id INTEGER NOT NULL, _data TEXT, song_path TEXT, is_restore_success INTEGER );");

		db.execSQL("ALTER TABLE collect_album ADD sort_time_index INTEGER DEFAULT -1 ;");
		db.execSQL("ALTER TABLE collect ADD sort_time_index INTEGER DEFAULT -1 ;");
		// v1_album_art was created just above without is_cleared, so fresh installs end with the
		// same column that the version 44 upgrade step adds.
		db.execSQL("ALTER TABLE v1_album_art ADD is_cleared INTEGER ;");
		// audio is built without play_flag, so on a fresh database this adds the column; it is the
		// only ALTER in onCreate that goes through execSqlSafely.
		execSqlSafely(db, "ALTER TABLE audio ADD play_flag INTEGER ;");

		// local_album_art has no primary key or index; this statement matches the version 51
		// upgrade step.
		db.execSQL("CREATE TABLE IF NOT EXISTS local_album_art ( album_id INTEGER NOT NULL, _data TEXT, is_default TEXT  );");

	}

	// Runs a statement and only prints SQLite errors, e.g. for a column that already exists.
	public final void execSqlSafely(final SQLiteDatabase db, final String sql) {
		try {
			db.execSQL(sql);
		} catch (final SQLiteException e) {
			// The error goes to standard error through printStackTrace, not to Log with TAG, and
			// the statement is skipped. Exceptions other than SQLiteException still reach the
			// caller.
			e.printStackTrace();
		}
	}

	@Override
	public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (Logger.enabled) {
			Logger.debug(TAG, "onDowngrade oldVersion ==" + oldVersion + ", newVersion==" + newVersion);
		}
	}

	@Override
	public void onOpen(final SQLiteDatabase db) {
		super.onOpen(db);

		if (!db.isReadOnly()) {
			enableForeignKeys(db);
		}
		migrator.onOpen(context, db);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Perform upgrades
		if (Logger.enabled) {
			Log.d(TAG, "onUpgrade oldVersion ==" + oldVersion);
		}
		// migrator.onUpgrade runs before any step below, so it sees the schema as it stood at
		// oldVersion.
		migrator.onUpgrade(context, db, oldVersion, newVersion);
		// Any version below 30 is rebuilt from scratch, so all base tables lose their rows and the
		// later blocks add every newer column. For example, oldVersion 25 runs this block and
		// every block below, while oldVersion 44 runs only the blocks for 45, 50 and 51 plus the
		// unconditional cleared_album_art step.
		if (oldVersion < 30) {
			recreateAllTables(db);
			// Both calls come after the rebuild: TrackScoreHelper.updateTrackScores gets the
			// rebuilt database, and then the history held by SearchHistory.getInstance is cleared.
			TrackScoreHelper.updateTrackScores(db);
			SearchHistory.getInstance().clearHistory();

		}
		// Same condition as the rebuild block. Plain execSQL works here because the rebuilt tables
		// lack pureview_roles.
		if (oldVersion < 30) {
			db.execSQL("ALTER TABLE collect_songs ADD pureview_roles BLOB ;");
			db.execSQL("ALTER TABLE playlist ADD pureview_roles BLOB ;");
			db.execSQL("ALTER TABLE playlist_history ADD pureview_roles BLOB ;");

		}
		// Each ALTER has its own try, so a duplicate column on one table does not stop the other.
		if (oldVersion < 32) {
			try {
				db.execSQL("ALTER TABLE collect_album ADD title_key_index INTEGER ;");
			} catch (final SQLiteException e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE collect_songs ADD title_key_index INTEGER ;");
			} catch (final SQLiteException e) {
				e.printStackTrace();
			}
		}
		if (oldVersion < 33) {
			try {
				createV1Tables(db);
			} catch (final SQLiteException e) {
				e.printStackTrace();
			}
		}
		// Runs on every upgrade regardless of oldVersion; IF NOT EXISTS on both statements makes a
		// repeat a no-op.
		createClearedAlbumArtTable(db);

		if (oldVersion < 34) {
			// All six statements share one try block, so the first statement that throws ends the
			// block, and the UPDATEs run only if all four ALTERs succeed. Existing rows in
			// collect_album and collect_songs get is_restore_success = 1, while the new column on
			// the v1_ tables stays NULL.
			try {
				db.execSQL("ALTER TABLE v1_collect_album ADD is_restore_success INTEGER ;");
				db.execSQL("ALTER TABLE v1_collect_songs ADD is_restore_success INTEGER ;");
				db.execSQL("ALTER TABLE collect_album ADD is_restore_success INTEGER ;");
				db.execSQL("ALTER TABLE collect_songs ADD is_restore_success INTEGER ;");

				db.execSQL("UPDATE collect_album SET is_restore_success = 1");
				db.execSQL("UPDATE collect_songs SET is_restore_success = 1");
			} catch (final SQLiteException e) {
				e.printStackTrace();
			}

		}
		// From here on every statement goes through execSqlSafely. A column or table that already
		// exists, for example after the rebuild below 30, only prints an error, and the remaining
		// steps still run.
		if (oldVersion < 35) {
			execSqlSafely(db, "ALTER TABLE collect_songs ADD flag INTEGER DEFAULT 4;");
			execSqlSafely(db, "ALTER TABLE collect_songs ADD sort_time_index INTEGER DEFAULT -1 ;");

		}
		if (oldVersion < 36) {
			execSqlSafely(db, "ALTER TABLE collect_songs ADD song_state INTEGER DEFAULT 0 ; ");
			execSqlSafely(db, "ALTER TABLE collect_songs ADD path_id INTEGER ;");

		}
		if (oldVersion < 37) {
			execSqlSafely(db, "ALTER TABLE collect_songs ADD path TEXT ;");
		}
		// createAudioNetTable builds audio_net with the columns that the version 39 and 40 steps
		// add, so when the database starts below 38 those later ALTERs fail and are only printed.
		// After a rebuild, download_item already has download_path and file_path as well.
		// TrackScoreHelper.deleteEmptySongs gets the database after the statements above.
		if (oldVersion < 38) {
			createAudioNetTable(db);
			execSqlSafely(db, "ALTER TABLE download_item ADD download_path TEXT ;");
			execSqlSafely(db, "ALTER TABLE download_item ADD file_path TEXT ;");
			TrackScoreHelper.deleteEmptySongs(db);
		}
		if (oldVersion < 39) {
			execSqlSafely(db, "ALTER TABLE audio_net ADD album_id INTEGER ;");
			execSqlSafely(db, "ALTER TABLE audio_net ADD artist_id INTEGER ;");
			execSqlSafely(db, "ALTER TABLE audio_net ADD pureview_roles BLOB ;");
			execSqlSafely(db, "ALTER TABLE download_item ADD pureview_roles BLOB ;");
		}
		if (oldVersion < 40) {
			execSqlSafely(db, "ALTER TABLE audio_net ADD album_logo TEXT ;");
			execSqlSafely(db, "ALTER TABLE audio_net ADD artist_logo TEXT ;");
		}
		if (oldVersion < 41) {
			execSqlSafely(db, "CREATE TABLE IF NOT EXISTS v1_audio ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER NOT NULL, _data TEXT, _size INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, title TEXT, duration INTEGER, artist_id INTEGER, artist TEXT, composer TEXT, album_id INTEGER, album TEXT, genre_id INTEGER, genre_name TEXT, track INTEGER, year INTEGER, album_artist TEXT, deleted INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, star INTEGER DEFAULT 0, play_count INTEGER DEFAULT 0, column_1 TEXT, column_2 TEXT, column_3 INTEGER, column_4 INTEGER, is_restore_success INTEGER );");

			execSqlSafely(db, "CREATE TABLE IF NOT EXISTS v1_album_art ( album_id INTEGER NOT NULL, _data TEXT, song_path TEXT, is_restore_success INTEGER );");
		}
		if (oldVersion < 42) {
			execSqlSafely(db, "ALTER TABLE collect_album ADD sort_time_index INTEGER DEFAULT -1 ;");
		}
		if (oldVersion < 43) {
			execSqlSafely(db, "ALTER TABLE collect ADD sort_time_index INTEGER DEFAULT -1 ;");
		}
		if (oldVersion < 44) {
			execSqlSafely(db, "ALTER TABLE v1_album_art ADD is_cleared INTEGER ;");
		}
		if (oldVersion < 45) {
			execSqlSafely(db, "ALTER TABLE playlist ADD play_flag INTEGER ;");

			execSqlSafely(db, "ALTER TABLE playlist_history ADD play_flag INTEGER ;");
		}
		// No block covers versions 46 to 49, so a database at one of those versions gets only the
		// audio play_flag step and the local_album_art step; for example, oldVersion 47 runs this
		// block and the one for 51.
		if (oldVersion < 50) {
			execSqlSafely(db, "ALTER TABLE audio ADD play_flag INTEGER ;");

		}
		if (oldVersion < 51) {

			execSqlSafely(db, "CREATE TABLE IF NOT EXISTS local_album_art ( album_id INTEGER NOT NULL, _data TEXT, is_default TEXT  );");
		}

	}

	/**
	 * Called from onCreate and from every onUpgrade. Both statements use IF NOT EXISTS, so repeats
	 * are no-ops and existing rows stay.
	 */
	public final void createClearedAlbumArtTable(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS cleared_album_art ( _id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER, COLUMN1 INTEGER, COLUMN2 TEXT, COLUMN3 TEXT  );");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CLEARED_ALBUM_ART  ON cleared_album_art ( album_id );");

	}

	/**
	 * Both statements go through execSqlSafely, so a failure is only printed and the caller
	 * continues. The table has album_id, artist_id, pureview_roles and both logo columns from the
	 * start.
	 */
	public final void createAudioNetTable(final SQLiteDatabase db) {
		execSqlSafely(db, "CREATE TABLE IF NOT EXISTS audio_net ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, net_id INTEGER, file_path TEXT, album_id INTEGER, artist_id INTEGER, pureview_roles BLOB, artist_logo TEXT, album_logo TEXT  );");
		execSqlSafely(db, "CREATE INDEX IF NOT EXISTS IDX_AUDIO_NET_ID  ON audio_net ( _id );");
	}

	/**
	 * v1_collect_album and v1_collect_songs already include title_key_index, and v1_collect_songs
	 * also has pureview_roles; is_restore_success is added later by ALTER, in onCreate and in the
	 * version 34 step. Plain execSQL lets a failure reach the caller: onCreate aborts, while the
	 * version 33 upgrade step catches and prints it.
	 */
	public final void createV1Tables(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS v1_collect ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER, collect_name TEXT, collect_logo TEXT, song_count INTEGER, play_count INTEGER, user_id INTEGER, user_name TEXT, author_avatar TEXT, gmt_create INTEGER, description TEXT, pinyin_name TEXT, sync_state INTEGER, COLUMN1 INTEGER, COLUMN2 TEXT, COLUMN3 TEXT );");
		db.execSQL("CREATE TABLE IF NOT EXISTS v1_collect_album ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER, album_name TEXT, album_logo TEXT, artist_id INTEGER, artist_name TEXT, artist_logo TEXT, song_count INTEGER, cd_count INTEGER, description TEXT, grade FLOAT, gmt_publish INTEGER, pinyin_name TEXT, user_id INTEGER, sync_state INTEGER, COLUMN1 INTEGER, COLUMN2 TEXT, COLUMN3 TEXT, title_key_index INTEGER );");
		db.execSQL("CREATE TABLE IF NOT EXISTS v1_collect_artists ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, artist_id INTEGER, artist_name TEXT, artist_logo TEXT, category INTEGER, count_likes INTEGER, description TEXT, recommends INTEGER, user_id INTEGER, pinyin_name TEXT, sync_state INTEGER, COLUMN1 INTEGER, COLUMN2 TEXT, COLUMN3 TEXT );");
		db.execSQL("CREATE TABLE IF NOT EXISTS v1_collect_songs ( table_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id INTEGER, song_name TEXT, artist_id INTEGER, artist_name TEXT, artist_logo TEXT, album_id INTEGER, album_name TEXT, album_logo TEXT, singers TEXT, track INTEGER, pinyin_name TEXT, user_id INTEGER, available INTEGER, quality TEXT, sync_state INTEGER, COLUMN1 INTEGER, COLUMN2 TEXT, COLUMN3 TEXT, pureview_roles BLOB, title_key_index INTEGER );");

	}
}
