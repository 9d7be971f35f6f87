/*
 * Info-level logging under one tag that prints nothing unless enabled is true.
 */
package com.brivatia.hospital.utils;

import android.util.Log;

public class LogX {
	public static final String TAG = "OnlineAnswer";
    public static boolean enabled = false;
    
    public static void print(String str) {
        if (enabled) {
            Log.i(TAG, str);
        }
    }
}
