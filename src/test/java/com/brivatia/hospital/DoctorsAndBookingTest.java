/*
 * Walks the booking path from the home screen to the confirm screen. It covers today's-numbers
 * doctor list with its search filter and doctor detail, the booking screen's patient and
 * department pickers, and the per-day schedule views for the XML hospital (02), the city hospital
 * (001) and the province hospital (021100031). Child screens' results are handed back to the
 * booking screen with receiveResult, sometimes with a hand-built Intent instead of running the
 * child screen. The home helper empties the static MainActivity.dateList before starting, so later
 * checks index dates loaded for the current hospital. The last test feeds
 * UniversityDockWorkByDayView hand-written XML to pin down how slots are grouped, counted and
 * refused.
 */
package com.brivatia.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.ui.AppointmentConfirmActivity;
import com.brivatia.hospital.ui.ChooseDocActivity;
import com.brivatia.hospital.ui.DepartmentInfoActivity;
import com.brivatia.hospital.ui.DepartmentsNameListActivity;
import com.brivatia.hospital.ui.DoctorListActivity;
import com.brivatia.hospital.ui.DoctureInfoActivity;
import com.brivatia.hospital.ui.MainActivity;
import com.brivatia.hospital.ui.UniversityDockWorkByDayView;
import com.brivatia.hospital.ui.UserConstactActivity;

import org.json.XML;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.function.Predicate;

public class DoctorsAndBookingTest extends AppTestBase {

