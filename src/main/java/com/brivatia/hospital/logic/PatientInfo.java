/*
 * Holds one saved patient as four plain strings with no checks; being Serializable, it travels
 * whole as an Intent extra, as the test's "patient" extra does.
 */
package com.brivatia.hospital.logic;

import java.io.Serializable;

/**
 * 常用就诊人（constact 表的一行）
 */
public class PatientInfo implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String mobile;
	private String identity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}
}
