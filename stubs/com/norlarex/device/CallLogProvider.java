// Stands in for the device's call-log provider (authority call_log), which Robolectric lacks.
package com.norlarex.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The calls table (content://call_log/calls) in SQLite, with the real column names; selections,
 * ? args and orders go to SQLite as the caller gives them.
 */
public class CallLogProvider extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name keeps the database in memory, unlike the device's stored call log.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static boolean isCalls(Uri uri) {
		return uri.getPathSegments().size() == 1 && "calls".equals(uri.getPathSegments().get(0));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only the bare calls path matches; the device's provider also serves calls/ with an id.
		if (!isCalls(uri)) return null;
		return helper.getReadableDatabase().query("calls", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!isCalls(uri)) return null;
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("calls", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (!isCalls(uri)) return 0;
		return helper.getWritableDatabase().update("calls", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and returns 0, unlike the device's provider.
		return 0;
	}
}
