/*
 * Shows one lab report. Header labels come from the launching intent and stored preferences. Two
 * POST requests to the same test-result endpoint fill in the rest, and each SOAP XML reply is
 * converted to JSON by org.json's XML class. One reply gives name, gender and age, and the other
 * gives test rows that become label-prefixed maps in infoList for an InfoListAdapter. The list is
 * then stretched to the summed height of its rows.
 */
package com.brivatia.hospital.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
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

public class CheckInfoActivity extends BaseActivity {
	/**
	 * nameTxt starts with the stored name and may be replaced by the name in the report reply.
	 */
	TextView nameTxt,genderTxt,laboratoryNum, report_item,ageTxt;
	/**
	 * Intent extras read in initView; infoTSRowId is the row id sent in both requests.
	 */
	String infoTSRowId,assid,date,nametitle;
	ListView infoListV ;
	Button rightbtn;
	/**
	 * One map per test row, with each value already prefixed by its display label.
	 */
	List<Map<String, String>> infoList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> gremList = new ArrayList<Map<String, String>>();
	String germTSRowId;
    private TextView checkTime;

    @Override
	public void initView() {
        setContentView(R.layout.activity_check_info);
        setTitleLabel("报告详情");
		infoTSRowId = getIntent().getStringExtra("infoTSRowId");
	    assid = getIntent().getStringExtra("assid");
	    date = getIntent().getStringExtra("date");
	    nametitle = getIntent().getStringExtra("nametitle");
        infoListV = (ListView) findViewById(R.id.info_list);
        germTSRowId = "7791563||C0590||1||C015";
        nameTxt = (TextView) findViewById(R.id.real_name);
        laboratoryNum = (TextView) findViewById(R.id.treatement_card);
        report_item = (TextView) findViewById(R.id.report_item);
        nameTxt.setText(PreferencesUtil.getName(this));
        genderTxt = (TextView) findViewById(R.id.gender);
        ageTxt = (TextView) findViewById(R.id.age);
        rightbtn = (Button) findViewById(R.id.rightbtn);
        checkTime = (TextView) findViewById(R.id.check_time);
        laboratoryNum.setText(assid);
        // Keeps the text before the first space, so "d t" shows as "d"; with no space the whole
        // string is shown.
        String[] dateParts = date.split(" ");
        checkTime.setText(dateParts[0]);
        report_item.setText(nametitle);
        rightbtn.setVisibility(View.GONE);
        infoListV.setFocusable(false);
        getGermListData();
        getReportInfo();
	}
	
