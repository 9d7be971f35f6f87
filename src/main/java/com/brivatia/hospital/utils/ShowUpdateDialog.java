/*
 * Shows a dialog with the given changelog. Choosing 升级 starts an apk download from install_url to
 * a newly named file under the SD card path and appName; choosing 取消 only dismisses the dialog.
 */
package com.brivatia.hospital.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.File;

import org.unreal.download.DownloadManager;

public class ShowUpdateDialog {

	public static void needUpdate(final Context context, String changelog,final String install_url,final String appName) {
		new AlertDialog.Builder(context).setTitle("发现新版本！")
				.setMessage(changelog)
				.setPositiveButton("升级", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The millisecond timestamp gives each download its own name, such as
						// update-<millis>.apk, so an earlier download's file is not overwritten.
						String downapkName = "update-"
								+ System.currentTimeMillis() + ".apk";
								// The SD card path and appName are joined with no separator, so
								// the path must already end in one for appName to become a folder.
								String destFileDir = SDCardUtils.getSDCardPath()
										+ appName + File.separator + downapkName;
								Log.e("TAG", "==apk安装路径" + destFileDir);
						// 初始化下载流程
								DownloadManager
										.donwloadApk(context, install_url, destFileDir);
					}
				}).setNegativeButton("取消", null).show();
	}

}
