/*
 * Shows a list of entries fetched for an id passed in the launching Intent, and opens a detail
 * screen for the tapped entry. initView reads the "id" extra and calls sendDocID, which posts that
 * id with today's date and fills the indexable list through MyTextListAdapter. Each tap posts the
 * same id to a second endpoint and replaces the shared array field with that reply. It then reads
 * the tapped row's name, info and isStop from the reply by list position, so the second reply must
 * list rows in the same order as the first.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.indexableliseviewlibrary.widget.IndexableListView;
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

public class DepartmentDataActivity extends BaseActivity{
    private TextView title_bar;
    private IndexableListView date_listView;
    /**
     * Holds the latest JSON array reply. Both the list fill and the click handler overwrite it, so
     * after a tap it holds the second request's data.
     */
    JSONArray array;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        setContentView(R.layout.department_data_layout);
        title_bar = (TextView)findViewById(R.id.title_label);
        title_bar.setText("科室列表");
        date_listView = (IndexableListView)findViewById(R.id.department_date_list);
        // The activity must be started with extras; the value is final so the click listener below
        // can capture it.
        final String docId = getIntent().getExtras().getString("id");
        sendDocID(docId);
        date_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                RequestParams rParam = new RequestParams();
                // Each tap sends only docId, with no date, unlike sendDocID.
                rParam.put("docId",docId);
                RequestFactory.post("http://203.0.113.1:8089/HospitalServer/doctureMonin.do", rParam, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject content) {
                        Object resData = getRespData(content);
                        if(resData != null){
                            // The cast requires the reply payload to be a JSON array.
                            array =(JSONArray) resData;
                            LogX.print(array + "=====array====docid");
                            try {
                                Intent it = new Intent();
                            	it.putExtra("id", docId);
                            	it.putExtra("guahao", "详情");
                            	it.putExtra("viewType", "id");
                                // position indexes the fresh reply: tapping the third row reads
                                // element 2. If the reply is shorter or lacks a key, getJSONObject
                                // or getString throws JSONException, which is caught below, and no
                                // screen opens.
                                it.putExtra("name", array.getJSONObject(position).getString("name"));
                                it.putExtra("info", array.getJSONObject(position).getString("info"));
                                it.putExtra("isStop",array.getJSONObject(position).getString("isStop"));
                                it.setClass(DepartmentDataActivity.this, DoctureInfoActivity.class);
                                startActivity(it);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // A failed request is ignored, so the tap has no visible effect.
                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
            }
        });
    }
    public void sendDocID(String id){
    	showLoading("正在查找科室信息");
        Date date = new Date();
    	// Formats the device's current date as year, month and day joined by dashes, the form sent
    	// as the "date" parameter.
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	String date_str = simpleDateFormat.format(date);
    	RequestParams rParam = new RequestParams();
        rParam.put("docId",id);
        rParam.put("date",date_str);
        RequestFactory.post("http://203.0.113.1:8089/HospitalServer/departmentDate.do", rParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject content) {
                Object resData = getRespData(content);
                if(resData != null){
                    array =(JSONArray) resData;
                    LogX.print(array + "=====array");
                    date_listView.setAdapter(new MyTextListAdapter(DepartmentDataActivity.this, array));
                }else{
                    // A null payload leaves the list empty and only shows a toast.
                    ToastUtil.toast("无科室信息");
                }
            }

            @Override
            public void onFailure(Throwable error) {
            	// The failure path hides the loading indicator before reporting the request error.
            	hideLoading();
                ToastUtil.toast(R.string.httpReqError);
            }
        });
    }
}
