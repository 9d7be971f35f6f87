/*
 * Drives AppointmentConfirmActivity with Intents shaped like those the booking screen builds,
 * against the local test server, and checks what the screen shows, how the fee is split between
 * the account balance and another way to pay, the age and gender refusals, and where each payment
 * button leads. All tests book on the same date DAY for three fixed patients. The helper confirm
 * blocks until the account share shows an exact string, so each caller must pass the text that the
 * logged-in user's balance will produce. After each test, cancelBookings asks the server for those
 * patients' orders and cancels each one through hisCall.
 */
package com.brivatia.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.ui.AppointmentConfirmActivity;
import com.brivatia.hospital.ui.HeWebActivity;
import com.brivatia.hospital.ui.RegisterHistoryActivity;
import com.brivatia.hospital.wxapi.WXPayEntryActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 6: the confirm screen, its balance split, age and gender rules, and each way to pay. */
public class ConfirmAndPayTest extends AppTestBase {
	// patients of these tests only (the cleanup cancels their bookings)
	private static final String MAN = "110101198501011239", WOMAN = "110101198702021249", CHILD = "110101201803031256";
	/**
	 * Computed once when the class loads, so every test in the class books on the same day.
	 */
	private static final LocalDate DAY = bookable();
	/**
	 * The compact form used inside ASRowId values; for example, 2030-01-07 becomes "20300107".
	 */
	private static final String YMD = DAY.format(DateTimeFormatter.BASIC_ISO_DATE);

	/**
	 * Starts three days from today and moves one day later when that date falls on 01-01, 05-01 or
	 * 10-01. For example, if today is 04-28, then +3 gives 05-01, which matches, so the result is
	 * 05-02.
	 */
	private static LocalDate bookable() {
		LocalDate d = LocalDate.now().plusDays(3);
		return d.format(DateTimeFormatter.ofPattern("MM-dd")).matches("01-01|05-01|10-01") ? d.plusDays(1) : d;
	}

	/**
	 * Every patient gets the same mobile number, which confirmAndPayByBalance expects to see on
	 * the screen.
	 */
	private static PatientInfo patient(String name, String id) {
		PatientInfo p = new PatientInfo();
		p.setName(name);
		p.setIdentity(id);
		p.setMobile("13900000009");
		return p;
	}

	/** The Intent ChooseDocActivity builds for an XML (HIS) hospital's slot. */
	private static Intent his(PatientInfo p, String doctorId, String doc, String dept, String deptId, String queue, String money) {
		// ASRowId is "S" + doctorId + "_" + YMD, for example "S3001_20300107". The patientId is
		// left empty, and queue becomes queryNo, so separate bookings with the same doctor must
		// use different queue values.
		return new Intent(app(), AppointmentConfirmActivity.class).putExtra("docname", doc).putExtra("deptname", dept)
				.putExtra("deptid", deptId).putExtra("ASRowId", "S" + doctorId + "_" + YMD)
				.putExtra("patientId", "").putExtra("regType", "主任医师").putExtra("dateTime", DAY + " (08:00-08:30)")
				.putExtra("money", money).putExtra("patient", p).putExtra("queryNo", queue);
	}

	/** The Intent ChooseDocActivity builds for a city (001) slot. */
	private static Intent city(PatientInfo p, String doc, String dept, String deptId, String asr, String money) {
		// Unlike his, the caller passes the whole ASRowId, the Intent sets isNew, and it carries
		// no queryNo unless the caller adds one.
		return new Intent(app(), AppointmentConfirmActivity.class).putExtra("isNew", true).putExtra("ASRowId", asr).putExtra("docname", doc)
				.putExtra("deptname", dept).putExtra("dateTime", DAY + "上午").putExtra("money", money).putExtra("patient", p).putExtra("deptid", deptId);
	}

	/**
	 * A method of 0 submits with whichever payment button is already checked; any other id is
	 * clicked first, so that button becomes the choice.
	 */
	private static void submit(Activity a, int method) {
		if (method != 0) a.findViewById(method).performClick();
		a.findViewById(R.id.submit).performClick();
	}

