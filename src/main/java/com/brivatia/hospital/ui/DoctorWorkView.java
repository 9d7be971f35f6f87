/*
 * A vertical container for a doctor's per-day work views, whose contents depend on the hospital
 * type set with setHospitalType.
 */
package com.brivatia.hospital.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.json.JSONObject;

public class DoctorWorkView extends LinearLayout {
	public static final int HOSPITAL_TYPE_UNIVERSITY = 1;
	public static final int HOSPITAL_TYPE_CITY = 2;
	public static final int HOSPITAL_TYPE_PROVINCE = 3;

	private final Context mContext;
	/**
	 * Stays 0 until setHospitalType is called, and 0 matches none of the type constants.
	 */
	private int hospitalType;

	public DoctorWorkView(Context context) {
		this(context, null);
	}

	public DoctorWorkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DoctorWorkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	public void setHospitalType(int type) {
		hospitalType = type;
	}

	/**
	 * Only the university type adds a child view; for the city and province types, nothing is
	 * added.
	 */
	private void loadDoctorWork(String date, JSONObject jsonObject) {
		if (hospitalType == HOSPITAL_TYPE_UNIVERSITY) {
			UniversityDockWorkByDayView view = new UniversityDockWorkByDayView(mContext);
			view.setData(jsonObject, hospitalType, "");
			addView(view);
		}
	}

	
}
