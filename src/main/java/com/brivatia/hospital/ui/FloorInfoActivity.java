/*
 * Shows the floors of one building: initView reads the building number from the launching intent,
 * then getFloorInfo posts it with the stored hospital id and, when the reply arrives, binds the
 * returned JSON array to the list through a FloorInfoAdapter. The loading indicator is shown
 * before the request, and the failure path logs the error, hides the indicator and shows a toast.
 */
package com.brivatia.hospital.ui;

import android.view.View;
import android.widget.ListView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.ui.adapter.FloorInfoAdapter;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorInfoActivity extends BaseActivity {

    FloorInfoAdapter adapter;
    /**
     * The default "0" is replaced in initView by the "buildNo" extra, which Intent.getStringExtra
     * returns as null when the extra is absent.
     */
    String buildNo = "0";
    ListView list;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_floor_info);
        setTextViewInfo(R.id.title_label, "楼层详情");
        buildNo = getIntent().getStringExtra("buildNo");
        list = (ListView) findViewById(R.id.floor_info_list);
        // Called only after list is assigned, because the success callback sets the adapter on it.
        getFloorInfo();
    }

    private void getFloorInfo() {
        showLoading();
        RequestParams rParam = new RequestParams();
        rParam.put("build", buildNo);
        rParam.put("hospid", PreferencesUtil.getHospitalId(this));
        RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getFloorInfo.do",
                rParam, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    JSONArray data = (JSONArray) getRespData(obj);
                    // A new adapter is built for each response instead of updating an existing
                    // one, so a repeated call replaces the list contents.
                    adapter = new FloorInfoAdapter(FloorInfoActivity.this, data);
                    list.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogX.print(error.getLocalizedMessage());
                hideLoading();
                ToastUtil.toast(R.string.httpReqError);
            }

        });
    }

}
