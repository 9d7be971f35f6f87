/*
 * Process-wide static state: context and activity references, download and update details, and
 * flags for network, new version and hospital selection. Fields are plain statics with no
 * synchronization, so readers get whatever was last written.
 */
package com.brivatia.hospital.hululibrary.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GlobalVar {

	public static Context appContext;
	public static Activity currentActivity;
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static String downloadUrl;
	public static String apkName;
	public static String downloadContent;
	public static long lastDownload = -1;
	public static boolean isNetworkConnected = false;
	public static boolean hasNewVersion = false;
	
	public static boolean hasSelectHospital = false;

}
