/*
 * Shows the app's about screen: initView loads the layout, sets the title, renders an HTML string
 * resource into the about text and builds a version line from a fixed label plus this app's
 * installed version name.
 */
package com.brivatia.hospital.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brivatia.hospital.R;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_disclaimer_about);
		setTextViewInfo(R.id.title_label, "关于我们");
		TextView about = (TextView) findViewById(R.id.disclaimer_about);
		about.setText(Html.fromHtml(getResources().getString(R.string.abouts)));
		TextView text_version = (TextView) findViewById(R.id.text_version);
		String versionName = "智慧医疗" + "  " + getVersionName();
		text_version.setText(versionName);
	}
	/**
	 * Reads the version name from this app's own package info, with no extra flags; on any
	 * exception the stack trace is printed and the empty string is returned, so the version line
	 * then shows only the label.
	 */
	public String getVersionName() {
		String versionName = "";
		try {
			PackageManager pManager = getPackageManager();
			PackageInfo pinfo = pManager.getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
