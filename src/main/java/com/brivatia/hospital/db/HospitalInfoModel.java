/*
 * Holds one hospital entry as plain string fields behind setters and getters. Nothing is
 * validated, converted or defaulted, so every field stays null until it is set. The status and
 * reason fields belong together: reason explains an entry whose status rules it out.
 */
package com.brivatia.hospital.db;

/**
 * 医院列表中的一项
 */
public class HospitalInfoModel {
	private String address;
	private String hospid;
	private String image;
	private String levelInfo;
	private String name;
	private String reason;	// status 为 "2" 时不可选的原因
	private String status;
	private String tel;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHospid() {
		return hospid;
	}

	public void setHospid(String hospid) {
		this.hospid = hospid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLevelInfo(String levelInfo) {
		this.levelInfo = levelInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
