/*
 * Owns the SQLite database behind the ad cache and exposes content-provider-style query and delete
 * calls keyed by URI. getInstance creates one shared helper whose constructor opens a writable
 * database into mDB at once. onCreate and onUpgrade build the Cache table from CacheContract's
 * column names, and an upgrade drops the table first, so cached rows are lost. query and delete
 * act only when mDB is open and the URI matches the whole table, and query wraps its cursor in
 * CacheCursor.
 */
package com.ixderex.aliad.cache;

import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixderex.aliad.cache.CacheContract.CacheColumns;
import com.ixderex.utils.LogUtil;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

	public Context mContext = null;

	public static final String TAG = CacheDatabaseHelper.class.getSimpleName();

	/**
	 * Code 4 matches the whole Cache table and code 5 a single row by id; only code 4 is handled,
	 * so a row URI makes query return null and delete return 0.
	 */
	public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI("TingAd", "Cache", 4);
		URI_MATCHER.addURI("TingAd", "Cache/#", 5);
	}

	/**
	 * Null when opening failed; query then returns null and delete returns 0.
	 */
	public SQLiteDatabase mDB = null;

	/**
	 * Opening in the constructor runs onCreate or onUpgrade right away, through
	 * getWritableDatabase.
	 */
	public CacheDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		mContext = context;
		openDatabase();
	}

	public static volatile CacheDatabaseHelper s_instance = null;

	/**
	 * Double-checked locking on the volatile s_instance; once an instance exists, the context,
	 * name and version of later calls are ignored.
	 */
	public static CacheDatabaseHelper getInstance(Context context, String name, int version) {
		if (s_instance != null) {
			return s_instance;
		} else {
			synchronized (CacheDatabaseHelper.class) {
				if (s_instance == null) {
					s_instance = new CacheDatabaseHelper(context, name, version);
				}
			}
			return s_instance;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldVersion +",toVersion:" +newVersion);
		// Dropping before recreating discards every cached ad; otherwise CREATE TABLE IF NOT
		// EXISTS would keep the old schema.
		dropTable(db);
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(CacheColumns.CACHE_TABLE).append("(")
					.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,")
					.append(CacheColumns.AID).append(" INTEGER,")
					.append(CacheColumns.DING_XIANG).append(" TEXT,")
					.append(CacheColumns.DING_XIANG_MD).append(" TEXT,")
					.append(CacheColumns.DATU).append(" TEXT,")
					.append(CacheColumns.XIAOTU).append(" TEXT,")
					.append(CacheColumns.YINPIN).append(" TEXT,")
					.append(CacheColumns.URL).append(" TEXT,")

					.append(CacheColumns.CLICK).append(" TEXT,")
					.append(CacheColumns.IMPRESSION).append(" TEXT,")
					.append(CacheColumns.PLAYSTART).append(" TEXT,")
					.append(CacheColumns.EVENT).append(" TEXT,")
					.append(CacheColumns.DOWNLOAD_MONITOR).append(" TEXT,")

					.append(CacheColumns.START_TIME).append(" LONG,")
					.append(CacheColumns.END_TIME).append(" LONG,")
					.append(CacheColumns.AD_TYPE).append(" INTEGER,")
					.append(CacheColumns.DISPALY_TIMES).append(" INTEGER,")
					.append(CacheColumns.ENABLE_CLICK).append(" INTEGER,")
					.append(CacheColumns.ENABLE_SKIP).append(" INTEGER")
					.append(CacheColumns.ENABLE_SKIP).append(" INTEGER")
					.append(");");

			db.execSQL(sb.toString());
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++couldn't create table in downloads database");
			// Rethrown after logging, so the failure reaches the caller of getWritableDatabase.
			throw e;
		}
	}
	private void dropTable(SQLiteDatabase db) {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("DROP TABLE IF EXISTS ").append(CacheColumns.CACHE_TABLE);

			db.execSQL(sql.toString());
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
			throw ex;
		}

	}

	/**
	 * Returns the number of rows removed; whereClause and whereArgs go straight to
	 * SQLiteDatabase.delete, where a null whereClause removes all rows.
	 */
	public int delete(Uri uri, String whereClause, String[] whereArgs) {
		int count = 0;
		int table = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++delete,uri:" +uri);
		if ((mDB != null) && mDB.isOpen()) {
			if (table == 4) {
				count = mDB.delete(CacheColumns.CACHE_TABLE, whereClause, whereArgs);
			}
		}
		return count;
	}
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int table = URI_MATCHER.match(url);
		LogUtil.d(TAG, "+++query,url:" +url +",table:" +table);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		Cursor ret = null;

		if ((mDB != null) && mDB.isOpen()) {
			switch(table) {
			case 4:
				String orderBy = null;
				// Without a sort order, rows come back with the oldest start_time first.
				if (TextUtils.isEmpty(sortOrder)) {
					orderBy = CacheColumns.START_TIME + " ASC";
				} else {
					orderBy = sortOrder;
				}
				builder.setTables(CacheColumns.CACHE_TABLE);

				if (selectionArgs != null) {
					int count = selectionArgs.length;
					for (int i = 0; i < count; i ++)
					LogUtil.d(TAG, "query string selectionArgs: " + selectionArgs[i]);
				}

				// No grouping, having or limit is applied.
				ret = builder.query(mDB, projection, selection, selectionArgs, null, null, orderBy,null);
				break;
			default:
				return null;
			}

			if (ret != null) {
				// The wrapper relies on the SQLite cursor also being a CrossProcessCursor, which
				// the CacheCursor constructor casts to.
				ret = new CacheCursor(ret);
			}
		}
		return ret;
	}
	/**
	 * Failures leave mDB null instead of throwing; query and delete check for that before touching
	 * the database.
	 */
	public void openDatabase() {
		try {
			mDB = getWritableDatabase();
			LogUtil.d(TAG, "+++DatabaseHelper open database!!!");

		} catch (java.lang.IllegalStateException e) {
			mDB = null;
			LogUtil.e(TAG, "openDatabase error: " + e);
		} catch (SQLiteException e) {
			mDB = null;
			LogUtil.e(TAG, "openDatabase error: " + e);
		}
	}

	public void closeDatabase() {
		if ((mDB != null) && mDB.isOpen()) {
			try {
				mDB.close();
			} catch (Exception e) {
				// If close throws, close is tried once more before the error is logged.
				mDB.close();
				LogUtil.e(TAG, "closeDataBase error");
				e.printStackTrace();
			}
		}
	}


	/**
	 * Closes the database when the helper is garbage-collected, which cannot happen while
	 * s_instance still refers to it.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		closeDatabase();
	}
	/**
	 * Forwards the window-related CrossProcessCursor calls to the wrapped cursor, while
	 * CursorWrapper forwards the rest, so callers can use it as a CrossProcessCursor.
	 */
	public class CacheCursor extends CursorWrapper implements CrossProcessCursor {
		public CrossProcessCursor mCrossProcessCursor;
		public CacheCursor(Cursor cursor){
			super(cursor);
			mCrossProcessCursor = (CrossProcessCursor) cursor;
		}
		@Override
		public CursorWindow getWindow() {
			return mCrossProcessCursor.getWindow();
		}
		@Override
		public void fillWindow(int position, CursorWindow window) {
			mCrossProcessCursor.fillWindow(position, window);
		}
		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return mCrossProcessCursor.onMove(oldPosition, newPosition);
		}
	}
}
