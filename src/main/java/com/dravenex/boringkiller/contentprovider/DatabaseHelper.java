/*
 * Creates and versions the Boring.db database at schema version 2. A fresh install runs onCreate
 * and gets both tables. A database made at version 1 gets only the offline table added by
 * onUpgrade, and its favs rows are kept.
 */
package com.dravenex.boringkiller.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper implements UriContract {
	public DatabaseHelper(Context context) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on existing databases.
		super(context, "Boring.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favs "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "contentid TEXT NOT NULL,"
				+ "contenturl TEXT NOT NULL,"
				+ "sharecount INTEGER NOT NULL, "
				+ "favcount INTEGER NOT NULL, "
				+ "bpic TEXT NOT NULL,"
				+ "sharetext TEXT NOT NULL,"
				+ "sharepic TEXT NOT NULL,"
				+ "create_time TEXT NOT NULL"
				+ ")");
		// Must match the offline definition in onUpgrade, so that fresh and upgraded installs end
		// with the same columns.
		db.execSQL("CREATE TABLE offline "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "contentid TEXT NOT NULL,"
				+ "path TEXT NOT NULL,"
				+ "read INTEGER NOT NULL,"
				+ "contenturl TEXT NOT NULL,"
				+ "sharecount INTEGER NOT NULL, "
				+ "favcount INTEGER NOT NULL, "
				+ "bpic TEXT NOT NULL,"
				+ "sharetext TEXT NOT NULL,"
				+ "sharepic TEXT NOT NULL,"
				+ "create_time TEXT NOT NULL"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Example: an upgrade from 1 to 2 creates offline, while a database already at 2 skips
		// this block on any later upgrade.
		if(oldVersion < 2){
			//升级到2
			db.execSQL("CREATE TABLE offline "
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "contentid TEXT NOT NULL,"
					+ "path TEXT NOT NULL,"
					+ "read INTEGER NOT NULL,"
					+ "contenturl TEXT NOT NULL,"
					+ "sharecount INTEGER NOT NULL, "
					+ "favcount INTEGER NOT NULL, "
					+ "bpic TEXT NOT NULL,"
					+ "sharetext TEXT NOT NULL,"
					+ "sharepic TEXT NOT NULL,"
					+ "create_time TEXT NOT NULL"
					+ ")");
		}

	}

}
