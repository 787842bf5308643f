/*
 * Owns the SQLite database that holds the user table and serves Uri-addressed insert, delete,
 * query and update calls against it, in the manner of a content provider. getInstance lazily
 * builds one shared helper, and its constructor opens a writable database. Each data method first
 * checks that this database is non-null and open, and returns null or 0 if it is not. URI_MATCHER
 * maps the collection Uri to USER_ITEMS and a row Uri to USER_ITEM_ID; each method acts only on
 * the codes it switches on. On a version change, onUpgrade renames the table, recreates it and
 * copies the rows back.
 */
package com.ixderex.music.login.db;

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

import com.ixderex.music.login.db.DBConfig.UserItemColumns;
import com.ixderex.utils.LogUtil;

import java.util.List;

/**
 * Keeps the user table and gives insert, delete, query and update access to it.
 * On upgrade the old table is copied into a newly created one.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String TAG = "UserDatabaseHelper";

	public static final String DATABASE_NAME = "UltimateUserDB.db";
	public static final int DATABASE_VERSION = 3;
	public static final String TABLE_USER = "ultimate_user";

	/**
	 * Filled in the static block. match returns NO_MATCH (-1) for any other Uri, and every data
	 * method then returns null or 0.
	 */
	public static final UriMatcher URI_MATCHER;
	public static final int USER_ITEMS = 4;
	public static final int USER_ITEM_ID = 5;

	/**
	 * closeDataBase sets this back to null, so the next getInstance call builds a fresh helper.
	 */
	public static volatile DBHelper instance = null;

	public Context mContext = null;
	public SQLiteDatabase mDatabase = null;

	/**
	 * Registers the content Uri patterns used to access the user table.
	 */
	static {
		/* Initializes the UriMatcher object. */
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		/* Adds "content://Ultimate.Music.User/ultimate_user" as "USER_ITEMS". */
		URI_MATCHER.addURI(DBConfig.UserItemColumns.AUTHORITY, TABLE_USER, USER_ITEMS);

		/* Adds "content://Ultimate.Music.User/ultimate_user/#" as "USER_ITEM_ID". */
		URI_MATCHER.addURI(DBConfig.UserItemColumns.AUTHORITY, TABLE_USER + "/#", USER_ITEM_ID);
	}

	/**
	 * Opening the database here triggers onCreate or onUpgrade. If opening fails, mDatabase stays
	 * null and getInstance tries again on its next call.
	 */
	public DBHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		mDatabase = null;

		openDataBase();
	}

	/**
	 * Forwards the window calls to the wrapped cursor. The constructor casts, so the cursor must
	 * implement CrossProcessCursor, as SQLiteCursor does; any other cursor throws
	 * ClassCastException.
	 */
	public class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {
		public CrossProcessCursor mCursor;

		public ReadOnlyCursorWrapper(Cursor cursor) {
			super(cursor);
			mCursor = (CrossProcessCursor)cursor;
		}

		@Override
		public void fillWindow(int position, CursorWindow window) {
			mCursor.fillWindow(position, window);
		}

		@Override
		public CursorWindow getWindow() {
			return mCursor.getWindow();
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return mCursor.onMove(oldPosition, newPosition);
		}

	}

	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table and its rows untouched. Failures are
	 * logged and rethrown so that onUpgrade sees them.
	 */
	private void createTable(final SQLiteDatabase db) {
		LogUtil.d(TAG, "++++create table in users database");

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_USER).append(" (");
			// INTEGER PRIMARY KEY makes _id the SQLite rowid, so the row id that insert returns is
			// the same value as _id.
			sb.append(UserItemColumns._ID).append(" INTEGER PRIMARY KEY,").append(UserItemColumns.PUID).append(" TEXT,");
			sb.append(UserItemColumns.NICKNAME).append(" TEXT,").append(UserItemColumns.MEMBERID).append(" TEXT,");
			sb.append(UserItemColumns.LIBRARYID).append(" TEXT,").append(UserItemColumns.SUBSCRIPTIONPLANID).append(" INTEGER,");
			sb.append(UserItemColumns.VIPENDTIME).append(" TEXT,");
			sb.append(UserItemColumns.SPACETOTAL).append(" INTEGER,").append(UserItemColumns.SPACEUSED).append(" INTEGER,");
			sb.append(UserItemColumns.ADDEDTIME).append(" LONG");
			sb.append(");");

			db.execSQL(sb.toString());

		} catch (SQLException e) {
			LogUtil.d(TAG,"++++couldn't create table in users database");
			throw e;
		}
	}

	private void dropTable(final SQLiteDatabase db) {
		LogUtil.d(TAG,"++++drop table in users database");

		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER + ";");

		} catch (SQLException e) {
			LogUtil.d(TAG,"++++couldn't drop table in users database");
			throw e;
		}
	}	
	
	/**
	 * Removes temp_table, the renamed old table that renameTemp leaves behind for insertTabel to
	 * read from.
	 */
	private void dropTemp(final SQLiteDatabase db) {
		LogUtil.d(TAG,"++++drop table in users database");

		try {
			db.execSQL("DROP TABLE IF EXISTS temp_table" + ";");

		} catch (SQLException e) {
			LogUtil.d(TAG,"++++couldn't drop table in users database");
			throw e;
		}
	}

	/**
	 * Uses double-checked locking on the volatile field. A helper whose database failed to open
	 * (mDatabase null) is replaced as well, so each call retries opening. The returned helper can
	 * still hold a null mDatabase, and then its data methods return null or 0.
	 */
	public static DBHelper getInstance(final Context context) {
		if (instance == null || instance.mDatabase == null) {
			synchronized (DBHelper.class) {
				if (instance == null || instance.mDatabase == null) {
					instance = new DBHelper(context);
				}
			}
		}

		return instance;
	}

	private Uri insertInternal(Uri url, ContentValues values) {
		try {
			long rowId;
			Uri newUri = null;
			int table = URI_MATCHER.match(url);
			LogUtil.d(TAG, "+++insertInternal,uri:" + url + ",match:" + table);

			if (mDatabase == null) {
				LogUtil.d(TAG, "+++insertInternal, Database is null");
				return null;
			}

			if (!mDatabase.isOpen()) {
				LogUtil.d(TAG, "+++insertInternal, Database is not open");
				return null;
			}

			switch (table) {
				case USER_ITEMS:
					rowId = mDatabase.insert(TABLE_USER, "", values);
					LogUtil.d(TAG, "+++insertInternal, rowId=" + rowId);
					if (rowId > 0) {
						newUri = Uri.parse(DBConfig.UserItemColumns.getContentUri() + "/" + rowId);
						LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + newUri);
					}
					break;
			}
			return newUri;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies every row from temp_table into the new table. Both sides list the same columns in the
	 * same order, so _id values carry over. The copy succeeds only when temp_table has all ten of
	 * these columns.
	 */
	private void insertTabel(final SQLiteDatabase db) {
		LogUtil.d(TAG,"++++insert table in users database");

		try {

			StringBuilder cols = new StringBuilder();

			cols.append(UserItemColumns._ID).append(",");
			cols.append(UserItemColumns.PUID).append(",");
			cols.append(UserItemColumns.NICKNAME).append(",");
			cols.append(UserItemColumns.MEMBERID).append(",");
			cols.append(UserItemColumns.LIBRARYID).append(",");
			cols.append(UserItemColumns.SUBSCRIPTIONPLANID).append(",");
			cols.append(UserItemColumns.VIPENDTIME).append(",");
			cols.append(UserItemColumns.SPACETOTAL).append(",");
			cols.append(UserItemColumns.SPACEUSED).append(",");
			cols.append(UserItemColumns.ADDEDTIME);

			db.execSQL("INSERT INTO " + TABLE_USER + " (" + cols.toString() + ") SELECT " + cols.toString() + " FROM temp_table" + ";");

		} catch (SQLException e) {
			LogUtil.d(TAG,"++++couldn't insert table in users database");
			throw e;
		}
	}

	/**
	 * getWritableDatabase creates or upgrades the file as needed, through onCreate or onUpgrade.
	 * Any failure is printed, and mDatabase is left null.
	 */
	private void openDataBase() {
		if (mDatabase == null) {
			try {
				mDatabase = getWritableDatabase();
				LogUtil.d(TAG, "+++DatabaseHelper open database!!!");
			} catch (Exception e){
				e.printStackTrace();
				mDatabase = null;
				return;
			}
		}
	}

	private void renameTemp(final SQLiteDatabase db) {
		LogUtil.d(TAG,"++++rename table in users database");

		try {
			db.execSQL("ALTER TABLE " + TABLE_USER + " RENAME TO temp_table" + ";");

		} catch (SQLException e) {
			LogUtil.d(TAG,"++++couldn't rename table in users database");
			throw e;
		}
	}

	/**
	 * Clearing the static instance makes getInstance build a new helper next time. References
	 * already held still point to this helper, and its closed database makes their data calls
	 * return null or 0.
	 */
	public void closeDataBase() {
		if (mDatabase != null) {
			try {
				mDatabase.close();
				instance = null;
				LogUtil.e(TAG, "closeDataBase");
			} catch (Exception e) {
				mDatabase.close();
				LogUtil.e(TAG, "closeDataBase error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the collection Uri deletes, and the method returns the number of rows removed. where
	 * and whereArgs go straight to SQLite, so a null where deletes every row.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		int table = URI_MATCHER.match(uri);
		int changed = 0;

		LogUtil.d(TAG, "+++delete,uri:" + uri + ", where:" + where);

		if (mDatabase == null || !mDatabase.isOpen()) {
			return 0;
		}

		switch(table) {
			case USER_ITEMS:
				changed = mDatabase.delete(TABLE_USER, where, whereArgs);
				break;
		}

		return changed;
	}


	@Override
	public void finalize() throws Throwable {
		super.finalize();

		closeDataBase();
	}

	public Uri insert(Uri url, ContentValues values) {
		return insertInternal(url, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");

		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + fromVersion + ",toVersion:" + toVersion);

		try {
			renameTemp(db);

			createTable(db);

			insertTabel(db);

			dropTemp(db);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only USER_ITEMS queries; any other Uri gives null. With a null or empty orderBy, rows come
	 * newest added_time first. The cursor is wrapped in ReadOnlyCursorWrapper before it is
	 * returned.
	 */
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String orderBy) {
		int table = URI_MATCHER.match(url);
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		LogUtil.d(TAG, "+++query,url:" + url + ",table:" + table);
		if (mDatabase == null || !mDatabase.isOpen()) {
			return null;
		}

		Cursor ret = null;

		switch (table) {
			case USER_ITEMS:
				String sortOrder;
				if (orderBy == null || orderBy.length() == 0) {
					sortOrder = UserItemColumns.ADDEDTIME + " DESC";
				} else {
					sortOrder = orderBy;
				}
				qBuilder.setTables(TABLE_USER);
				if (selectionArgs != null){
					for (String selectionArg : selectionArgs) {
						LogUtil.d(TAG, "query string selectionArgs: " + selectionArg);
					}
				}
				ret = qBuilder.query(
						mDatabase,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						sortOrder,
						null);
				break;
		}

		if (ret != null) {
			ret = new ReadOnlyCursorWrapper(ret);
		}

		return ret;
	}

	/**
	 * USER_ITEMS applies the caller's selection. USER_ITEM_ID ignores selection and targets the id
	 * in the Uri. Empty values change nothing and return 0.
	 */
	public int update(Uri url, ContentValues values, String selection, String[] selectionArgs) {
		int table = URI_MATCHER.match(url);
		int changed = 0;

		LogUtil.d(TAG, "+++update,uri:" + url + ",match:" + table);

		if (mDatabase == null || !mDatabase.isOpen()) {
			return 0;
		}

		switch (table) {
			case USER_ITEMS:
				if (values.size() > 0) {
					try {
						// Failures are printed and leave changed at 0. In the USER_ITEM_ID branch
						// below, exceptions propagate to the caller instead.
						changed = mDatabase.update(TABLE_USER, values, selection, selectionArgs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case USER_ITEM_ID:
				List<String> pathSegments = url.getPathSegments();
				String rowId = pathSegments.get(1);
				String myWhere = UserItemColumns._ID + " = " + Long.parseLong(rowId);
				if (values.size() > 0) {
					LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:" + myWhere);
					changed = mDatabase.update(TABLE_USER, values, myWhere, null);
				}
				break;
			default:
				LogUtil.d(TAG, "++unknown uri!");
				break;
		}

		return changed;
	}
}
