/*
 * Lets the user pick a department from a searchable, letter-indexed list and returns it to the
 * caller. initView builds DetailsNameListAdapter over the static array before getData runs,
 * because getData's success handler calls adapter.setData. getData clears the array, posts the
 * stored hospital id, and fills it with one SortModel per department. Typing filters rows by
 * description through search, and clearing the field restores them through reset. Tapping a row
 * returns that department's raw JSON under "department" with RESULT_OK and finishes.
 */
package com.brivatia.hospital.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.indexableliseviewlibrary.model.SortModel;
import com.brivatia.hospital.indexableliseviewlibrary.widget.IndexableListView;
import com.brivatia.hospital.ui.adapter.DetailsNameListAdapter;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentsNameListActivity extends BaseActivity{
    private TextView title_tx;
    private IndexableListView listView;
    private Button search_btn;
    private EditText serarch_edt;
    /**
     * Static, so it is shared across instances and survives between launches. getData clears it
     * first so repeated launches do not duplicate entries.
     */
    static List<SortModel> array = new ArrayList<SortModel>();
    DetailsNameListAdapter adapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                String string = serarch_edt.getText().toString();
                break;
        }
    }
    /**
     * Builds a fresh list on every call, leaving array intact so reset can restore it. The match
     * is a case-sensitive substring test: keyword "ab" keeps any description containing "ab".
     */
    private void search(String keyword){
        List<SortModel> data = new ArrayList<SortModel>();
        for( int i =0 ;i< array.size(); i++){
        	SortModel curr = array.get(i);
            if(curr.getDiscription().contains(keyword)){
                data.add(curr);
            }
        }
        adapter.setData(data);
    }
    private void reset(){
        adapter.setData(array);
    }
    @Override
    public void initView() {
        setContentView(R.layout.departments_name_list_layout);
        title_tx = (TextView)findViewById(R.id.title_label);
        listView = (IndexableListView)findViewById(R.id.department_list);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // i is the row position in the adapter, so after filtering it refers to the
                // filtered list last passed to setData.
                intent.putExtra("department",adapter.getItem(i).getStringExtra("json"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        EditText searchInput = (EditText) findViewById(R.id.search_edt);
        searchInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();
                // Empty text restores the full list; any other text filters it anew from the full
                // array.
                if(!TextUtils.isEmpty(s)){
                    search(keyword);
                }else{
                    reset();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // FLOG values 1, 2 and 3 pick the title; any other value keeps the layout's default text.
        if(ChooseDocActivity.FLOG == 1){
            title_tx.setText("科室列表");
        }else if (ChooseDocActivity.FLOG == 2){
            title_tx.setText("医生列表");
        }else if(ChooseDocActivity.FLOG == 3){
            title_tx.setText("可预约时间段");
        }
        // Created before getData because the network callback calls adapter.setData and must not
        // find it null.
        adapter = new DetailsNameListAdapter(this,array);
        getData();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    public void getData(){
    	showLoading();
        array.clear();
    	RequestParams rParam = new RequestParams();
        rParam.put("hospId", PreferencesUtil.getHospitalId(this));
        RequestFactory.post("http://203.0.113.1:8089/HospitalServer/sysHospitalDepartSelect.do", rParam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				hideLoading();
				try {
					if(content != null){
						JSONObject contentObj = new JSONObject(content);
						String code = contentObj.getString("code");
						// Compared in lowercase, so both "OK" and "ok" count as success.
						if(TextUtils.equals(code.toLowerCase(),"ok")){
							JSONArray json = contentObj.getJSONArray("data");
							for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);
                                SortModel model = new SortModel();
                                model.setDiscription(obj.getString("deptdesc"));
                                // The first character of py becomes the index letter: py "abc"
                                // files the row under "a".
                                model.setSortLetters(obj.getString("py").substring(0,1));
                                // Keeps the whole department object so the click handler can
                                // return it unchanged to the caller.
                                model.putStringExtra("json",obj.toString());
                                model.putStringExtra("id", obj.getString("deptid"));
                                array.add(model);
							}
                            adapter.setData(array);
						}else{
							String msg = contentObj.getString("msg");
							// On a non-ok code the server's msg is shown, and the list stays as
							// cleared.
							ToastUtil.toast(msg);
						}
					}
					hideLoading();
				} catch (JSONException e) {
					// Entries added before a JSON error stay in array, but setData is not called
					// for them.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				hideLoading();
				ToastUtil.toast(R.string.httpReqError);
			}
        	
        });
    }
}
