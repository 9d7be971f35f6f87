/*
 * Shows the reports for one registration number, which arrives as the "TakeSingle" extra. initView
 * sets the layout, binds the views and then starts an asynchronous post. Its callback fills the
 * patient header and either a report list or a no-result message. The response is parsed with Gson
 * into InspectionReport, and its ok flag picks the branch.
 */
package com.brivatia.hospital.ui;

import android.view.View;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.component.NoScrollListView;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.model.InspectionReport;
import com.brivatia.hospital.ui.adapter.CheckListAdapter;
import com.brivatia.hospital.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class AssayQudanListActivity extends BaseActivity {

    private TextView patientName, regNo, sex, age, noAssay;
    private NoScrollListView list_assay;
    private List<InspectionReport.DataBean.ReportListBean> reportList;
    private String textRegNo;
    /**
     * Shadows the private field of the same name in BaseActivity; the setLeftAsBack override below
     * writes this copy.
     */
    private boolean isBackHome = true;
    @Override
    public void initView() {
        // The title and view lookups that follow depend on this layout, so it is set first.
        setContentView(R.layout.activity_qudanlist);
        setTitleLabel("检查报告详情");
        bindViews();
        // Views are bound before the request starts because the callback writes straight into
        // them.
        getReportList();
        setLeftAsBack();
    }

    @Override
    public void setLeftAsBack() {
        findViewById(R.id.leftbtn).setBackgroundResource(R.drawable.title_back);
        isBackHome = false;
    }
    private void bindViews(){
        patientName = (TextView)findViewById(R.id.patientName);
        regNo = (TextView)findViewById(R.id.regNo);
        sex = (TextView)findViewById(R.id.sex);
        age = (TextView)findViewById(R.id.age);
        noAssay = (TextView)findViewById(R.id.noAssay);
        list_assay = (NoScrollListView)findViewById(R.id.list_assay);
    }
    private void getReportList(){
        showLoading();
        RequestParams rParam = new RequestParams();
        // Comes from the submit path of the check-number form; the Intent must carry extras,
        // because getExtras returns null when it has none.
        textRegNo = getIntent().getExtras().getString("TakeSingle");
        rParam.put("regNo",textRegNo);
        RequestFactory.post("http://203.0.113.1:8089/HospitalServer/checkReportList.do",rParam,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoading();
                Gson gson = new Gson();
                InspectionReport inspectionReport = gson.fromJson(content, InspectionReport.class);
                // On ok the header shows the requested number rather than one from the response,
                // and the list appears only when ReportList has entries.
                if(inspectionReport.ok){
                    InspectionReport.DataBean.ReportInfoBean reportInfo = inspectionReport.data.ReportInfo;
                        patientName.setText(reportInfo.PatName);
                        regNo.setText(textRegNo);
                        sex.setText(reportInfo.PatSex);
                        age.setText(reportInfo.PatAge);
                        // An empty ReportList hides the list and shows the noAssay view with the
                        // text its layout gives it.
                        if(!inspectionReport.data.ReportList.isEmpty() && inspectionReport.data.ReportList.size()!=0){
                            reportList = inspectionReport.data.ReportList;
                            CheckListAdapter mAdapter = new CheckListAdapter(reportList);
                            list_assay.setAdapter(mAdapter);
                        }else{
                            list_assay.setVisibility(View.GONE);
                            noAssay.setVisibility(View.VISIBLE);
                        }
                }else {
                    // A rejected request shows the server's msg in the same noAssay view used for
                    // an empty list.
                    noAssay.setText(inspectionReport.msg);
                    list_assay.setVisibility(View.GONE);
                    noAssay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network error only toasts; the header and the list stay as the layout left
                // them.
                hideLoading();
                ToastUtil.toast(R.string.httpReqError);
            }
        });
    }

    /**
     * Required because BaseActivity implements View.OnClickListener; no view on this screen
     * registers the activity as its listener.
     */
    @Override
    public void onClick(View v) {

    }

}
