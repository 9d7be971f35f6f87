/*
 * Lets the user pick a hospital from a list fetched from the server and hands the choice back to
 * the calling screen. initView sets the layout, keeps the launching Intent, wires the item click,
 * then starts getHospitalInfo. That method parses the response into mData and attaches the
 * adapter. The click handler indexes mData by list position, so it relies on the adapter and mData
 * coming from the same load. A selectable hospital is returned with result code 2002 and extras
 * "name" and "id".
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.db.HospitalInfoModel;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.ui.adapter.SwitchHospitalAdapter;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchHospitalActivity extends BaseActivity{
    private ListView mListView;
    private SwitchHospitalAdapter mAdapter;
    /**
     * Rebuilt on every successful load, in the same order the adapter shows.
     */
    private List<HospitalInfoModel> mData;
    /**
     * The launching Intent itself is returned as the result, so its extras go back along with name
     * and id.
     */
    private Intent intent;

    @Override
    public void initView() {
        setContentView(R.layout.activity_switch_hospital);
        setTextViewInfo(R.id.title_label, "选择医院");
        intent = getIntent();
        mListView = (ListView) findViewById(R.id.switchHospitalListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HospitalInfoModel info = mData.get(position);
                // 状态为 "2" 的医院不可选择，提示原因
                if("2".equals(info.getStatus())){
                    ToastUtil.toast(info.getReason());
                }else{
                    intent.putExtra("name",info.getName());
                    intent.putExtra("id",info.getHospid());
                    // The caller must check for 2002 to read "name" and "id".
                    setResult(2002, intent);
                    finish();
                }



            }
        });

        getHospitalInfo();
    }

    @Override
    public void onClick(View v) {

    }

    private void getHospitalInfo() {
        showLoading("正在加载医院列表，请稍候……");

        // No request parameters are sent.
        RequestFactory.post("http://203.0.113.1:8089/HospitalServer/getHospitalList3.do", null,
                new AsyncHttpResponseHandler() {

                    public void onFailure(Throwable throwable,
                                          String json) {
                        hideLoading();
                        ToastUtil.toast("医院列表获取失败，请稍候重试！");
                    }

                    public void onSuccess(int statusCode,
                                          String json) {
                        if (json != null) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                String code = obj.getString("code");
                                // Only the exact code "OK" builds the list; other codes just close
                                // the loading dialog.
                                if ("OK".equals(code)) {
                                    mData = new ArrayList<>();
                                    // "data" is read as a string and parsed again as a JSON array.
                                    JSONArray arr = new JSONArray(obj.getString("data"));
                                    for(int i=0;i< arr.length();i++){
                                        JSONObject info = arr.getJSONObject(i);
                                        HospitalInfoModel item = new HospitalInfoModel();
                                        // Every field is required, because getString throws on a
                                        // missing key. One incomplete entry aborts the whole list
                                        // and shows the failure toast.
                                        item.setAddress(info.getString("address"));
                                        item.setHospid(info.getString("hospid"));
                                        item.setImage(info.getString("image"));
                                        item.setLevelInfo(info.getString("levelInfo"));
                                        item.setName(info.getString("name"));
                                        item.setReason(info.getString("reason"));
                                        item.setStatus(info.getString("status"));
                                        item.setTel(info.getString("tel"));
                                        mData.add(item);
                                    }
                                    mAdapter = new SwitchHospitalAdapter(
                                            SwitchHospitalActivity.this,
                                            R.layout.item_switch_hospital, mData);
                                    mListView.setAdapter(mAdapter);
                                }
                                hideLoading();
                            } catch (JSONException e1) {

                                e1.printStackTrace();
                                hideLoading();
                                ToastUtil.toast("医院列表获取失败，请稍候重试！");
                            }


                        }
                    }
                });
    }
}
