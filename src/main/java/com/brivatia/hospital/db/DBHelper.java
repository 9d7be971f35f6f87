package com.brivatia.hospital.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivatia.hospital.utils.LogX;

public class DBHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "xinhuanews.db";
	private static final int DATABASE_VERSION = 6;
	SQLiteDatabase db=null;
	private static DBHelper mInstance=null;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * One shared helper. The method is synchronized so that concurrent first calls create only
	 * one.
	 */
	public synchronized static DBHelper getInstance(Context context){
		if(mInstance==null){
			mInstance=new DBHelper(context);
		}
		return mInstance;
	}

	private void createTables(SQLiteDatabase db) {
		this.db=db;
		db.execSQL(DataModel.Message.CREATE_SQL);
		db.execSQL(DataModel.NewsInfo.CREATE_SQL);
		db.execSQL(DataModel.Constact.CREATE_SQL);
		db.execSQL(DataModel.AssayHistory.CREATE_SQL);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			createTables(db);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each step runs when the old version is below it, so an install from any older version
		// passes every later step. CREATE IF NOT EXISTS leaves existing tables as they are.
		// "assay" is dropped first so its new schema applies, and its old rows are lost.
		if (oldVersion < 4) {
			LogX.print("update databases create tables----------------->");
			db.execSQL(DataModel.Message.CREATE_SQL);
			db.execSQL(DataModel.NewsInfo.CREATE_SQL);
			db.execSQL(DataModel.Constact.CREATE_SQL);
			db.execSQL("DROP TABLE IF EXISTS 'assay'");
			db.execSQL(DataModel.AssayHistory.CREATE_SQL);
		}
		if (oldVersion < 5) {
			db.execSQL("delete from message");
		}
		if (oldVersion < 6) {
			db.execSQL("delete from constact");
		}

	}
	

}
