/*
 * Lets the user pick one of a doctor's bookable time slots and hands the choice back to the
 * calling screen as an activity result. initView reads the schedule JSON, the department and the
 * doctor name from the intent. It flattens the nested schedule arrays into WorkArragement entries
 * held in dataList and binds them through mAdapter. The adapter's radio buttons mark one entry as
 * checked and record its position in checkedPos. When submit is pressed, onClick takes the first
 * checked entry and packs its fields into the result intent.
 */
package com.brivatia.hospital.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.logic.WorkArragement;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorArrangeDetailsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	ListView listV;
	TextView nameV;
	TextView hospV ;
	TextView deptV ;
	TextView costV;
	TextView regTypeV;
	
	JSONArray data;
	String   deptName;
	String   name;
	
	List<WorkArragement> dataList = new ArrayList<WorkArragement>();
	
	/**
	 * Only the submit button is handled; any other view id falls through without effect.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit :
			WorkArragement work = null;
			// Selection lives on the WorkArragement objects, not on the radio views, so the list
			// is scanned for the first entry flagged as checked.
			for(WorkArragement w : dataList) {
				if(w.isChecked()) {
					work = w;
					break;
				}
			}
			if (work == null) {
				ToastUtil.toast("请选择时间段");
				break;
			}
			// An entry built from an empty TimeRange gets no queue numbers, so it reaches the else
			// branch and the screen closes without a result.
			if(!TextUtils.isEmpty(work.getQueryNo())) {
				// Queue numbers are joined with commas during parsing, so "5,6" splits into two
				// candidates and one is picked at random for the booking.
				String query[] = work.getQueryNo().split(",");
				Random r = new Random();
				Intent intent = new Intent();
				intent.putExtra("docName", name);
				intent.putExtra("regId", work.getRegid());
				intent.putExtra("regType", work.getTime());
				intent.putExtra("coast", work.getRegConst());
				intent.putExtra("queryNo",query[r.nextInt(query.length)]);
				
				// The caller receives docName, regId, regType (the slot time), coast and queryNo
				// in the result intent.
				setResult(Activity.RESULT_OK, intent);
				this.finish();
				
			} else {
				ToastUtil.toast("您选择的医生没有号源，请选择其他医生进行预约！");
				this.finish();
			}
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_doc_arrange_details);
		setTitleLabel("选择时段");
		listV = (ListView)findViewById(R.id.listV); 
		
		try {
			// If the extra cannot be parsed, data stays null and the later loop over it throws
			// before the adapter is set.
			data = new JSONArray(getIntent().getStringExtra("data"));
			LogX.print(data.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		deptName = getIntent().getStringExtra("depName");
		name =  getIntent().getStringExtra("name");
		
		nameV = (TextView)findViewById(R.id.reg_info);
		costV = (TextView)findViewById(R.id.reg_const);
		 deptV = (TextView)findViewById(R.id.hosp_dept);
		hospV = (TextView)findViewById(R.id.hosp_name);
		regTypeV = (TextView)findViewById(R.id.regType);
		
		deptV.setText(deptName);
		hospV.setText(PreferencesUtil.getHospitalName(this));
		nameV.setText(name);
		
		this.findViewById(R.id.submit).setOnClickListener(this);
		
		try {
			// The schedule is an array of arrays of registration objects; each inner object can
			// add zero or more rows to dataList.
			for(int i = 0;i<data.length();i++){
				JSONArray array = data.getJSONArray(i);
				for(int k = 0;k < array.length(); k++){
					JSONObject reg = array.getJSONObject(k);
					
					String regId = reg.getString("reginfoid");
					String time = reg.getString("timeflag");
					String date = reg.getString("date");
					int state = reg.getInt("state");
					String regConst = reg.getInt("regconst")+"";
					// These header labels are rewritten for every registration, so they end up
					// showing the cost and type of the last one parsed.
					costV.setText(regConst+"元");
					String regType = reg.getString("regtype");
					regTypeV.setText(regType);
					
					// Only registrations whose state is 1 produce rows; all others are skipped.
					if(state == 1) {
						String timeRange = reg.getString("TimeRange");
						// TimeRange is a comma list of "queueNo^time^flag" triples. For example,
						// "5^08:00^0,6^08:00^0,7^09:00^1" yields one 08:00 row with count 2 and
						// queue numbers "5,6", and the 09:00 triple is dropped because its flag is
						// not "0".
						if(!"".equals(timeRange)) {
							//查询号源队列
							String ranges[] = timeRange.split(",");
							// The map is local to one registration, so the same time can still
							// appear in separate rows when it comes from different registrations.
							Map<String,WorkArragement> map = new HashMap<String,WorkArragement>();
							for(String range : ranges) {
								String data[] = range.split("\\^");
								if("0".equals(data[2])){
									WorkArragement work = map.get(data[1]);
									if(work == null) {
										work = new WorkArragement();
										work.setName(name);
										work.setRegid(regId);
										work.setTime(data[1]);
										work.setQueryNo(data[0]);
										work.setDate(date);
										work.setRegType(regType);
										work.setRegConst(regConst);
										work.setCount(1);
										dataList.add(work);
										map.put(data[1], work);
									} else {
										work.setCount(work.getCount()+1);
										work.setQueryNo(work.getQueryNo()+","+data[0]);
									}
								}
							}
						} else {
							WorkArragement work = new WorkArragement();
							work.setName(name);
							work.setRegid(regId);
							work.setTime(time);
							work.setDate(date);
							work.setRegType(regType);
							work.setRegConst(regConst);
							
							dataList.add(work);
						}
					}
				}
			}
			listV.setAdapter(mAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Holds the position of the currently checked row, or -1 before the user picks one, so that
	 * the previous entry can be unchecked.
	 */
	int  checkedPos = -1;
	BaseAdapter mAdapter =  new BaseAdapter() {
		
		@Override
		public int getCount() {
			return dataList.size();
		}
		
		@Override
		public Object getItem(int pos) {
			return dataList.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public View getView(final int pos, View convert, ViewGroup parent) {
			// A fresh row is inflated on every call without reusing convert, so each listener is
			// attached to a new radio button.
			convert = View.inflate(DoctorArrangeDetailsActivity.this, R.layout.time_range_list_item, null);
			TextView count = (TextView) convert.findViewById(R.id.lessCount);
			RadioButton  radio = (RadioButton) convert.findViewById(R.id.radioTime);
			radio.setText(dataList.get(pos).getTime());
			// The remaining count is rendered in red by passing a small HTML fragment through
			// Html.fromHtml.
			String str = "余号：<font color='red'>"+dataList.get(pos).getCount()+"</font>";
			count.setText(Html.fromHtml(str));
		
			if(dataList.get(pos).isChecked()) {
				radio.setChecked(true);
			}
			
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only one entry stays checked: the previous one is cleared before the new one
					// is set, and the list is redrawn from the flags.
					if(checkedPos != -1) dataList.get(checkedPos).setChecked(false);
					dataList.get(pos).setChecked(true);
					checkedPos = pos;
					mAdapter.notifyDataSetChanged();
				}
			});
			return convert;
		}
	};
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
}
