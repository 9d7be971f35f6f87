/*
 * Holds one bookable time slot in plain fields set one by one. count is the only numeric field and
 * starts at 0, checked starts false, and every string field stays null until set.
 */
package com.brivatia.hospital.logic;

/**
 * 医生的一个可预约时间段
 */
public class WorkArragement {
	private String time;		// 时间段
	private String queryNo;		// 号序，逗号分隔
	/**
	 * Starts at 0, so a slot whose count was never set reads as having none left.
	 */
	private int count;			// 余号
	private String name;		// 医生姓名
	private String regConst;	// 挂号费
	private String regType;		// 挂号类型
	private String regid;		// HIS reginfoid
	private String date;
	/**
	 * Selection state kept beside the slot's data; setting it changes no other field.
	 */
	private boolean checked;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getQueryNo() {
		return queryNo;
	}

	public void setQueryNo(String queryNo) {
		this.queryNo = queryNo;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegConst() {
		return regConst;
	}

	public void setRegConst(String regConst) {
		this.regConst = regConst;
	}

	public String getRegType() {
		return regType;
	}

	public void setRegType(String regType) {
		this.regType = regType;
	}

	public String getRegid() {
		return regid;
	}

	public void setRegid(String regid) {
		this.regid = regid;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
