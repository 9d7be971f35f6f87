/*
 * Robolectric tests that drive the hospital app's screens for push messages, registration with an
 * SMS code, profile editing, the patient-contact list and the input validators, plus one database
 * upgrade. Each test starts activities through helpers inherited from AppTestBase, fills views by
 * id and clicks them. It then drains the main looper and reads back toasts, view state,
 * preferences or content-provider rows. A fake SMS provider registered under the "sms" authority
 * lets a test insert messages and fire change notifications. The tests that read the inbox call
 * phone() before starting the form.
 */
package com.brivatia.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.db.DBHelper;
import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.server.HospitalServer;
import com.brivatia.hospital.ui.AddUserConstactActivity;
import com.brivatia.hospital.ui.ChooseDocActivity;
import com.brivatia.hospital.ui.MainActivity;
import com.brivatia.hospital.ui.MessageActivity;
import com.brivatia.hospital.ui.UserConstactActivity;
import com.brivatia.hospital.ui.UserInfoActivity;
import com.brivatia.hospital.ui.UserMainActivity;
import com.brivatia.hospital.utils.ChineseUtils;
import com.brivatia.hospital.utils.DataValidator;
import com.brivatia.hospital.utils.GlobalVar;
import com.brivatia.hospital.utils.IDCardValid;
import com.brivatia.hospital.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class UserAndMessagesTest extends AppTestBase {

	/** The phone's SMS inbox: the system's provider for content://sms/, newest first. */
	public static class SmsBox extends ContentProvider {
		/**
		 * Held per provider instance, and setupContentProvider in phone() creates a new instance,
		 * so each test that calls phone() starts with an empty inbox.
		 */
		private final List<String> bodies = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Uri, projection, selection and order are all ignored, so every query returns all
			// bodies in one "body" column, newest first: bodies [a, b, c] give rows c, b, a.
			MatrixCursor c = new MatrixCursor(new String[]{"body"});
			for (int i = bodies.size() - 1; i >= 0; i--) c.addRow(new Object[]{bodies.get(i)});
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// receiveSms(null) stores a null entry, because getAsString gives null for a null
			// value, so the inbox can hold a row whose body is null.
			bodies.add(values.getAsString("body"));
			// Registered content observers learn of the new row only through this call.
			getContext().getContentResolver().notifyChange(uri, null);
			// Returns the inbox uri itself rather than a uri for the new row.
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report zero rows, so messages stay for the life
			// of the provider.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A phone with a SIM card and an SMS inbox. */
	private static void phone() {
		shadowOf(app().getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		Robolectric.setupContentProvider(SmsBox.class, "sms");
	}

	private static void receiveSms(String body) {
		ContentValues sms = new ContentValues();
		sms.put("body", body);
		// Goes through SmsBox.insert, which stores the body and notifies observers of the inbox
		// uri.
		app().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		// Runs tasks queued on the main looper, such as observer callbacks delivered through a
		// main-thread handler, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Casts the view to TextView, which also covers EditText and Button. An id missing from the
	 * layout gives a NullPointerException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * setText skips key events but still notifies any TextWatcher on the field.
	 */
	private static void fill(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/**
	 * Returns the latest toast of the whole test, which may come from an earlier step if this
	 * click shows none. Tests that wait for a server reply therefore poll for the expected text
	 * instead.
	 */
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Takes the next started intent from awaitStarted and checks that it names the expected
	 * activity class. It then starts that class with the same intent; the label only names what is
	 * being waited for.
	 */
	private static <T extends Activity> T startNext(Class<T> screen, String what) {
		Intent next = awaitStarted(what);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	/**
	 * Builds an intent shaped like a JPush notification broadcast, with the title and alert under
	 * the stub's extra keys. setPackage limits delivery to this app's own receivers.
	 */
	private static void push(String action, String title, String alert) {
		app().sendBroadcast(new Intent(action).setPackage(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title).putExtra(JPushInterface.EXTRA_ALERT, alert));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Two received notifications should show the badge on the home and user-centre screens.
	 * Opening one should list both messages newest first, collapsed until tapped, with the queue
	 * number coloured.
	 */
	@Test
	public void pushIsStoredBadgedAndListedNewestFirst() {
		logIn(1, "张伟", "13800000001");
		MainActivity home = start(MainActivity.class);
		UserMainActivity centre = start(UserMainActivity.class);
		// Before any push the badge is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.badge).getVisibility());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "预约成功", "心脑血管病医院 内科 序号:7，请按时就诊");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "取消成功", "您的预约已取消 序号:12");
		// Both screens were started before the pushes, so their badges must change on screens that
		// are already running.
		assertEquals(View.VISIBLE, home.findViewById(R.id.badge).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.badge).getVisibility());

		// An opened notification with an empty alert is expected to start the message list as the
		// next activity.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "取消成功", "");
		MessageActivity messages = startNext(MessageActivity.class, "the messages");
		ListView list = messages.findViewById(R.id.list);
		waitFor("two rows", () -> list.getChildCount() == 2);
		// Child 0 must be "取消成功", the message pushed second, and child 1 the earlier "预约成功".
		View newest = list.getChildAt(0), older = list.getChildAt(1);
		assertEquals("取消成功", ((TextView) newest.findViewById(R.id.title)).getText().toString());
		assertEquals("预约成功", ((TextView) older.findViewById(R.id.title)).getText().toString());
		// Rows start with their content area GONE, and a click on the older row should expand only
		// that row.
		assertEquals(View.GONE, older.findViewById(R.id.relContent).getVisibility());
		list.performItemClick(older, 1, list.getItemIdAtPosition(1));
		assertEquals(View.VISIBLE, older.findViewById(R.id.relContent).getVisibility());
		TextView text = older.findViewById(R.id.content);
		assertEquals("心脑血管病医院 内科 序号:7，请按时就诊", text.getText().toString());
		Spanned marked = (Spanned) text.getText();
		// The first colour span must cover exactly the queue number. In "…序号:7，请按时就诊" it spans the
		// single "7" and stops before the full-width comma.
		ForegroundColorSpan red = marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0];
		assertEquals("7", marked.subSequence(marked.getSpanStart(red), marked.getSpanEnd(red)).toString());
	}

	@Test
	public void newUserRegistersWithSmsCodeThenEditsProfile() {
		GlobalVar.appContext = app();
		phone();
		start(MainActivity.class).findViewById(R.id.personCentrer).performClick();
		// No logIn precedes this tap, and the screen it opens must be the form in register mode,
		// with its button reading "注册".
		UserInfoActivity form = startNext(UserInfoActivity.class, "the register form");
		assertEquals("注册", text(form, R.id.edit_commit));
		fill(form, R.id.login_name, "13900000010");
		click(form, R.id.captchBtn);
		// The code is read back from HospitalServer.lastCode, so the click must have reached the
		// server's code route for this number before the SMS is faked.
		waitFor("the code", () -> HospitalServer.lastCode("13900000010") != null);
		String code = HospitalServer.lastCode("13900000010");
		// The message also holds the 11-digit number 13800000001. Only the code may reach the
		// captcha field.
		receiveSms("【医院】验证码 " + code + "，10分钟内有效。客服13800000001");
		assertEquals(code, text(form, R.id.captcha));
		// The input has a leading space, a full-width "！" and a lower-case "x". The stored values
		// read "王芳" and "…004X", so the app is expected to drop non-Chinese characters from the
		// name and upper-case the check letter.
		fill(form, R.id.real_name, " 王芳！");
		fill(form, R.id.id_card, "11010519491001004x");
		click(form, R.id.edit_commit);
		// Registration counts as done once the form finishes.
		waitFor("the login", form::isFinishing);
		assertEquals("王芳", PreferencesUtil.getName(app()));
		assertEquals("13900000010", PreferencesUtil.getMobile(app()));
		// The server numbers a new user as the users array size plus one, so an id above 2 also
		// needs at least two users in the seed.
		assertTrue(PreferencesUtil.getUserId(app()) > 2);
		// Registering should also store the user as the first local patient row, with the cleaned
		// name and the upper-cased ID.
		Cursor patient = app().getContentResolver().query(DataModel.Constact.CONTENT_URI, null, null, null, null);
		assertTrue(patient.moveToFirst());
		assertEquals("王芳 13900000010 11010519491001004X", patient.getString(patient.getColumnIndex("name")) + " "
				+ patient.getString(patient.getColumnIndex("mobile")) + " " + patient.getString(patient.getColumnIndex("identity")));

		// From the user centre the same form opens as a profile: the button reads "保存" and the
		// mobile field is disabled.
		start(UserMainActivity.class).findViewById(R.id.personID).performClick();
		UserInfoActivity profile = startNext(UserInfoActivity.class, "the profile");
		// Waits until the ID loaded into the form matches the upper-cased one saved at
		// registration.
		waitFor("the profile", () -> text(profile, R.id.id_card).equals("11010519491001004X"));
		assertEquals("王芳", text(profile, R.id.real_name));
		assertEquals("保存", text(profile, R.id.edit_commit));
		assertFalse(profile.findViewById(R.id.login_name).isEnabled());
		fill(profile, R.id.real_name, "王芳芳");
		fill(profile, R.id.treatement_card, "YB2024");
		click(profile, R.id.edit_commit);
		waitFor("the save", profile::isFinishing);
		// A fresh form must reload the new name and the insurance card number, so both edits must
		// have been stored and not just left in the old form's views.
		UserInfoActivity again = start(UserInfoActivity.class);
		waitFor("the saved profile", () -> text(again, R.id.treatement_card).equals("YB2024"));
		assertEquals("王芳芳", text(again, R.id.real_name));
	}

	@Test
	public void profileFormAnswersEachMistake() {
		GlobalVar.appContext = app();
		phone();
		UserInfoActivity form = start(UserInfoActivity.class);
		// An empty mobile is refused before any request. 12900000011 is refused because numbers
		// starting 12 fail DataValidator.isMobile.
		assertEquals("手机号不能为空", click(form, R.id.captchBtn));
		fill(form, R.id.login_name, "12900000011");
		assertEquals("请填写正确的手机号", click(form, R.id.captchBtn));
		// Each row is name, ID, mobile and expected toast, and the name is the assertion message.
		// "（）" is expected to count as an empty name. The ID ending 1234 fails its check digit,
		// while the one ending 1233 is valid.
		String[][] mistakes = {
				{"", "110101199003071233", "13900000011", "请输入姓名"},
				{"（）", "110101199003071233", "13900000011", "请输入姓名"},
				{"Wang", "110101199003071233", "13900000011", "姓名必须为汉字"},
				{"王芳", "110101199003071234", "13900000011", "身份证无效，不是合法的身份证号码"},
				{"王芳", "110101199003071233", "1390000001", "请填写正确的手机号码"},
		};
		for (String[] m : mistakes) {
			fill(form, R.id.real_name, m[0]);
			fill(form, R.id.id_card, m[1]);
			fill(form, R.id.login_name, m[2]);
			assertEquals(m[0], m[3], click(form, R.id.edit_commit));
		}
		// Once name, ID and mobile pass, a three-digit invitation code is refused: it must be 4
		// digits or an 11-digit mobile.
		fill(form, R.id.login_name, "13900000011");
		fill(form, R.id.invitationMobile, "123");
		assertEquals("推荐码必须为4位数或11位手机号", click(form, R.id.edit_commit));
		fill(form, R.id.invitationMobile, "");
		// A wrong code passes every local check, so the request reaches the server. The server's
		// register route answers "验证码错误" because no matching code was issued for 13900000011.
		fill(form, R.id.captcha, "000000");
		click(form, R.id.edit_commit);
		// The toast arrives only after the server replies, so the test waits for its text.
		waitFor("the server's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// A failed registration must store no user name.
		assertEquals("", PreferencesUtil.getName(app()));
	}

	@Test
	public void smsObserverFillsOnlyAFourToSixDigitCode() {
		GlobalVar.appContext = app();
		phone();
		UserInfoActivity form = start(UserInfoActivity.class);
		// A four-digit code fills the field.
		receiveSms("您的验证码为7351。");
		assertEquals("7351", text(form, R.id.captcha));
		// The six-digit code must win over the 11-digit phone number in the same message.
		receiveSms("请致电13800000001，验证码：482913");
		assertEquals("482913", text(form, R.id.captcha));
		// A seven-digit run, a two-digit run and a null body must all leave the earlier code in
		// the field.
		receiveSms("编号1234567，序号12，无验证码");
		receiveSms(null);
		assertEquals("482913", text(form, R.id.captcha));
	}

	@Test
	public void validatorsForIdNumberMobileAndChineseName() {
		// An empty string means valid. A 17-digit ID with a lower-case x and a 15-digit ID both
		// pass.
		assertEquals("", IDCardValid.IDCardValidate("110101199003071233"));
		assertEquals("", IDCardValid.IDCardValidate("11010519491001004x"));
		assertEquals("", IDCardValid.IDCardValidate("110101900307123"));
		// 17 characters fail on length alone.
		assertEquals("身份证号码长度应该为15位或18位", IDCardValid.IDCardValidate("11010119900307123"));
		// A letter anywhere but the last of 18 places fails the digit rule.
		assertEquals("身份证号码15位号码都应为数字；18位号码除最后一位外，都应为数字", IDCardValid.IDCardValidate("1101011990030712X3"));
		// February 30 is not a real date.
		assertEquals("身份证出生日期无效", IDCardValid.IDCardValidate("110101199002301233"));
		// A birth year of 2099 is a real date but out of range.
		assertEquals("身份证出生日期不在有效范围", IDCardValid.IDCardValidate("110101209901011233"));
		// Area code 99 is unknown.
		assertEquals("身份证地区编码错误", IDCardValid.IDCardValidate("990101199003071233"));
		// The same number with check digit 0 instead of 3 fails the checksum.
		assertEquals("身份证无效，不是合法的身份证号码", IDCardValid.IDCardValidate("110101199003071230"));
		// Prefixes 13 and 19 pass. A 12 prefix, 10 or 12 digits, a letter or null fail.
		assertTrue(DataValidator.isMobile("13800000001") && DataValidator.isMobile("19912345678"));
		assertFalse(DataValidator.isMobile("12800000001") || DataValidator.isMobile("1380000000")
				|| DataValidator.isMobile("138000000012") || DataValidator.isMobile("1380000000a") || DataValidator.isMobile(null));
		// Only all-Chinese text passes: Latin letters, an inner space, the empty string and null
		// all fail.
		assertTrue(ChineseUtils.checkInputChese("欧阳娜娜"));
		assertFalse(ChineseUtils.checkInputChese("王Fang") || ChineseUtils.checkInputChese("王 芳")
				|| ChineseUtils.checkInputChese("") || ChineseUtils.checkInputChese(null));
	}

	/**
	 * Opens the add form from the list's editor button and saves one patient, expecting "保存成功！"
	 * and a finished form. It works only while the list holds fewer than five patients, because a
	 * sixth is refused.
	 */
	private static void addPatient(UserConstactActivity list, String name, String id, String mobile) {
		list.findViewById(R.id.btn_editor).performClick();
		AddUserConstactActivity add = startNext(AddUserConstactActivity.class, "the add form");
		fill(add, R.id.name, name);
		fill(add, R.id.identity, id);
		fill(add, R.id.mobile, mobile);
		assertEquals("保存成功！", click(add, R.id.submit));
		assertTrue(add.isFinishing());
	}

	/**
	 * Matching the name plus a newline keeps "王芳" from matching a "王芳芳" row. Only laid-out
	 * children are searched, so a row scrolled out of view is not found.
	 */
	private static View row(ListView rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).startsWith(name + "\n")) return rows.getChildAt(i);
		}
		throw new AssertionError("no row " + name + " in " + texts(rows));
	}

	/**
	 * Covers adding, deleting behind a confirm dialog, editing, the five-patient limit and picking
	 * a patient for a booking. It also checks that the list's cursor is closed after pause and
	 * resume.
	 */
	@Test
	public void patientsAreAddedEditedDeletedAndPickedForBooking() {
		logIn(1, "张伟", "13800000001");
		pickHospital("02", "心脑血管病医院");
		start(UserMainActivity.class).findViewById(R.id.personMedecal).performClick();
		UserConstactActivity list = startNext(UserConstactActivity.class, "my patients");
		ListView rows = list.findViewById(R.id.listView1);
		addPatient(list, "王芳", "440305198505122342", "13900000021");
		addPatient(list, "刘洋", "320102199511203453", "13900000022");
		addPatient(list, "赵敏", "310115198808084569", "13900000023");
		waitFor("three rows", () -> rows.getChildCount() == 3);
		// Each row reads name, then a 手机号码 line, then a 身份证号 line.
		assertTrue(texts(rows).contains("刘洋\n手机号码：13900000022\n身份证号：320102199511203453\n"));

		row(rows, "刘洋").findViewById(R.id.del).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirming "确定" button sits in the NEGATIVE slot, so that is the one clicked.
		assertEquals("确定", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("two rows", () -> rows.getChildCount() == 2 && !texts(rows).contains("刘洋"));

		// The edit form opens prefilled, which the ID check confirms. Saving a new mobile should
		// toast "修改成功！" and update the row.
		row(rows, "赵敏").findViewById(R.id.edit).performClick();
		AddUserConstactActivity edit = startNext(AddUserConstactActivity.class, "the edit form");
		assertEquals("310115198808084569", text(edit, R.id.identity));
		fill(edit, R.id.mobile, "13900000029");
		assertEquals("修改成功！", click(edit, R.id.submit));
		waitFor("the edited row", () -> texts(rows).contains("赵敏\n手机号码：13900000029\n"));

		// Three added, one deleted and three more added leave five patients.
		addPatient(list, "孙丽", "510107197012315678", "13900000024");
		addPatient(list, "周杰", "110101200001010010", "13900000025");
		addPatient(list, "吴刚", "110105194910010023", "13900000026");
		// Five rows may not all be laid out, so the adapter count is used instead of the child
		// count.
		waitFor("five rows", () -> rows.getAdapter().getCount() == 5);
		// A sixth add is refused with a toast, and nextStarted() then gives null because no screen
		// starts.
		assertEquals("最多添加5位常用联系人", click(list, R.id.btn_editor));
		assertNull(nextStarted());

		// Tapping the patient field should start the list for a result, with isSelect set to true.
		ChooseDocActivity booking = start(ChooseDocActivity.class);
		booking.findViewById(R.id.patientNameLayout).performClick();
		ShadowActivity.IntentForResult pickIntent = shadowOf(booking).getNextStartedActivityForResult();
		assertTrue(pickIntent.intent.getBooleanExtra("isSelect", false));
		// In select mode a row tap finishes the picker and returns a PatientInfo under "patient".
		// Mobile 13900000029 proves it is the edited record.
		UserConstactActivity picker = start(UserConstactActivity.class, pickIntent.intent);
		ListView choices = picker.findViewById(R.id.listView1);
		waitFor("the choices", () -> choices.getAdapter().getCount() == 5);
		row(choices, "赵敏").findViewById(R.id.layout_user).performClick();
		assertTrue(picker.isFinishing());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("13900000029", ((PatientInfo) picked.getSerializableExtra("patient")).getMobile());
		// Robolectric does not return results between these screens by itself, so the picker's
		// result is fed back to the booking screen by hand.
		shadowOf(booking).receiveResult(pickIntent.intent, shadowOf(picker).getResultCode(), picked);
		assertEquals("赵敏", text(booking, R.id.patientName));
		// Keeps the cursor the list held after setup, before the pause and resume.
		ActivityController<UserConstactActivity> again = Robolectric.buildActivity(UserConstactActivity.class).setup();
		Cursor shown = ((CursorAdapter) ((ListView) again.get().findViewById(R.id.listView1)).getAdapter()).getCursor();
		again.pause().resume();
		// The screen must not leave that old cursor open across pause and resume.
		assertTrue(shown.isClosed());
	}

	/**
	 * A database file stamped version 3 with no tables should be upgraded by DBHelper to version 6
	 * and have an empty constact table.
	 */
	@Test
	public void databaseFromVersion3UpgradesToTheCurrentTables() {
		// Mode 0 is MODE_PRIVATE. Setting the version alone is what makes DBHelper take the
		// upgrade path.
		SQLiteDatabase old = app().openOrCreateDatabase(DBHelper.DATABASE_NAME, 0, null);
		old.setVersion(3);
		old.close();
		SQLiteDatabase db = new DBHelper(app()).getWritableDatabase();
		assertEquals(6, db.getVersion());
		assertEquals(0, db.query("constact", null, null, null, null, null, null).getCount());
	}

	@Test
	public void patientFormAnswersEachMistake() {
		AddUserConstactActivity add = start(AddUserConstactActivity.class);
		// "44030519850512234" has 17 digits, and "…198513…" has month 13. Each attempt must show
		// the first failing check and keep the form open.
		String[][] mistakes = {
				{"", "440305198505122342", "13900000021", "请输入姓名"},
				{"Li Na", "440305198505122342", "13900000021", "姓名必须为汉字"},
				{"李娜", "44030519850512234", "13900000021", "身份证号码长度应该为15位或18位"},
				{"李娜", "440305198513122342", "13900000021", "身份证出生日期无效"},
				{"李娜", "440305198505122342", "", "请输入手机号码"},
				{"李娜", "440305198505122342", "1390000002x", "输入的手机号码格式不正确"},
		};
		for (String[] m : mistakes) {
			fill(add, R.id.name, m[0]);
			fill(add, R.id.identity, m[1]);
			fill(add, R.id.mobile, m[2]);
			assertEquals(m[3], click(add, R.id.submit));
			assertFalse(add.isFinishing());
		}
		// None of the refused attempts may write a row to the patient table.
		Cursor none = app().getContentResolver().query(DataModel.Constact.CONTENT_URI, null, null, null, null);
		assertEquals(0, none.getCount());
	}
}
