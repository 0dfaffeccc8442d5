// Stands in for the device's contacts provider (authority com.android.contacts), which Robolectric lacks.
package com.norlarex.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Phones, group memberships and photos are rows of one data table told apart by mimetype, with
 * the column names of the real provider; groups have their own table. Selections, ? args and
 * orders go to SQLite as the caller gives them.
 */
public class ContactsProvider extends ContentProvider {

	private static final String PHONE_TYPE = "vnd.android.cursor.item/phone_v2";
	private static final String PHOTO_TYPE = "vnd.android.cursor.item/photo";

	private static final int PHONES = 1;
	private static final int DATA = 2;
	private static final int GROUPS = 3;
	private static final int LOOKUP = 4;
	private static final int LOOKUP_PHOTO = 5;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI("com.android.contacts", "data/phones", PHONES);
		matcher.addURI("com.android.contacts", "data", DATA);
		matcher.addURI("com.android.contacts", "groups", GROUPS);
		matcher.addURI("com.android.contacts", "contacts/lookup/*", LOOKUP);
		matcher.addURI("com.android.contacts", "contacts/lookup/*/photo", LOOKUP_PHOTO);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name keeps both tables in memory, unlike the device's stored contacts.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " display_name TEXT, lookup TEXT, photo_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " account_name TEXT, account_type TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (matcher.match(uri)) {
			case PHONES:
				String where = "mimetype = ?";
				if (selection != null) where += " AND (" + selection + ")";
				String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
				args[0] = PHONE_TYPE;
				if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
				return db.query("data", projection, where, args, null, null, sortOrder);
			case DATA:
				return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
			case GROUPS:
				return db.query("groups", projection, selection, selectionArgs, null, null, sortOrder);
			case LOOKUP:
				// Projection, selection and order are ignored and only _id is returned, unlike the
				// device's provider, which honors the projection.
				return db.rawQuery("SELECT DISTINCT contact_id AS _id FROM data WHERE lookup = ?",
						new String[]{uri.getPathSegments().get(2)});
			case LOOKUP_PHOTO:
				// This also ignores the projection and returns only data15.
				return db.rawQuery("SELECT data15 FROM data WHERE mimetype = ? AND contact_id IN"
								+ " (SELECT contact_id FROM data WHERE lookup = ?)",
						new String[]{PHOTO_TYPE, uri.getPathSegments().get(2)});
			default:
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (matcher.match(uri)) {
			case PHONES:
				ContentValues phone = new ContentValues(values);
				phone.put("mimetype", PHONE_TYPE);
				return ContentUris.withAppendedId(uri, db.insert("data", null, phone));
			case DATA:
				return ContentUris.withAppendedId(uri, db.insert("data", null, values));
			case GROUPS:
				return ContentUris.withAppendedId(uri, db.insert("groups", null, values));
			default:
				return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0, unlike the device's provider.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and returns 0, unlike the device's provider.
		return 0;
	}
}
