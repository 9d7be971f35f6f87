/*
 * Shows one doctor's morning or afternoon schedule. initView reads the doctor id and booking
 * details from the launching intent and posts the id to the server. On success the returned JSON
 * array is stored in the shared array field and shown in the morning list when "isMornin" is "0",
 * or in the afternoon list when it is "1". Tapping a row sends that row's "info" and "name", plus
 * the extras received at launch, on to DoctureInfoActivity.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.ui.adapter.MyTextListAdapter;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IsDayActivity extends BaseActivity {
	private TextView titleTx;
	private ListView morning_list;
	private ListView aftnoon_list;
	/**
	 * Set only in the success callback; both click handlers index into it by row position, which
	 * lines up because this same array backs whichever list has an adapter.
	 */
	JSONArray array;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		setContentView(R.layout.is_day_layout);
		titleTx = (TextView) findViewById(R.id.title_label);
		titleTx.setText("医生列表");
		morning_list = (ListView) findViewById(R.id.morning_list);
		aftnoon_list = (ListView) findViewById(R.id.afternoon_list);
		// These extras are read once and captured by the click listeners below; note the incoming
		// key "isMornin" is forwarded under the key "isMorn".
		final String id = getIntent().getStringExtra("docId");
		final String isMorn=getIntent().getStringExtra("isMornin");
		final String fee=getIntent().getStringExtra("fee");
		final String regNum=getIntent().getStringExtra("regNum");
		final String yetNum=getIntent().getStringExtra("yetNum");
		final String date=getIntent().getStringExtra("date");
        final String type=getIntent().getStringExtra("type");
		// Neither list has an adapter until this request succeeds, so no row can be tapped before
		// array is set.
		sendDoc_id(id, isMorn);
		morning_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long rowId) {
				Intent intent = new Intent();
				// If a row lacks "info" or "name", getString throws, the rest of this try block is
				// skipped, and the intent still starts with the remaining extras.
				try {
					String info = array.getJSONObject(position).getString(
							"info");
					String name = array.getJSONObject(position)
							.getString("name");
					intent.putExtra("info", info);
					intent.putExtra("name", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("isMorn", isMorn);
				intent.putExtra("fee",fee);
				intent.putExtra("date",date);
				intent.putExtra("regNum",regNum);
				intent.putExtra("yetNum",yetNum);
				intent.putExtra("guahao","挂号");
                intent.putExtra("docId",id);
                intent.putExtra("type",type);
				// The doctor id is sent twice, under "docId" and under "id", together with
				// viewType "id".
				intent.putExtra("viewType", "id").putExtra("id", id);

				intent.setClass(IsDayActivity.this,
						DoctureInfoActivity.class);
				startActivity(intent);
			}

		});
		aftnoon_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long rowId) {
				Intent intent = new Intent();
				try {
					String info = array.getJSONObject(position).getString(
							"info");
					if(!info.equals("") || info!=null){
						intent.putExtra("info", info);
					}
					String name = array.getJSONObject(position)
							.getString("name");
					intent.putExtra("name", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("isMorn",isMorn);
				intent.putExtra("fee",fee);
				intent.putExtra("date",date);
				intent.putExtra("regNum",regNum);
				intent.putExtra("yetNum",yetNum);
				intent.putExtra("guahao","挂号");
                intent.putExtra("docId",id);
                intent.putExtra("type",type);
				intent.putExtra("viewType", "id").putExtra("id", id);

				intent.setClass(IsDayActivity.this,
						DoctureInfoActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * Posts the doctor id and, on success, attaches the response array to the list chosen by
	 * isMorn; any value other than "0" or "1" stores the array but fills neither list. isMorn must
	 * not be null, since equals is called on it.
	 */
	public void sendDoc_id(String docid, final String isMorn) {
		showLoading("正在查询医生");
		RequestParams rParam = new RequestParams();
		rParam.put("docId", docid);

		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/doctureMonin.do", rParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject content) {
						// The response data is cast to a JSON array; a null result leaves both
						// lists empty and the field unchanged.
						JSONArray array = (JSONArray) getRespData(content);
						if (array != null) {
							IsDayActivity.this.array = array;
							if (isMorn.equals("0")) {
								morning_list.setAdapter(new MyTextListAdapter(
										IsDayActivity.this,
										IsDayActivity.this.array));
							} else if (isMorn.equals("1")) {
								aftnoon_list.setAdapter(new MyTextListAdapter(
										IsDayActivity.this,
										IsDayActivity.this.array));
							}

						}

					}

					@Override
					public void onFailure(Throwable e) {
						// On failure the loading indicator is hidden and a generic request-error
						// toast is shown; the lists stay empty.
						hideLoading();
						ToastUtil.toast(R.string.httpReqError);
					}
				});
	}
}
