/*
 * Fills a registration-history list from ShiHistory list beans, inflating a fresh
 * item_register_history row for each position. Callers must hand over the rows and a patient map
 * through setData before the list asks for its count, because the row list starts out null. Every
 * row shows the same patient name, read from the map's "name" entry. getView copies each bean's
 * fields into adapter-level fields before writing them to the views, so those fields only ever
 * hold the values of the row drawn last.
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

import java.util.HashMap;
import java.util.List;

public class QuRegisterHistoryAdapter extends BaseAdapter {
	private List<ShiHistory.DataBean.ListBean> quHistoryList;
	private HashMap<String, String> patient;
	Context context;
	LayoutInflater inflater;

	private ShiHistory.DataBean.ListBean listBean;
	private String startDate;
	private String moneyAll;
	private String hisOrderId;
	private String memo;
	private String deptName;
	private String textHospitalName;
	private String registerType;
	private String myOrderId;
	private String doctorName;

	public QuRegisterHistoryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Needs the list from setData first; the field has no default list.
		return quHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return quHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on each call, so no text from an
		// earlier row can carry over.
		View view = inflater.inflate(R.layout.item_register_history, null);
		TextView depname = (TextView) view.findViewById(R.id.departmentName);
		TextView docname = (TextView) view.findViewById(R.id.reg_info);
		TextView date = (TextView) view.findViewById(R.id.reg_date);
		TextView hospitalName = (TextView) view.findViewById(R.id.hosp_name);
		TextView statusTxt = (TextView) view.findViewById(R.id.statusTxt);
		TextView patientName = (TextView) view.findViewById(R.id.patientName);
		TextView clinictime = (TextView) view.findViewById(R.id.clinictime);

		// The fields below are overwritten on every call and only reflect the last position drawn.
		listBean = quHistoryList.get(position);
		deptName = listBean.deptName;
		doctorName = listBean.doctorName;
		textHospitalName = listBean.hospitalName;
		startDate = listBean.startDate;
		memo = listBean.memo;
		hisOrderId = listBean.hisOrderId;
		moneyAll = listBean.moneyAll;
		myOrderId = listBean.myOrderId;
		
		
		depname.setText("科室:" + deptName);
		docname.setText("医生:" + doctorName);
		date.setText(startDate);
		hospitalName.setText("医院:" + textHospitalName);
		// The status view is hidden here, so the text chosen below from registerType is set but
		// not seen.
		statusTxt.setVisibility(View.GONE); // 隐藏
		patientName.setText(patient.get("name"));
		clinictime.setText("时间:" + startDate);
		registerType = listBean.registerType;
		// Only the exact string "1" picks the past-visit text; null or any other value, such as
		// "2", falls to the booked text.
		if ("1".equals(registerType)) {
			statusTxt.setText("就诊时间已过");
			
		} else {
			//先显示已预约
			statusTxt.setText("已预约");
		}
		return view;
	}

	public void setData(List<ShiHistory.DataBean.ListBean> quHistoryList, HashMap<String, String> patient) {
		this.quHistoryList = quHistoryList;
		this.patient = patient;
	}
}
