/*
 * Lists the reported lab tests for a number passed in the "assayNum" extra. initView binds the
 * views, sends an asynchronous POST carrying that number, the stored name and card number and the
 * report type, then attaches an adapter over dataList. The response is SOAP XML turned into JSON;
 * its test sets are walked, and only entries with a reported status are added to dataList before
 * the adapter is notified. When no test sets come back, the list is hidden and a panel showing the
 * number appears; when the request fails, a toast is shown and the screen closes.
 */
package com.brivatia.hospital.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class AssayActivity extends BaseActivity {
    ListView listView;
    BusListAdapter adapter;
    /**
     * Shared with the adapter; the response callback appends one map per reported test, then calls
     * notifyDataSetChanged.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    TextView laboratoryNum;
    TextView titleTxt;
    Button rightbtn;
    LinearLayout noSingleNum;
    /**
     * Sent as the debtor parameter and shown in the no-result panel.
     */
    String assNum = "";

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initView() {
        setContentView(R.layout.assay_listview);
        listView = (ListView) findViewById(R.id.assay_list);
        laboratoryNum = (TextView) findViewById(R.id.treatement_card);
        noSingleNum = (LinearLayout) findViewById(R.id.NoSingleNumberLyout);
        titleTxt = (TextView) findViewById(R.id.title_label);
        rightbtn = (Button) findViewById(R.id.rightbtn);
        rightbtn.setVisibility(View.GONE);
        titleTxt.setText("化验单列表");
        assNum = getIntent().getStringExtra("assayNum");
        getTestResult();
        adapter = new BusListAdapter(this, assNum);
        adapter.setData(dataList);
        listView.setAdapter(adapter);
    }

    /**
     * Holds the array of test sets from the most recent multi-entry response.
     */
    JSONArray arrayData;

    private void getTestResult() {
        RequestParams rParam = new RequestParams();
        rParam.put("method", "GetTestSet");
        rParam.put("debtor", assNum);
        rParam.put("name", PreferencesUtil.getName(this));
        // The stored card number is sent, or a fixed fallback number when none is stored.
        String IDCard = PreferencesUtil.getCardNo(this);
        if (TextUtils.isEmpty(PreferencesUtil.getCardNo(this))) {
            IDCard = "110101199001010000";
        }
        rParam.put("IDCard", IDCard);
        rParam.put("ReportType", getIntent().getStringExtra("reportType"));
        // The loading indicator stays up until a success or failure callback hides it.
        showLoading("正在加载，请等待·······");
        RequestFactory.post("http://203.0.113.60:8089/HospitalServer/getTestResult", rParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String resp) {
                try {
                    // The indicator is hidden before parsing, so a parse error still removes it.
                    hideLoading();
                    System.out.println("resp=" + resp);
                    // A null body leaves the list empty with no message.
                    if (resp != null) {
                        // XML.toJSONObject keeps element names, namespace prefixes included, as
                        // keys, so this path follows envelope, body, response, result, diffgram
                        // and dataset. If any level is missing, getJSONObject throws a
                        // JSONException, which is caught below, and only the stack trace is
                        // printed.
                        JSONObject object = XML.toJSONObject(resp);
                        JSONObject testSetDataSet = object.getJSONObject("SOAP-ENV:Envelope")
                                .getJSONObject("SOAP-ENV:Body").getJSONObject("GetTestSetResponse")
                                .getJSONObject("GetTestSetResult").getJSONObject("diffgr:diffgram").getJSONObject("TestSetDataSet");
                        // No QryTestSet element means there are no tests for this number.
                        if (!testSetDataSet.has("QryTestSet")) {
                            listView.setVisibility(View.GONE);
                            noSingleNum.setVisibility(View.VISIBLE);
                            laboratoryNum.setText(assNum);

                        } else {
                            // XML.toJSONObject turns repeated elements into a JSONArray and a lone
                            // element into a JSONObject, so two QryTestSet elements arrive as an
                            // array of length 2 and one arrives as an object.
                            Object testSets = testSetDataSet.get("QryTestSet");
                            if (testSets instanceof JSONArray) {
                                //多条数据
                                noSingleNum.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                arrayData = (JSONArray) testSets;
                                for (int i = 0; i < arrayData.length(); i++) {
                                    JSONObject testSet = arrayData.getJSONObject(i);
                                    LogX.print(arrayData + "---arryaydata====");
                                    // Only tests whose status equals the reported marker are
                                    // listed. The map keys are the ones the adapter reads, and
                                    // infoTSRowId carries the test's row id.
                                    if (testSet.getString("Status").equals("已报告")) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("nametitle", testSet.getString("TSName"));
                                        map.put("pathogen", testSet.getString("Specimen"));
                                        map.put("date", testSet.getString("CollDT"));
                                        map.put("infoTSRowId", testSet.getString("TSRowId"));
                                        dataList.add(map);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else if (testSets instanceof JSONObject) {
                                //单条数据
                                JSONObject jsonObj = (JSONObject) testSets;
                                // A single entry whose ReturnValue is the no-such-number message
                                // is shown as the empty result.
                                if ("系统无此登记号".equals(jsonObj.getString("ReturnValue"))) {
                                    listView.setVisibility(View.GONE);
                                    noSingleNum.setVisibility(View.VISIBLE);
                                    laboratoryNum.setText(assNum);
                                } else {
                                    if (jsonObj.getString("Status").equals("已报告")) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("nametitle", jsonObj.getString("TSName"));
                                        map.put("pathogen", jsonObj.getString("Specimen"));
                                        map.put("date", jsonObj.getString("CollDT"));
                                        map.put("infoTSRowId", jsonObj.getString("TSRowId"));
                                        dataList.add(map);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both failure hooks show the same toast, hide the indicator and finish the activity,
            // so either failure path ends the screen.
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                ToastUtil.toast("加载失败");
                hideLoading();
                AssayActivity.this.finish();
            }

            @Override
            protected void handleFailureMessage(Throwable error, String responseBody) {
                super.handleFailureMessage(error, responseBody);
                ToastUtil.toast("加载失败");
                hideLoading();
                AssayActivity.this.finish();
            }
        });
    }
}
