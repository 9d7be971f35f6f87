/*
 * Robolectric tests start screens directly from hand-built intents and follow an appointment from
 * the form through departments and the day's doctors to the confirm screen. They also cover the
 * city and province schedule formats, picking a doctor's time range, department dates leading to
 * doctor details, the failure toasts when the server is gone, the UnionPay page and the medicine
 * detail. Screens that read the stored user or hospital are preceded by logIn and pickHospital.
 * Results one screen sends back to another are delivered by hand with receiveResult, and each next
 * screen is started from the intent the previous one reported.
 */
package com.brivatia.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.ui.AppointmentActivity;
import com.brivatia.hospital.ui.AppointmentConfirmActivity;
import com.brivatia.hospital.ui.DepartmentDataActivity;
import com.brivatia.hospital.ui.DepartmentDetailActivity;
import com.brivatia.hospital.ui.DepartmentsNameListActivity;
import com.brivatia.hospital.ui.DoctorArrangeDetailsActivity;
import com.brivatia.hospital.ui.DoctureInfoActivity;
import com.brivatia.hospital.ui.IsDayActivity;
import com.brivatia.hospital.ui.MedicineDetailActivity;
import com.brivatia.hospital.ui.UnionPayWebViewActivity;
import com.brivatia.hospital.ui.WorkArrangementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UnstartedScreensTest extends AppTestBase {

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The patient handed back as chosen. It is read back with getSerializableExtra on the confirm
	 * screen, so it travels as a Serializable extra.
	 */
	private static PatientInfo zhangWei() {
		PatientInfo p = new PatientInfo();
		p.setName("张伟");
		p.setIdentity("110101199003071233");
		return p;
	}

	/** Taps the first shown row of a list once it has rows. */
	private static void tapFirstRow(ListView list) {
		waitFor("rows", () -> list.getChildCount() > 0);
		// Passes the shown row and the adapter's own id, so the item listener gets the same
		// arguments a real tap would.
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
	}

	/** Opens the first doctor of the day and ticks its slot at that index (HIS slots share one child row). */
	private static String pickSlot(ExpandableListView docs, int slot) {
		// Clicking group 0 expands the first doctor, and its slot rows then follow at child index
		// 1.
		waitFor("doctors", () -> docs.getChildCount() > 0);
		docs.performItemClick(docs.getChildAt(0), 0, 0);
		waitFor("slots", () -> docs.getChildCount() > 1);
		ViewGroup row = (ViewGroup) docs.getChildAt(1);
		// There are two layouts. If the first child row holds checkBokTime, each slot is its own
		// row at index 1 plus slot. Otherwise every slot sits in that one row, and slot indexes
		// its children, whose first child is the tick box.
		TextView box = row.findViewById(R.id.checkBokTime) != null ? docs.getChildAt(1 + slot).findViewById(R.id.checkBokTime)
				: (TextView) ((ViewGroup) row.getChildAt(slot)).getChildAt(0);
		box.performClick();
		return box.getText().toString();
	}

	@Test
	public void appointmentFormGoesThroughTheDaysDoctorsToTheConfirmScreen() {
		logIn(1, "张伟", "13800000001");
		pickHospital("02", "心脑血管病医院");
		AppointmentActivity form = start(AppointmentActivity.class);
		// The form checks its fields in order: before a patient is chosen the department tap asks
		// for a patient, and the doctor tap asks for a department.
		click(form, R.id.keshi_name);
		assertEquals("请选择就诊人", toast());
		click(form, R.id.doctorNameLayout);
		assertEquals("请选择科室", toast());
		click(form, R.id.patientNameLayout);
		Intent pick = awaitStarted("the patient list");
		assertTrue(pick.getBooleanExtra("isSelect", false));
		// AppointmentActivity.PATIENT_SELECT is used as the result code, standing in for the
		// patient list's own reply.
		shadowOf(form).receiveResult(pick, AppointmentActivity.PATIENT_SELECT, new Intent().putExtra("patient", zhangWei()));

		click(form, R.id.keshi_name);
		Intent deptIntent = awaitStarted("the department list");
		DepartmentsNameListActivity depts = start(DepartmentsNameListActivity.class, deptIntent);
		// The first department is 儿科, whose id 303 the work arrangement receives below.
		tapFirstRow(depts.findViewById(R.id.department_list));
		shadowOf(form).receiveResult(deptIntent, shadowOf(depts).getResultCode(), shadowOf(depts).getResultIntent());
		assertTrue(screenText(form).contains("张伟\n科室：\n儿科\n"));

		click(form, R.id.doctorNameLayout);
		Intent workIntent = awaitStarted("the work arrangement");
		assertEquals("303", workIntent.getStringExtra("DeptId"));
		// For hospital 02 the form asks for the older schedule with isNew false.
		assertFalse(workIntent.getBooleanExtra("isNew", true));
		WorkArrangementActivity work = start(WorkArrangementActivity.class, workIntent);
		ExpandableListView docs = work.findViewById(R.id.work_list);
		waitFor("the first day's doctors", () -> docs.getChildCount() > 0);
		String firstDay = ((TextView) work.findViewById(R.id.timeView)).getText().toString();
		// Going back from the first day is refused with a toast; going forward loads another day,
		// seen by the changed date text.
		click(work, R.id.timeBack);
		assertEquals("不能查找今天及以前的号源数据！", toast());
		click(work, R.id.timeForward);
		waitFor("the next day", () -> !firstDay.equals(((TextView) work.findViewById(R.id.timeView)).getText().toString()));
		click(work, R.id.submit);
		assertEquals("请选择医生", toast());
		// Picks slot 1 in hospital 02's layout, 08:00-08:30 of 冯丽.
		String slot = pickSlot(docs, 1);
		assertTrue(screenText(work).contains("冯丽\n主治医师\n挂号费：\n10元\n心脑血管病医院\n儿科\n08:00-08:30\n余号："));
		click(work, R.id.submit);
		Intent confirm = awaitStarted("the confirm screen");
		assertEquals(AppointmentConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("冯丽", confirm.getStringExtra("docname"));
		assertEquals("儿科", confirm.getStringExtra("deptname"));
		assertTrue(confirm.getStringExtra("queryNo").matches("\\d+"));
		assertEquals("10", confirm.getStringExtra("money"));
		// The confirm screen's dateTime ends with the ticked slot in brackets after a space.
		assertTrue(confirm.getStringExtra("dateTime").endsWith(" (" + slot + ")"));
		assertEquals("张伟", ((PatientInfo) confirm.getSerializableExtra("patient")).getName());
		assertTrue(work.isFinishing());
	}

	@Test
	public void workArrangementReadsTheCityAndProvinceSchedules() {
		logIn(1, "张伟", "13800000001");
		// Each row holds a hospital id, hospital name, department id, department name, the start
		// of the expected slot text and the expected doctor. Only 001 is started with isNew true.
		String[][] flavours = {{"001", "市第一人民医院", "101", "内科门诊", "上午", "王建国"}, {"021100031", "自治区人民医院", "201", "心血管内科", "08:", "赵强"}};
		for (String[] f : flavours) {
			pickHospital(f[0], f[1]);
			WorkArrangementActivity work = start(WorkArrangementActivity.class, new Intent(app(), WorkArrangementActivity.class)
					.putExtra("DepName", f[3]).putExtra("DeptId", f[2]).putExtra("mPatientInfo", zhangWei()).putExtra("isNew", "001".equals(f[0])));
			ExpandableListView docs = work.findViewById(R.id.work_list);
			waitFor("doctors", () -> docs.getChildCount() > 0);
			click(work, R.id.submit);
			assertEquals("请选择挂号信息！", toast());
			String slot = pickSlot(docs, 0);
			assertTrue(screenText(work).contains(f[1] + "\n" + f[3] + "\n" + f[4]));
			click(work, R.id.submit);
			Intent confirm = awaitStarted("the confirm screen");
			assertTrue(confirm.getBooleanExtra("isNew", false));
			// The schedule row id has the form S, digits, an underscore, eight digits and _AM.
			assertTrue(confirm.getStringExtra("ASRowId").matches("S\\d+_\\d{8}_AM"));
			assertTrue(confirm.getStringExtra("dateTime").endsWith(slot));
			assertEquals(f[5], confirm.getStringExtra("docname"));
			// Hospital 001's confirm intent carries no queue number; 021100031's carries a number.
			assertTrue("001".equals(f[0]) ? !confirm.hasExtra("queryNo") : confirm.getStringExtra("queryNo").matches("\\d+"));
		}
	}

	@Test
	public void doctorArrangeDetailsReturnsTheChosenRange() {
		pickHospital("02", "心脑血管病医院");
		String reg = "{\"reginfoid\":\"S3001_20300101\",\"timeflag\":\"AM\",\"date\":\"20300101\",\"regconst\":20,\"regtype\":\"主任医师\",";
		// TimeRange entries read number^range^flag. The test expects one row per range in the
		// first list, with the count of flag-0 entries as 余号: 08:00-08:30 has entries 1 and 2,
		// both 0, so 2; 08:30-09:00 has 3 with flag 1 and 4 with flag 0, so 1. The state-3 list
		// adds no row.
		String data = "[[" + reg + "\"state\":1,\"TimeRange\":\"1^08:00-08:30^0,2^08:00-08:30^0,3^08:30-09:00^1,4^08:30-09:00^0\"}],["
				+ reg + "\"state\":3,\"TimeRange\":\"5^09:00-09:30^0\"}]]";
		DoctorArrangeDetailsActivity details = start(DoctorArrangeDetailsActivity.class, new Intent(app(), DoctorArrangeDetailsActivity.class)
				.putExtra("data", data).putExtra("depName", "心内科").putExtra("name", "周明"));
		ListView ranges = details.findViewById(R.id.listV);
		waitFor("ranges", () -> ranges.getChildCount() == 2);
		assertTrue(screenText(details).contains("周明\n号别：\n主任医师\n挂号费：\n20元\n科室：\n心内科\n医院：\n心脑血管病医院\n08:00-08:30\n余号：2\n08:30-09:00\n余号：1\n"));
		click(details, R.id.submit);
		assertEquals("请选择时间段", toast());
		// Choosing the second range sends back queue number 4, its one free entry.
		ranges.getChildAt(1).findViewById(R.id.radioTime).performClick();
		click(details, R.id.submit);
		Intent back = shadowOf(details).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertEquals("08:30-09:00", back.getStringExtra("regType"));
		assertEquals("4", back.getStringExtra("queryNo"));
		assertEquals("S3001_20300101", back.getStringExtra("regId"));
		assertEquals("20", back.getStringExtra("coast"));
		assertEquals("周明", back.getStringExtra("docName"));
	}

	@Test
	public void departmentDatesLeadToTheDoctorShownById() {
		DepartmentDetailActivity dept = start(DepartmentDetailActivity.class, new Intent(app(), DepartmentDetailActivity.class)
				.putExtra("name", "心内科").putExtra("detail", "心内科开展冠脉介入等诊疗。").putExtra("id", "301"));
		// The first date row of department 301 opens the day's list for doctor 3001, morning flag
		// "0".
		tapFirstRow(dept.findViewById(R.id.date_list));
		Intent day = awaitStarted("the doctor list");
		assertTrue(screenText(dept).contains("心内科\n心内科开展冠脉介入等诊疗。\n出诊日期\n" + day.getStringExtra("date")));
		assertEquals("3001", day.getStringExtra("docId"));
		assertEquals("0", day.getStringExtra("isMornin"));
		IsDayActivity sessions = start(IsDayActivity.class, day);
		tapFirstRow(sessions.findViewById(R.id.morning_list));
		DoctureInfoActivity doctor = start(DoctureInfoActivity.class, awaitStarted("the doctor"));
		waitFor("the doctor's details", () -> screenText(doctor).contains("擅长心律失常诊治。"));
		assertTrue(screenText(doctor).contains("姓名：\n周明 星期一上午\n职称：\n主任医师\n"));

		DepartmentDataActivity dates = start(DepartmentDataActivity.class, new Intent(app(), DepartmentDataActivity.class).putExtra("id", "3002"));
		tapFirstRow(dates.findViewById(R.id.department_date_list));
		Intent info = awaitStarted("the doctor");
		// From the department date list the doctor screen is opened in its details mode.
		assertEquals("详情", info.getStringExtra("guahao"));
		DoctureInfoActivity other = start(DoctureInfoActivity.class, info);
		waitFor("the doctor's details", () -> screenText(other).contains("姓名：\n吴敏 星期一上午\n职称：\n副主任医师\n科室：\n简介：\n擅长心力衰竭诊治。"));
	}

	@Test
	public void everyDepartmentDateLeadsToADoctorOfThatDay() {
		DepartmentDetailActivity dept = start(DepartmentDetailActivity.class, new Intent(app(), DepartmentDetailActivity.class).putExtra("id", "301"));
		ListView dates = dept.findViewById(R.id.date_list);
		waitFor("the dates", () -> dates.getAdapter() != null);
		// A row beyond the first, passed with no view, still leads to a doctor of that day.
		dates.performItemClick(null, 3, 3);
		Intent day = awaitStarted("the doctor list");
		assertEquals("3001", day.getStringExtra("docId"));
		assertEquals("0", day.getStringExtra("isMornin"));
	}

	@Test
	public void departmentDatesAndSessionsSayWhenTheServerIsGone() {
		offline(() -> {
			start(DepartmentDetailActivity.class, new Intent(app(), DepartmentDetailActivity.class).putExtra("id", "301"));
			start(IsDayActivity.class, new Intent(app(), IsDayActivity.class).putExtra("docId", "3001").putExtra("isMornin", "0"));
			// One failure toast per screen is expected, and no loading dialog may still be showing
			// afterwards.
			waitFor("both failures", () -> ShadowToast.shownToastCount() == 2);
			assertEquals("网络请求失败，请稍后重试", toast());
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		});
	}

	@Test
	public void unionPayPageReturnsOkOnlyWhenAFinishedUrlSaysSuccess() {
		UnionPayWebViewActivity pay = start(UnionPayWebViewActivity.class,
				new Intent(app(), UnionPayWebViewActivity.class).putExtra("url", "https://pay.example/gateway?order=1"));
		// The WebView is the second child of the first view under the activity's content root.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals("https://pay.example/gateway?order=1", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A finished page that is not the success result keeps the screen open.
		// shouldOverrideUrlLoading returns true and loads the new URL into the same view itself.
		client.onPageFinished(web, "https://pay.example/gateway?order=1");
		assertTrue(client.shouldOverrideUrlLoading(web, "https://pay.example/card?order=1"));
		assertEquals("https://pay.example/card?order=1", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, "https://pay.example/card?order=1");
		assertFalse(pay.isFinishing());
		// Only a finished URL saying success finishes the screen with RESULT_OK.
		client.onPageFinished(web, "https://pay.example/result?status=success");
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}

	@Test
	public void medicineDetailShowsTheServersSectionsAndTogglesThem() {
		// An unknown id 99 gets the 无此药品信息 error toast.
		MedicineDetailActivity unknown = start(MedicineDetailActivity.class, new Intent(app(), MedicineDetailActivity.class).putExtra("id", 99));
		waitFor("the error", () -> "无此药品信息".equals(toast()));
		MedicineDetailActivity med = start(MedicineDetailActivity.class, new Intent(app(), MedicineDetailActivity.class).putExtra("id", 1));
		waitFor("the medicine", () -> screenText(med).contains("阿莫西林胶囊"));
		WebView indication = med.findViewById(R.id.tv7);
		assertTrue(shadowOf(indication).getLastLoadDataWithBaseURL().data.contains("敏感菌所致的感染"));
		assertTrue(shadowOf((WebView) med.findViewById(R.id.tv9)).getLastLoadDataWithBaseURL().data.contains("青霉素过敏者禁用"));
		// Sections start hidden, and each tap on tv6 toggles tv7 between GONE and VISIBLE.
		assertEquals(View.GONE, indication.getVisibility());
		click(med, R.id.tv6);
		assertEquals(View.VISIBLE, indication.getVisibility());
		click(med, R.id.tv6);
		assertEquals(View.GONE, indication.getVisibility());
	}

	@Test
	public void workArrangementOpensADoctorByHisOwnState() throws Exception {
		logIn(1, "张伟", "13800000001");
		pickHospital("02", "心脑血管病医院");
		java.time.LocalDate day = java.time.LocalDate.now().plusDays(1);
		// Uses tomorrow, moved on one day when its month-day, the ISO date from index 5, is 01-01,
		// 05-01 or 10-01.
		day = day.toString().substring(5).matches("01-01|05-01|10-01") ? day.plusDays(1) : day;
		String order = "<Request><HospitalId>02</HospitalId><ASRowId>S3002_" + day.toString().replace("-", "") + "</ASRowId><QueueNo>";
		String[] ids = new String[2];
		try { // 吴敏 (listed last) is full that day, 周明 is not
			// Books queue numbers 1 and 2 of 吴敏's schedule for that day so he shows as full. The
			// (?s) regex reaches across line breaks and keeps only the orderid digits of each
			// reply.
			for (int i = 0; i < 2; i++) ids[i] = ConfirmAndPayTest.hisCall("OPAppSubmit", order + (i + 1) + "</QueueNo><PatientName>张伟</PatientName><IDCardNo>T" + i + "</IDCardNo></Request>")
						.replaceAll("(?s).*<orderid>(\\d+)</orderid>.*", "$1");
			WorkArrangementActivity work = start(WorkArrangementActivity.class, new Intent(app(), WorkArrangementActivity.class)
					.putExtra("DepName", "心内科").putExtra("DeptId", "301").putExtra("mPatientInfo", zhangWei()));
			ExpandableListView docs = work.findViewById(R.id.work_list);
			waitFor("both doctors", () -> docs.getChildCount() == 2);
			// The screen text is the failure message, so a mismatch shows what was listed.
			assertTrue(screenText(work), screenText(work).contains("吴敏\n副主任医师\n已约满"));
			// 周明, the first group, still expands even though the other doctor is full.
			docs.performItemClick(docs.getChildAt(0), 0, 0);
			assertTrue(docs.isGroupExpanded(0));
		} finally {
			// Both orders are cancelled in finally so the slots are free again for later tests.
			for (String id : ids) ConfirmAndPayTest.hisCall("CancelOrder", "<Request><orderid>" + id + "</orderid></Request>");
		}
	}
}
