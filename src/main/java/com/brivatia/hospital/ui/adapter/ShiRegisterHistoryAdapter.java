/*
 * Shows ShiHistory beans in item_register_history rows with department, doctor, date, hospital and
 * time. The status view is hidden, and the patient name keeps whatever the layout sets. The list
 * arrives once through the constructor and is never replaced, so the caller must edit that same
 * list and notify the adapter to change what is shown.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.model.ShiHistory;

import java.util.List;

public class ShiRegisterHistoryAdapter extends BaseAdapter {
	private List <ShiHistory.DataBean.ListBean>shiHistoryList;
	Context context;
	LayoutInflater inflater;

	private ShiHistory.DataBean.ListBean listBean;
	
	
	public ShiRegisterHistoryAdapter(Context context,List<ShiHistory.DataBean.ListBean> shiHistoryList) {
		this.context = context;
		this.shiHistoryList = shiHistoryList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The constructor's list must not be null, since it is read directly here.
		return shiHistoryList.size();
	}

	@Override
	public Object getItem(int location) {
		return shiHistoryList.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The position doubles as the row id.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call; convertView is never reused.
		View view = inflater.inflate(R.layout.item_register_history, null);
		TextView depname = (TextView)view.findViewById(R.id.departmentName);
		TextView docname = (TextView)view.findViewById(R.id.reg_info);
		TextView date = (TextView)view.findViewById(R.id.reg_date);
		TextView hospitalName = (TextView)view.findViewById(R.id.hosp_name);
		TextView statusTxt = (TextView) view.findViewById(R.id.statusTxt);
		TextView patientName = (TextView) view.findViewById(R.id.patientName);
		TextView clinictime = (TextView) view.findViewById(R.id.clinictime);

		// Held in a field, but it only matters for the row being drawn; it is overwritten on every
		// call.
		listBean = shiHistoryList.get(position);
		
		depname.setText("科室:"+listBean.deptName);
		docname.setText("医生:"+listBean.doctorName);
		date.setText(listBean.startDate);
		hospitalName.setText("医院:"+listBean.hospitalName);
		statusTxt.setVisibility(View.GONE);
		
		// The time line repeats startDate, the same value shown in the date view.
		clinictime.setText("时间:" + listBean.startDate);
		
		return view;
	}

}
