/*
 * Holds the database contract. For each of four tables it gives the table name, the column names,
 * a content URI under the shared authority, and the CREATE statement that DBHelper runs on
 * creation and upgrade.
 */
package com.brivatia.hospital.db;

import android.net.Uri;

public final class DataModel {

	public static final String AUTHORITY = "com.brivatia.hospital";

	
	public static final class Message {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/message");

		// Table name
		public static final String TABLE_NAME = "message";

		// Columns
		public static final String ID = "_id";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String DATE = "date";
		

		/**
		 * IF NOT EXISTS lets DBHelper run this again during an upgrade without failing on an
		 * existing table. The _id column autoincrements, as in the other tables.
		 */
		public static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
				 + TABLE_NAME +"("+ID+" integer PRIMARY KEY AUTOINCREMENT"+" ,"
				+ TITLE + " varchar" + ", "
				+ CONTENT + " varchar" + ",  " 
				
				+ DATE + " varchar" + " )";
	}
	
	public static final class NewsInfo {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/newsinfo");

		// Table name
		public static final String TABLE_NAME = "newsinfo";

		// Columns
		public static final String JSON = "json";
		public static final String ID = "_id";
		public static final String REF_ID="refId";
	
		/**
		 * Here the json column comes first and the table name is quoted in backticks; refId is
		 * declared BIGINT to hold 64-bit values.
		 */
		public static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
				 + "`"+ TABLE_NAME +"`"+" ("+ JSON + " VARCHAR"
				 +" , "+ID+" INTEGER PRIMARY KEY AUTOINCREMENT"
				 +" , "+REF_ID +" BIGINT "
				 + ")";
					
	}
	
	public static final class Constact {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/constact");

		// Table name
		public static final String TABLE_NAME = "constact";

		// Columns
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String MOBILE = "mobile";
		public static final String IDENTITY = "identity";

		public static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
				 + "`"+ TABLE_NAME +"`"+" ("+ NAME + " VARCHAR"
				 +" , "+ID+" INTEGER PRIMARY KEY AUTOINCREMENT"
				 +" , "+ MOBILE + " VARCHAR"
				 +" ,"+ IDENTITY + " VARCHAR"
				 + " )";
	}
		
	public static final class AssayHistory {
		/**
		 * The table is named assay rather than after the class. DBHelper drops and recreates it
		 * when upgrading from below version 4, so its rows do not survive that upgrade.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/assay");
		
		// Table Name
		public static final String TABLE_NAME = "assay";
		
		// columns
		public static final String ID = "_id";
		public static final String ASSAY_CODE = "code";
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String REPORT_TYPE = "reportType";
		
		public static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " 
				+ "`"+TABLE_NAME + "`" +" ("
				+ ASSAY_CODE + " VARCHAR " 
				+ ", "+ID +" INTEGER PRIMARY KEY AUTOINCREMENT"
				+"," + TYPE + "  VARCHAR "
				+"," + NAME + "  VARCHAR "
				+","+REPORT_TYPE + "  VARCHAR "
				+")";
	}
}
