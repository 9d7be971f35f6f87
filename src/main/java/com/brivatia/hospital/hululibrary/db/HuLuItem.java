/*
 * One detected loud segment, stored by ORMLite; rid holds its record's id and seq its one-based
 * position.
 */
package com.brivatia.hospital.hululibrary.db;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class HuLuItem {

	@DatabaseField(generatedId = true)
    public  int id;
	@DatabaseField
    public  Date startTime;
	@DatabaseField
    public  Date endTime;
	@DatabaseField	
    public  String path;
	@DatabaseField
    public int rid;
	@DatabaseField
	public int seq;
}
