/*
 * Static fields shared across the app: the result of an update check, the application context,
 * activity tracking, and network and hospital-selection flags.
 */
package com.brivatia.hospital.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GlobalVar {
	public static boolean hasNewVersion;
	public static String downloadUrl;
	public static String downloadContent;
	// 如果有新版本，则保存新下载安装包的名称
	public static String apkName;
	// 如果有新版本，则保存新版本的下载id
	public static long lastDownload = -1;

	/**
	 * Must be set before PreferencesUtil.saveIsFirst or saveLoginInfo run, because both read it.
	 */
	public static Context appContext;
	public static Activity currentActivity;
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static boolean isNetworkConnected = false;

	public static boolean hasSelectHospital = false;

}
