/*
 * Robolectric tests that drive the booking-record, report and health-archive screens against a
 * local server on AppTestBase's server port. Bookings are made by posting straight to the server
 * through book and post. The records screen is then opened, its rows are read through the list
 * adapter, and each detail screen is started from the intent that a tapped row fires. Most checks
 * read ShadowToast's latest text, so a test resets it wherever an earlier toast could satisfy a
 * wait. After each test, cancelBookings cancels every order it finds for the four CARDS, so
 * bookings from one test do not take the days another test books.
 */
package com.brivatia.hospital;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.ui.AssayActivity;
import com.brivatia.hospital.ui.AssayQudanActivity;
import com.brivatia.hospital.ui.AssayQudanListActivity;
import com.brivatia.hospital.ui.CaptureActivity;
import com.brivatia.hospital.ui.CheckInfoActivity;
import com.brivatia.hospital.ui.HealthHistoryActivity;
import com.brivatia.hospital.ui.HydActivity;
import com.brivatia.hospital.ui.RegisterHistoryActivity;
import com.brivatia.hospital.ui.RegisterInfoActivity;
import com.brivatia.hospital.ui.TestCheckActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 7, 8 and 15: booking records and cancelling, reports, the health archive. */
public class RecordsAndReportsTest extends AppTestBase {
	/**
	 * The logged-in user's mobile, sent as userMobile on the pay-route and history requests.
	 */
	private static final String ME = "13800000001";
	// patients of these tests only; the cleanup cancels their bookings
	private static final String[] CARDS = {"110101199205050021", "110101198812120035", "110101197707070047", "110101196606060059"};

