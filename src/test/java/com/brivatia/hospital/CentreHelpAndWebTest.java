/*
 * These Robolectric tests drive the personal centre, help and feedback screens, and the web-based
 * meal, schedule and payment pages, against the HospitalServer started in AppTestBase. Before each
 * test, user() logs a user in and picks a hospital. Each test then clicks views and checks the
 * texts shown, the intents started, the URLs the WebView loaded and what the server recorded.
 * Robolectric does not launch started screens, so each intent is taken with nextStarted or
 * awaitStarted and started by hand. The helpers at the end find a screen's first WebView and read
 * its last URL or the server's latest feedback.
 */
package com.brivatia.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.ui.AboutActivity;
import com.brivatia.hospital.ui.AppointmentConfirmActivity;
import com.brivatia.hospital.ui.BookInfoActivity;
import com.brivatia.hospital.ui.DisclaimerActivity;
import com.brivatia.hospital.ui.EmergencyDetailActivity;
import com.brivatia.hospital.ui.FeedBackActivity;
import com.brivatia.hospital.ui.HeWebActivity;
import com.brivatia.hospital.ui.MainActivity;
import com.brivatia.hospital.ui.MealWebActivity;
import com.brivatia.hospital.ui.QestionAndAnswerActivity;
import com.brivatia.hospital.ui.RegisterHistoryActivity;
import com.brivatia.hospital.ui.UserMainActivity;
import com.brivatia.hospital.ui.WebActivity;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class CentreHelpAndWebTest extends AppTestBase {
	/**
	 * Expected page URLs are built on this base.
	 */
	private static final String HOST = "http://203.0.113.10:8089/HospitalServer/";

	/**
	 * Runs before every test, so each screen sees the same user id 1 and hospital id "02".
	 */
	@Before
	public void user() {
		logIn(1, "张伟", "13800000001");
		pickHospital("02", "心脑血管病医院");
	}

	@Test
	public void personalCentreShowsAccountDialsSharesAndUpdates() throws Exception {
		UserMainActivity centre = start(UserMainActivity.class);
		// Both texts come from server replies that arrive later, so the test waits for both before
		// reading the screen.
		waitFor("balance, orders and help lines", () -> screenText(centre).contains("0471-6620000") && screenText(centre).contains("2份未领取"));
		String shown = screenText(centre);
		// The exact line sequence also pins the order of name, mobile, balance and prescription
		// count in the layout.
		assertTrue(shown, shown.contains("张伟\n13800000001\n我的账户\n￥100.00\n取药清单\n2份未领取\n"));
		assertTrue(shown, shown.contains("挂号咨询\n0471-12580\n") && shown.contains("当前版本V1.3.0"));
		centre.findViewById(R.id.update).performClick();
		// Before the home screen has checked for updates, the update button only toasts that the
		// app is current.
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
		centre.findViewById(R.id.customLink2).performClick();
		// nextStarted takes the head of the started queue, so each later click is checked against
		// its own intent.
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0471-6620000", dial.getDataString());
		// A share target is registered for plain-text ACTION_SEND so the invitation has somewhere
		// to go; the chooser then carries the send intent in EXTRA_INTENT.
		ResolveInfo sharer = new ResolveInfo();
		sharer.activityInfo = new ActivityInfo();
		sharer.activityInfo.packageName = "share.app";
		sharer.activityInfo.name = "Share";
		Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, sharer);
		centre.findViewById(R.id.invitation).performClick();
		Intent chooser = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(chooser.getStringExtra(Intent.EXTRA_TEXT).contains("智慧医疗客户端"));
		centre.findViewById(R.id.personAccount).performClick();
		// The captured intent is started by hand, and loaded() reads the URL its WebView was asked
		// to load.
		assertEquals(HOST + "zcwap/myAccountList.do?userMobile=13800000001", loaded(start(MealWebActivity.class, nextStarted())));
		centre.findViewById(R.id.personOrder).performClick();
		assertEquals(HOST + "zcwap/myOrder.do?userMobile=13800000001", loaded(start(MealWebActivity.class, nextStarted())));

		// 首页检查到新版本后，个人中心的“检查更新”下载新安装包
		MainActivity home = start(MainActivity.class);
		// The home screen stores version code 131, and after that the centre's update button
		// offers a download instead of toasting.
		waitFor("the update check", () -> PreferencesUtil.getVersionCode(app()) == 131);
		home.findViewById(R.id.personCentrer).performClick();
		// awaitStarted runs the looper until the click's intent shows up.
		UserMainActivity again = start(UserMainActivity.class, awaitStarted("the personal centre"));
		again.findViewById(R.id.update).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer shows the new version's notes unchanged, line break included.
		assertEquals("1. 新增检查报告查询\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the offer downloads the package into a folder named after the app and hands it
		// to the installer by its package MIME type; the file holds the server's test bytes.
		Intent install = awaitStarted("the installer");
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath(), apk.getParent().endsWith("/智慧医疗"));
		assertEquals("hospital app 131", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void helpPagesFeedbackAboutAndTexts() throws Exception {
		UserMainActivity centre = start(UserMainActivity.class);
		centre.findViewById(R.id.questionAndAnswer).performClick();
		QestionAndAnswerActivity help = start(QestionAndAnswerActivity.class, nextStarted());
		// Parallel arrays: the view at each index must open the asset page at the same index, so
		// R.id.xinshouzhidao opens xinshou.html.
		int[] faq = {R.id.yewushuoming, R.id.yuyueguahao, R.id.zhifu, R.id.jiuzhentingzhen, R.id.xinshouzhidao, R.id.qita};
		String[] pages = {"yewushuoming", "yuyueguahao", "zhifu", "jiuzhentingzhen", "xinshou", "qita"};
		Intent page = null;
		for (int i = 0; i < faq.length; i++) {
			help.findViewById(faq[i]).performClick();
			page = nextStarted();
			assertEquals("file:///android_asset/" + pages[i] + ".html", page.getStringExtra("url"));
			// open throws if the page is not among the assets, which fails the test.
			app().getAssets().open(pages[i] + ".html").close();
		}
		// page now holds the intent from the last click, the "other" page.
		WebActivity other = start(WebActivity.class, page);
		assertTrue(screenText(other).contains("其他"));
		assertEquals("file:///android_asset/qita.html", loaded(other));

		// With the question empty, the click only toasts a prompt.
		help.findViewById(R.id.advice_sign_up).performClick();
		assertEquals("请填写您的意见，以便于我们更好的改进产品！", ShadowToast.getTextOfLatestToast());
		((EditText) help.findViewById(R.id.user_question)).setText("候诊时间太长");
		help.findViewById(R.id.advice_sign_up).performClick();
		waitFor("the quick feedback answer", () -> "提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
		// last() joins the latest feedback as info|link|userid; the quick form sends the login
		// mobile as link and user id 1.
		assertEquals("候诊时间太长|13800000001|1", last());

		help.findViewById(R.id.feedBack).performClick();
		FeedBackActivity form = start(FeedBackActivity.class, nextStarted());
		((EditText) form.findViewById(R.id.user_question)).setText("希望增加夜间门诊");
		form.findViewById(R.id.advice_sign_up).performClick();
		// The full form needs both a question and a contact, so the question alone is rejected.
		assertEquals("请填写您的意见和您的联系方式，以便于我们更好的改进产品！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.link)).setText("13900000009");
		form.findViewById(R.id.advice_sign_up).performClick();
		waitFor("the feedback answer", () -> last().startsWith("希望增加夜间门诊|13900000009|1")
				&& "提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));

		centre.findViewById(R.id.about).performClick();
		String about = screenText(start(AboutActivity.class, nextStarted()));
		assertTrue(about, about.contains("关于我们\n首页\n智慧医疗  1.3.0\n") && about.contains("本应用为患者提供"));
		String disclaimer = screenText(start(DisclaimerActivity.class));
		assertTrue(disclaimer, disclaimer.contains("声明\n") && disclaimer.contains("免责声明") && disclaimer.contains("本应用提供的信息仅供参考"));
		// The detail screen shows whatever name and details extras it is given.
		Intent emergency = new Intent(app(), EmergencyDetailActivity.class).putExtra("name", "心肺复苏").putExtra("details", "先拨打120，再按压胸部。");
		String detail = screenText(start(EmergencyDetailActivity.class, emergency));
		assertTrue(detail, detail.contains("心肺复苏\n") && detail.contains("先拨打120，再按压胸部。"));
	}

	@Test
	public void mealPaysByWeChatScheduleAndHePayPages() {
		MainActivity home = start(MainActivity.class);
		home.findViewById(R.id.meal).performClick();
		MealWebActivity meal = start(MealWebActivity.class, nextStarted());
		// The meal URL carries the mobile and the URL-encoded user name, followed by further
		// parameters.
		assertTrue(loaded(meal).startsWith(HOST + "zcwap/meal.do?userMobile=13800000001&userName=%E5%BC%A0%E4%BC%9F&"));
		WebView web = web(meal);
		// A mealWxToken link becomes a WeChat pay request instead of a page load.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				HOST + "zcwap/mealWxToken.do?prepayid=wx2016&noncestr=a1b2&timestamp=1700000000&sign=9F8E&orderbh=M1001&openid=oUser_1");
		Intent wx = awaitStarted("the WeChat pay request");
		// Starting the pay result screen from that intent makes the meal page load its result page
		// with check=-1 and clears the stored meal pay state.
		start(WXPayEntryActivity.class, wx);
		waitFor("the result page", () -> loaded(meal).contains("zf_show"));
		assertEquals(HOST + "zcwap/zf_show.do?openid=oUser_1&orderbh=M1001&check=-1", loaded(meal));
		assertFalse(PreferencesUtil.getMealWxPayState(app()));

		home.findViewById(R.id.linScheduling).performClick();
		WebActivity schedule = start(WebActivity.class, nextStarted());
		assertEquals(HOST + "hospital/ScheduleList.do?userMobile=13800000001&hospitalId=02", loaded(schedule));
		assertTrue(screenText(schedule).contains("详情"));
		// View has no getter for its OnKeyListener, so it is read from View's private listener
		// fields; a key other than back must leave the screen open.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web(schedule), "mListenerInfo"), "mOnKeyListener");
		keys.onKey(web(schedule), KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertFalse(schedule.isFinishing());

		// 余额不足时选和包支付，进入和包网页；网页以成功/失败地址报告结果
		logIn(2, "李娜", "13800000002");
		// For the second user the 20 fee is split against the account, and the screen shows 15.00
		// once the server answers.
		PatientInfo patient = new PatientInfo();
		patient.setName("李娜");
		patient.setIdentity("110101199205156520");
		patient.setMobile("13800000002");
		Intent book = new Intent(app(), AppointmentConfirmActivity.class).putExtra("docname", "王医生").putExtra("deptname", "内科")
				.putExtra("deptid", "1").putExtra("ASRowId", "77").putExtra("queryNo", "3").putExtra("dateTime", "2030-01-02")
				.putExtra("money", "20").putExtra("patient", patient);
		AppointmentConfirmActivity confirm = start(AppointmentConfirmActivity.class, book);
		waitFor("the balance split", () -> screenText(confirm).contains("15.00"));
		// The HePay option is chosen before submit so that the HePay page is what gets started.
		confirm.findViewById(R.id.hebao_order).performClick();
		confirm.findViewById(R.id.submit).performClick();
		Intent hePay = awaitStarted("the HePay page");
		HeWebActivity gateway = start(HeWebActivity.class, hePay); // a page that only names the result address goes on loading
		String onward = "http://pay.example/gate?returnUrl=http://www.company.example/successed";
		shadowOf(web(gateway)).getWebViewClient().shouldOverrideUrlLoading(web(gateway), onward);
		assertEquals(onward, loaded(gateway));
		assertFalse(gateway.isFinishing());
		// Each round starts a fresh page from the same intent, because the previous one finishes.
		// Success opens the registration history; failure returns to the booking info with
		// resultCode "error".
		for (String end : new String[]{"successed", "failed"}) {
			HeWebActivity he = start(HeWebActivity.class, hePay);
			// The token page carries the second user's mobile.
			assertTrue(loaded(he), loaded(he).startsWith(HOST + "page/hepay/token.do?") && loaded(he).contains("PatientMobile=13800000002"));
			shadowOf(web(he)).getWebViewClient().shouldOverrideUrlLoading(web(he), "http://www.company.example/" + end + "?orderId=CMH1");
			Intent next = nextStarted();
			assertTrue(he.isFinishing());
			if (end.equals("successed")) {
				assertEquals(RegisterHistoryActivity.class.getName(), next.getComponent().getClassName());
			} else {
				assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
				assertEquals("error", next.getStringExtra("resultCode"));
			}
		}
	}

	@Test
	public void mealPageUrlHandling() {
		// The meal page is started directly with a url extra, so no home screen is needed.
		MealWebActivity meal = start(MealWebActivity.class, new Intent(app(), MealWebActivity.class).putExtra("url", HOST + "zcwap/meal.do"));
		WebView web = web(meal);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Site links return true and load in the same WebView, and no screen is started.
		assertTrue(client.shouldOverrideUrlLoading(web, HOST + "zcwap/mealList.do?type=2"));
		assertEquals(HOST + "zcwap/mealList.do?type=2", loaded(meal));
		assertEquals(null, nextStarted());
		// A tel: link starts a dial intent that carries the number.
		client.shouldOverrideUrlLoading(web, "tel:13800000001");
		assertEquals("tel:13800000001", nextStarted().getDataString());
		// A pay link keeps the current page and starts the pay request with its prepay id. The
		// order number and the empty openid are saved for the result step.
		client.shouldOverrideUrlLoading(web, HOST + "zcwap/mealWxToken.do?prepayid=wx9&openid=&orderbh=M7&sign=AB");
		assertEquals(HOST + "zcwap/mealList.do?type=2", loaded(meal));
		assertEquals("wx9", nextStarted().getStringExtra("wx_prepay_id"));
		assertEquals("M7", PreferencesUtil.getMealOrderNo(app()));
		assertEquals("", PreferencesUtil.getMealOpenId(app()));
		// hotelMenu links load in place like other site pages.
		client.shouldOverrideUrlLoading(web, HOST + "zcwap/hotelMenu.do?floor=12");
		assertEquals(HOST + "zcwap/hotelMenu.do?floor=12", loaded(meal));
		assertEquals(null, nextStarted());
		// A JsResult with no receiver is enough for the shadow to record whether the dialog
		// cancelled it.
		JsResult answer = new JsResult(null);
		shadowOf(web).getWebChromeClient().onJsConfirm(web, HOST, "确定下单？", answer);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(confirm).getOnCancelListener().onCancel(confirm); // the back key or a tap outside
		// Cancelling the dialog cancels the page's JavaScript confirm and keeps the screen open.
		assertTrue(shadowOf(answer).wasCancelled());
		assertFalse(meal.isFinishing());
		// The exit address finishes the screen instead of loading.
		client.shouldOverrideUrlLoading(web, "http://www.portal.example/exit");
		assertTrue(meal.isFinishing());
	}

	/**
	 * Reads the end of server.feedback, so at least one feedback must have been received first.
	 */
	private static String last() {
		Map<String, String> p = server.feedback.get(server.feedback.size() - 1);
		return p.get("info") + "|" + p.get("link") + "|" + p.get("userid");
	}

	/**
	 * The URL the screen's WebView was last asked to load, as its Robolectric shadow records it.
	 */
	private static String loaded(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	private static WebView web(Activity a) {
		return find(a.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first WebView in view order, or null when the tree has
	 * none.
	 */
	private static WebView find(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}
}