	/**
	 * Depth-first, parent before children, and returns the first match. A view that is not VISIBLE
	 * is never matched itself, but its children are still searched, since the ViewGroup branch
	 * does not check the parent's visibility.
	 */
	private static View find(View root, Predicate<View> test) {
		if (root.getVisibility() == View.VISIBLE && test.test(root)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), test);
				if (v != null) return v;
			}
		}
		return null;
	}

	/**
	 * Matches only a TextView whose whole text equals the given text, not one that merely contains
	 * it.
	 */
	private static View text(View root, String text) {
		return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs work posted to the main looper by the click, so assertions see its effects.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Logs 张伟 in, picks the hospital and opens the home screen once its bookable dates are in. */
	private static MainActivity home(String hosp, String name) {
		logIn(1, "张伟", "13800000001");
		pickHospital(hosp, name);
		// Clearing this list first means the wait below ends only when this hospital's dates have
		// arrived.
		MainActivity.dateList.clear();
		MainActivity home = start(MainActivity.class);
		waitFor("the bookable dates", () -> !MainActivity.dateList.isEmpty());
		return home;
	}

	@Test
	public void doctorListSaysWhenTheServerIsGone() {
		// With the server unreachable, the list must toast the failure and close its loading
		// dialog.
		pickHospital("09", "");
		offline(() -> {
			start(DoctorListActivity.class);
			waitFor("the failure", () -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void todaysNumbersFilterAndDoctorDetail() {
		// Hospital 001 has no today's-numbers list, so it toasts and starts nothing. The same home
		// screen then works once the choice changes to 02, because the click reads the current
		// hospital.
		MainActivity home = home("001", "市第一人民医院");
		click(home, R.id.linMoreNumble);
		assertEquals("该医院暂无余号信息！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		pickHospital("02", "心脑血管病医院");
		click(home, R.id.linMoreNumble);
		DoctorListActivity list = start(DoctorListActivity.class, awaitStarted("the doctor list"));
		ListView rows = list.findViewById(R.id.list);
		waitFor("today's doctors", () -> rows.getAdapter() != null && rows.getChildCount() > 0);
		String all = screenText(list);
		// Each row reads name, (title), hospital, department, today's date with the session, and
		// the free count.
		assertTrue(all, all.contains("周明\n(主任医师)\n心脑血管病医院\n心内科\n" + LocalDate.now() + " 上午\n余号：\n4"));
		EditText search = list.findViewById(R.id.search_input);
		int total = rows.getAdapter().getCount();
		// These checks run straight after setText, so the filter takes effect at once. 儿科 matches
		// by department, 郑华 is absent because a stopped doctor has no numbers, and an empty query
		// restores the full count.
		search.setText("儿科");
		assertEquals("冯丽", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText());
		assertTrue(rows.getAdapter().getCount() < total);
		search.setText("郑华");
		assertEquals("a stopped doctor has no numbers", 0, rows.getAdapter().getCount());
		search.setText("");
		assertEquals(total, rows.getAdapter().getCount());
		search.setText("吴敏");
		waitFor("the filtered row", () -> rows.getChildCount() == 1 && text(rows, "吴敏") != null);
		// Tapping the department area of 吴敏's row opens the detail with viewType "name", and the
		// avatar named after the doctor id 3002.
		rows.getChildAt(0).findViewById(R.id.layout_dep).performClick();
		Intent detail = awaitStarted("the doctor's detail");
		assertEquals("name", detail.getStringExtra("viewType"));
		assertEquals("心内科", detail.getStringExtra("department"));
		assertEquals("3002.png", detail.getStringExtra("avator"));
		DoctureInfoActivity info = start(DoctureInfoActivity.class, detail);
		ImageView photo = info.findViewById(R.id.doctor_photo);
		// Both the introduction text and the downloaded photo must be in before the layout is
		// checked.
		waitFor("the introduction and photo", () -> screenText(info).contains("擅长心力衰竭诊治。") && photo.getDrawable() != null);
		assertTrue(screenText(info).contains("姓名：\n吴敏\n职称：\n副主任医师\n科室：\n心内科\n简介：\n擅长心力衰竭诊治。"));
	}

	@Test
	public void bookingAtXmlHospitalReachesConfirm() {
		// The saved contact is the row picked in the patient list, and its identity is what must
		// reach the confirm Intent.
		ContentValues me = new ContentValues();
		me.put("name", "张伟");
		me.put("mobile", "13800000001");
		me.put("identity", "110101199003071233");
		app().getContentResolver().insert(DataModel.Constact.CONTENT_URI, me);
		MainActivity home = home("02", "心脑血管病医院");
		click(home, R.id.linRegistration);
		ChooseDocActivity book = start(ChooseDocActivity.class, awaitStarted("the booking screen"));
		// Without a patient, submit toasts and the department picker does not open.
		click(book, R.id.submit);
		assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());
		click(book, R.id.keshi_name);
		assertNull("no department before a patient", nextStarted());

		click(book, R.id.patientNameLayout);
		Intent pick = awaitStarted("the patient list");
		assertTrue(pick.getBooleanExtra("isSelect", false));
		UserConstactActivity people = start(UserConstactActivity.class, pick);
		waitFor("the patient row", () -> text(people.getWindow().getDecorView(), "张伟") != null);
		((View) text(people.getWindow().getDecorView(), "张伟").getParent()).performClick();
		assertEquals(257, shadowOf(people).getResultCode());
		shadowOf(book).receiveResult(pick, 257, shadowOf(people).getResultIntent());
		assertEquals("张伟", ((TextView) book.findViewById(R.id.patientName)).getText());

		click(book, R.id.keshi_name);
		Intent deptIntent = awaitStarted("the department list");
		DepartmentsNameListActivity depts = start(DepartmentsNameListActivity.class, deptIntent);
		ListView deptList = depts.findViewById(R.id.department_list);
		// Three departments sorted under the index letters E, S and X. "内科" keeps two of them
		// (神经内科, 心内科) and "心" keeps one.
		waitFor("the departments", () -> deptList.getChildCount() == 3);
		assertTrue(screenText(depts), screenText(depts).contains("科室列表") && screenText(depts).contains("E\n儿科\n详情\nS\n神经内科\n详情\nX\n心内科\n详情"));
		EditText filter = depts.findViewById(R.id.search_edt);
		filter.setText("内科");
		assertEquals(2, deptList.getAdapter().getCount());
		filter.setText("心");
		waitFor("the filtered department", () -> deptList.getChildCount() == 1);
		View row = deptList.getChildAt(0);
		row.findViewById(R.id.detail).performClick();
		Intent desc = awaitStarted("the department description");
		assertEquals(DepartmentInfoActivity.class.getName(), desc.getComponent().getClassName());
		assertEquals("心内科", desc.getStringExtra("depname"));
		// Picking the filtered row sets RESULT_OK, and that result is then delivered to the
		// booking screen.
		deptList.performItemClick(row, 0, deptList.getAdapter().getItemId(0));
		assertEquals(Activity.RESULT_OK, shadowOf(depts).getResultCode());
		shadowOf(book).receiveResult(deptIntent, Activity.RESULT_OK, shadowOf(depts).getResultIntent());

		ViewGroup days = book.findViewById(R.id.view_doctor);
		int n = MainActivity.dateList.size();
		// One schedule view per bookable date, in order. Each header is the date followed by "（"
		// and, from the header's format, the weekday.
		waitFor("a schedule per bookable day", () -> days.getChildCount() == n);
		for (int i = 0; i < n; i++) {
			String head = ((TextView) days.getChildAt(i).findViewById(R.id.date)).getText().toString();
			assertTrue(head, head.startsWith(MainActivity.dateList.get(i).get("value") + "（"));
		}
		pickSlot(days.getChildAt(0), "14:30-15:00");
		click(book, R.id.submit);
		Intent confirm = awaitStarted("the confirm screen");
		String date = MainActivity.dateList.get(0).get("value");
		assertEquals(AppointmentConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("周明", confirm.getStringExtra("docname"));
		assertEquals("心内科", confirm.getStringExtra("deptname"));
		assertEquals("301", confirm.getStringExtra("deptid"));
		// Derived from the first bookable date: "2030-01-07" gives "S3001_20300107".
		assertEquals("S3001_" + date.replace("-", ""), confirm.getStringExtra("ASRowId"));
		assertEquals(date + " (14:30-15:00)", confirm.getStringExtra("dateTime"));
		assertEquals("20", confirm.getStringExtra("money"));
		assertTrue(confirm.getStringExtra("queryNo").matches("[78]"));
		assertEquals("110101199003071233", ((PatientInfo) confirm.getSerializableExtra("patient")).getIdentity());
		AppointmentConfirmActivity shown = start(AppointmentConfirmActivity.class, confirm);
		assertTrue(screenText(shown).contains("周明"));

		// a stopped doctor does not open, and the availability check refuses him with the server's reason
		click(book, R.id.keshi_name);
		// The department is returned as a JSON string extra, which skips the department list
		// screen.
		shadowOf(book).receiveResult(awaitStarted("the departments"), Activity.RESULT_OK,
				new Intent().putExtra("department", "{\"deptdesc\":\"神经内科\",\"deptid\":\"302\"}"));
		waitFor("the new schedules", () -> days.getChildCount() == n && text(days.getChildAt(0), "郑华") != null);
		assertTrue(texts(days.getChildAt(0)).contains("郑华\n主治医师\n停诊"));
		ExpandableListView doctors = days.getChildAt(0).findViewById(R.id.doctorExpList);
		// Clicking the stopped doctor's group leaves it collapsed.
		doctors.performItemClick(doctors.getChildAt(0), 0, 0);
		assertFalse(doctors.isGroupExpanded(0));
		click(book, R.id.submit);
		waitFor("the refusal", () -> "该医生已停诊：外出进修".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
	}

	/** Opens 周明 (the day's first doctor) and checks the slot that carries this label. */
	private static void pickSlot(View dayView, String label) {
		// Expands the first doctor group, waits for the slot label, checks that its row's
		// lessCount reads 余号：1 or 余号：2, then checks the slot.
		ExpandableListView doctors = dayView.findViewById(R.id.doctorExpList);
		waitFor("the day's doctors", () -> doctors.getChildCount() > 0);
		doctors.performItemClick(doctors.getChildAt(0), 0, 0);
		waitFor("the slots", () -> text(doctors, label) != null);
		View slot = text(doctors, label);
		String free = ((TextView) ((View) slot.getParent()).findViewById(R.id.lessCount)).getText().toString();
		assertTrue(free, free.matches("余号：[12]"));
		slot.performClick();
		assertTrue(((CompoundButton) slot).isChecked());
	}

	@Test
	public void cityAndProvinceSchedulesReachConfirm() {
		// Row 001 books by morning or afternoon without a queue number. Row 021100031 books a
		// half-hour slot and passes on a queue number of 1 or 2.
		String[][] flavours = {
				// hospital, department json, doctor, slot, ASRowId suffix, time suffix, money, queryNo
				{"001", "{\"deptdesc\":\"内科门诊\",\"deptid\":\"101\"}", "王建国", "上午", "_AM", "上午", "15", null},
				{"021100031", "{\"deptdesc\":\"骨科\",\"deptid\":\"202\"}", "孙丽", "08:00-08:30", "_AM", " 08:00-08:30", "10", "[12]"}};
		for (String[] f : flavours) {
			home(f[0], "");
			ChooseDocActivity book = start(ChooseDocActivity.class);
			click(book, R.id.patientNameLayout);
			PatientInfo p = new PatientInfo();
			p.setName("张伟");
			p.setIdentity("110101199003071233");
			// The patient comes back with code 257 as a hand-built PatientInfo, without opening
			// the patient list.
			shadowOf(book).receiveResult(awaitStarted("the patient list"), 257, new Intent().putExtra("patient", p));
			click(book, R.id.keshi_name);
			shadowOf(book).receiveResult(awaitStarted("the departments"), Activity.RESULT_OK, new Intent().putExtra("department", f[1]));
			ViewGroup days = book.findViewById(R.id.view_doctor);
			waitFor("a schedule per bookable day", () -> days.getChildCount() == MainActivity.dateList.size());
			click(book, R.id.submit);
			// With no slot checked, submit toasts and goes no further.
			assertEquals("请选择挂号信息！", ShadowToast.getTextOfLatestToast());
			// the first day on which the doctor works; 孙丽 works mornings on Mon/Wed/Fri only
			waitFor("the doctor", () -> text(days, f[2]) != null);
			// The wait above ensures some day view holds the doctor, so this scan stops at the
			// first such day.
			int day = 0;
			while (text(days.getChildAt(day), f[2]) == null) day++;
			String date = MainActivity.dateList.get(day).get("value");
			View dayView = days.getChildAt(day);
			ExpandableListView doctors = dayView.findViewById(R.id.doctorExpList);
			assertTrue(texts(dayView), texts(dayView).contains(f[2] + "\n"));
			// The day view shows the fee as the money value followed by 元.
			assertTrue(texts(dayView), texts(dayView).contains(f[6] + "元"));
			doctors.performItemClick(doctors.getChildAt(0), 0, 0);
			waitFor("the slots", () -> text(doctors, f[3]) != null);
			CompoundButton first = (CompoundButton) text(doctors, f[3]);
			first.performClick();
			// Only a 001 day that also offers an afternoon slot gets this check; afterwards the
			// morning slot is checked again, so the confirm Intent ends in _AM.
			if ("001".equals(f[0]) && text(doctors, "下午") != null) {
				// one slot at a time: checking the afternoon unchecks the morning
				CompoundButton pm = (CompoundButton) text(doctors, "下午");
				pm.performClick();
				assertFalse(first.isChecked());
				assertEquals("PM", UniversityDockWorkByDayView.timeinterval);
				first.performClick();
				assertFalse(pm.isChecked());
			}
			click(book, R.id.submit);
			Intent confirm = awaitStarted("the confirm screen");
			assertTrue(confirm.getBooleanExtra("isNew", false));
			assertEquals(f[2], confirm.getStringExtra("docname"));
			// For example, 001 on 2030-01-07 gives "S1001_20300107_AM"; the province hospital uses
			// "S2002_".
			assertEquals("S" + (f[0].equals("001") ? "1001_" : "2002_") + date.replace("-", "") + f[4], confirm.getStringExtra("ASRowId"));
			assertEquals(date + f[5], confirm.getStringExtra("dateTime"));
			assertEquals(f[6], confirm.getStringExtra("money"));
			// The city flavour must carry no queryNo; the province one must carry a queue number
			// matching the pattern.
			assertTrue(f[7] == null ? confirm.getStringExtra("queryNo") == null : confirm.getStringExtra("queryNo").matches(f[7]));
			assertEquals("张伟", ((PatientInfo) confirm.getSerializableExtra("patient")).getName());
		}
	}

	@Test
	public void hisSlotsGroupByTimeRangeWithFreeCounts() throws Exception {
		// 甲 and 甲二 share id 1, 乙 has state 3, and 丙 has state 2 with no ranges. Each TimeRange
		// entry is number^range^flag.
		String xml = "<Reponse><resultcode>0</resultcode><doctorinfo>"
				+ doctor("甲", "1", 1, "1^08:00-08:30^0,2^08:00-08:30^0,3^08:30-09:00^1,4^08:30-09:00^0,5^09:00-09:30,6^09:00-09:30^0^x")
				+ doctor("甲二", "1", 1, "9^10:00-10:30^0") + doctor("乙", "2", 3, "1^08:00-08:30^1") + doctor("丙", "3", 2, "") + "</doctorinfo></Reponse>";
		UniversityDockWorkByDayView day = new UniversityDockWorkByDayView(app());
		// XML.toJSONObject turns each element into a key. The date is added by hand, as setData
		// reads it from the JSON.
		org.json.JSONObject json = XML.toJSONObject(xml).getJSONObject("Reponse");
		json.put("date", "2030-01-07");
		day.setData(json, 1, "心内科");
		assertEquals("2030-01-07（" + UniversityDockWorkByDayView.getWeek("2030-01-07") + "）", ((TextView) day.findViewById(R.id.date)).getText());
		ExpandableListView list = day.findViewById(R.id.doctorExpList);
		// Three groups, because 甲二's entry joins 甲's group under the first name.
		assertEquals("the first doctor of an id wins", 3, list.getExpandableListAdapter().getGroupCount());
		String groups = "";
		for (int g = 0; g < 3; g++) groups += texts(list.getExpandableListAdapter().getGroupView(g, false, null, list));
		assertTrue(groups, groups.contains("甲\n主任医师\n挂号费：\n20元") && groups.contains("乙\n主任医师\n已约满") && groups.contains("丙\n主任医师\n停诊"));
		// Entries with flag 0 are counted: two at 08:00, one at 08:30 (entry 3 has flag 1), and
		// one at 10:00 from 甲二. Entries 5 and 6 have the wrong field count and are skipped.
		assertEquals("余号 per time range, with the doctor's later entry; taken and malformed entries left out",
				"08:00-08:30\n余号：2\n08:30-09:00\n余号：1\n10:00-10:30\n余号：1\n",
				texts(list.getExpandableListAdapter().getChildView(0, 0, true, null, list)));
		// The full doctor at flat position 1 stays collapsed but still sets docName. Position 0
		// expands and sets the static flag and date fields from its reginfo.
		list.performItemClick(null, 1, 0);
		assertFalse(list.isGroupExpanded(1));
		assertEquals("乙", UniversityDockWorkByDayView.docName);
		list.performItemClick(null, 0, 0);
		assertTrue(list.isGroupExpanded(0));
		assertEquals("AM", UniversityDockWorkByDayView.flag);
		assertEquals("20300107", UniversityDockWorkByDayView.date);

		UniversityDockWorkByDayView plus = new UniversityDockWorkByDayView(app());
		json.put("date", "2030-01-08");
		// The same data under 便民门诊 yields exactly two slots, 上午 and 下午, with no free counts.
		plus.setData(json, 1, "便民门诊");
		ExpandableListView p = plus.findViewById(R.id.doctorExpList);
		View plusSlots = p.getExpandableListAdapter().getChildView(0, 0, true, null, p);
		String slots = texts(plusSlots);
		assertTrue("an add-outpatient department offers morning and afternoon, no counts: " + slots, slots.startsWith("上午\n下午\n") && !slots.contains("余号"));
		assertEquals("once, whatever the number of doctors", 2, ((ViewGroup) plusSlots.findViewById(R.id.work)).getChildCount());

		UniversityDockWorkByDayView none = new UniversityDockWorkByDayView(app());
		// A non-zero resultcode shows noData and hides the doctor list.
		none.setData(XML.toJSONObject("<Reponse><resultcode>1</resultcode></Reponse>").getJSONObject("Reponse").put("date", "2030-01-09"), 1, "心内科");
		assertEquals(View.VISIBLE, none.findViewById(R.id.noData).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.doctorExpList).getVisibility());

		// a doctor's several entries arrive as an array; a failed city or province answer has no date
		String d = doctor("丁", "4", 1, "1^08:00-08:30^0"), reg = d.substring(d.indexOf("<reginfo>"), d.indexOf("</reglist>"));
		UniversityDockWorkByDayView two = new UniversityDockWorkByDayView(app());
		two.setData(XML.toJSONObject("<Reponse><resultcode>0</resultcode><doctorinfo>" + d.replace(reg, reg + reg.replace("1^08:00-08:30", "2^14:00-14:30"))
				+ "</doctorinfo></Reponse>").getJSONObject("Reponse").put("date", "2030-01-09"), 1, "心内科");
		ExpandableListView t = two.findViewById(R.id.doctorExpList);
		assertEquals("08:00-08:30\n余号：1\n14:00-14:30\n余号：1\n", texts(t.getExpandableListAdapter().getChildView(0, 0, true, null, t)));
		// Types 2 and 3 both show noData for an error object that has no date key.
		for (int type = 2; type <= 3; type++) {
			UniversityDockWorkByDayView failed = new UniversityDockWorkByDayView(app());
			failed.setData(new org.json.JSONObject("{\"code\":\"error\",\"msg\":\"查询失败\"}"), type, "骨科");
			assertEquals(View.VISIBLE, failed.findViewById(R.id.noData).getVisibility());
		}
	}

	/**
	 * Builds one doctor with a single reginfo: reginfoid "R" + id, morning, fixed date 20300107,
	 * fee 20, title 主任医师, and the given state and TimeRange.
	 */
	private static String doctor(String name, String id, int state, String range) {
		return "<doctor><name>" + name + "</name><id>" + id + "</id><reglist><reginfo><reginfoid>R" + id + "</reginfoid><timeflag>AM</timeflag>"
				+ "<date>20300107</date><state>" + state + "</state><regconst>20</regconst><regtype>主任医师</regtype><TimeRange>" + range
				+ "</TimeRange></reginfo></reglist></doctor>";
	}
}
