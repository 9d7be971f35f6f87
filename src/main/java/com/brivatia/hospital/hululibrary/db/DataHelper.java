/*
 * Opens the SQLite database through ORMLite and creates the item and record tables when it is
 * first created. Table creation errors are only printed, not rethrown. onUpgrade changes no
 * tables, so raising DATABASE_VERSION leaves the existing schema as it is.
 */
package com.brivatia.hospital.hululibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "huhu.db";
	Context context;
	public static int DATABASE_VERSION=1;

	public DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			// TableUtils throws java.sql.SQLException, while the outer catch handles Android's
			// unchecked SQLException.
			try {
				TableUtils.createTable(connectionSource, HuLuItem.class);
				TableUtils.createTable(connectionSource, HuLuRecord.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		System.out.println("onUpgrade()...");
	}

	@Override
	public void close() {
		super.close();
	}

}