	/**
	 * Reads the text of a TextView in the activity by its id.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns only once text_accoutPay equals accountPays exactly, so the expected formatting
	 * matters: "20" and "20.00" are different. The wait also ensures the account answer has
	 * arrived before any button is pressed.
	 */
	private static AppointmentConfirmActivity confirm(Intent intent, String accountPays) {
		AppointmentConfirmActivity a = start(AppointmentConfirmActivity.class, intent);
		waitFor("the balance split", () -> accountPays.equals(text(a, R.id.text_accoutPay)));
		return a;
	}

	/**
	 * String.valueOf turns a missing toast into the text "null", so equals and startsWith fail as
	 * assertions instead of throwing.
	 */
	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmAndPayByBalance() {
		// User 1's account covers the whole fee of 20, so this path never shows the payment
		// choices.
		logIn(1, "张伟", "13800000001");
		pickHospital("02", "心脑血管病医院");
		ContentValues row = new ContentValues();
		row.put("name", "王小明");
		row.put("mobile", "13900000009");
		row.put("identity", MAN);
		// The saved contact has the same identity as the booked patient; the records screen's
		// patient spinner is moved to position 1 further down.
		app().getContentResolver().insert(DataModel.Constact.CONTENT_URI, row);
		AppointmentConfirmActivity a = confirm(his(patient("王小明", MAN), "3001", "周明", "心内科", "301", "1", "20"), "20");
		String shown = screenText(a);
		for (String s : new String[]{"心脑血管病医院", "心内科", "周明", DAY + " (08:00-08:30)", "¥20元", "王小明", MAN, "13900000009"}) {
			assertTrue(s, shown.contains(s));
		}
		// The balance pays all 20, so the other share is "0" and the payment layout is hidden.
		assertEquals("0", text(a, R.id.text_anotherPay));
		assertEquals(View.GONE, a.findViewById(R.id.layout_pay).getVisibility());
		// With nothing left to pay, submitting needs no payment button.
		a.findViewById(R.id.submit).performClick();
		Intent next = awaitStarted("the booking records");
		assertEquals(RegisterHistoryActivity.class.getName(), next.getComponent().getClassName());
		// The success toast is read only after the records Intent has been started.
		assertTrue(toast(), toast().startsWith("预约成功！"));
		RegisterHistoryActivity h = start(RegisterHistoryActivity.class, next);
		((Spinner) h.findViewById(R.id.patientSpinner)).setSelection(1);
		// Waits for the list to reload after the spinner change before checking the date and the
		// paid state.
		waitFor("the new booking", () -> screenText(h).contains("医生:周明"));
		assertTrue(screenText(h), screenText(h).contains(DAY.toString()) && screenText(h).contains("已付款"));
	}

