/*
 * One listening session; isChecked has no DatabaseField annotation, so it is never stored.
 */
package com.brivatia.hospital.hululibrary.db;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class HuLuRecord {

	@DatabaseField(generatedId = true)
	public  int id;
	@DatabaseField
	public  Date startTime;
	@DatabaseField
	public  Date endTime;
	@DatabaseField
	public  String path;
	@DatabaseField
	public  int huluNum;
	public  boolean isChecked;
}
