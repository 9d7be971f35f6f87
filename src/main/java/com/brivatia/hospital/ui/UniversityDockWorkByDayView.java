/*
 * Shows one day's doctor schedule in an expandable list. setData picks one of three parsers by
 * hospital type. Each parser writes the date and weekday into the header, then either fills the
 * list through an adapter or shows the no-data text and hides the list. Group clicks and child
 * check callbacks copy the user's choice into public static fields, which outlive the view and are
 * shared by every instance, so the last choice made anywhere wins. The university path reads raw
 * JSON by hand and merges entries with the same doctor id into one group whose slots come from
 * progressSourceList.
 */
package com.brivatia.hospital.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.component.NoScrollExpandableListView;
import com.brivatia.hospital.logic.WorkArragement;
import com.brivatia.hospital.model.QuWorkingDoctor;
import com.brivatia.hospital.model.WorkingDoctor;
import com.brivatia.hospital.ui.adapter.QuDoctorAdapter;
import com.brivatia.hospital.ui.adapter.ShiDoctorAdapter;
import com.brivatia.hospital.ui.adapter.SimpleDoctorAdapter;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按天显示医生排班信息.
 */
public class UniversityDockWorkByDayView extends LinearLayout {

    /**
     * These selection results are written by the click callbacks below: ASRowId, docName, money
     * and time by the city and province child checks, flag by the university group click, queueNo
     * only by the province path and timeinterval only by the city path.
     */
    public static String ASRowId;
    public static String docName;
    public static String flag;
    public static String money;
    public static String queueNo;
    public static String regType;
    public static String time;
    public static String timeinterval;
    public static WorkArragement work;

    /**
     * Static so that the static isAddOutpatient can read resources; each constructor overwrites
     * it, so it holds the context of the most recently built instance.
     */
    private static Context context;

    /**
     * Shown in place of doctorExpList whenever a response has no usable schedule.
     */
    private TextView mNoData;
    /**
     * 医生排班列表
     */
    private NoScrollExpandableListView doctorExpList;
    /**
     * 预约日期文本
     */
    private TextView dateText;

    /**
     * Kept as a field so the city itemCheck callback can look up the picked group and child by
     * position; qudoctorlists does the same for the province path.
     */
    private List<WorkingDoctor.DataBean.ListBean> doctorlists;
    List<QuWorkingDoctor.DataBean.ListBean> qudoctorlists;

    private WorkArragement convenientWork ;


    /**
     * Last university group state read on group click; "2" or "3" blocks expansion.
     */
    private String state;

    /**
     * 查询结果集(科室,日期,是否有号源)
     */
    private ArrayList<Map<String, Object>> docNameList = new ArrayList<>();

    /**
     * 查询日期
     */
    public static String date = "";

    private ArrayList<Map<String, String>> dateList = new ArrayList<>();


    /**
     * Replaced on every university parse, so it always refers to the adapter of the latest parsed
     * view.
     */
    public static SimpleDoctorAdapter mAdapter;

    public UniversityDockWorkByDayView(Context context) {
        this(context, null);
    }

