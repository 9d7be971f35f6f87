/*
 * Lazily creates one shared instance from the application context held in GlobalVar, and keeps
 * that context and its ContentResolver for callers.
 */
package com.brivatia.hospital.db;

import android.content.ContentResolver;
import android.content.Context;

import com.brivatia.hospital.utils.GlobalVar;

public class DBManager {
	private static DBManager instance = null;
	public Context context;
	private ContentResolver cr;
	protected DBManager(Context context) {
		this.context = context;
		this.cr = context.getContentResolver();
	}

	public static DBManager getInstance() {
		if(instance == null){
			instance = new DBManager(GlobalVar.appContext);
		}
		return instance;
	}
	

}
