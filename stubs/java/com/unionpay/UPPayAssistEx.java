// Stand-in for UnionPay's payment plug-in launcher.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/**
	 * spId and sysProvider are ignored in this stub.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		Intent i = new Intent(activity, payActivity);
		i.putExtra("tn", tn);
		i.putExtra("mode", mode);
		activity.startActivityForResult(i, 10);
	}
}
