/*
 * Builds paths under external storage; the trailing separator lets callers append file names
 * directly.
 */
package com.brivatia.hospital.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

	// 外部存储根目录，以分隔符结尾
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
}
