/*
 * Reads this app's own version code and display label from the package manager; getVersionCode
 * returns 0 when the package lookup fails.
 */
package com.brivatia.hospital.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtils {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
