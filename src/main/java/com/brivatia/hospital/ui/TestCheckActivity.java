/*
 * Menu that opens clinic or hospital history screens for either test or check records, passing the
 * incoming "type" on to them. The title depends on type.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.view.View;

import com.brivatia.hospital.R;

public class TestCheckActivity extends BaseActivity {
	String type = "";

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.out:
			intent.putExtra("type", type);
			intent.setClass(this, ClinicHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.in:

			intent.putExtra("type", type);
			intent.setClass(this, HospitalHistoryActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_test_check_in_out);
		type = getIntent().getStringExtra("type");
		// The "type" extra must be present, because equals is called on it. Values other than TEST
		// and CHECK leave the title unset.
		if (type.equals("TEST")) {
			setTextViewInfo(R.id.title_label, "我的化验记录");
		}
		if (type.equals("CHECK")) {
			setTextViewInfo(R.id.title_label, "我的检查记录");
		}
		listenClickOnView(R.id.in);
		listenClickOnView(R.id.out);
	}

}
