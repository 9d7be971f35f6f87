/*
 * Shows the hospital's introduction and offers map and floor navigation. initView loads the
 * details from the server, except for hospital id "001", and registers clicks on the two
 * navigation views. onClick then picks the next screen, and the floor screen it opens depends on
 * the stored hospital id.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalInfoActivity extends BaseActivity {

    @Override
    public void onClick(View v) {
        // Only the two views registered in initView reach this switch; any other id falls to the
        // empty default.
        switch (v.getId()) {
            case R.id.map_navigation:
                jumpToActivity(HospitalMapActivity.class);
                break;
            case R.id.floor_navigation:
                // Ids "02" and "06" get the server-driven floor list, starting from building "0".
                // Ids "001" and "021100031" each have their own floor image screen, and every
                // other id falls back to FloorActivity.
                if (TextUtils.equals("02", PreferencesUtil.getHospitalId(this)) || TextUtils.equals("06", PreferencesUtil.getHospitalId(this))) {
                    Intent intent = new Intent(this, FloorInfoActivity.class);
                    intent.putExtra("buildNo", "0");
                    startActivity(intent);
                } else if ("001".equals(PreferencesUtil.getHospitalId(this))) {
                    jumpToActivity(FloorShiActivity.class);
                } else if ("021100031".equals(PreferencesUtil.getHospitalId(this))) {
                    jumpToActivity(FloorQuActivity.class);
                } else {
                    jumpToActivity(FloorActivity.class);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_hospital_detail);
        setTextViewInfo(R.id.title_label, "医院简介");
        // For id "001" no request is sent, so the detail views keep what the layout gives them.
        if (!"001".equals(PreferencesUtil.getHospitalId(this))) {
            getNewInfo();
        }
        listenClickOnView(R.id.map_navigation);
        listenClickOnView(R.id.floor_navigation);
    }

    private void getNewInfo() {
        showLoading();
        RequestParams rParam = new RequestParams();
        rParam.put("hospId", PreferencesUtil.getHospitalId(this));
        RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getHospitalInfo.do",
                rParam, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    JSONObject data = (JSONObject) getRespData(obj);
                    // A null data value leaves the views untouched. Otherwise each getString
                    // throws JSONException if its key is missing, which stops the remaining fields
                    // from being set. The info field goes through Html.fromHtml so its markup
                    // shows as styled text, not raw tags.
                    if (data != null) {
                        setTextViewInfo(R.id.name, data.getString("name"));
                        setTextViewInfo(R.id.address, data.getString("address"));
                        setTextViewInfo(R.id.tel, data.getString("tel"));
                        setTextViewInfo(R.id.traffic, data.getString("bus"));
                        setTextViewInfo(R.id.website, data.getString("web"));
                        setTextViewInfo(R.id.hospital_level, data.getString("levelInfo"));
                        ((TextView) findViewById(R.id.description)).setText(Html.fromHtml(data.getString("info")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {

                // The loading indicator is hidden and a toast shown before the superclass handler
                // runs.
                hideLoading();
                ToastUtil.toast(R.string.httpReqError);
                super.onFailure(error, content);
            }

        });
    }
}
