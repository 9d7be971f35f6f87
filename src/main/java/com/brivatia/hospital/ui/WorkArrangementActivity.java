/*
 * Shows one department's doctors for a date picked from a server-supplied date list, then sends
 * the patient on to appointment confirmation. On start, getholiday fills dateList and loads the
 * entry at timeIndex; the back and forward buttons move timeIndex and reload. The loader depends
 * on the stored hospital id: for "001" and "021100031", getDoctorWorking fetches JSON that Gson
 * parses into ShiDoctorAdapter or QuDoctorAdapter, whose check callbacks store the chosen slot in
 * fields; for any other id, getWebServiceFunction posts an XML request and fills
 * SimpleDoctorAdapter from docNameList. Submit confirms directly for the two JSON hospitals and
 * first calls getState for the others.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.logic.WorkArragement;
import com.brivatia.hospital.model.QuWorkingDoctor;
import com.brivatia.hospital.model.WorkingDoctor;
import com.brivatia.hospital.ui.adapter.QuDoctorAdapter;
import com.brivatia.hospital.ui.adapter.ShiDoctorAdapter;
import com.brivatia.hospital.ui.adapter.SimpleDoctorAdapter;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Implements both adapters' check listeners, so a tap on a slot in a JSON-based list writes the
 * selection into fields that the submit path reads back later.
 */
public class WorkArrangementActivity extends BaseActivity implements ShiDoctorAdapter.ItemCheckListener, QuDoctorAdapter.QuItemCheckListener {
    ExpandableListView docListView;
    String deptId;
    String mDepName;
    String docName;
    boolean isNew;
    private PatientInfo mPatientInfo;
    private String hospitalId; // 医院id
    /**
     * Overwritten with the state of the first reginfo of each newly seen doctor while the XML
     * reply is parsed, so it ends up holding the value for the last new doctor.
     */
    private int state;

    /**
     * Selection written by itemCheck or quitemCheck and read by toShiAppointmentConfirm or
     * toQuAppointmentConfirm; timeinterval is the "slot chosen" marker for the first path and
     * queueNo for the second.
     */
    private String time, docname, ASRowId, timeinterval;
    private String money;
    private String queueNo;
    private Gson gson;
    /**
     * Both lists are kept so the check callbacks can index back by group and child position, and
     * so submit can tell whether any doctor was loaded; a later successful parse is the only thing
     * that replaces them.
     */
    List<WorkingDoctor.DataBean.ListBean> doctorlists;
    List<QuWorkingDoctor.DataBean.ListBean> qudoctorlists;

