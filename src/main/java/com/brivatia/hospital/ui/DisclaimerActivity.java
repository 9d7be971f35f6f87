/*
 * Shows a static disclaimer screen: it sets the title and renders the disclaimer string resource
 * as styled text.
 */
package com.brivatia.hospital.ui;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brivatia.hospital.R;

public class DisclaimerActivity extends BaseActivity{

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_disclaimer_about);
		setTextViewInfo(R.id.title_label, "声明");
		TextView disclaimer = (TextView) findViewById(R.id.disclaimer_about);
		// Html.fromHtml turns markup in the resource into styled text, so tags are rendered rather
		// than shown literally.
		disclaimer.setText(Html.fromHtml(getResources().getString(R.string.disclaimer)));
	}
	

}
