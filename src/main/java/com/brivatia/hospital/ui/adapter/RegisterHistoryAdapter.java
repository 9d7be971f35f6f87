/*
 * Shows registration records stored as ContentValues, read by lowercase keys such as "deptname",
 * "regdate" and "status", in item_register_history rows. The list starts empty so the adapter can
 * be attached before data arrives. setData swaps the list and patient map without calling
 * notifyDataSetChanged, so the caller must refresh the view. A status code picks the label and
 * background, and only rows with a status get a tap handler that opens RegisterInfoActivity with
 * the record's fields plus the patient's identity.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.ui.RegisterInfoActivity;
import com.brivatia.hospital.utils.LogX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 挂号记录的ListAdapter
 * */
public class RegisterHistoryAdapter extends BaseAdapter {
	private List<ContentValues> list = new ArrayList<ContentValues>();
	Context context;
	LayoutInflater inflater;
	private HashMap<String, String> patient;

	public RegisterHistoryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View view = inflater.inflate(R.layout.item_register_history, null);
		TextView depname = (TextView)view.findViewById(R.id.departmentName);
		TextView docname = (TextView)view.findViewById(R.id.reg_info);
		TextView date = (TextView)view.findViewById(R.id.reg_date);
		TextView hospitalName = (TextView)view.findViewById(R.id.hosp_name);
		TextView statusTxt = (TextView) view.findViewById(R.id.statusTxt);
		TextView patientName = (TextView) view.findViewById(R.id.patientName);
		TextView clinictime = (TextView) view.findViewById(R.id.clinictime);


		ContentValues cv = list.get(position);
		// Only the department line checks for a missing key; the other lines concatenate the value
		// directly, so a missing doctor or hospital shows its prefix followed by the text null.
		if(cv.getAsString("deptname") != null)
			depname.setText("科室:"+cv.getAsString("deptname"));
		
		docname.setText("医生:"+cv.getAsString("doctorname"));
		hospitalName.setText("医院:"+cv.getAsString("hospname"));
		date.setText(cv.getAsString("regdate"));
		patientName.setText(cv.getAsString("username"));
		clinictime.setText("时间:" + cv.getAsString("clinictime"));
		String status = cv.getAsString("status");
		if(status!=null){
			if (status.equals("X")) {
				statusTxt.setText("已取消");
				statusTxt
						.setBackgroundResource(R.drawable.hospital_yiquxiao);
			} else if (status.equals("I")) {
				statusTxt.setText("已预约");
				statusTxt
						.setBackgroundResource(R.drawable.hospital_daijiuzheng);
			} else if (status.equals("A")) {
				statusTxt.setText("已就诊");
				statusTxt
						.setBackgroundResource(R.drawable.hospital_yiquxiao);
			} else if (status.equals("M")) {
				statusTxt.setText("已付款");
				statusTxt
						.setBackgroundResource(R.drawable.hospital_daijiuzheng);
			}
			LogX.print(status + "----status-->");
				
		}else{
			// A null status blanks the label, and the check below leaves such a row without a tap
			// handler.
			statusTxt.setText("");
		}
		// Tapping is only wired for records that have a status, so rows without one do nothing
		// when touched.
		if(status!=null){
			
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {				
					// Extras reuse the record's key names, including the mixed-case "SerialNo", so
					// RegisterInfoActivity must read them under the same names. The "identity"
					// extra comes from the patient map given to setData, not from the record.
					Intent intent = new Intent(context, RegisterInfoActivity.class);
					intent.putExtra("deptname", cv.getAsString("deptname"));
					intent.putExtra("doctorname", cv.getAsString("doctorname"));
					intent.putExtra("hospname", cv.getAsString("hospname"));
					intent.putExtra("regdate", cv.getAsString("regdate"));
					intent.putExtra("status", cv.getAsString("status"));
					intent.putExtra("regid", cv.getAsString("regid"));
					intent.putExtra("SerialNo", cv.getAsString("SerialNo"));
					intent.putExtra("username", cv.getAsString("username"));
					intent.putExtra("mobile", cv.getAsString("mobile"));
					intent.putExtra("identity", patient.get("identity"));					
					context.startActivity(intent);
					System.out.println("=="+list.get(0).toString());
				}
	
			});
		}
		
		return view;
	}

	/**
	 * Replaces both list and patient map by reference; the caller then has to notify the list
	 * itself.
	 */
	public void setData(List<ContentValues> list,HashMap<String, String> patient) {
		this.list = list;
		this.patient = patient;
	}

}