	/** Books through the server as a pay page would, on the first bookable day free for the patient. */
	private static void book(String route, String doctor, String fee, String name, String card) throws Exception {
		// Tries up to seven days ahead and returns on the first reply that counts as success. If
		// all seven refuse, the test fails. An empty route posts an XML OPAppSubmit through
		// httpRequest.do; any other route posts the pay-page form to page/<route>/token.do.
		for (int day = 1; day <= 7; day++) {
			// The schedule row id is "S", then the doctor code, "_", and the day as eight
			// BASIC_ISO_DATE digits. For doctor 3002 that is "S3002_" followed by yyyyMMdd.
			String asr = "S" + doctor + "_" + LocalDate.now().plusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE);
			String r = route.isEmpty() ? post("httpRequest.do", "function", "OPAppSubmit", "param", "<Request><ASRowId>" + asr + "</ASRowId><PatientName>"
					+ name + "</PatientName><IDCardNo>" + card + "</IDCardNo><TelPhone>13900000007</TelPhone></Request>")
					: post("page/" + route + "/token.do", "userMobile", ME, "ASRowId", asr, "PatientName", name, "PatientCardNo", card,
					"PatientMobile", "13900000007", "money", fee, "orderNo", "A" + day);
			// The two endpoints answer in different shapes, so success is any of a bare "0", a
			// quoted "ok", or an XML resultcode of 0.
			if (r.equals("0") || r.contains("\"ok\"") || r.contains("<resultcode>0")) return;
		}
		fail("no free day for " + doctor);
	}

	/**
	 * Sends kv as alternating key and value in a form body. Only values are URL-encoded, so keys
	 * must already be form-safe. The argument count must be even, because an odd count reads past
	 * the end at kv[i + 1].
	 */
	private static String post(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// Each pair is prefixed with '&', and substring(1) drops the first one. At least one pair
		// is required: on an empty builder, substring(1) throws.
		for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Every path is resolved under /HospitalServer/ on the loopback address at the server's
		// port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/HospitalServer/" + path).openConnection();
		// A 15 s read timeout makes a stalled server fail the test instead of hanging it.
		c.setReadTimeout(15000);
		// setDoOutput turns the request into a POST. The body is written before getInputStream,
		// which is the call that sends it and reads the reply.
		c.setDoOutput(true);
		c.getOutputStream().write(b.substring(1).getBytes(UTF_8));
		// getInputStream throws for an HTTP error status of 400 or above, so such a reply fails
		// the calling test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void cancelBookings() throws Exception {
		// Three queries are concatenated per patient. The XML QueryOrder lists ids as <id>; the
		// city and province histories give hisOrderId. The alternation captures the id in group 1
		// or group 2, whichever branch matched.
		for (String card : CARDS) {
			Matcher m = Pattern.compile("<id>(\\d+)</id>|\"hisOrderId\":\"(\\d+)\"").matcher(
					post("httpRequest.do", "function", "QueryOrder", "param", "<Request><IDCardNo>" + card + "</IDCardNo></Request>")
							+ post("getHistoryOrderShi.do", "userMobile", ME, "patientCardNo", card) + post("getHistoryOrderQu.do", "userMobile", ME, "patientCardNo", card));
			while (m.find()) {
				// Each id found is cancelled through the XML CancelOrder call. Ids that are
				// already cancelled are sent again, and every reply is ignored.
				post("httpRequest.do", "function", "CancelOrder", "param", "<Request><orderid>" + (m.group(1) != null ? m.group(1) : m.group(2)) + "</orderid></Request>");
			}
		}
	}

	/**
	 * Inserts a patient through the app's contacts provider so the records screen's patient
	 * spinner can offer them. All patients share the same mobile.
	 */
	private static void patient(String name, String card) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("mobile", "13900000007");
		row.put("identity", card);
		app().getContentResolver().insert(DataModel.Constact.CONTENT_URI, row);
	}

	private static String toast() {
		// String.valueOf turns a missing toast into "null", so equals and startsWith checks on the
		// result never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows of a list as the adapter draws them. */
	private static List<String> rows(ListView l) {
		List<String> out = new ArrayList<>();
		// getView with a null convertView inflates a fresh row for each position, and texts joins
		// that row's text. A list with no adapter yields an empty list.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) out.add(texts(l.getAdapter().getView(i, null, l)));
		return out;
	}

	/** Taps a row: its own click listener, else the list's item listener. */
	private static void tap(ListView l, int i) {
		View v = l.getAdapter().getView(i, null, l);
		// performClick returns false when the row has no click listener of its own; only then is
		// the list's item click fired.
		if (!v.performClick()) l.performItemClick(v, i, 0);
	}

	/** The records screen with the first patient chosen, once it lists n rows. */
	private static ActivityController<RegisterHistoryActivity> records(int n) {
		// setup() runs the screen through create, start and resume before the patient is chosen.
		ActivityController<RegisterHistoryActivity> c = Robolectric.buildActivity(RegisterHistoryActivity.class, new Intent(app(), RegisterHistoryActivity.class)).setup();
		// the two-argument form: Robolectric's one-argument setSelection notifies twice, so the list would load twice
		((Spinner) c.get().findViewById(R.id.patientSpinner)).setSelection(1, false);
		ListView l = c.get().findViewById(R.id.register_history_list);
		// Waits for exactly n rows. Asking for 0 passes at once unless rows are still showing.
		waitFor(n + " records", () -> rows(l).size() == n);
		return c;
	}

	/**
	 * Opens the cancel dialog, types the reason into its EditText, and presses the negative
	 * button, which is the one that submits here. Idling the main looper then runs the work the
	 * click posted.
	 */
	private static void cancel(Activity info, String reason) {
		info.findViewById(R.id.cancel_register_tv).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(reason);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bookingRecordsDetailAndCancel() throws Exception {
		logIn(1, "张伟", ME);
		pickHospital("02", "心脑血管病医院");
		patient("孙悦", CARDS[0]);
		book("", "3002", "15", "孙悦", CARDS[0]);
		ActivityController<RegisterHistoryActivity> c = records(1);
		ListView l = c.get().findViewById(R.id.register_history_list);
		String row = rows(l).get(0);
		for (String s : new String[]{"孙悦", "科室:心内科", "医生:吴敏", "医院:心脑血管病医院", "已预约", "时间:上午"}) assertTrue(row, row.contains(s));
		tap(l, 0);
		Intent open = awaitStarted("the booking's detail");
		assertEquals(CARDS[0], open.getStringExtra("identity"));
		// Pausing the records screen here means the later resume is what makes it load the list
		// again.
		c.pause();
		RegisterInfoActivity info = start(RegisterInfoActivity.class, open);
		waitFor("the order message", () -> text(info, R.id.text_attendance_id).startsWith("就诊序号："));
		String shown = screenText(info);
		for (String s : new String[]{"心内科", "吴敏", "心脑血管病医院", "已预约", "15", "就诊序号：1", "预约成功！"}) assertTrue(shown, shown.contains(s));
		// A reason of a single space is refused like an empty one, so the reason is trimmed before
		// it is checked.
		cancel(info, " ");
		assertEquals("原因不能为空", toast());
		assertFalse(info.isFinishing());
		cancel(info, "临时有事");
		assertTrue(info.isFinishing());
		waitFor("the cancel reply", () -> toast().startsWith("订单已取消"));
		for (int i = 0; i < 9; i++) { // each cancel also reports to the server; ten such reports used to hold up every later request
			// Cleared each round, so the wait can only be met by this round's refusal and not by
			// the previous one.
			ShadowToast.reset();
			cancel(start(RegisterInfoActivity.class, open), "临时有事");
			waitFor("the refused cancel", () -> "订单取消失败！".equals(toast()));
		}
		c.resume();
		// The cancelled booking stays in the list, still one row, now marked as cancelled.
		waitFor("the cancelled row", () -> rows(l).size() == 1 && rows(l).get(0).contains("已取消"));
	}

	@Test
	public void cityAndProvinceRecords() throws Exception {
		logIn(1, "张伟", ME);
		patient("周岚", CARDS[1]);
		patient("吴桐", CARDS[3]);
		// Two account-route bookings for the same patient: doctor 1001 is listed under the city
		// hospital and doctor 2001 under the province hospital.
		book("account", "1001", "15", "周岚", CARDS[1]);
		book("account", "2001", "20", "周岚", CARDS[1]);
		pickHospital("001", "市第一人民医院");
		RegisterHistoryActivity city = records(1).get();
		ListView l = city.findViewById(R.id.register_history_list);
		for (String s : new String[]{"科室:内科门诊", "医生:王建国", "医院:市第一人民医院"}) assertTrue(rows(l).get(0), rows(l).get(0).contains(s));
		tap(l, 0);
		RegisterInfoActivity shi = start(RegisterInfoActivity.class, awaitStarted("the city booking"));
		assertTrue(text(shi, R.id.text_attendance_id).matches("就诊序号：\\d+"));
		assertTrue(text(shi, R.id.register_info).startsWith("预约成功！医院:市第一人民医院"));
		assertEquals("15", text(shi, R.id.reg_price));
		// A city booking's detail hides the cancel action, leaving it INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, shi.findViewById(R.id.cancel_register_tv).getVisibility());
		((Spinner) city.findViewById(R.id.patientSpinner)).setSelection(2, false);
		waitFor("the second patient's empty list", () -> rows(l).isEmpty());
		pickHospital("021100031", "自治区人民医院");
		ActivityController<RegisterHistoryActivity> c = records(1);
		ListView q = c.get().findViewById(R.id.register_history_list);
		assertTrue(rows(q).get(0), rows(q).get(0).contains("医生:赵强") && rows(q).get(0).contains("周岚"));
		tap(q, 0);
		Intent open = awaitStarted("the province booking");
		// Before cancelling, the province booking carries status "I". After the cancel and reload,
		// the same row carries "Q".
		assertEquals("I", open.getStringExtra("status"));
		c.pause();
		cancel(start(RegisterInfoActivity.class, open), "临时有事");
		waitFor("the account cancel", () -> "已成功取消".equals(toast()));
		// Cancelling the same order a second time is refused by the server.
		cancel(start(RegisterInfoActivity.class, open), "临时有事");
		waitFor("the refused account cancel", () -> "取消失败!".equals(toast()));
		c.resume();
		// The reload is asynchronous, so the row is tapped again on each poll. nextStarted returns
		// null until a start has happened.
		waitFor("the reload", () -> {
			tap(q, 0);
			Intent again = nextStarted();
			return again != null && "Q".equals(again.getStringExtra("status"));
		});
		((Spinner) c.get().findViewById(R.id.patientSpinner)).setSelection(2, false);
		waitFor("the second patient's empty list", () -> rows(q).isEmpty());
	}

	@Test
	public void cancelFollowsThePaymentPrefix() throws Exception {
		logIn(1, "张伟", ME);
		pickHospital("03", "肿瘤医院");
		patient("钱进", CARDS[2]);
		// One booking per payment route, giving five rows. Each serial prefix in replies below
		// ties a route to its cancel toast.
		for (String route : new String[]{"account", "wx", "alipay", "unionapp", "integral"}) book(route, "4002", "5", "钱进", CARDS[2]);
		ActivityController<RegisterHistoryActivity> c = records(5);
		ListView l = c.get().findViewById(R.id.register_history_list);
		c.pause();
		String[][] replies = {{"CMZ", "已成功取消"}, {"CMWX", "取消成功"}, {"CMA", "取消成功，退回余额0元"}, {"CMYA", "取消成功，退回余额0元"}, {"CMJ", "取消成功，退回余额0元、积分50"}};
		for (int i = 0; i < 5; i++) {
			tap(l, i);
			Intent open = awaitStarted("booking " + i);
			String serial = open.getStringExtra("SerialNo");
			String reply = null;
			// matches needs the whole serial to be the prefix followed by digits. That is why
			// "CMA\d+" does not catch a serial such as "CMYA12", and the loop order does not
			// matter.
			for (String[] r : replies) if (serial.matches(r[0] + "\\d+")) reply = r[1];
			ShadowToast.reset();
			cancel(start(RegisterInfoActivity.class, open), "临时有事");
			// The reply is copied into a local that is never reassigned, so the lambda below can
			// capture it.
			String expected = reply;
			// showedToast looks at every toast since the reset, not only the latest one.
			waitFor(serial + " cancelled", () -> ShadowToast.showedToast(expected));
		}
		c.resume();
		waitFor("all cancelled", () -> rows(l).size() == 5 && rows(l).stream().allMatch(r -> r.contains("已取消")));
	}

	@Test
	public void xmlHistoryOfNoneOneAndSeveralOrders() throws Exception {
		logIn(1, "张伟", ME);
		pickHospital("06", "口腔医院");
		patient("吴桐", CARDS[3]);
		ActivityController<RegisterHistoryActivity> c = records(0);
		ListView l = c.get().findViewById(R.id.register_history_list);
		// An empty XML history shows a no-records toast instead of rows.
		waitFor("no records", () -> "无记录".equals(toast()));
		book("", "6001", "15", "吴桐", CARDS[3]);
		// A pause and resume is what makes the screen query the history again.
		c.pause().resume();
		waitFor("one order", () -> rows(l).size() == 1);
		// book takes the first free day, so this second booking lands on a later day than the
		// first.
		book("", "6001", "15", "吴桐", CARDS[3]);
		c.pause().resume();
		waitFor("two orders", () -> rows(l).size() == 2);
		Pattern day = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
		Matcher first = day.matcher(rows(l).get(0)), second = day.matcher(rows(l).get(1));
		assertTrue(first.find() && second.find());
		// yyyy-MM-dd strings sort the same as the dates they hold. A positive comparison therefore
		// means row 0 has the later date.
		assertTrue("newest first", first.group().compareTo(second.group()) > 0);
		c.recreate();
		// After re-creation, the screen holds a single fragment and not a restored one plus a new
		// one.
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
		ListView again = c.get().findViewById(R.id.register_history_list);
		waitFor("the orders after the re-creation", () -> rows(again).size() == 2);
	}

	@Test
	public void reportsByUse() throws Exception {
		logIn(1, "张伟", ME);
		AssayQudanActivity q = start(AssayQudanActivity.class);
		EditText number = q.findViewById(R.id.check_number), name = q.findViewById(R.id.patient_name);
		// Submitting with both fields empty shows a toast and starts nothing.
		q.findViewById(R.id.query_submit).performClick();
		assertEquals("请输入病人登记号", toast());
		assertNull(nextStarted());
		number.setText("100001");
		name.setText("张伟");
		q.findViewById(R.id.query_submit).performClick();
		AssayQudanListActivity checks = start(AssayQudanListActivity.class, awaitStarted("the check reports"));
		waitFor("the check reports", () -> text(checks, R.id.sex).equals("男"));
		String shown = screenText(checks);
		for (String s : new String[]{"张伟", "100001", "35岁", "胸部X线正位", "腹部B超", "诊断意见：心肺未见明显异常。"}) assertTrue(shown, shown.contains(s));
		ListView history = q.findViewById(R.id.history);
		// The successful query is stored and listed as one history row. Tapping it refills both
		// fields.
		waitFor("the stored query", () -> rows(history).size() == 1);
		number.setText("");
		name.setText("");
		tap(history, 0);
		assertEquals("100001", number.getText().toString());
		assertEquals("张伟", name.getText().toString());
		q.findViewById(R.id.barcode_scanning).performClick();
		Intent scan = shadowOf(q).getNextStartedActivityForResult().intent;
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// Feeding back the result the scanner activity set leaves the number unchanged. A
		// RESULT_OK intent with a "Code" extra, just below, replaces it.
		shadowOf(q).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("100001", number.getText().toString());
		shadowOf(q).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Code", "100002"));
		assertEquals("100002", number.getText().toString());
		number.setText("100001");
		q.findViewById(R.id.SingleLaboratoryBtn).performClick();
		Intent labs = awaitStarted("the lab sets");
		// The single-lab button opens the set list with reportType "Y".
		assertEquals("Y", labs.getStringExtra("reportType"));
		AssayActivity sets = start(AssayActivity.class, labs);
		ListView setList = sets.findViewById(R.id.assay_list);
		waitFor("the reported sets", () -> rows(setList).size() == 2);
		assertTrue(rows(setList).get(0), rows(setList).get(0).contains("血常规") && rows(setList).get(0).contains("2025-05-20 08:30"));
		assertTrue(rows(setList).get(1).contains("尿常规"));
		tap(setList, 0);
		CheckInfoActivity info = start(CheckInfoActivity.class, awaitStarted("the result detail"));
		ListView items = info.findViewById(R.id.info_list);
		waitFor("the results", () -> rows(items).size() == 3 && text(info, R.id.age).equals("35岁"));
		shown = screenText(info);
		for (String s : new String[]{"张伟", "男", "100001", "血常规", "2025-05-20"}) assertTrue(shown, shown.contains(s));
		for (String s : new String[]{"名称:白细胞计数", "检验结果:11.2", "单位:10^9/L", "参考范围:3.5~9.5"}) assertTrue(rows(items).get(0), rows(items).get(0).contains(s));
		number.setText("999999");
		q.findViewById(R.id.SingleLaboratoryBtn).performClick();
		AssayActivity none = start(AssayActivity.class, awaitStarted("an unknown number"));
		// An unknown number shows the no-such-number layout with the number echoed on it.
		waitFor("the no-such-number view", () -> none.findViewById(R.id.NoSingleNumberLyout).getVisibility() == View.VISIBLE);
		assertEquals("999999", text(none, R.id.treatement_card));
		// The report item is passed as a single-quoted JSON-like string in the "item" extra.
		String item = "{HISORDER_CNAME:'张伟',CBLKH:'Z2001',HISORDER_CEXAM_ITEM:'胸部CT',CACCNO:'CT88',DCHECKDATE:'2025-05-20',RIS_BG_CBGZD:'双肺 未见异常',"
				+ "RIS_BG_DBGSJ:'2025-05-21',DDJSJ:'09:30',RIS_BG_CBGYSXM:'钱放',HISORDER_CSEX:'男'}";
		shown = screenText(start(HydActivity.class, new Intent(app(), HydActivity.class).putExtra("cardid", "100001").putExtra("item", item)));
		// The diagnosis is expected without its inner space, so the screen strips whitespace from
		// it.
		for (String s : new String[]{"Z2001", "胸部CT", "CT88", "双肺未见异常", "2025-05-21", "09:30", "钱放"}) assertTrue(shown, shown.contains(s));
		number.setText("100001-1");
		// offline comes from AppTestBase. Both the barcode query and the report list must close
		// their loading dialog and show the request-error string.
		offline(() -> { // the network is lost: the loading ends with a message
			q.sendBarcode();
			waitFor("the failed barcode query", () -> !ShadowDialog.getLatestDialog().isShowing() && toast().equals(app().getString(R.string.httpReqError)));
			ShadowToast.reset();
			start(AssayQudanListActivity.class, new Intent(app(), AssayQudanListActivity.class).putExtra("TakeSingle", "100001"));
			waitFor("the failed report list", () -> !ShadowDialog.getLatestDialog().isShowing() && toast().equals(app().getString(R.string.httpReqError)));
		});
	}

	/**
	 * Opens the result detail for one set with a fixed number and date, then waits for exactly n
	 * result rows.
	 */
	private static CheckInfoActivity results(String set, int n) {
		CheckInfoActivity a = start(CheckInfoActivity.class, new Intent(app(), CheckInfoActivity.class).putExtra("infoTSRowId", set)
				.putExtra("assid", "100001").putExtra("date", "2025-05-20 08:30").putExtra("nametitle", set));
		waitFor(set + " results", () -> rows(a.findViewById(R.id.info_list)).size() == n);
		return a;
	}

	private static View resultRow(CheckInfoActivity a, int i) {
		ListView l = a.findViewById(R.id.info_list);
		// A fresh row view per call, so its child views can be inspected without the list being
		// laid out.
		return l.getAdapter().getView(i, null, l);
	}

	@Test
	public void labResultParsing() {
		logIn(1, "张伟", ME);
		AssayActivity one = start(AssayActivity.class, new Intent(app(), AssayActivity.class).putExtra("assayNum", "100002").putExtra("reportType", "Y"));
		waitFor("one set", () -> rows(one.findViewById(R.id.assay_list)).size() == 1);
		// Number 100001 has sets of type "Y" but none of type "P", so the empty layout shows.
		AssayActivity noneOfType = start(AssayActivity.class, new Intent(app(), AssayActivity.class).putExtra("assayNum", "100001").putExtra("reportType", "P"));
		waitFor("no set of that type", () -> noneOfType.findViewById(R.id.NoSingleNumberLyout).getVisibility() == View.VISIBLE);
		String glucose = texts(resultRow(results("TS1004", 1), 0));
		assertTrue(glucose, glucose.contains("名称:葡萄糖") && glucose.contains("单位:mmol/L") && glucose.contains("参考范围:3.9~6.1"));
		View protein = resultRow(results("TS1002", 2), 0);
		// A result without a unit or range has both fields GONE rather than blank.
		assertEquals(View.GONE, protein.findViewById(R.id.Unit).getVisibility());
		assertEquals(View.GONE, protein.findViewById(R.id.Ranges).getVisibility());
		CheckInfoActivity blood = results("TS1001", 3);
		for (int i = 0; i < 3; i++) {
			CharSequence r = ((TextView) resultRow(blood, i).findViewById(R.id.Result)).getText();
			// A result counts as red when its text is Spanned and carries a ForegroundColorSpan.
			// Rows 0 and 2 of TS1001 are expected red and row 1 not.
			boolean red = r instanceof Spanned && ((Spanned) r).getSpans(0, r.length(), ForegroundColorSpan.class).length > 0;
			assertEquals(r.toString(), i != 1, red);
		}
	}

	@Test
	public void healthArchiveByUse() throws Exception {
		logIn(1, "张伟", ME);
		HealthHistoryActivity h = start(HealthHistoryActivity.class);
		// Each entry holds the button id, the expected "type" extra, the button to press on an
		// intermediate TestCheckActivity (0 when there is none), and the text the single list row
		// must contain.
		Object[][] buttons = {{R.id.out_patient_records, "CLINIC", 0, "心内科\n2025-03-02"}, {R.id.my_living_his, "HOSPITAL", 0, "普外科\n2024-11-12"},
				{R.id.fullcheck_records, "TEST", R.id.out, "检验科\n2025-03-02"}, {R.id.fullcheck_records, "TEST", R.id.in, "检验科\n2024-11-13"},
				{R.id.image_check_records, "CHECK", R.id.out, "放射科\n2025-03-03"}};
		for (Object[] b : buttons) {
			h.findViewById((Integer) b[0]).performClick();
			Intent open = awaitStarted(b[1] + " records");
			assertEquals(b[1], open.getStringExtra("type"));
			// The TEST and CHECK buttons open a chooser first, whose out or in button starts the
			// list with the same type.
			if ((Integer) b[2] != 0) {
				assertEquals(TestCheckActivity.class.getName(), open.getComponent().getClassName());
				start(TestCheckActivity.class, open).findViewById((Integer) b[2]).performClick();
				open = awaitStarted(b[1] + " records");
				assertEquals(b[1], open.getStringExtra("type"));
			}
			// The list screen is started by the class name the intent targets, since the archive
			// buttons open different activities.
			Activity list = start(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open);
			ListView l = list.findViewById(R.id.list_view);
			waitFor(b[3].toString(), () -> rows(l).size() == 1 && rows(l).get(0).contains(b[3].toString()));
		}
		h.findViewById(R.id.my_his_regist).performClick();
		assertEquals(RegisterHistoryActivity.class.getName(), awaitStarted("the booking records").getComponent().getClassName());
	}
}
