// Stand-in for Umeng's update settings: no-ops.
package com.umeng.update;

public class UpdateConfig {
	public static void setDebug(boolean debug) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}
}
