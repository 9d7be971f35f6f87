/*
 * On each change it queries the SMS provider newest first and reads only the top row's body. The
 * first standalone run of 4 to 6 digits in that body goes into the EditText, and a body without
 * one leaves the field alone.
 */
package com.brivatia.hospital.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信，把最新一条短信中的验证码填入输入框
 */
public class SmsContent extends ContentObserver {
	private Activity activity;
	private EditText editText;

	public SmsContent(Activity activity, Handler handler, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/"),
				new String[]{"body"}, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			String body = cursor.getString(cursor.getColumnIndex("body"));
			// The lookarounds stop a match inside a longer number: "1234567" gives nothing, while
			// "code 834512." gives 834512.
			Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(body == null ? "" : body);
			if (m.find()) {
				editText.setText(m.group());
			}
		}
		// Reached whether or not a row or a code was found.
		cursor.close();
	}
}