	/**
	 * Only success is handled here, so a failed request leaves the header as initView set it.
	 */
	private void getReportInfo(){
	       RequestParams rParam = new RequestParams();
	       rParam.put("method", "GetReportInfo");
	       rParam.put("ResRowId", infoTSRowId);
	       RequestFactory.post("http://203.0.113.60:8089/HospitalServer/getTestResult", rParam,
	                new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(String resp) {
	                try {
	                	// Each getJSONObject throws JSONException if its element is absent; the
	                	// catch only prints it, so the labels stay unchanged.
	                	JSONObject obj = XML.toJSONObject(resp)
	                			.getJSONObject("SOAP-ENV:Envelope")
	                			.getJSONObject("SOAP-ENV:Body")
	                			.getJSONObject("GetReportInfoResponse");
	                	String respStr =	obj.getString("GetReportInfoResult");
	                	LogX.print("基本信息="+respStr);
	                	// Fields are separated by '^': name, gender and age at indices 1-3
	                	String [] allData = respStr.split("\\^");
	                	// "a^b^c^d" splits into four parts and shows b, c and d; a shorter reply
	                	// keeps the stored name and leaves gender and age untouched.
	                	if (allData.length > 3) {
	                		nameTxt.setText(allData[1]);
	                		genderTxt.setText(allData[2]);
	                		ageTxt.setText(allData[3]);
	                	}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
	        });
		
	}
	
	private void getGermListData(){
	       RequestParams rParam = new RequestParams();
	       rParam.put("method", "GetTestSetResult");
	       rParam.put("TSRowId", infoTSRowId);
	       RequestFactory.post("http://203.0.113.60:8089/HospitalServer/getTestResult", rParam,
	                new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(String resp) {
	            	if(resp!=null){
	                try {
	                	JSONObject obj = XML.toJSONObject(resp)
	                			.getJSONObject("SOAP-ENV:Envelope")
	                			.getJSONObject("SOAP-ENV:Body")
	                			.getJSONObject("GetTestSetResultResponse");
	                	// The rows sit three levels further down, under the result, diffgram and
	                	// data-set elements.
	                	obj = obj.getJSONObject("GetTestSetResultResult")
	                			.getJSONObject("diffgr:diffgram")
	                			.getJSONObject("TestSetResultDataSet");
	                	// A single result comes as an object, several as an array
	                	Object results = obj.get("QryTestSetResult");
	                	if(results instanceof JSONArray){
	                		JSONArray resultArray = (JSONArray)results;
	                		// TestCode, TestName, TestSync and Result are required: a missing one
	                		// makes getString throw, which jumps to the catch, drops the remaining
	                		// rows and skips setting the adapter; Unit, ResFlag and Ranges are
	                		// simply left out of the map when absent.
	                		for(int i = 0;i<resultArray.length();i++){
	                			obj = resultArray.getJSONObject(i);
			                	Map<String, String> map = new HashMap<String, String>();
			                	map.put("TestCode","检查代码:"+obj.getString("TestCode"));
			                	map.put("TestName","名称:"+obj.getString("TestName"));
			                	map.put("TestSync","英文缩写:"+obj.getString("TestSync"));
			                	map.put("Result","检验结果:"+obj.getString("Result"));
			                	if(obj.has("Unit"))
			                	map.put("Unit","单位:"+obj.getString("Unit"));
			                	if(obj.has("ResFlag"))
			                	map.put("ResFlag","检验标示:"+obj.getString("ResFlag"));
			                	if(obj.has("Ranges"))
			                	map.put("Ranges","参考范围:"+obj.getString("Ranges"));
			                	infoList.add(map);
	                		}
	                	}
	                	// Same mapping as the array loop, for a reply holding one row.
	                	if(results instanceof JSONObject){
	                		obj =  (JSONObject)results;
		                	Map<String, String> map = new HashMap<String, String>();
		                	map.put("TestCode","检查代码:"+obj.getString("TestCode"));
		                	map.put("TestName","名称:"+obj.getString("TestName"));
		                	map.put("TestSync","英文缩写:"+obj.getString("TestSync"));
		                	map.put("Result","检验结果:"+obj.getString("Result"));
		                	if(obj.has("Unit"))
		                	map.put("Unit","单位:"+obj.getString("Unit"));
		                	if(obj.has("ResFlag"))
		                	map.put("ResFlag","检验标示:"+obj.getString("ResFlag"));
		                	if(obj.has("Ranges"))
		                	map.put("Ranges","参考范围:"+obj.getString("Ranges"));
		                	infoList.add(map);
	                	}
	                	// infoList is appended to and not cleared here, so the adapter sees every
	                	// row added so far.
	                	InfoListAdapter adapter =new InfoListAdapter(CheckInfoActivity.this, infoList);
	                	infoListV.setAdapter(adapter);
	                	// Must follow setAdapter, because the helper reads the adapter back and
	                	// returns early if none is set.
	                	setListViewHeightBasedOnChildren(infoListV);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
	            	}
                }
              @Override
              public void onFailure(Throwable error) {
              	super.onFailure(error);
              	// On a failed request the list stays without an adapter and only a toast appears.
              	ToastUtil.toast("Faulre");
              }
	        });
		
	}
    /**
     * Nothing here reacts to clicks; rightbtn is hidden in initView.
     */
    @Override
    public void onClick(View v) {
    }
    /**
     * Sets the layout height to fit all rows, so the list shows every row without scrolling
     * itself.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
 
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is UNSPECIFIED in MeasureSpec, so each row takes its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // This counts one divider more than there are rows: three rows of 100 px with 2 px
        // dividers give 300 + 2 × 4 = 308.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() + 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
