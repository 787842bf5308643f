/*
 * Stores OAuth token rows in a local SQLite table and serves insert, query and delete calls that
 * are keyed by URI in the way a content provider's are. getInstance hands out one shared helper,
 * and that helper's constructor opens a writable database at once. If the open fails, the database
 * field stays null, each data method returns 0 or null, and the next getInstance call builds a
 * fresh helper. Incoming URIs go through the static UriMatcher, and only the bare table path is
 * acted on. Query results come back wrapped in TokenCursor, so the cross-process window calls
 * still reach the underlying SQLite cursor.
 */
package com.ixderex.music.oauth.token;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ixderex.utils.LogUtil;

/**
 *  Database helper class
 *
 */
public class TokenDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "TokenDatabaseHelper";
	public Context context;
	
	public static final String TOKEN_TABLE = "ultimate_token";
	
	/**
	 * Match codes from uriMatcher: the bare table path maps to TOKEN_ITEM and a path ending in a
	 * numeric id maps to TOKEN_ITEM_ID_BASE; delete, query and insert act only on TOKEN_ITEM, so
	 * id paths get 0 or null.
	 */
	private static final int TOKEN_ITEM = 0x4;
	private static final int TOKEN_ITEM_ID_BASE = 0x5;
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time an existing database file
	 * is opened.
	 */
	private static final int DATABASE_VERSION = 3;
	
	private static final String AUTHORITY = "Ultimate.Music.Oauth";
	
	/**
	 * Null until openDatabase succeeds; the data methods check it, and getInstance treats null
	 * here as a reason to build a new helper.
	 */
	public SQLiteDatabase database;
	/**
	 * Volatile so the unlocked first check in getInstance sees a fully constructed helper that
	 * another thread published.
	 */
	public static volatile TokenDatabaseHelper instance;
	public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	 static {
		uriMatcher.addURI(AUTHORITY, TOKEN_TABLE, TOKEN_ITEM);
		uriMatcher.addURI(AUTHORITY, TOKEN_TABLE + "/#", TOKEN_ITEM_ID_BASE);
	}
	

	/**
	 * Opens the database eagerly, so any onCreate or onUpgrade work runs during construction;
	 * failures are caught in openDatabase and never escape the constructor.
	 */
	public TokenDatabaseHelper(Context context) {
		super(context, "UltimateTokenDB.db", null, DATABASE_VERSION);
		this.context = context;
		database = null;
		openDatabase();
	}
	
	/**
	 * The outer test skips the lock once a helper with an opened database exists; the inner test
	 * stops two threads that both saw null from each building a helper. A helper whose open failed
	 * is replaced on the next call, using the context passed to that call.
	 */
	public static TokenDatabaseHelper getInstance(Context context) {
		LogUtil.d(TAG, "+++DatabaseHelper getInstance!!!");
		if (instance == null || instance.database == null) {
			synchronized (TokenDatabaseHelper.class) {
				if (instance == null || instance.database == null) {
					LogUtil.d(TAG, "+++DatabaseHelper new DBHelper!!!");
					instance = new TokenDatabaseHelper(context);
				}
			}
		}
		else {
			LogUtil.d(TAG, "+++DatabaseHelper return instance!!!");
		}
		return instance;
	}
	
	/**
	 * Passes where and whereArgs straight to SQLite, so a null where removes every row. Returns
	 * the number of rows deleted, or 0 when the database is unopened or closed, or when the URI is
	 * anything but the bare table path.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		int match = uriMatcher.match(uri);
		LogUtil.d(TAG, "+++delete,uri:" + uri + ", where:" + where);
		if (database == null || database.isOpen() == false) {
			return 0;
		}
			
		switch (match) {
			case TOKEN_ITEM: {
				return database.delete(TOKEN_TABLE, where, whereArgs);
			}
			default: {
				break;
			}
		}
		
		return 0;
	}

	/**
	 * Returns null, not an empty cursor, when the database is unopened or closed or when the URI
	 * is not the bare table path, so callers must check for null. With no sort order given, rows
	 * come newest first by added_time.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrderString) {
		int table = uriMatcher.match(uri);
		LogUtil.d(TAG, "+++query,url:" + uri + ",table:" + table);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		if (database == null || database.isOpen() == false) {
			return null;
		}	

		String orderBy;
		switch (table) {
			case TOKEN_ITEM: {
				if (TextUtils.isEmpty(sortOrderString) == false) {
					orderBy = sortOrderString;
				} else {
					orderBy = "added_time"
							+ " DESC";
				}
				qb.setTables(TOKEN_TABLE);
				break;
			}
			default: {
				return null;
			}
		}
		if (selectionArgs != null) {
			int count = selectionArgs.length;
			for (int i = 0; i < count; i++) {
				LogUtil.d(TAG, "query string selectionArgs: " + selectionArgs[i]);
			}
		}
		Cursor ret = qb.query(database, projection, selection,
				selectionArgs, null, null, orderBy, null);
		// The cursor from SQLite must implement CrossProcessCursor, or the cast in TokenCursor's
		// constructor throws ClassCastException.
		if (ret != null) {
			ret = new TokenCursor(ret);
		}
		return ret;
    }
	
	public Uri insert(Uri uri, ContentValues values) {
		return insertInternal(uri, values);
	}

	/**
	 * Clearing instance makes the next getInstance call build a new helper instead of returning
	 * this closed one; anyone still holding this helper gets 0 or null back, because the isOpen
	 * checks fail.
	 */
	public void closeDatabase() {
		if (database != null) {
			try {
				LogUtil.e(TAG, "closeDataBase");
				database.close();
				instance = null;
			} catch (Exception e) {
				LogUtil.e(TAG, "closeDataBase error");
				database.close();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes the database when the garbage collector finalizes this helper.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		closeDatabase();
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}

	/** {@inheritDoc} */
	@Override
	public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + fromVersion + ",toVersion:" + toVersion);
		
		// Rebuilds the table without losing its rows. The old table is renamed to temp_table
		// first, so that CREATE TABLE IF NOT EXISTS really makes a new one; the six columns are
		// then copied across, and only after that is temp_table dropped. A failure in any step is
		// caught here, so the later steps are skipped and the upgrade still returns normally.
		try {
			renameTable(db);
			createTable(db);
			copyTableData(db);
			dropTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without _id gets the next id,
	 * which insertInternal turns into the row URI. IF NOT EXISTS makes a repeat call do nothing,
	 * which is why onUpgrade must rename the old table before this runs. The rethrow lets
	 * onUpgrade's catch stop the sequence.
	 */
	private void createTable(SQLiteDatabase db) {
		LogUtil.d(TAG, "++++create table in token database");
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(TOKEN_TABLE);
			sb.append(" (");
	        sb.append("_id");
	        sb.append(" INTEGER PRIMARY KEY,");
	        sb.append("access_token");
	        sb.append(" TEXT,");
	        sb.append("refresh_token");
	        sb.append(" TEXT,");
	        sb.append("token_secret");
	        sb.append(" TEXT,");
	        sb.append("expires_in");
	        sb.append(" LONG,");
	        sb.append("added_time");
	        sb.append(" LONG");
	        sb.append(");");
	        
	        db.execSQL(sb.toString());
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++couldn't create table in token database");
			throw ex;
		}
	}
	
	/**
	 * Frees the table name for createTable; SQLite rejects the rename if temp_table already
	 * exists.
	 */
	private void renameTable(SQLiteDatabase db) {
		LogUtil.d(TAG, "++++rename table in token database");
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("ALTER TABLE ");
			sb.append(TOKEN_TABLE);
			sb.append(" RENAME TO temp_table;");
	        
	        db.execSQL(sb.toString());
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++couldn't rename table in token database");
			throw ex;
		}
	}
	
	/**
	 * Must run after copyTableData, since dropping temp_table earlier would discard the saved
	 * rows.
	 */
	private void dropTable(SQLiteDatabase db) {
		LogUtil.d(TAG, "++++drop table in token database");
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("DROP TABLE IF EXISTS temp_table;");
	        
	        db.execSQL(sb.toString());
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++couldn't drop table in token database");
			throw ex;
		}
	}
	
	/**
	 * The same column list serves as both the INSERT target and the SELECT source, so values land
	 * in matching columns by position, and _id values carry over unchanged. Each of the six
	 * columns must exist in temp_table, or the statement fails and is rethrown.
	 */
	private void copyTableData(SQLiteDatabase db) {
		LogUtil.d(TAG, "++++insert table in token database");
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("_id");
			sb.append(",");
			sb.append("access_token");
			sb.append(",");
			sb.append("refresh_token");
			sb.append(",");
			sb.append("token_secret");
			sb.append(",");
			sb.append("expires_in");
			sb.append(",");
			sb.append("added_time");
			
	        
	        db.execSQL("INSERT INTO " + TOKEN_TABLE + " (" + sb.toString() + ") "
	        		+ "SELECT " + sb.toString() + " FROM temp_table;");
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++couldn't insert table in token database");
			throw ex;
		}
	}
	
	/**
	 * Does nothing once database is set. On failure it logs and leaves database null instead of
	 * throwing, and the data methods and getInstance detect that null.
	 */
	private void openDatabase() {

		if (database == null) {
			try {
				LogUtil.d(TAG, "+++DatabaseHelper open database!!!");
				database = getWritableDatabase();
				return;
			} catch (Exception e) {
				LogUtil.d(TAG, "+++DatabaseHelper open exception!!!");
				e.printStackTrace();
				database = null;
			}
		}

		return;
	}

    /**
     * SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a URI: the
     * contract URI plus "/" and the id, so row 7 gives a path ending in ultimate_token/7. Any
     * other outcome returns null, including a non-table URI, a closed database or a thrown
     * exception.
     */
    private Uri insertInternal(Uri uri, ContentValues values) {
    	try {
	    	int match = uriMatcher.match(uri);
			LogUtil.d(TAG, "+++insertInternal,uri:" + uri + ",match:" + match);

			if (database == null) {
				LogUtil.d(TAG, "+++insertInternal, Database is null");
				return null;
			}
			if (database.isOpen() == false) {
				LogUtil.d(TAG, "+++insertInternal, Database is not open");
				return null;
			}
			switch (match) {
				case  TOKEN_ITEM:{
					long rowId = database.insert(TOKEN_TABLE,"", values);
					LogUtil.d(TAG, "+++insertInternal, rowId=" + rowId);

					if (rowId > 0) {
						Uri uriTemp = Uri.parse(TokenContract.TokenColumns.getContentUri() + "/" + rowId);
						LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:"+uriTemp);
						return uriTemp;
					}
				}
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
			
        return null;
    }
    
	/**
	 * CursorWrapper does not itself implement CrossProcessCursor, so these three calls are
	 * forwarded to the wrapped cursor; callers that treat the result as a CrossProcessCursor then
	 * reach its real window.
	 */
	public class TokenCursor extends CursorWrapper implements CrossProcessCursor {
		public CrossProcessCursor crossCursor;
		
		public TokenCursor(Cursor cursor) {
			super(cursor);
			crossCursor = (CrossProcessCursor)cursor;
		}
		
        @Override
        public void fillWindow(int position, CursorWindow window) {
            crossCursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return crossCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return crossCursor.onMove(oldPosition, newPosition);
        }
	}
}
