/*
 * Exposes the app's SQLite tables as a content provider. The first path segment of each URI is
 * used as the table name, and every call goes straight to the database from DBHelper. Insert,
 * update and delete notify observers of the URI they were given. Query registers its cursor on
 * that same URI, so cursors opened there are told of those writes.
 */
package com.brivatia.hospital.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * content://com.brivatia.hospital/<表名>，表见 DataModel
 */
public class HospitalProvider extends ContentProvider {
	/**
	 * Created in onCreate; every later call reads or writes through it.
	 */
	private DBHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A URI without a path segment fails at get(0), before any database work.
		Cursor c = dbHelper.getReadableDatabase().query(uri.getPathSegments().get(0), projection,
				selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbHelper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the URI; SQLiteDatabase.insert returns -1 when the row
		// cannot be written, and that -1 is appended the same way.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
