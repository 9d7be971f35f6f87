/*
 * The appointment booking screen, where the user picks a patient, then a department, then a
 * doctor's schedule, each in a separate activity started for a result. The picks are kept in this
 * activity's fields and shown in text views. onActivityResult tells results apart mostly by result
 * code, not request code: RESULT_OK carries a department, WORK_ARR_SELECT a doctor schedule and
 * PATIENT_SELECT a patient. The department picker opens only once a patient is chosen, and the
 * schedule picker only once a department is chosen.
 */
package com.brivatia.hospital.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppointmentActivity extends BaseActivity {
    /**
     * A RESULT_OK for this request code clears every selection instead of being read as a
     * department.
     */
    private static final int APPOINTMENT_CONFIRM = 0x110;
    /**
     * Result codes set by the schedule and patient pickers; they select the branch in
     * onActivityResult.
     */
    static final int WORK_ARR_SELECT = 0x123456;
    public static final int PATIENT_SELECT = 0x101;
    /**
     * Set to 1 before opening the department list and to 2 before opening the schedule list.
     */
    public static int FLOG = 0;
    /**
     * Request code used for the department list.
     */
    public static int ACTIVITY_KEY = 1;

    public String departmentId = "";
    public String departmentName;
    private TextView departmentTxt;
    private TextView toIndicator;
    List<Map<String, String>> departMentList = new ArrayList<>();
    TextView docNameV;
    View[] arrowV = new View[3];
    String docName;
    String regType = "";
    PatientInfo mPatientInfo = null;
    TextView mPatientName;
    /**
     * regId and coast come from the schedule picker; regId is cleared whenever a new department is
     * picked.
     */
    String regId;
    String coast;

    public void hideRightBtn() {
        findViewById(R.id.rightbtn).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTitleRight(View view) {
        jumpToActivity(UserMainActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.patientNameLayout:
                // The patient list opens in select mode and answers with PATIENT_SELECT and a
                // "patient" extra.
                Intent patientIntent = new Intent(this, UserConstactActivity.class);
                patientIntent.putExtra("isSelect", true);
                startActivityForResult(patientIntent, 123);
                break;

            case R.id.keshi_name:
                if (mPatientInfo == null) {
                    ToastUtil.toast("请选择就诊人");
                } else {
                    FLOG = 1;
                    sendDepartments();
                }
                break;

            case R.id.doctorNameLayout:
                FLOG = 2;
                Intent intent = new Intent(this, WorkArrangementActivity.class);
                // The department name, its id and the chosen patient are passed on; isNew is true
                // only when the stored hospital id equals "001".
                if (!departmentId.equals("")) {
                    intent.putExtra("DepName", departmentName);
                    intent.putExtra("DeptId", departmentId);
                    intent.putExtra("mPatientInfo", mPatientInfo);
                    if(PreferencesUtil.getHospitalId(this).equals("001")){
                        intent.putExtra("isNew",true);
                    }else{
                        intent.putExtra("isNew",false);
                    }

                    startActivityForResult(intent, 123);
                } else {
                    ToastUtil.toast("请选择科室");
                }
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.appointment_layout);
        setTitleLabel("预约挂号");
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        departmentTxt = (TextView) findViewById(R.id.departmentNameTxt);
        docNameV = (TextView) findViewById(R.id.doc_name);
        mPatientName = (TextView) findViewById(R.id.patientName);
        toIndicator = (TextView) findViewById(R.id.toIndicator);
        toIndicator.setText(Html.fromHtml("<u>挂号遇到问题！</u>"));
        // The help link opens a bundled asset HTML page in WebActivity.
        toIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppointmentActivity.this, WebActivity.class);
                intent.putExtra("url", "file:///android_asset/yuyueguahao.html");
                intent.putExtra("title", "预约挂号问题");
                startActivity(intent);
            }
        });
        listenClickOnView(R.id.keshi_name);
        listenClickOnView(R.id.doctorNameLayout);
        listenClickOnView(R.id.patientNameLayout);
    }

    public void sendDepartments() {
        Intent intent = new Intent(this, DepartmentsNameListActivity.class);
        startActivityForResult(intent, ACTIVITY_KEY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APPOINTMENT_CONFIRM && resultCode == RESULT_OK) {
            cleanAllEdit();
        } else {
            // Any RESULT_OK that is not a confirmation is read as a department pick: the
            // "department" extra is a JSON string holding deptdesc and deptid. Choosing a
            // department resets the doctor label and regId, so a schedule from the previous
            // department is not kept.
            if (resultCode == RESULT_OK) {
                String department = data.getStringExtra("department");
                try {
                    JSONObject jobj = new JSONObject(department);
                    departmentName = jobj.getString("deptdesc");
                    departmentTxt.setText(departmentName);
                    departmentId = jobj.getString("deptid");
                    docNameV.setText("选择医生");
                    regId = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The doctor label combines name and type, e.g. docName "王医生" with regType "专家" gives
            // "王医生(专家)".
            if (resultCode == WORK_ARR_SELECT) {
                docName = data.getStringExtra("docName");
                regType = data.getStringExtra("regType");
                docNameV.setText(docName + "(" + regType + ")");
                regId = data.getStringExtra("regId");
                coast = data.getStringExtra("coast");
            }
            if (resultCode == PATIENT_SELECT) {
                mPatientInfo = (PatientInfo) data.getSerializableExtra("patient");
                mPatientName.setText(mPatientInfo.getName());
            }
        }
    }

    /**
     * Restores the placeholder labels and clears the patient, so the department picker again asks
     * for a patient first.
     */
    private void cleanAllEdit() {
        departmentTxt.setText("选择科室");
        docNameV.setText("选择医生");
        mPatientName.setText("选择就诊人");
        departmentName = "";
        docName = "";
        mPatientInfo = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the chosen patient is saved; onRestoreInstanceState reads it back under the same
        // key.
        outState.putSerializable("mPatientInfo", mPatientInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPatientInfo = (PatientInfo) savedInstanceState.getSerializable("mPatientInfo");
    }
}
