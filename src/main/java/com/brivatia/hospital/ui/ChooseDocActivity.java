/*
 * Lets the user pick a patient and a department, then requests that department's doctor schedules
 * for every date in MainActivity.dateList and shows one day view per date inside view_doctor. The
 * stored hospital id decides the source: one of two JSON schedule endpoints, or an XML web-service
 * call whose reply is converted to JSON. The user's pick is held in static fields of
 * UniversityDockWorkByDayView and SimpleDoctorAdapter. On submit it is validated and sent to
 * AppointmentConfirmActivity; for the web-service branch this happens only after the server check
 * in getState. Static selection state is reset when the department changes and in onDestroy.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.logic.WorkArragement;
import com.brivatia.hospital.ui.adapter.QuDoctorAdapter;
import com.brivatia.hospital.ui.adapter.ShiDoctorAdapter;
import com.brivatia.hospital.ui.adapter.SimpleDoctorAdapter;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class ChooseDocActivity extends BaseActivity{
	
	
	/**
	 * Container of the per-date day views; each child carries its date index as a tag under the
	 * key R.id.view_doctor, which addDocView uses for ordering.
	 */
	private DoctorWorkView 	view_doctor;
	private TextView departmentTxt;
	private TextView mPatientName;
	
	/**
	 * Stays empty until a department is picked; checkDate treats the empty string as "no
	 * department".
	 */
	public  String departmentId="";
	public 	String  departmentName;
	String docName,regId,coast;
	String regType="";
		
	/**
	 * Result and request codes compared against in onActivityResult.
	 */
	private static final int	WORK_ARR_SELECT = 1193046;
	private static final int	APPOINTMENT_CONFIRM = 272;
	/**
	 * Set to 1 just before the department list is opened.
	 */
	public static int			FLOG = 0;
	public static int			ACTIVITY_KEY = 1;
	public static final int		PATIENT_SELECT = 257;
	
	private int hospitalType;
	/**
	 * Static so that the static clearSelect can branch on it; loaded in initView.
	 */
	private static String hospitalId;
	
	PatientInfo mPatientInfo = null;
	private String date;
	private ArrayList<Map<String, String>> dates = new ArrayList<Map<String, String>>();
	
	
	/** 时段单选 */
	public static SimpleDoctorAdapter selectRadioAdapter;
	/**
	 * Item currently checked in selectRadioAdapter; clearSelect unchecks it in the web-service
	 * branch.
	 */
	public static WorkArragement selectRadioData;
	 
	/**
	 * Adapters holding the checked item in the two JSON branches, used by clearSelect.
	 */
	public static ShiDoctorAdapter selectShiRadioAdapter;
	public static QuDoctorAdapter selectQuRadioAdapter;
	
	@Override
	public void initView()
	{
		setContentView(R.layout.activity_choose_doc);
		
		setTitleLabel("预约挂号");
		
		view_doctor = (DoctorWorkView)findViewById(R.id.view_doctor);
		
		departmentTxt = (TextView)findViewById(R.id.departmentNameTxt);
		
		mPatientName = (TextView)findViewById(R.id.patientName);
		
		listenClickOnView(R.id.keshi_name);
		listenClickOnView(R.id.patientNameLayout);
		listenClickOnView(R.id.img_call);
		listenClickOnView(R.id.submit);
		listenClickOnView(R.id.view_doctor);
		
		// Shares MainActivity's list rather than copying it; each map's "value" entry is the date
		// string sent with every schedule request.
		dates = MainActivity.dateList;
		hospitalId = PreferencesUtil.getHospitalId(this);
	}
		
	/**
	 * Removes the previous department's views first, then starts one request per date, passing the
	 * index i so that replies arriving in any order are placed by date. hospitalType is assigned
	 * on every pass, but it depends only on hospitalId and so ends up with the same value.
	 */
	private void getDoc()
	{
		view_doctor.removeAllViews();
		for (int i = 0; i < dates.size(); i++) {
			date = dates.get(i).get("value");
			if(hospitalId.equals("001")){
				hospitalType = DoctorWorkView.HOSPITAL_TYPE_CITY;
				getDoctorWorking( i , "http://203.0.113.10:8089/HospitalServer/shi/getScheduleList.do" , date );
			}else if(hospitalId.equals("021100031")){
				hospitalType = DoctorWorkView.HOSPITAL_TYPE_PROVINCE;
				getDoctorWorking( i , "http://203.0.113.10:8089/HospitalServer/qu/getScheduleList.do" , date );
			}else{
				hospitalType = DoctorWorkView.HOSPITAL_TYPE_UNIVERSITY;
				getWebServiceFunction( i , departmentId , date );
			}
			view_doctor.setHospitalType(hospitalType);
		}
	}
	
	
	/**
	 * Posts hospital id, department, mobile number and date as form fields. On success the reply
	 * JSON gets the requested date added under "date" so the day view knows its day. A parse error
	 * or an unmatched hospital id adds no view, and failure only calls the superclass.
	 */
	private void getDoctorWorking(final int position, String url, final String date){
		RequestParams param = new RequestParams();
		param.put("hospitalId", PreferencesUtil.getHospitalId(this));
		param.put("deptId", departmentId);
		param.put("userMobile", PreferencesUtil.getMobile(this));
		param.put("date", date);
		
		RequestFactory.post( url , param, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					jsonObject.put("date", date);
					if(hospitalId.equals("001")){
						loadDoctorWork(position, jsonObject, DoctorWorkView.HOSPITAL_TYPE_CITY);
					}else if(hospitalId.equals("021100031")){
						loadDoctorWork(position, jsonObject, DoctorWorkView.HOSPITAL_TYPE_PROVINCE);
					}
				} catch (Exception e) {
					
				}
			}
			
		});
		
	}
	
	/**
	 * Calls the function GetOPDoc, passing the XML built by getXMLParam as "param". The XML reply
	 * is turned into JSON by org.json.XML and its "Reponse" element is used. If that element is
	 * absent, getJSONObject throws JSONException, which is printed, and no day view is added for
	 * that date.
	 */
	private void getWebServiceFunction( final int position, String deptId , final String date )
	{
		RequestParams rParam = new RequestParams();
		rParam.put("function", "GetOPDoc");
		rParam.put("param", getXMLParam( deptId , date ));
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/httpRequest.do", rParam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				if(content != null){
					try {
						JSONObject reponseObj = XML.toJSONObject(content).getJSONObject("Reponse");
						reponseObj.put("date", date);
						loadDoctorWork( position , reponseObj , DoctorWorkView.HOSPITAL_TYPE_UNIVERSITY );
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error) {
				ToastUtil.toast("网络异常，请重试……");
				super.onFailure(error);
			}
			
		});
	
	}
	
	/**
	 * Builds a single-day query: StartDate and EndDate both get the same date, and DoctorId is
	 * left empty. It reads mPatientInfo, which is set before any department can be chosen because
	 * the keshi_name click requires a patient. Only the root element's XML is returned.
	 */
	private String getXMLParam( String deptId , String date ) {
		Document document = DocumentHelper.createDocument();
		Element request = document.addElement("Request");
		Element hospId = request.addElement("HospitalId");
		hospId.setText(PreferencesUtil.getHospitalId(this));
		Element deptIdXML = request.addElement("DeptId");
		deptIdXML.setText(deptId);
		Element doctorIdXML = request.addElement("DoctorId");
		doctorIdXML.setText("");
		Element userId = request.addElement("UserID");
		
		// UserID is picked by hospital id, falling back to the last value for any other id.
		if(hospitalId.equals("02")){
			userId.setText("CMCCXN");
		}else if(hospitalId.equals("03")){
			userId.setText("CMCCZL");
		}else if(hospitalId.equals("06")){
			userId.setText("CMCCKQ");
		}else{
			userId.setText("CMCC");
		}
		
		Element startDate = request.addElement("StartDate");
		startDate.setText(date);
		Element endDate = request.addElement("EndDate");
		endDate.setText(date);	
		
		Element IdCard = request.addElement("IDCardNo");
		IdCard.setText(mPatientInfo.getIdentity());
		return document.getRootElement().asXML();
	}

	/**
	 * Tags the view with its date index before insertion so that addDocView can keep the days in
	 * request order.
	 */
	private void loadDoctorWork(final int position , JSONObject jsonObject, int hospitalType) {
		UniversityDockWorkByDayView view = new UniversityDockWorkByDayView(this);
		view.setTag(R.id.view_doctor, position);
		view.setData(jsonObject,hospitalType,departmentName);
		addDocView(view);
	}
	
	/**
	 * Inserts before the first child whose tag is larger, else appends. Example: children tagged 0
	 * and 2 with an incoming 1 go in at index 1; an incoming 3 goes at the end; an equal tag lands
	 * after the existing one.
	 */
	private void addDocView(UniversityDockWorkByDayView insertView){
	
		int insertPosition = view_doctor.getChildCount();
		
		for( int i = 0 ; i < view_doctor.getChildCount() ; i++ ) {
			View view = view_doctor.getChildAt(i);
			int viewTag =  (Integer)view.getTag(R.id.view_doctor);
			int insertViewTag = (Integer)insertView.getTag(R.id.view_doctor);
			if( insertViewTag < viewTag ) {
				insertPosition = i;
				break;
			}
		}
		view_doctor.addView( insertView , insertPosition);
	
		
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		// Submit goes through checkDate, then branches on the hospitalType set by the last getDoc.
		case R.id.submit:
			if(checkDate()){
				appointment(hospitalType);
			}
			break;
		case R.id.patientNameLayout:      //就诊人
			// Opens the contact list in select mode; the chosen patient comes back with result
			// code PATIENT_SELECT.
			Intent patientIntent = new Intent( ChooseDocActivity.this , UserConstactActivity.class);
			patientIntent.putExtra("isSelect", true);
			startActivityForResult(patientIntent, 123);
			break;
		case R.id.keshi_name:
			// A patient is required first, because the web-service schedule query puts the
			// patient's ID card number in its XML.
			if( mPatientInfo == null ) {
				ToastUtil.toast("请选择就诊人");
				return ;
			}
			
			FLOG =1;
			Intent intent = new Intent(ChooseDocActivity.this,DepartmentsNameListActivity.class);
			startActivityForResult(intent, ACTIVITY_KEY);
			
			break;
		case R.id.img_call://打电话给客服
			// This case has no break and falls into default, which only breaks.
			callCustomPhone("12580");
		default:
			break;
		}
		
	}
	
	/**
	 * Reports only the first missing item, in order: patient, department, then (web-service branch
	 * only) the chosen date. It returns true only when none is missing.
	 */
	private boolean checkDate(){
		
		if( mPatientInfo == null ) {
			ToastUtil.toast("请选择就诊人");
		} else if(departmentId.equals("")){
			ToastUtil.toast("请选择科室");
		}else if(hospitalType == DoctorWorkView.HOSPITAL_TYPE_UNIVERSITY && UniversityDockWorkByDayView.date.isEmpty() && UniversityDockWorkByDayView.date.equals("") ){
			ToastUtil.toast("请选择挂号信息");
		}else{
			return true;
		}
		return false;
	}
	
	//分情况进行相关判断
	private void appointment(int hospitalType){
		switch (hospitalType) {
		case DoctorWorkView.HOSPITAL_TYPE_UNIVERSITY:
			// The web-service branch sends the patient's ID number, department, doctor, date and
			// flag to getState. The JSON branches open the confirm screen directly.
			RequestParams rParam = new RequestParams();
			rParam.put("sfzh",mPatientInfo.getIdentity());
			rParam.put("hospid",PreferencesUtil.getHospitalId(ChooseDocActivity.this));
			rParam.put("deptid",departmentId);
			rParam.put("doctorName",UniversityDockWorkByDayView.docName);
			rParam.put("indateTime",UniversityDockWorkByDayView.date);
			rParam.put("flag",UniversityDockWorkByDayView.flag);
			getState(rParam);
			break;
		case DoctorWorkView.HOSPITAL_TYPE_CITY:
			toShiAppointmentConfirm();
			break;
		case DoctorWorkView.HOSPITAL_TYPE_PROVINCE:
			toQuAppointmentConfirm();
			break;
		default:
			break;
		}
	}
	
    //下一步,确认预约挂号信息
	private void toShiAppointmentConfirm() {
		// Needs a chosen time interval, which is reset to null whenever the department changes.
		if( ("").equals(UniversityDockWorkByDayView.timeinterval) || UniversityDockWorkByDayView.timeinterval == null ) {
			ToastUtil.toast("请选择挂号信息！");
			return ;
		}
		
		Intent intent = new Intent(this, AppointmentConfirmActivity.class);
		intent.putExtra("isNew",true);
		intent.putExtra("ASRowId", UniversityDockWorkByDayView.ASRowId );
		intent.putExtra("docname", UniversityDockWorkByDayView.docName);//医生
		intent.putExtra("deptname", departmentName);//科室
		intent.putExtra("dateTime", UniversityDockWorkByDayView.time);//时间
		intent.putExtra("money", UniversityDockWorkByDayView.money);//挂号费
		intent.putExtra("patient", mPatientInfo);
		intent.putExtra("deptid", departmentId);  //部门id
		startActivity(intent);
	
	}
	
	//下一步，确认预约挂号信息
	private void toQuAppointmentConfirm() {
		// Needs a chosen queue number, which is likewise reset to null on a department change.
		if(("").equals(UniversityDockWorkByDayView.queueNo) || UniversityDockWorkByDayView.queueNo ==null){
			ToastUtil.toast("请选择挂号信息！");
			return ;
		}
		
		Intent intent = new Intent(this, AppointmentConfirmActivity.class);
		intent.putExtra("isNew",true);
		intent.putExtra("docname", UniversityDockWorkByDayView.docName);//医生
		intent.putExtra("deptname", departmentName);//科室
		intent.putExtra("deptid", departmentId);  //部门id
		intent.putExtra("ASRowId", UniversityDockWorkByDayView.ASRowId );
		intent.putExtra("queryNo", UniversityDockWorkByDayView.queueNo);
		intent.putExtra("dateTime", UniversityDockWorkByDayView.time);//时间
		intent.putExtra("money", UniversityDockWorkByDayView.money);//挂号费
		intent.putExtra("patient", mPatientInfo);
		startActivity(intent);
	
	}
	
	//判断预约流程
	
	private void getState( RequestParams rParam ){
		// Loading is hidden in finally, so a malformed reply still dismisses it. Code "OK" routes
		// to the confirm screen matching hospitalId; any other code shows the server's "msg".
		showLoading();
		RequestFactory.post( "http://203.0.113.10:8089/HospitalServer/page/union/isExistData.do" , rParam , new AsyncHttpResponseHandler(){
			@Override
			public void  onSuccess(String content){
				try{
					JSONObject obj = new JSONObject(content);
					if("OK".equals(obj.getString("code"))){
						if(hospitalId.equals("001")){
							toShiAppointmentConfirm();
						}else if(hospitalId.equals("021100031")){
							toQuAppointmentConfirm();
						}else{
							toAppointmentConfirm();
						}
					}else{
						ToastUtil.toast(obj.getString("msg"));
					}
				}catch (JSONException e){
					e.printStackTrace();
				}finally {
					hideLoading();
				}
			}
			@Override
			public void onFailure(Throwable error){
				ToastUtil.toast("网络异常，请重试……");
				hideLoading();
				super.onFailure(error);
			}
		});
		
	}
	
	//确认预约界面
	
	private void toAppointmentConfirm(){
		// Uses the work item checked in SimpleDoctorAdapter; null means no doctor was picked.
		// dateTime becomes the date reformatted as yyyy-MM-dd followed by the slot time in
		// brackets.
		WorkArragement work = SimpleDoctorAdapter.selectData;
		if( work != null ) {
			Intent intent = new Intent( this , AppointmentConfirmActivity.class );
			intent.putExtra("docname",work.getName());
			intent.putExtra("deptname", departmentName);
			intent.putExtra("deptid", departmentId);
			intent.putExtra("ASRowId", work.getRegid());
			intent.putExtra("patientId", "");
			intent.putExtra("regType", work.getRegType());
			intent.putExtra("dateTime", changeDateFormat( UniversityDockWorkByDayView.date ) + " (" + work.getTime() + ")");
			intent.putExtra("money", work.getRegConst());
			intent.putExtra("patient", mPatientInfo);
			randomQueryNo( work , intent);
			startActivity( intent );
			
		} else {
			ToastUtil.toast("请选择医生信息！");
		}		
	}
	
	/**
	 * Departments for which isAddOutpatient returns true send an empty queue number. Otherwise one
	 * number is taken at random from the comma-separated list. With "5,8,12", max is 2, nextInt(3)
	 * yields 0 to 2, and the modulo and +0 leave that index unchanged. An empty list string splits
	 * to one empty element, so "" is sent.
	 */
	private void randomQueryNo( WorkArragement work , Intent intent ) {
		if( work == null || intent == null) {
			return ;
		}
		
		if(  UniversityDockWorkByDayView.isAddOutpatient(departmentName) ) {
			intent.putExtra("queryNo", "");
		} else {
			String[] queryNoArray;
			queryNoArray = work.getQueryNo().split(",");
			if(queryNoArray.length == 1) {
				intent.putExtra("queryNo", queryNoArray[0]);
			} else {
				int max=queryNoArray.length -1,min = 0;
				Random random = new Random();
				int s = random.nextInt(max + 1) % (max - min + 1) +min;
				intent.putExtra("queryNo", queryNoArray[s]);
			}
		}
		
	}

	/**
	 * Converts yyyyMMdd to yyyy-MM-dd; on a parse failure it returns an empty string.
	 */
	private String changeDateFormat( String timeStr ) {
		String date = "";
		try {
			SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMdd");
			Date day = inFormat.parse(timeStr);
			SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = outFormat.format(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	private void callCustomPhone(String phoneNum) {
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		Intent intents = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intents);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on result codes, not request codes. A confirmed appointment clears the form.
		// Otherwise RESULT_OK is read as a department pick whose "department" extra is JSON with
		// deptdesc and deptid.
		if( requestCode ==  APPOINTMENT_CONFIRM && resultCode == RESULT_OK) {
			cleanAllEdit();
		} else {
			if( resultCode == RESULT_OK){
				
				String department = data.getStringExtra("department");
				try {
					JSONObject jobj = new JSONObject(department);
					departmentName = jobj.getString("deptdesc");
					departmentTxt.setText(departmentName);
					
					departmentId = jobj.getString("deptid");
					regId = "";
					// Reloading schedules and nulling the static selection keep a slot picked
					// under the old department from being submitted.
					getDoc(); //科室选择好后，就需要拿到哪个科室的医生的排班相关信息
					selectRadioData = null;
					selectRadioAdapter = null;
					SimpleDoctorAdapter.selectData = null;
					UniversityDockWorkByDayView.timeinterval = null;
					UniversityDockWorkByDayView.queueNo=null;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				
			if( resultCode == WORK_ARR_SELECT ){		
			
				docName = data.getStringExtra("docName");
				regType = data.getStringExtra("regType");
				regId = data.getStringExtra("regId");
				coast = data.getStringExtra("coast");
			}
			
			if( resultCode == PATIENT_SELECT  ) {
				// The patient arrives as a Serializable extra and its name is shown at once.
				mPatientInfo = (PatientInfo) data.getSerializableExtra("patient");
				mPatientName.setText(mPatientInfo.getName());
			}
			
		}
	}

	private void cleanAllEdit() {
		departmentTxt.setText("选择科室");
		mPatientName.setText("选择就诊人");
		departmentName = "";	
		docName = "";
		mPatientInfo = null;	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the patient is kept across recreation; the department and the schedule views are
		// not saved.
		outState.putSerializable("mPatientInfo", mPatientInfo);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mPatientInfo = (PatientInfo) savedInstanceState.getSerializable("mPatientInfo");
	}

	/**
	 * Unchecks the last selected item of the adapter for the current hospital branch and refreshes
	 * it, but only when both the item and the adapter exist.
	 */
	public static void clearSelect(){
		if("001".equals(hospitalId)){
			if(ShiDoctorAdapter.last != null&& selectShiRadioAdapter!= null){
				ShiDoctorAdapter.last.setChecked(false);
				selectShiRadioAdapter.notifyDataSetChanged();
			}
		}else if("021100031".equals(hospitalId)){
			if(QuDoctorAdapter.last != null && selectQuRadioAdapter!= null){
				QuDoctorAdapter.last.setChecked(false);
				selectQuRadioAdapter.notifyDataSetChanged();
			}
		}else{
			if( selectRadioData != null && selectRadioAdapter != null) {
				selectRadioData.setChecked(false);
				selectRadioAdapter.notifyDataSetChanged();	
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These fields are static and outlive the activity, so they are cleared here so that the
		// next visit does not start with a stale selection.
		selectRadioData = null;
		selectRadioAdapter = null;
		SimpleDoctorAdapter.selectData = null;
		UniversityDockWorkByDayView.queueNo=null;
		UniversityDockWorkByDayView.timeinterval = null;
	}
		
}
