/*
 * Content provider over the app's SQLite database. It exposes the favs and offline tables through
 * matcher codes 1 and 3, and also registers webcache as code 2. onCreate opens one writable
 * database that every other method uses. Those methods are synchronized, so calls run one at a
 * time.
 */
package com.dravenex.boringkiller.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DataProvider extends ContentProvider implements UriContract {

	/**
	 * Uris outside the three registered paths match NO_MATCH and fall through every switch below.
	 */
	public static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.dravenex.boringkiller", "favs", 1);
		uriMatcher.addURI("com.dravenex.boringkiller", "webcache", 2);
		uriMatcher.addURI("com.dravenex.boringkiller", "offline", 3);
	}

	private SQLiteDatabase db;
	private SQLiteOpenHelper dbHelper;

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		// Stays -1 for any uri other than favs or offline, webcache included.
		int result = -1;
		switch (uriMatcher.match(uri)) {
		case 1:
			result = db.delete("favs", selection, selectionArgs);
			break;
		case 3:
			result = db.delete("offline", selection, selectionArgs);
			break;
		}
		// Observers are notified even when no table matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
		case 1:
			// 把记录添加到数据库
			db.insert("favs", null, values);
			break;
		case 3:
			// 把记录添加到数据库
			db.insert("offline", null, values);
			break;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns the uri passed in, not one carrying the new row id.
		return uri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		// Opening the writable database here runs DatabaseHelper.onCreate or onUpgrade when
		// needed.
		db = dbHelper.getWritableDatabase();
		return false;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			// The caller's projection and sortOrder are ignored for favs; every column comes back,
			// highest create_time first.
			cursor = db.query("favs", null, selection,
					selectionArgs, null, null,
					"create_time DESC");
			break;
		case 3:
			// With no sortOrder, at most five rows come back, lowest _id first; for example, with
			// 12 rows that is ids 1 to 5. LIMIT rides on the ORDER BY text.
			if (sortOrder == null) {
				sortOrder = "_id ASC LIMIT 5";
			}
			cursor = db.query("offline", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		}
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		switch (uriMatcher.match(uri)) {
		// Only offline rows can be updated, and no change notification is sent.
		case 3:
			result = db.update("offline", values, selection,
					selectionArgs);
			break;
		}
		return result;
	}

}