    @Override
    public void initView() {
        setContentView(R.layout.activity_work_arrangement);

        // Read once here; every later branch on the hospital compares against this cached value,
        // while request parameters read the preference again.
        hospitalId = PreferencesUtil.getHospitalId(this);
        setTitleLabel("选择医生");
        isNew = getIntent().getBooleanExtra("isNew", false);
        deptId = getIntent().getStringExtra("DeptId");
        mDepName = getIntent().getStringExtra("DepName");
        docListView = (ExpandableListView) findViewById(R.id.work_list);
        mTimeView = (TextView) findViewById(R.id.timeView);
        mNoData = (TextView) findViewById(R.id.noData);

        mPatientInfo = (PatientInfo) getIntent().getSerializableExtra("mPatientInfo");
        timeErrorView = (TextView) findViewById(R.id.timeErrorView);

        listenClickOnView(R.id.timeBack);
        listenClickOnView(R.id.timeForward);
        listenClickOnView(R.id.submit);
        listenClickOnView(R.id.timeErrorView);

        // Only the generic path gets an adapter up front; the two JSON hospitals get a new adapter
        // from parseShiJson or parseQuJson on each response.
        if (!hospitalId.equals("001") && !hospitalId.equals("021100031")) {
            mAdapter = new SimpleDoctorAdapter(this, null);
            docListView.setAdapter(mAdapter);
            docListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // a group click is consumed (not expanded) when the clicked doctor's state is 2 or 3
                    int state = Integer.parseInt(WorkArrangementActivity.this.docNameList.get(groupPosition).get("state").toString());
                    // Returning true consumes the click, so a doctor whose state is 2 or 3 cannot
                    // be expanded, while state 1 and any other value let the group open.
                    boolean flag = (state == 2 || state == 3);

                    if (state == 1) {
                        flag = false;
                    }
                    // Stored even when the group is blocked: a non-null outer flag (the doctor's
                    // timeflag) is what lets submit proceed on the generic path, and it is also
                    // sent to getState as the "flag" parameter.
                    WorkArrangementActivity.this.flag = WorkArrangementActivity.this.docNameList.get(groupPosition).get("time").toString();
                    WorkArrangementActivity.this.docName = WorkArrangementActivity.this.docNameList.get(groupPosition).get("name").toString();
                    return flag;
                }
            });
        }

        // Every schedule request depends on dateList, so nothing else is loaded until this reply
        // arrives.
        getholiday();

    }

    SimpleDoctorAdapter mAdapter;
    /**
     * Null until the first group click; it then holds the clicked doctor's timeflag string.
     */
    String flag;
    TextView timeErrorView, mTimeView, mNoData;
    /**
     * Index into dateList of the date on screen; the back and forward handlers keep it within 0
     * and size minus one.
     */
    int timeIndex = 0;
    /**
     * Each entry maps "item" to a display label and "value" to a yyyy-MM-dd date or to "#", which
     * the handlers treat as a no-schedule entry whose label is shown instead of a list.
     */
    private ArrayList<Map<String, String>> dateList = new ArrayList<>();

    /**
     * Parses startTime as local midnight and converts the gap from now into fractional days.
     * Example: at 07:00, a date seven days ahead gives 6 days 17 hours, about 6.71, which is more
     * than 6, so true; six days ahead gives about 5.71, so false. An unparseable date returns
     * false.
     */
    private boolean getDeltaT(String startTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //设置时间显示格式
        try {
            Date d1 = simpleDateFormat.parse(startTime);
            long diff = d1.getTime() - System.currentTimeMillis();//这样得到的差值是毫秒级别
            return (diff / (1000.0 * 60 * 60 * 24)) > 6;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful child result is forwarded, and it goes to the caller under
        // AppointmentActivity.WORK_ARR_SELECT before this screen closes.
        if (resultCode == RESULT_OK) {
            setResult(AppointmentActivity.WORK_ARR_SELECT, data);
            finish();
        }
    }

    /**
     * One map per doctor on the generic path, with string values under name, depName, regId, time,
     * date, state, regConst and regType, plus a List of WorkArragement under sourceList. The group
     * click reads it by position, so its order must match what the adapter was given.
     */
    ArrayList<Map<String, Object>> docNameList = new ArrayList<>();

    /**
     * Posts function GetOPDoc with the XML built by getXMLParam, then converts the XML reply to
     * JSON and expects Reponse, resultcode, doctorinfo.doctor and, per doctor, reglist.reginfo.
     */
    private void getWebServiceFunction(String deptId, String date) {

        showLoading();
        RequestParams rParam = new RequestParams();
        rParam.put("function", "GetOPDoc");
        rParam.put("param", getXMLParam(deptId, date));

        RequestFactory.post("http://203.0.113.10:8089/HospitalServer/httpRequest.do", rParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                if (response != null)
                    try {
                        // A fresh list per reply drops the doctors of the previous date.
                        // arrangeMap collects every reginfo array per doctor id, and docMaps
                        // points at that doctor's row so later elements for the same id update it
                        // rather than add a row.
                        docNameList = new ArrayList<Map<String, Object>>();
                        HashMap<String, JSONArray> arrangeMap = new HashMap<>();
                        HashMap<String, Map<String, Object>> docMaps = new HashMap<>();
                        JSONObject obj = XML.toJSONObject(response);
                        JSONObject reponseObj = obj.getJSONObject("Reponse");
                        int resultcode = reponseObj.getInt("resultcode");
                        if (resultcode == 0) {

                            JSONObject docInfo = reponseObj.getJSONObject("doctorinfo");
                            // XML conversion yields a single object for one doctor element and an
                            // array for several, so both shapes are normalised into docArray.
                            Object docObj = docInfo.get("doctor");
                            JSONArray docArray = new JSONArray();
                            if (docObj instanceof JSONArray) {
                                docArray = docInfo.getJSONArray("doctor");
                            } else if (docObj instanceof JSONObject) {
                                docArray.put(docObj);
                            }

                            for (int i = 0; i < docArray.length(); i++) {
                                JSONObject doc = docArray.getJSONObject(i);
                                String name = doc.getString("name");
                                String docId = doc.getString("id");
                                JSONObject reglist = doc.getJSONObject("reglist");
                                // Same normalisation for reginfo; for any other value the no-data
                                // view is shown and the empty array continues into the steps
                                // below.
                                Object jobj = reglist.get("reginfo");
                                JSONArray array = new JSONArray();
                                if (jobj instanceof JSONObject) {
                                    array.put(jobj);
                                } else if (jobj instanceof JSONArray) {
                                    array = (JSONArray) jobj;
                                } else {
                                    mNoData.setVisibility(View.VISIBLE);
                                    docListView.setVisibility(View.GONE);
                                }
                                // A repeated doctor id adds no new row: its arrays are appended,
                                // and sourceList is rebuilt over all of them with the fee, type
                                // and id of the first reginfo. Example: id 12 appearing with one
                                // reginfo and then with two gives arrangeMap [[r1],[r2,r3]] and a
                                // sourceList built from all three.
                                if (arrangeMap.containsKey(docId)) {
                                    arrangeMap.get(docId).put(array);
                                    JSONObject reg = arrangeMap.get(docId).getJSONArray(0).getJSONObject(0);
                                    docMaps.get(docId).put("sourceList", progressSourceList(arrangeMap.get(docId)
                                            , name, reg.getString("regconst"), reg.getString("regtype"), reg.getString("reginfoid")));
                                } else {
                                    JSONArray itemArray = new JSONArray();
                                    itemArray.put(array);
                                    arrangeMap.put(docId, itemArray);

                                    // Row header fields come from the first reginfo of the
                                    // doctor's first occurrence.
                                    JSONObject reg = array.getJSONObject(0);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("name", name);
                                    map.put("depName", mDepName);
                                    map.put("regId", reg.getString("reginfoid"));
                                    map.put("time", reg.getString("timeflag"));
                                    map.put("date", reg.getString("date"));
                                    // Stored as text because the group click parses it back with
                                    // Integer.parseInt.
                                    map.put("state", reg.getInt("state") + "");
                                    state = reg.getInt("state");
                                    map.put("regConst", reg.getInt("regconst") + "");
                                    map.put("regType", reg.getString("regtype"));

                                    map.put("sourceList", progressSourceList(arrangeMap.get(docId)
                                            , name, reg.getString("regconst"), reg.getString("regtype"), reg.getString("reginfoid")));
                                    docNameList.add(map);
                                    docMaps.put(docId, map);
                                }
                            }
                            // The adapter gets the list once, after the loop, so the screen
                            // updates once per reply.
                            mAdapter.changeData(docNameList);
                            docListView.setVisibility(View.VISIBLE);
                            mNoData.setVisibility(View.INVISIBLE);
                        } else {
                            mNoData.setVisibility(View.VISIBLE);
                            docListView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }


            // Any failed request ends in a toast and the spinner is removed; the previous list
            // stays on screen.
            @Override
            public void onFailure(Throwable throwable) {
                ToastUtil.toast("网络异常，请重试……");
                hideLoading();
                super.onFailure(throwable);
            }
        });


    }

    /**
     * Flattens a doctor's nested reginfo arrays into bookable slots, and only reginfo whose state
     * is 1 contributes. TimeRange is a comma list of caret-separated triples whose first part goes
     * to setQueryNo and whose second goes to setTime; only triples whose third part is "0" count.
     * Example: "5^08:00^0,6^08:00^0,7^09:00^1" gives one slot, 08:00, with queryNo "5,6" and count
     * 2, while the 09:00 triple is dropped.
     */
    protected List<WorkArragement> progressSourceList(JSONArray jsonArray, String name, String regConst, String regType, String regId) {
        List<WorkArragement> dataList = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray array = jsonArray.getJSONArray(i);
                for (int k = 0; k < array.length(); k++) {
                    JSONObject reg = array.getJSONObject(k);
                    if (reg.getInt("state") != 1) {
                        continue;
                    }

                    String timeRange = reg.getString("TimeRange");
                    if (!"".equals(timeRange)) {
                        String[] ranges = timeRange.split(",");
                        // The map is created per reginfo, so equal times are merged only within
                        // one reginfo; equal times in two reginfo give two separate slots.
                        Map<String, WorkArragement> map = new HashMap<>();
                        for (String range : ranges) {
                            String[] data = range.split("\\^");
                            // Entries without exactly three parts are skipped, as well as those
                            // marked with anything other than "0".
                            if (data.length != 3 || !"0".equals(data[2])) {
                                continue;
                            }

                            WorkArragement work = map.get(data[1]);
                            if (work == null) {
                                WorkArragement newWork = new WorkArragement();
                                newWork.setTime(data[1]);
                                newWork.setQueryNo(data[0]);
                                newWork.setCount(1);
                                newWork.setName(name);
                                newWork.setRegConst(regConst);
                                newWork.setRegType(regType);
                                newWork.setRegid(regId);
                                dataList.add(newWork);
                                map.put(data[1], newWork);
                            } else {
                                work.setCount(work.getCount() + 1);
                                work.setQueryNo(work.getQueryNo() + "," + data[0]);
                            }
                        }
                    } else {
                        // An empty TimeRange still adds one slot, and it has no fields set.
                        WorkArragement work = new WorkArragement();
                        dataList.add(work);
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSON error the slots collected so far are returned.
            e.printStackTrace();
        }

        return dataList;
    }

    /**
     * Builds a Request element with HospitalId, DeptId, an empty DoctorId, UserID, the same date
     * as both StartDate and EndDate, and IDCardNo, then serialises only the root element.
     */
    private String getXMLParam(String deptId, String date) {
        Document document = DocumentHelper.createDocument();
        Element request = document.addElement("Request");

        Element hospId = request.addElement("HospitalId");
        hospId.setText(PreferencesUtil.getHospitalId(this));

        Element deptIdXML = request.addElement("DeptId");
        deptIdXML.setText(deptId);

        request.addElement("DoctorId").setText("");

        Element userId = request.addElement("UserID");
        // The UserID value is chosen by hospital id, and any id not listed here gets the last
        // value.
        if (hospitalId.equals("02")) {
            userId.setText("CMCCXN");
        } else if (hospitalId.equals("03")) {
            userId.setText("CMCCZL");
        } else if (hospitalId.equals("06")) {
            userId.setText("CMCCKQ");
        } else {
            userId.setText("CMCC");
        }

        Element startDate = request.addElement("StartDate");
        startDate.setText(date);

        Element endDate = request.addElement("EndDate");
        endDate.setText(date);


        Element IdCard = request.addElement("IDCardNo");
        // Requires the patient passed in the launching intent; the card number comes from it.
        IdCard.setText(mPatientInfo.getIdentity()); // 身份证号码
        return document.getRootElement().asXML();
    }


    /**
     * Every click first hides the time hint; only the hint's own case shows it again.
     */
    @Override
    public void onClick(View view) {
        //隐藏提示 , 当有点击时就隐藏提示
        timeErrorView.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.submit:

                // "No doctors" needs all three sources empty; a JSON list from an earlier date
                // still counts, because only a later parse replaces it.
                if (docNameList.isEmpty() && (doctorlists == null || doctorlists.isEmpty()) && (qudoctorlists == null || qudoctorlists.isEmpty())) {
                    ToastUtil.toast("暂无医师！");
                } else if (flag != null || hospitalId.equals("001") || hospitalId.equals("021100031")) {
                    if (hospitalId.equals("001")) {
                        toShiAppointmentConfirm();
                    } else if (hospitalId.equals("021100031")) {
                        toQuAppointmentConfirm();

                    } else {
                        // The generic path checks availability through getState before confirming,
                        // and it does nothing without a loaded date list.
                        if (dateList.size() != 0) {
                            RequestParams rParam = new RequestParams();
                            rParam.put("sfzh", mPatientInfo.getIdentity());
                            rParam.put("hospid", PreferencesUtil.getHospitalId(this));
                            rParam.put("deptid", deptId);
                            rParam.put("doctorName", docName);
                            // The converted yyyyMMdd value is taken from the dateList entry at
                            // timeIndex inside changeDateFormat.
                            rParam.put("indateTime", changeDateFormat(dateList.get(timeIndex).get("value")));
                            rParam.put("flag", flag);

                            getState(rParam);
                        }
                    }
                } else {
                    ToastUtil.toast("请选择医生");
                }

                break;
            case R.id.timeBack:


                // The decrement happens first; at index 0 it is restored to 0 and a toast is
                // shown, with no reload.
                if (--timeIndex < 0) {
                    timeIndex = 0;
                    ToastUtil.toast("不能查找今天及以前的号源数据！");
                } else {
                    mTimeView.setText(dateList.get(timeIndex).get("item"));
                    if (hospitalId.equals("001")) {
                        getDoctorWorking("http://203.0.113.10:8089/HospitalServer/shi/getScheduleList.do");
                    } else if (hospitalId.equals("021100031")) {
                        getDoctorWorking("http://203.0.113.10:8089/HospitalServer/qu/getScheduleList.do");
                    } else {
                        getWebServiceFunction(
                                deptId, dateList.get(timeIndex).get("value"));
                    }
                }
                break;
            case R.id.timeForward:
                // When the last entry is "#", forward never advances: the current label goes into
                // the no-data view and the last entry's label is toasted.
                if (dateList.size() != 0) {
                    String value = dateList.get(dateList.size() - 1).get("value");
                    if (!value.equals("#")) {
                        // At the end of the list the index is clamped. If the last date is more
                        // than six days away and the hour is before 8, the time hint is shown as
                        // well.
                        if (++timeIndex >= dateList.size()) {
                            timeIndex = dateList.size() - 1;
                            if (getDeltaT(value) && timeLessThanEight()) {
                                showTimeView();
                            }
                            ToastUtil.toast("不能查找" + dateList.get(timeIndex).get("item") + "以后的号源数据！");
                        } else {
                            mTimeView.setText(dateList.get(timeIndex).get("item"));
                            if (hospitalId.equals("001")) {
                                getDoctorWorking("http://203.0.113.10:8089/HospitalServer/shi/getScheduleList.do");
                            } else if (hospitalId.equals("021100031")) {
                                getDoctorWorking("http://203.0.113.10:8089/HospitalServer/qu/getScheduleList.do");
                            } else {
                                getWebServiceFunction(
                                        deptId, dateList.get(timeIndex).get("value"));
                            }

                            // The same hint appears when forward lands on the last date.
                            if (getDeltaT(value) && timeLessThanEight() && timeIndex == dateList.size() - 1) {
                                showTimeView();
                            }
                        }
                    } else {
                        mTimeView.setText(dateList.get(timeIndex).get("item"));
                        mNoData.setVisibility(View.VISIBLE);
                        docListView.setVisibility(View.GONE);
                        mNoData.setText(dateList.get(timeIndex).get("item"));
                        ToastUtil.toast(dateList.get(dateList.size() - 1).get("item"));
                    }
                }
                break;
            case R.id.timeErrorView: // 时间段设置
                ToastUtil.toast("尚未到预约时间，从早上8点后可预约！");
                timeErrorView.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Posts hospital, department, the user's mobile number and the current date, then routes the
     * reply to the parser for the cached hospital id. The Gson instance those parsers use is
     * created here, before either is called.
     */
    private void getDoctorWorking(String url) {
        showLoading();
        RequestParams param = new RequestParams();
        param.put("hospitalId", PreferencesUtil.getHospitalId(this));// 医院代码
        param.put("deptId", deptId);// 科室代码
        param.put("userMobile", PreferencesUtil.getMobile(this));//用户手机号码
        param.put("date", dateList.get(timeIndex).get("value"));// 日期
        RequestFactory.post(url, param, new AsyncHttpResponseHandler() {


            @Override
            public void onFailure(Throwable throwable, String errorBody) {
                super.onFailure(throwable, errorBody);
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {
                super.onSuccess(statusCode, responseBody);
                hideLoading();
                gson = new Gson();
                if (hospitalId.equals("001")) {
                    parseShiJson(responseBody);
                } else if (hospitalId.equals("021100031")) {
                    parseQuJson(responseBody);
                }
            }
        });
    }

    /**
     * Each check that fails only logs, leaving the current adapter in place; on success a new
     * ShiDoctorAdapter replaces the list and reports checks to itemCheck.
     */
    private void parseShiJson(String json) {
        final WorkingDoctor doctor = gson.fromJson(json, WorkingDoctor.class);
        if (doctor != null && !"".equals(doctor)) {
            if (doctor.code.equals("ok")) {
                if (doctor.data != null && !"".equals(doctor.data)) {
                    // Assigned before its null check, so a reply with no list still replaces the
                    // previous doctorlists.
                    doctorlists = doctor.data.list;
                    if (doctor.data.list != null) {
                        Log.e("TAG", "==医生列表大小" + doctor.data.list.size());
                        ShiDoctorAdapter adapter = new ShiDoctorAdapter(this, doctor.data.list);
                        adapter.setItemCheckListener(this);
                        docListView.setAdapter(adapter);
                    } else {
                        Log.e("TAG", "==医生列表doctor.data.lists为空");
                    }
                } else {
                    Log.e("TAG", "==医生列表doctor.data为空");
                }
            } else {
                Log.e("TAG", "==医生列表code！=ok" + doctor.msg);
            }
        } else {
            Log.e("TAG", "医生列表doctor为空");
        }
    }

    /**
     * Mirrors parseShiJson for QuWorkingDoctor, with QuDoctorAdapter reporting to quitemCheck.
     */
    private void parseQuJson(String json) {
        final QuWorkingDoctor doctor = gson.fromJson(json, QuWorkingDoctor.class);
        if (doctor != null && !"".equals(doctor)) {
            if (doctor.code.equals("ok")) {
                if (doctor.data != null && !"".equals(doctor.data)) {
                    qudoctorlists = doctor.data.list;
                    if (doctor.data.list != null) {
                        Log.e("TAG", "==医生列表大小" + doctor.data.list.size());
                        QuDoctorAdapter adapter = new QuDoctorAdapter(this, doctor.data.list);
                        adapter.setItemCheckListener(this);
                        docListView.setAdapter(adapter);
                    } else {
                        Log.e("TAG", "==医生列表doctor.data.lists为空");
                    }
                } else {
                    Log.e("TAG", "==医生列表doctor.data为空");
                }
            } else {
                Log.e("TAG", "==医生列表code！=ok" + doctor.msg);
            }
        } else {
            Log.e("TAG", "医生列表doctor为空");
        }
    }


    /**
     * Reparses the current dateList value as yyyy-MM-dd and formats it as yyyyMMdd; a parse
     * failure returns an empty string.
     */
    private String changeDateFormat(String date) {
        SimpleDateFormat format = null;
        String s = "";
        try {
            format = new SimpleDateFormat("yyyy-MM-dd");
            Date day = format.parse(dateList.get(timeIndex).get("value"));
            format = new SimpleDateFormat("yyyyMMdd");
            s = format.format(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * In onClick it is only called from the generic branch. A JSON reply whose code is "OK"
     * proceeds to the confirm method for the hospital, and any other code toasts the reply's msg.
     */
    private void getState(RequestParams rParam) {
        showLoading();
        Log.e("TAG", "==判断午别" + "http://203.0.113.10:8089/HospitalServer/page/union/isExistData.do" + rParam.toString());
        RequestFactory.post("http://203.0.113.10:8089/HospitalServer/page/union/isExistData.do", rParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e("TAG", "==判断午别json" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if ("OK".equals(obj.getString("code"))) {

                        if (hospitalId.equals("001")) {
                            toShiAppointmentConfirm();
                        } else if (hospitalId.equals("021100031")) {
                            toQuAppointmentConfirm();

                        } else {
                            toAppointmentConfirm();
                        }
                    } else {
                        ToastUtil.toast(obj.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the spinner is removed even when the reply is not valid JSON.
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastUtil.toast("网络异常，请重试……");
                Log.e("TAG", "==判断午别失败json" + throwable.toString());
                hideLoading();
                super.onFailure(throwable);
            }
        });

    }

    private void showTimeView(){
        timeErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * True for hours 0 to 7 in the device's local time.
     */
    private boolean timeLessThanEight(){
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8;
    }

    /**
     * Takes the slot selected in SimpleDoctorAdapter and passes its doctor, registration id, type
     * and fee on. dateTime joins the date value with the slot time in parentheses. finish()
     * removes this screen from the back stack.
     */
    private void toAppointmentConfirm() {
        WorkArragement work = mAdapter.getSelectWorkArragement();
        if (work != null) {
            Intent intent = new Intent(this, AppointmentConfirmActivity.class);
            intent.putExtra("docname", work.getName());
            intent.putExtra("deptname", mDepName);
            intent.putExtra("deptid", deptId);
            intent.putExtra("ASRowId", work.getRegid());
            intent.putExtra("patientId", "");
            intent.putExtra("regType", work.getRegType());
            randomQueryNo(work, intent);
            intent.putExtra("dateTime", dateList.get(timeIndex).get("value") + " (" + work.getTime() + ")");
            intent.putExtra("money", work.getRegConst());
            intent.putExtra("patient", mPatientInfo);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.toast("请选择挂号信息！");
        }
    }

    private void toShiAppointmentConfirm() {
        // A non-empty timeinterval shows that itemCheck has run since the screen opened.
        if (!"".equals(timeinterval) && timeinterval != null) {
            Intent intent = new Intent(this, AppointmentConfirmActivity.class);
            intent.putExtra("isNew", true);
            intent.putExtra("ASRowId", ASRowId);
            intent.putExtra("docname", docname);
            intent.putExtra("deptname", mDepName);
            intent.putExtra("dateTime", time);
            intent.putExtra("money", money);
            intent.putExtra("patient", mPatientInfo);
            intent.putExtra("deptid", deptId);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.toast("请选择挂号信息！");
        }
    }

    private void toQuAppointmentConfirm() {
        // A non-empty queueNo shows that quitemCheck has run.
        if (!"".equals(queueNo) && queueNo != null) {
            Intent intent = new Intent(this, AppointmentConfirmActivity.class);
            intent.putExtra("isNew", true);
            intent.putExtra("docname", docname);
            intent.putExtra("deptname", mDepName);
            intent.putExtra("deptid", deptId);
            intent.putExtra("ASRowId", ASRowId);
            intent.putExtra("queryNo", queueNo);
            intent.putExtra("dateTime", time);
            intent.putExtra("money", money);
            intent.putExtra("patient", mPatientInfo);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.toast("请选择挂号信息！");
        }
    }

    /**
     * Picks one queue number from the comma list stored by progressSourceList. nextInt(max + 1)
     * already lies between 0 and max, so the modulo and the minimum of 0 leave it unchanged.
     * Example: "5,6,7" gives max 2 and nextInt(3), so 5, 6 or 7 is sent, each equally likely.
     */
    private void randomQueryNo(WorkArragement work, Intent intent) {
        if (work != null && intent != null) {
            String[] queryNoArray = work.getQueryNo().split(",");
            if (queryNoArray.length == 1) {
                intent.putExtra("queryNo", queryNoArray[0]);
            } else {
                Random random = new Random();
                int max = queryNoArray.length - 1;
                int min = 0;
                int s = random.nextInt(max + 1) % (max - min + 1) + min;
                intent.putExtra("queryNo", queryNoArray[s]);
            }
        }
    }

    /**
     * 获取假期信息
     */
    private void getholiday() {
        // Posts with no parameters and appends each returned name and value pair to dateList, then
        // shows the entry at timeIndex. It loads schedules for that entry unless its value is "#",
        // in which case its label fills the no-data view.
        showLoading();
        RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getHolidayDateInfo.do", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject resp) {
                hideLoading();
                super.onSuccess(statusCode, resp);
                try {

                    JSONArray data = (JSONArray) getRespData(resp);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dayObj = data.getJSONObject(i);
                        Map<String, String> dayMap = new HashMap<>();
                        dayMap.put("item", dayObj.getString("name"));
                        dayMap.put("value", dayObj.getString("value"));
                        dateList.add(dayMap);
                    }
                    mTimeView.setText((dateList.get(timeIndex)).get("item"));
                    if (TextUtils.equals(dateList.get(timeIndex).get("value"), "#")) {
                        mNoData.setVisibility(View.VISIBLE);
                        docListView.setVisibility(View.GONE);
                        mNoData.setText(dateList.get(timeIndex).get("item"));
                    } else {
                        if (hospitalId.equals("001")) {
                            getDoctorWorking("http://203.0.113.10:8089/HospitalServer/shi/getScheduleList.do");
                        } else if (hospitalId.equals("021100031")) {
                            getDoctorWorking("http://203.0.113.10:8089/HospitalServer/qu/getScheduleList.do");
                        } else {
                            getWebServiceFunction(deptId,
                                    dateList.get(timeIndex).get("value"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String errorBody) {
                hideLoading();
                ToastUtil.toast("网络异常，请重试！");
                super.onFailure(throwable, errorBody);
            }
        });

    }

    String date;// 就诊时间
    String indateTime;

    /**
     * Records the tapped schedule of the JSON list. AM and PM become the morning and afternoon
     * labels, and time is then prefixed with the date value, with no space between them. money is
     * the integer sum of clinicfee and registrationfee, so "10" and "5" give "15"; text that is
     * not an integer throws NumberFormatException.
     */
    @Override
    public void itemCheck(int groupPos, int childPos) {
        ASRowId =
                doctorlists.get(groupPos).list.get(childPos).scheduleid;
        docname = doctorlists.get(groupPos).doctorname;//医生名字
        if ("AM".equals(doctorlists.get(groupPos).list.get(childPos).timeinterval)) {
            time = "上午";
        } else if ("PM".equals(doctorlists.get(groupPos).list.get(childPos).timeinterval)) {
            time = "下午";
        }

        int cost = Integer.parseInt(doctorlists.get(groupPos).clinicfee) + Integer.parseInt(doctorlists.get(groupPos).registrationfee);
        money = String.valueOf(cost);

        time = dateList.get(timeIndex).get("value") + time;
        timeinterval = doctorlists.get(groupPos).list.get(childPos).timeinterval;
    }

    /**
     * Same as itemCheck for the other hospital, except that time joins the date and parttime with
     * a space and parttimeId becomes queueNo, which toQuAppointmentConfirm checks and sends on.
     */
    @Override
    public void quitemCheck(int groupPos, int childPos) {
        ASRowId = qudoctorlists.get(groupPos).list.get(childPos).scheduleId;
        docname = qudoctorlists.get(groupPos).doctorname;//医生名字
        int cost = Integer.parseInt(qudoctorlists.get(groupPos).clinicfee) + Integer.parseInt(qudoctorlists.get(groupPos).registrationfee);
        money = String.valueOf(cost);

        time = dateList.get(timeIndex).get("value") + " " + qudoctorlists.get(groupPos).list.get(childPos).parttime;
        queueNo = qudoctorlists.get(groupPos).list.get(childPos).parttimeId;
    }
}