	@Test
	public void balanceSplit() {
		logIn(2, "李娜", "13800000002");
		pickHospital("02", "心脑血管病医院");
		// User 2's balance shows 5.00, so the other share is 20 - 5.00 = 15.00. The payment layout
		// is visible and WeChat is the default choice.
		AppointmentConfirmActivity a = confirm(his(patient("赵小红", WOMAN), "3001", "周明", "心内科", "301", "2", "20"), "5.00");
		assertEquals("15.00", text(a, R.id.text_anotherPay));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_pay).getVisibility());
		assertTrue(((RadioButton) a.findViewById(R.id.wechat_order)).isChecked());
		// At this hospital code with a city-style Intent that carries a queryNo, the money layout
		// and the WeChat button are hidden and cash starts checked.
		pickHospital("021100031", "自治区人民医院");
		Intent qu = city(patient("赵小红", WOMAN), "赵强", "心血管内科", "201", "S2001_" + YMD + "_AM", "20").putExtra("queryNo", "1");
		AppointmentConfirmActivity b = start(AppointmentConfirmActivity.class, qu);
		assertEquals(View.GONE, b.findViewById(R.id.layout_money1).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.wechat_order).getVisibility());
		assertTrue(((RadioButton) b.findViewById(R.id.cash_order)).isChecked());
		submit(b, 0); // the checked cash button pays: no WeChat request, the booking is made
		assertEquals(RegisterHistoryActivity.class.getName(), awaitStarted("the booking records").getComponent().getClassName());
		assertTrue(toast(), toast().startsWith("预约成功！"));
		// no account answer: the whole fee goes to the chosen way to pay
		pickHospital("02", "心脑血管病医院");
		// User 9 gets no account answer, so the test waits for the loading dialog to close instead
		// of a balance text. The 和包 request then carries moneyAccount=0 and the full money=20.
		logIn(9, "新用户", "13800000099");
		AppointmentConfirmActivity c = start(AppointmentConfirmActivity.class, his(patient("赵小红", WOMAN), "3001", "周明", "心内科", "301", "2", "20"));
		waitFor("the account answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		submit(c, R.id.hebao_order);
		String params = nextStarted().getStringExtra("params");
		assertTrue(params, params.contains("moneyAccount=0") && params.contains("money=20"));
	}

	@Test
	public void ageAndGenderRules() {
		logIn(2, "李娜", "13800000002");
		pickHospital("02", "心脑血管病医院");
		String gyn = "S1003_" + YMD + "_AM";
		// Each row gives a hospital code, the confirm Intent, and the expected alert text, or null
		// when the booking should go through. The man (born 1985) is refused pediatrics, the child
		// is accepted there, and gynaecology refuses the man but takes the woman.
		Object[][] cases = {
				{"02", his(patient("王小明", MAN), "3004", "冯丽", "儿科", "303", "1", "10"), "超过14岁不能挂儿科！"},
				{"02", his(patient("小宝", CHILD), "3004", "冯丽", "儿科", "303", "1", "10"), null},
				{"001", city(patient("王小明", MAN), "陈静", "妇科门诊", "103", gyn, "10"), "男性不能挂妇科！"},
				{"001", city(patient("赵小红", WOMAN), "陈静", "妇科门诊", "103", gyn, "10"), null}};
		for (Object[] c : cases) {
			// Only the code matters to the rule being tested, so a generic name is passed.
			pickHospital((String) c[0], "医院");
			AppointmentConfirmActivity a = confirm((Intent) c[1], "5.00");
			// Clearing the shadow first means any alert found below comes from this submit.
			ShadowAlertDialog.reset();
			submit(a, R.id.hebao_order);
			Intent next = nextStarted();
			// A passing case opens the 和包 web page with no alert; a refused case shows the alert
			// and starts nothing.
			if (c[2] == null) {
				assertEquals(HeWebActivity.class.getName(), next.getComponent().getClassName());
				assertNull(ShadowAlertDialog.getLatestAlertDialog());
			} else {
				assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
				assertNull(next);
			}
		}
	}

	@Test
	public void paymentRouting() {
		logIn(2, "李娜", "13800000002");
		pickHospital("02", "心脑血管病医院");
		// 和包：余额部分与另付部分交给和包网页（网页的结果见 CentreHelpAndWebTest）
		AppointmentConfirmActivity a = confirm(his(patient("王小明", MAN), "3001", "周明", "心内科", "301", "3", "20"), "5.00");
		// With 5.00 on the account, the web page is asked for moneyAccount=5.00 plus money=15.00,
		// the rest of the 20.
		submit(a, R.id.hebao_order);
		Intent he = nextStarted();
		assertEquals(HeWebActivity.class.getName(), he.getComponent().getClassName());
		assertTrue(he.getStringExtra("params"), he.getStringExtra("params").contains("moneyAccount=5.00") && he.getStringExtra("params").contains("money=15.00"));
		// A second submit straight after the first must start no activity.
		a.findViewById(R.id.submit).performClick();
		assertNull("a second tap at once sends nothing", nextStarted());
		// 不是移动用户：积分不可用，回到微信
		a = confirm(his(patient("王小明", MAN), "3001", "周明", "心内科", "301", "3", "20"), "5.00");
		// User 2 is refused points payment; the choice falls back to the WeChat button, so
		// submit(a, 0) below pays by WeChat.
		a.findViewById(R.id.mobile_order).performClick();
		waitFor("the points refusal", () -> toast().equals("您不是移动用户，无法使用移动积分支付"));
		assertTrue(((RadioButton) a.findViewById(R.id.wechat_order)).isChecked());
		// 微信：预支付 → 微信（未付）→ WXPayEntryActivity 的提示框
		submit(a, 0);
		Intent wx = awaitStarted("WeChat");
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		// WXPayEntryActivity reports the failed payment in an alert, and it finishes only after
		// the positive button is pressed.
		WXPayEntryActivity entry = start(WXPayEntryActivity.class, wx);
		assertEquals("支付结果：支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted());
		assertFalse("the result stays until confirmed", entry.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the confirmed result", entry::isFinishing);
		// 支付宝：下单 → PayTask（未付）→ 支付失败
		a = confirm(his(patient("赵小红", WOMAN), "3001", "周明", "心内科", "301", "4", "20"), "0.00");
		submit(a, R.id.alipay_order);
		waitFor("Alipay's answer", () -> toast().equals("支付失败"));
		// 银联：流水号 → 支付控件（取消）→ 用户取消了支付
		a = confirm(his(patient("小宝", CHILD), "3001", "周明", "心内科", "301", "5", "20"), "0.00");
		submit(a, R.id.bank_order);
		Intent union = awaitStarted("UnionPay");
		assertEquals(PayActivity.class.getName(), union.getComponent().getClassName());
		// The transaction number handed to the UnionPay control must not be empty.
		assertTrue(union.getStringExtra("tn").length() > 0);
		PayActivity pay = start(PayActivity.class, union);
		// Feeds the control's cancelled result back to the confirm screen, which answers with the
		// cancel toast.
		shadowOf(a).receiveResult(union, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals("用户取消了支付", toast());
		// 现金：余额部分与到院现金 → 预约记录
		a = confirm(his(patient("小宝", CHILD), "3002", "吴敏", "心内科", "301", "1", "15"), "0.00");
		submit(a, R.id.cash_order);
		assertEquals(RegisterHistoryActivity.class.getName(), awaitStarted("the booking records").getComponent().getClassName());
		assertTrue(toast(), toast().startsWith("预约成功！"));
		// 移动积分：显示总积分与所需积分，积分支付 → 预约记录
		logIn(3, "陈红", "13800000003");
		for (String queue : new String[]{"1", "2"}) {
			a = confirm(his(patient("赵小红", WOMAN), "3002", "吴敏", "心内科", "301", queue, "15"), "8.00");
			a.findViewById(R.id.mobile_order).performClick();
			// The lambda needs an effectively final variable, and a is reassigned on every pass.
			AppointmentConfirmActivity points = a;
			waitFor("the points", () -> "300".equals(text(points, R.id.total_integral)));
			assertEquals("70", text(a, R.id.pay_integral));
			ShadowAlertDialog.reset();
			submit(a, 0);
			// Queue 1 is refused, and the records screen still opens. Queue 2 goes through and
			// shows the success alert checked after the loop.
			if (queue.equals("1")) { // taken by the cash booking: the server's reason, then the records
				waitFor("the refusal", () -> toast().equals("该号已被预约，请重新选择"));
				assertEquals(RegisterHistoryActivity.class.getName(), awaitStarted("the booking records").getComponent().getClassName());
			}
		}
		// the loading dialog is an AlertDialog too: wait for the one that follows it
		waitFor("the result", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("预约成功！"));
		// Until the alert's positive button is pressed, nothing is started.
		assertNull("the records open once the result is confirmed", nextStarted());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RegisterHistoryActivity.class.getName(), awaitStarted("the booking records").getComponent().getClassName());
	}

	/** Cancels every booking made for these tests' patients, which returns balances and points. */
	@After
	public void cancelBookings() throws Exception {
		// For each patient, QueryOrder returns XML, and every <id>digits</id> found in it is
		// cancelled in turn. A patient with no orders produces no matches and no cancel calls.
		for (String card : new String[]{MAN, WOMAN, CHILD}) {
			Matcher m = Pattern.compile("<id>(\\d+)</id>").matcher(hisCall("QueryOrder", "<Request><IDCardNo>" + card + "</IDCardNo></Request>"));
			while (m.find()) {
				hisCall("CancelOrder", "<Request><orderid>" + m.group(1) + "</orderid></Request>");
			}
		}
	}

	/**
	 * POSTs a form body function=…&param=… to the local server's HIS endpoint; setting doOutput
	 * makes HttpURLConnection send POST. The param XML is URL-encoded as UTF-8, reads time out
	 * after 15 seconds, and the whole response body comes back as a UTF-8 string.
	 */
	static String hisCall(String function, String param) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/HospitalServer/httpRequest.do").openConnection();
		c.setReadTimeout(15000);
		c.setDoOutput(true);
		c.getOutputStream().write(("function=" + function + "&param=" + URLEncoder.encode(param, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
