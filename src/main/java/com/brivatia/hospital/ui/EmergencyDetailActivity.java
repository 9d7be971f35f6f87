/*
 * Shows one emergency entry, using the "name" extra as the title and the "details" extra as the
 * body text.
 */
package com.brivatia.hospital.ui;

import android.view.View;

import com.brivatia.hospital.R;

public class EmergencyDetailActivity extends  BaseActivity{

	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initView() {
		setContentView(R.layout.emergency_detail);
		String name = getIntent().getStringExtra("name");
		setTitleLabel(name);
		setTextViewInfo(R.id.details, getIntent().getStringExtra("details"));
	}

}
