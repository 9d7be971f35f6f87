/*
 * Renders each JSON doctor entry as a schedule row. The row shows name and title, the "job" field
 * as department, a work date with am/pm, fee and number counts, a hospital name, and an avatar
 * loaded with Universal Image Loader. Tapping the department area opens DoctureInfoActivity with
 * the doctor's name, department, title and avatar file name. getView inflates a new row on every
 * call.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.ui.DoctureInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorListAdapter extends BaseAdapter {
	public JSONArray array = new JSONArray();
	Context mContext;

	/**
	 * Returns null after printing the stack trace when the entry cannot be read as a JSON object.
	 */
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = array.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Formats workTime as year-month-day in the device's default time zone. The time of day is
	 * dropped, and amPm is appended to the text instead.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private LayoutInflater mInflater;

	public DoctorListAdapter(Context context, JSONArray array) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.doctor_list_item, null);
		TextView dotorNameV = (TextView) v.findViewById(R.id.name);
		TextView titleV = (TextView) v.findViewById(R.id.title);
		TextView hospNameV = (TextView) v.findViewById(R.id.hospital);
		TextView deptNameV = (TextView) v.findViewById(R.id.department);
		TextView workTimeV = (TextView) v.findViewById(R.id.work_time);
		ImageView avatorV = (ImageView) v.findViewById(R.id.image);
		RelativeLayout layout_dep=(RelativeLayout) v.findViewById(R.id.layout_dep);
		TextView avalNumV = (TextView) v.findViewById(R.id.work_yh);
		TextView avalMoneyV = (TextView) v.findViewById(R.id.work_je);
		TextView kghV=(TextView)v.findViewById(R.id.work_kgh);
		// Any missing key throws JSONException into the catch below. The remaining views then stay
		// unset and no click listener is attached, but the row is still returned.
		try {
			JSONObject obj = array.getJSONObject(position);

			final String docName = obj.getString("name");
			dotorNameV.setText(docName);
			titleV.setText("(" + obj.getString("title") + ")");
			deptNameV.setText(obj.getString("job"));
			String amPm = obj.getString("amPm");
			
			long workTime = obj.getLong("workTime");
			// workTime is read as epoch milliseconds. The shown text is the formatted date, one
			// space, then the raw amPm value.
			workTimeV.setText(sdf.format(new Date(workTime)) + " " + amPm);
			avalMoneyV.setText(obj.getString("je").toString() + "元 ");
			avalNumV.setText(obj.getString("yh").toString()+" ");
			kghV.setText(obj.getString("kgh").toString());
			String hospital = obj.getString("hospitalName");
			// Hospital codes "01" to "05" map to fixed display names. Any other value, including a
			// name already spelled out, is shown unchanged.
			if ("01".equals(hospital)) {
				hospNameV.setText("示例医疗中心");
			} else if ("02".equals(hospital)) {
				hospNameV.setText("心脑血管病医院");
			} else if ("03".equals(hospital)) {
				hospNameV.setText("肿瘤医院");
			} else if ("04".equals(hospital)) {
				hospNameV.setText("康复合作定点医院");

			} else if ("05".equals(hospital)) {
				hospNameV.setText("老年病医院");

			} else {
				hospNameV.setText(hospital);
			}

			boolean hasAvator=false;
			// The avatar loads only when the key exists and is non-empty. Its value is appended to
			// a fixed server photo path and displayed into avatorV asynchronously; otherwise the
			// ImageView keeps its layout default.
			if (obj.has("avator")&&obj.getString("avator").length() > 0) {
				hasAvator=true;
				

				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10:8089/HospitalServer/photo/"
								+ obj.getString("avator"), avatorV);

			} 
			obj.getString("id");
			final String department = obj.getString("job");
			final String title = obj.getString("title");
			// Stays null when there is no avatar, so the detail screen then receives a null
			// "avator" extra.
			final String avator = hasAvator ? obj.getString("avator") : null;
			// The listener uses the final locals captured during this bind, not the array, so
			// later changes to the array do not affect a row already shown.
			layout_dep.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,DoctureInfoActivity.class);
					intent.putExtra("viewType", "name");
					intent.putExtra("name", docName);
					intent.putExtra("department",department);
					intent.putExtra("title", title);
					intent.putExtra("avator", avator);
					mContext.startActivity(intent);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

}