    public UniversityDockWorkByDayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here. Inflating with this as root attaches the layout to the
     * view before bindView looks up its children.
     */
    public UniversityDockWorkByDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_doctor_work_by_day, this);
        bindView(view);
    }


    /**
     * 获取绑定view资源
     */
    private void bindView(View view) {
        dateText = (TextView) view.findViewById(R.id.date);
        doctorExpList = (NoScrollExpandableListView) view.findViewById(R.id.doctorExpList);
        // Looked up on this view rather than on view; this works because inflate attached the
        // layout to this.
        mNoData = (TextView) findViewById(R.id.noData);
    }



    /**
     * A type matching none of the three constants leaves the view unchanged. departmentName is
     * only used by the university parser.
     */
    public void setData(JSONObject jsonObject, int type, String departmentName) {
        switch (type) {
            case DoctorWorkView.HOSPITAL_TYPE_UNIVERSITY:
                parseJson(jsonObject, departmentName);
                break;
            case DoctorWorkView.HOSPITAL_TYPE_CITY:
                parseCityJson(jsonObject);
                break;
            case DoctorWorkView.HOSPITAL_TYPE_PROVINCE:
                parseProvinceJson(jsonObject);
                break;

        }
    }

    /**
     * Gson maps the whole response onto QuWorkingDoctor. Only code "ok" with a non-null data.list
     * fills the list; every other branch shows the no-data text instead.
     */
    private void parseProvinceJson(JSONObject jsonObject) {
        Gson gson = new Gson();
        String strJson = jsonObject.toString();
        final QuWorkingDoctor doctor = gson.fromJson(strJson, QuWorkingDoctor.class);
        if (doctor != null && !"".equals(doctor)) {
            if (doctor.code.equals("ok")) {
                String year_date = doctor.date;
                String week = getWeek(year_date);
                dateText.setText(year_date + "（" + week + "）");
                if (doctor.data != null && !"".equals(doctor.data)) {
                    qudoctorlists = doctor.data.list;
                    if (doctor.data.list != null) {
                        QuDoctorAdapter adapter = new QuDoctorAdapter(context, doctor.data.list);
                        doctorExpList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                // The group click runs before any child check, so date already
                                // holds this day when quitemCheck builds time from it.
                                date = doctor.date;
                                Log.e("TAG", "==选择医生时间" + date);
                                return false;
                            }
                        });
                        adapter.setItemCheckListener(new QuDoctorAdapter.QuItemCheckListener() {
                            @Override
                            public void quitemCheck(int groupPos, int childPos) {
                                ASRowId = qudoctorlists.get(groupPos).list.get(childPos).scheduleId;//传递ASRowID
                                docName = qudoctorlists.get(groupPos).doctorname;//医生名字传递
                                // Both fees must be integer strings, or parseInt throws; for
                                // example, clinicfee "10" and registrationfee "5" give money "15".
                                int cliniceFee = Integer.parseInt(qudoctorlists.get(groupPos).clinicfee);//诊查费
                                int treatmentFee = Integer.parseInt(qudoctorlists.get(groupPos).registrationfee);//诊疗费
                                money = String.valueOf(cliniceFee + treatmentFee);
                                // Date, a space, then the slot's parttime text. queueNo takes the
                                // slot's parttimeId.
                                time = date + " " + qudoctorlists.get(groupPos).list.get(childPos).parttime;
                                queueNo=qudoctorlists.get(groupPos).list.get(childPos).parttimeId;
                            }
                        });
                        doctorExpList.setAdapter(adapter);
                    } else {
                        Log.e("TAG", "==医生列表doctor.data.lists为空");
                        mNoData.setVisibility(View.VISIBLE);
                        doctorExpList.setVisibility(View.GONE);
                    }
                } else {
                    Log.e("TAG", "==医生列表doctor.data为空");
                    mNoData.setVisibility(View.VISIBLE);
                    doctorExpList.setVisibility(View.GONE);
                }
            } else {
                mNoData.setVisibility(View.VISIBLE);
                doctorExpList.setVisibility(View.GONE);
            }
        } else {
            mNoData.setVisibility(View.VISIBLE);
            doctorExpList.setVisibility(View.GONE);
        }
    }


    /**
     * Same flow as the province parser, but with WorkingDoctor and ShiDoctorAdapter; a slot's time
     * comes from its AM/PM timeinterval instead of a parttime text.
     */
    private void parseCityJson(JSONObject jsonObject) {
        Gson gson = new Gson();
        String strJson = jsonObject.toString();
        final WorkingDoctor doctor = gson.fromJson(strJson, WorkingDoctor.class);
        if (doctor != null && !"".equals(doctor)) {
            if (doctor.code.equals("ok")) {
                String year_date = doctor.date;
                String week = getWeek(year_date);
                dateText.setText(year_date + "（" + week + "）");
                if (doctor.data != null && !"".equals(doctor.data)) {
                    doctorlists = doctor.data.list;
                    if (doctor.data.list != null) {
                        ShiDoctorAdapter adapter = new ShiDoctorAdapter(context, doctor.data.list);
                        doctorExpList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                date = doctor.date;
                                return false;
                            }
                        });
                        adapter.setItemCheckListener(new ShiDoctorAdapter.ItemCheckListener() {
                            @Override
                            public void itemCheck(int groupPos, int childPos) {
                                ASRowId = doctorlists.get(groupPos).list.get(childPos).scheduleid;//传递ASRowID
                                docName = doctorlists.get(groupPos).doctorname;//医生名字传递
                                // AM maps to 上午 and PM to 下午; any other value leaves time as it
                                // was before this call.
                                if ("AM".equals(doctorlists.get(groupPos).list.get(childPos).timeinterval)) {
                                    time = "上午";
                                } else if ("PM".equals(doctorlists.get(groupPos).list.get(childPos).timeinterval)) {
                                    time = "下午";
                                }
                                int cliniceFee = Integer.parseInt(doctorlists.get(groupPos).clinicfee);//诊查费
                                int treatmentFee = Integer.parseInt(doctorlists.get(groupPos).registrationfee);//诊疗费
                                money = String.valueOf(cliniceFee + treatmentFee);
                                // Date comes first with no separator, so date D with AM gives D
                                // followed by 上午.
                                time = date + time;
                                //传递时间AM,PM
                                timeinterval=doctorlists.get(groupPos).list.get(childPos).timeinterval;
                            }
                        });
                        doctorExpList.setAdapter(adapter);
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        doctorExpList.setVisibility(View.GONE);
                    }
                } else {
                    mNoData.setVisibility(View.VISIBLE);
                    doctorExpList.setVisibility(View.GONE);
                }
            } else {
                mNoData.setVisibility(View.VISIBLE);
                doctorExpList.setVisibility(View.GONE);
            }
        } else {
            mNoData.setVisibility(View.VISIBLE);
            doctorExpList.setVisibility(View.GONE);
        }
    }


    /**
     * 将 yyyy-mm-dd 类型的日期转换为周
     */
    public static String getWeek(String sdate) {
        String week = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(sdate);
            SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");
            week = weekFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return week;
    }

    /**
     * 解析排班列表
     */
    private void parseJson(JSONObject reponseObj, String departmentName) {

        try {
            String year_date = reponseObj.getString("date");
            String week = getWeek(year_date);
            dateText.setText(year_date + "（" + week + "）");

            // arrangeMap maps each doctor id to the list of that doctor's reginfo arrays. docMaps
            // maps the id to its group map in docNameList, so a repeated id updates an existing
            // group instead of adding a new one.
            HashMap<String, JSONArray> arrangeMap = new HashMap<String, JSONArray>();
            HashMap<String, Map<String, Object>> docMaps = new HashMap<String, Map<String, Object>>();
            // The adapter is attached empty and filled by changeData once all doctors are read.
            mAdapter = new SimpleDoctorAdapter(context, null);
            doctorExpList.setAdapter(mAdapter);

            // Copies the group's name, time flag, date and state into the static fields. Returning
            // true for state "2" or "3" consumes the click, so the group does not expand.
            doctorExpList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(
                        ExpandableListView parent, View v,
                        int groupPosition, long id) {
                    boolean isUse = false;
                    docName = docNameList.get(groupPosition).get("name").toString();//医生名字传递
                     flag = docNameList.get(groupPosition).get("time").toString();//是哪个时间段
                     date = docNameList.get(groupPosition).get("date").toString();//日期
                    state = docNameList.get(groupPosition).get("state").toString();
                    if ("2".equals(state) || "3".equals(state)) {
                        isUse = true;
                    } else if ("1".equals(state)) {
                        isUse = false;
                    }

                    return isUse;
                }
            });

            // Only resultcode 0 is treated as success; any other value shows the no-data text.
            int code = reponseObj.getInt("resultcode");

            if (code == 0) {
                JSONObject docInfo = reponseObj.getJSONObject("doctorinfo");

                // "doctor" may hold a single object or an array; a single object is wrapped so the
                // loop handles both the same way.
                Object obj = docInfo.get("doctor");
                JSONArray docArray = new JSONArray();
                if (obj instanceof JSONArray) {
                    docArray = docInfo.getJSONArray("doctor");
                } else if (obj instanceof JSONObject) {
                    docArray.put(obj);
                }


                for (int i = 0; i < docArray.length(); i++) {
                    JSONObject docObject = docArray.getJSONObject(i);
                    String name = docObject.getString("name");
                    String docId = docObject.getString("id");
                    JSONObject reglist = docObject.getJSONObject("reglist");
                    // reginfo is normalized in the same way. If it is neither, the no-data text is
                    // shown, but the loop continues with an empty array, whose getJSONObject(0)
                    // then throws into the outer catch.
                    Object jobj = reglist.get("reginfo");
                    JSONArray reginfo = new JSONArray();
                    if (jobj instanceof JSONObject) {
                        reginfo.put(jobj);
                    } else if (jobj instanceof JSONArray) {
                        reginfo = (JSONArray) jobj;
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                        doctorExpList.setVisibility(View.GONE);
                    }
                    // For a repeated doctor id, the new reginfo is appended and the group's
                    // sourceList is rebuilt from all of that doctor's arrays. The rebuild uses
                    // regconst, regtype and reginfoid from the first entry seen.
                    if (arrangeMap.containsKey(docId)) {
                        arrangeMap.get(docId).put(reginfo);
                        JSONObject reg = arrangeMap.get(docId).getJSONArray(0).getJSONObject(0);
                        docMaps.get(docId).put("sourceList", progressSourceList(arrangeMap.get(docId), name, reg.getString("regconst"),
                                reg.getString("regtype"), reg.getString("reginfoid"), departmentName, docArray.length()));
                    } else {
                        JSONArray lists = new JSONArray();
                        lists.put(reginfo);
                        arrangeMap.put(docId, lists);
                        // The group's display fields all come from the first entry of this
                        // doctor's first reginfo array.
                        JSONObject reg = reginfo.getJSONObject(0);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("name", name);
                        map.put("depName", departmentName);
                        map.put("regId", reg.getString("reginfoid"));
                        map.put("time", reg.getString("timeflag"));
                        map.put("date", reg.getString("date"));
                        map.put("state", (reg.getInt("state")) + "");
                        map.put("regConst", reg.getInt("regconst") + "");
                        map.put("regType", reg.getString("regtype"));
                        map.put("sourceList",
                                progressSourceList(arrangeMap.get(docId),
                                        name,
                                        reg.getString("regconst"),
                                        reg.getString("regtype"),
                                        reg.getString("reginfoid"),
                                        departmentName,
                                        docArray.length()));
                        docNameList.add(map);
                        docMaps.put(docId, map);
                    }
                }
                // The groups become visible only after the whole doctor array has been read; an
                // exception on the way skips this step.
                mAdapter.changeData(docNameList);
                doctorExpList.setVisibility(VISIBLE);
                mNoData.setVisibility(INVISIBLE);
            } else {
                mNoData.setVisibility(View.VISIBLE);
                doctorExpList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 处理解析结果集合，生成：上午、下午时间段、医生挂号费等信息
     */
    @SuppressWarnings("unused")
    protected List<WorkArragement> progressSourceList(JSONArray jsonArray, String name, String regConst,
                                                      String regType, String regId, String departmentName, int docs) {
        // Walks every reginfo array and keeps only entries with state 1. A JSONException stops the
        // walk, and the slots built so far are still returned.
        List<WorkArragement> dataList = new ArrayList<WorkArragement>();

        JSONArray array;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                array = jsonArray.getJSONArray(i);
                for (int k = 0; k < array.length(); k++) {
                    JSONObject obj = array.getJSONObject(k);
                    int state = obj.getInt("state");
                    if (state == 1) {
                        //加号门诊直接加入上午、下午信息
                        if (isAddOutpatient(departmentName)) {
                            //同一医生的多条排班只加一次
                            for (int z = dataList.size(); z < 2; z++) {
                                WorkArragement convenientWork = new WorkArragement();
                                // The long is added before the string concatenation, so a clock
                                // value of 1000 with z = 1 gives "1001".
                                convenientWork.setQueryNo(System.currentTimeMillis() + z + "");
                                if (z == 0) {
                                    convenientWork.setTime("上午");
                                } else if (z == 1) {
                                    convenientWork.setTime("下午");
                                }
                                convenientWork.setName(name);
                                convenientWork.setRegConst(regConst);
                                convenientWork.setRegType(regType);
                                convenientWork.setRegid(regId);
                                dataList.add(convenientWork);
                            }

                        } else {
                            // TimeRange is a comma-separated list of number^label^flag. Only
                            // three-part items whose flag is "0" are counted, grouped by label.
                            // For example, "11^上午^0,12^上午^0,13^上午^1" yields one 上午 slot with count
                            // 2 and queryNo "11,12".
                            String dataTimeStr = obj.getString("TimeRange");
                            if (!"".equals(dataTimeStr)) {
                                String[] workList = dataTimeStr.split(",");
                                WorkArragement slotWork;
                                // The map is created for each entry, so the same label in two
                                // different entries produces two separate slots.
                                Map<String, WorkArragement> workArragementMap = new HashMap<String, WorkArragement>();
                                for (String work : workList) {
                                    String[] workDetail = work.split("\\^");
                                    if (workDetail.length == 3 && "0".equals(workDetail[2])) {
                                        //上午字眼若存在,则不做添加操作
                                        if (workArragementMap.get(workDetail[1]) == null) {
                                            slotWork = new WorkArragement();
                                            slotWork.setTime(workDetail[1]);
                                            slotWork.setQueryNo(workDetail[0]);
                                            slotWork.setCount(1);
                                            slotWork.setName(name);
                                            slotWork.setRegConst(regConst);
                                            slotWork.setRegType(regType);
                                            slotWork.setRegid(regId);
                                            dataList.add(slotWork);
                                            workArragementMap.put(workDetail[1], slotWork);
                                            continue;
                                        }
                                        slotWork = workArragementMap.get(workDetail[1]);
                                        slotWork.setCount(slotWork.getCount() + 1);
                                        slotWork.setQueryNo(slotWork.getQueryNo() + "," + workDetail[0]);
                                    }
                                }
                            } else {
                                // An entry with an empty TimeRange still adds a blank slot with no
                                // fields set.
                                WorkArragement convenientWork = new WorkArragement();
                                dataList.add(convenientWork);
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataList;
    }
    //科室是否属于加号门诊
    public static boolean isAddOutpatient(String name){
        boolean flag = false;
        String []array = (context != null ? context : com.brivatia.hospital.utils.GlobalVar.appContext).getResources().getStringArray(R.array.add_outpatient);
        for(String s:array){
            if(name.contains(s)){
             flag = true;
             break;
            }
        }
        return flag;
    }
}
