/*
 * Displays a department's name and description taken from Intent extras, lists its available
 * dates, and checks registration info for a tapped date before opening IsDayActivity. initView
 * must store the "id" extra in the id field before sendTime runs, because sendTime posts that
 * field with today's date. Its reply goes into data and backs the list. Tapping row n reads name,
 * used as the date, and depId from element n of data. It posts them, then forwards fields from the
 * first element of the reply, plus the date, as extras.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.ui.adapter.MyTextListAdapter;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentDetailActivity extends BaseActivity {
    private TextView title_txt;
    private String content;
    private TextView departmentContent,departmentName;
    private ListView dateListView;
    /**
     * Written only by sendTime's success handler. The click handler reads it, and rows exist only
     * after it has been set.
     */
    JSONArray data;
    String id;
    @Override
    public void onClick(View v) {
        
    }

    @Override
    public void initView() {
        setContentView(R.layout.department_detail_layout);
        title_txt = (TextView)findViewById(R.id.title_label);
        title_txt.setText("科室介绍");
        departmentContent = (TextView)findViewById(R.id.keshi_jianjie);
        departmentName = (TextView) findViewById(R.id.department_name);
        String servname = getIntent().getStringExtra("name");
        departmentName.setText(servname);
        String servcontent =  getIntent().getStringExtra("detail");
        departmentContent.setText(servcontent);
        // Must be assigned before sendTime below, which sends this field.
        id =  getIntent().getStringExtra("id");
        dateListView = (ListView)findViewById(R.id.date_list);
        sendTime();
        dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long rowId) {
                try {
                    final String date = data.getJSONObject(position).getString("name");
                    // This local shadows the id field, so the request carries the row's depId, not
                    // the activity's id.
                    String id = data.getJSONObject(position).getString("depId");
                    RequestParams rParam = new RequestParams();
                    // Appends a midnight time suffix: a row named D is sent as "D 00:00:00:000".
                    rParam.put("date",date + " 00:00:00:000");
                    rParam.put("departments",id);
                    LogX.print(date + " 00:00:00:000date=============>");
                    RequestFactory.post("http://203.0.113.1:8089/HospitalServer/isDay.do", rParam, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject content) {
                            Object respData = getRespData(content);
                            if(respData != null){
                                JSONArray array = (JSONArray)respData;
                                LogX.print(array + "=====array");
                                try {
                                    Intent it = new Intent();
                                    // Only element 0 of the reply is used, and any further
                                    // elements are ignored. Note the JSON key "isMorn" is passed
                                    // on under the extra name "isMornin".
                                    it.putExtra("docId",array.getJSONObject(0).getString("docId"));
                                    it.putExtra("isMornin", array.getJSONObject(0).getString("isMorn"));
                                    it.putExtra("fee", array.getJSONObject(0).getString("fee"));
                                    it.putExtra("regNum", array.getJSONObject(0).getString("regNum"));
                                    it.putExtra("yetNum", array.getJSONObject(0).getString("yetNum"));
                                    // Forwards the plain row name, without the time suffix added
                                    // to the request.
                                    it.putExtra("date", date);
                                    it.putExtra("type", array.getJSONObject(0).getString("type"));
                                    it.setClass(DepartmentDetailActivity.this, IsDayActivity.class);
                                    startActivity(it);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                // A null payload opens nothing and shows a toast instead.
                                ToastUtil.toast("无挂号信息");
                            }
                        }

                        // A failed request is ignored without feedback.
                        @Override
                        public void onFailure(Throwable error) {

                        }
                    });
                } catch (JSONException e) {
                    // Reached when the row lacks name or depId; then no request is sent.
                    e.printStackTrace();
                }
            }
        });
    }
    public void sendTime(){
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String and_date = simpleDateFormat.format(date);
        LogX.print(and_date +"=======date");
        RequestParams rParam = new RequestParams();
        // Sends today's date so the server can return dates relative to it, paired with the
        // department id.
        rParam.put("date",and_date);
        rParam.put("id",id);
        LogX.print(id + "id=============>");
        showLoading();
        RequestFactory.post("http://203.0.113.1:8089/HospitalServer/searchDate.do", rParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject content) {
                Object respData = getRespData(content);
                // A null payload leaves the list empty with no message.
                if(respData != null){
                    data = (JSONArray)respData;
                    LogX.print(data + "============data====>");
                    dateListView.setAdapter(new MyTextListAdapter(DepartmentDetailActivity.this, data));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The failure path hides the loading indicator and shows the generic request
                // error.
                hideLoading();
                ToastUtil.toast(R.string.httpReqError);
            }
        });
    }
}
