/*
 * Shows the current hospital's doctors with a keyword filter and a header that displays today's
 * date. The doctor array and the hospital id it was loaded for are kept in static fields, so they
 * survive across instances of this screen. A new request is made only when the hospital id stored
 * in preferences differs from the one last loaded. Typing in the search box rebuilds the adapter,
 * either from the filtered matches or from the full array when the box is cleared.
 */
package com.brivatia.hospital.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.ui.adapter.DoctorListAdapter;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorListActivity extends BaseActivity {

	ListView mListV;
	/**
	 * A shared cache of the last server response; it stays null until the first request succeeds.
	 */
	static JSONArray array;
	/**
	 * Starts empty, so the first launch always differs from the stored hospital id and triggers a
	 * fetch.
	 */
	static String lastHospId = "";
	TextView todayV;

	JSONArray searchResultArray;

	EditText searchInput;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initView() {
		setContentView(R.layout.doctor_list);
		setTitleLabel("今日余号");
		mListV = (ListView) findViewById(R.id.list);
		todayV = (TextView) findViewById(R.id.today);
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日余号");
		todayV.setText(sdf.format(today));

		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.setHint("请输入科室或姓名");
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box restores the full list rather than searching for an empty
				// keyword.
				if (s.length() == 0) {
					reset();
				} else {
					search(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (!lastHospId.equals(PreferencesUtil.getHospitalId(this))) {
			showLoading();
			RequestParams rParam = new RequestParams();
			rParam.put("hospId", PreferencesUtil.getHospitalId(this));

			RequestFactory.post("http://203.0.113.10:8089/HospitalServer/doctoreInfo.do", rParam,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject resp) {
							try {
								hideLoading();
								array = resp.getJSONArray("data");

								DoctorListAdapter dAdapter = new DoctorListAdapter(
										DoctorListActivity.this, array);
								mListV.setAdapter(dAdapter);
								// The hospital id is recorded only after a successful parse, so a
								// failed request leads to a new fetch the next time the screen
								// opens.
								lastHospId = PreferencesUtil.getHospitalId(DoctorListActivity.this);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							hideLoading();
							ToastUtil.toast(R.string.httpReqError);
						}
					});
		} else {
			// The cached path reuses the static array from an earlier successful load for the same
			// hospital.
			DoctorListAdapter dAdapter = new DoctorListAdapter(
					DoctorListActivity.this, array);
			mListV.setAdapter(dAdapter);
		}
	}

	private void search(String keyword) {
		// Before any data has loaded, searching does nothing and leaves the list as it is.
		if (array != null) {
			searchResultArray = new JSONArray();
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					String job = json.getString("job");
					String name = json.getString("name");
					// A plain substring match on the job or name fields; for example, the keyword
					// "内" keeps any doctor whose job contains that character.
					if (job.contains(keyword) || name.contains(keyword)) {
						searchResultArray.put(json);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DoctorListAdapter dAdapter = new DoctorListAdapter(
					DoctorListActivity.this, searchResultArray);
			mListV.setAdapter(dAdapter);
		}
	}

	private void reset() {
		if (array != null) {
			DoctorListAdapter dAdapter = new DoctorListAdapter(
					DoctorListActivity.this, array);
			mListV.setAdapter(dAdapter);
		}
	}
}
