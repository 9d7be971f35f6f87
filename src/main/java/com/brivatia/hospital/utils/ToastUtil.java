/*
 * The toast helpers show through GlobalVar.appContext, which must be set first. showMessageOnExit
 * shows a message, finishes every activity in GlobalVar.activityList plus the given one, and then
 * kills the process.
 */
package com.brivatia.hospital.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;

public class ToastUtil {

	public static void toast(String msg) {
		Toast.makeText(GlobalVar.appContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(int resId) {
		Toast.makeText(GlobalVar.appContext, resId, Toast.LENGTH_SHORT).show();
	}

	// 提示后关闭所有界面，提示显示完后结束进程
	public static void showMessageOnExit(String msg, Activity activity) {
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		// Iterates over a copy, so the loop is not disturbed if finishing an activity changes the
		// shared list.
		for (Activity act : new ArrayList<Activity>(GlobalVar.activityList)) {
			act.finish();
		}
		activity.finish();
		// 3500 ms matches a long toast, so the message can finish showing before the process ends.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 3500);
	}
}
