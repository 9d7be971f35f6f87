/*
 * Lists one kind of the user's inpatient history. initView reads the "type" extra, picks the
 * matching title and one of three loaders, and each loader posts the user id to its own endpoint.
 * All three reply handlers parse the same fields (id, depname, indate) from each array entry into
 * ContentValues, append them to the shared list and hand that list to the HistoryAdapter already
 * attached to the ListView. Failures hide the loading indicator and show a toast.
 */
package com.brivatia.hospital.ui;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.ui.adapter.HistoryAdapter;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalHistoryActivity extends BaseActivity {

	HistoryAdapter adapter;
	/**
	 * Shared by all three loaders and filled by their reply handlers; initView clears it before a
	 * load starts.
	 */
	List<ContentValues> list = new ArrayList<ContentValues>();

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_myliving_list);
		String type = getIntent().getStringExtra("type");
		ListView listView = (ListView) findViewById(R.id.list_view);
		// The adapter is attached before any data arrives, so the reply handlers only need to set
		// the data and notify it.
		adapter = new HistoryAdapter(this);
		listView.setAdapter(adapter);
		// The checks are separate ifs, but the three values differ, so at most one loader runs;
		// any other type starts no load and sets no title.
		if (type.equals("TEST")) {
			list.clear();
			setTextViewInfo(R.id.title_label, "我的住院化验记录");
			getTestkHistory();
		}
		if (type.equals("CHECK")) {
			list.clear();
			setTextViewInfo(R.id.title_label, "我的住院检查记录");
			getCheckHistory();
		}
		if (type.equals("HOSPITAL")) {
			list.clear();
			setTextViewInfo(R.id.title_label, "我的住院记录");
			getHistory();
		}
	}

	private void getTestkHistory() {
		showLoading();
		RequestParams rParam = new RequestParams();
		// Concatenating with an empty string turns whatever getUserId returns into the String that
		// the request parameter takes.
		rParam.put("userid", PreferencesUtil.getUserId(this) + "");
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getHospitalTestHistory.do",
				rParam,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject obj = new JSONObject(content);
							JSONArray data = (JSONArray) getRespData(obj);
							// An empty array skips the loop, and the adapter is given an empty
							// list. A missing key throws JSONException, which skips the adapter
							// update, so entries added before it stay in the list but are not
							// displayed.
							for (int i = 0; i < data.length(); i++) {
								JSONObject info = data.getJSONObject(i);
								ContentValues cv = new ContentValues();
								cv.put("id", info.getString("id"));
								cv.put("depname", info.getString("depname"));
								cv.put("indate", info.getString("indate"));
								list.add(cv);
							}
							// setDate hands over the list, and notifyDataSetChanged makes the
							// ListView redraw its rows from it.
							adapter.setDate(list);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						ToastUtil.toast(R.string.httpReqError);
						super.onFailure(error, content);
					}

				});
	}

	private void getCheckHistory() {
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("userid", PreferencesUtil.getUserId(this) + "");
		// Uses the same parameters and parsing as the test history loader; only the endpoint
		// differs.
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getHospitalCheckHistory.do",
				rParam,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject obj = new JSONObject(content);
							JSONArray data = (JSONArray) getRespData(obj);
							for (int i = 0; i < data.length(); i++) {
								JSONObject info = data.getJSONObject(i);
								ContentValues cv = new ContentValues();
								cv.put("id", info.getString("id"));
								cv.put("depname", info.getString("depname"));
								cv.put("indate", info.getString("indate"));
								list.add(cv);
							}
							adapter.setDate(list);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						ToastUtil.toast(R.string.httpReqError);
						super.onFailure(error, content);
					}

				});
	}

	private void getHistory() {
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("userid", PreferencesUtil.getUserId(this) + "");
		// Uses the same parameters and parsing as the other two loaders, against its own endpoint.
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getHospitalHistory.do",
				rParam,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject obj = new JSONObject(content);
							JSONArray data = (JSONArray) getRespData(obj);
							for (int i = 0; i < data.length(); i++) {
								JSONObject info = data.getJSONObject(i);
								ContentValues cv = new ContentValues();
								cv.put("id", info.getString("id"));
								cv.put("depname", info.getString("depname"));
								cv.put("indate", info.getString("indate"));
								list.add(cv);
							}
							adapter.setDate(list);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						ToastUtil.toast(R.string.httpReqError);
						super.onFailure(error, content);
					}

				});
	}

}
