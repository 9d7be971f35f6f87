/*
 * Extends FragmentActivity directly rather than BaseActivity, sets its own title, and hosts a
 * RegisterHistoryFragment in the fragment container. The two title handlers simply close the
 * screen.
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
import com.brivatia.hospital.ui.fragment.RegisterHistoryFragment;

public class RegisterHistoryActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_history);
		
		((TextView)this.findViewById(R.id.title_label)).setText("我的预约历史");
		
		// On recreation the FragmentManager restores the fragment it already has, so it is added
		// only on the first create to avoid a duplicate.
		if (savedInstanceState == null) {
			FragmentManager manager = this.getSupportFragmentManager();
			
			FragmentTransaction tra = manager.beginTransaction();
			
			RegisterHistoryFragment fragment = new RegisterHistoryFragment();
			
			tra.add(R.id.fragment, fragment);
			
			tra.commit();
		}
	}
	
	/**
	 * Starts the given activity class with a plain intent and no extras.
	 */
	public void jumpToActivity(Class cls){

		startActivity(new Intent(this, cls));
	}


	public void onTitleLeft(View view){
		
		//这个是左边的返回键
		//简单地返回
		finish();
	}
	
	/**
	 * Does the same as onTitleLeft: it only finishes the activity.
	 */
	public void onTitleRight(View view)
	{
		finish();
	}

}
