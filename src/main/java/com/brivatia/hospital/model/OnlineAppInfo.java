/*
 * Gson fills these fields by name and there are no setters, so the field names, install_url
 * included, must match the JSON keys.
 */
package com.brivatia.hospital.model;

/**
 * fir.im 最新版本信息（Gson 解析）
 */
public class OnlineAppInfo {
	private int version;
	private String changelog;
	private String install_url;

	public int getVersion() {
		return version;
	}

	public String getChangelog() {
		return changelog;
	}

	public String getInstall_url() {
		return install_url;
	}
}
