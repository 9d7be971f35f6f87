/*
 * Hosts a HealthHistoryFragment under a fixed title. It extends FragmentActivity directly, so it
 * sets the title itself and supplies its own navigation helpers.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.ui.fragment.HealthHistoryFragment;

public class HealthHistoryActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_history);
		TextView titleLabel = (TextView) findViewById(R.id.title_label);
		titleLabel.setText("健康档案");
		// On recreation the fragment manager restores the fragment already added, so adding it
		// only on a fresh start avoids a duplicate.
		if (savedInstanceState == null) {
			FragmentManager manager = getSupportFragmentManager();
			HealthHistoryFragment fragment = new HealthHistoryFragment();
			FragmentTransaction tra = manager.beginTransaction();
			tra.add(R.id.fragment, fragment);
			tra.commit();
		}
	
	}
	public void jumpToActivity(Class cls) {
		Intent it = new Intent(this, cls);
		startActivity(it);
	}	
	/**
	 * Both title handlers take a View, the signature Android expects for click handlers named in
	 * layout XML, and both just close the screen.
	 */
	public void onTitleLeft(View view) {
		finish();
	}
	
	public void onTitleRight(View view) {
		finish();
	}	
}
