/*
 * Shows a doctor's profile, using the "viewType" intent extra to choose how the doctor is looked
 * up. With "name", it requests the description by name and fills the info, title, department and
 * photo from the response. With "id", it requests by id but fills only the info and title from the
 * response; the name, department and photo come straight from the intent. Any other value leaves
 * the views empty.
 */
package com.brivatia.hospital.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.utils.LogX;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctureInfoActivity extends BaseActivity {
	
	int yetNum ;
	int regNum ;
	
	private TextView	 docName;
	private TextView  deptV;
	private TextView docInfo;
	private TextView titleV;
	private TextView title_txt;
	private ImageView  avatorV;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void initView() {
		this.setContentView(R.layout.docture_info_layout);
		
		title_txt = (TextView)findViewById(R.id.title_label);
		title_txt.setText("医生详情");
		
		docName = (TextView)findViewById(R.id.doctorNameLayout);
		docInfo = (TextView)findViewById(R.id.departName);
		titleV = (TextView)findViewById(R.id.title);
		deptV = (TextView)findViewById(R.id.in_faculty);
		avatorV = (ImageView)findViewById(R.id.doctor_photo);
		
		String viewType = getIntent().getStringExtra("viewType");
		// The viewType extra is required, because a missing extra is null and calling equals on it
		// throws.
		if(viewType.equals("name")) {
			docName.setText(getIntent().getStringExtra("name"));
			RequestParams rParam = new RequestParams();
			rParam.put("name", getIntent().getStringExtra("name"));
			RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getDoctorDesc.do", rParam, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject content) {
						Object obj = getRespData(content);
						if (obj != null) {
							JSONObject item = (JSONObject) obj;
							// getString throws when a key is absent, so one missing field skips
							// every field after it in this block.
							try {
								String info = item.getString("info");
								docInfo.setText(info);
								titleV.setText(item.getString("title"));
								deptV.setText(item.getString("job"));
								if(item.getString("avator")!= null) {
									LogX.print(item.getString("avator"));
									// The photo URL is built by appending the returned avator file
									// name to the server's photo path.
									ImageLoader.getInstance().displayImage("http://203.0.113.10:8089/HospitalServer/photo/"+item.getString("avator"),avatorV);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
				}
				@Override
				public void onFailure(Throwable error) {

				}
			});
			
		} else if(viewType.equals("id")){
				RequestParams rParam = new RequestParams();
				rParam.put("id", getIntent().getStringExtra("id"));
				RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getDoctorDesc.do", rParam, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject content) {
							Object obj = getRespData(content);
							if (obj != null) {
								JSONObject item = (JSONObject) obj;
								try {
									String info = item.getString("info");
									docInfo.setText(info);
									titleV.setText(item.getString("title"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					}
					@Override
					public void onFailure(Throwable error) {
					}
				});
			
			// These intent values are applied at once, before the request returns, and the
			// response never overwrites them.
			String name = getIntent().getStringExtra("name");
			deptV.setText(getIntent().getStringExtra("department"));
			String avator = getIntent().getStringExtra("avator");
			if(avator != null) {
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8089/HospitalServer/photo/"+avator,avatorV);
			}
			docName.setText(name);
		}
		
	}
	
}
