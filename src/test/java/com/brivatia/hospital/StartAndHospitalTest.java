/*
 * Robolectric tests drive the app from the splash screen through the home screen, the hospital
 * picker, the intro, the map, the floor guides and the department screen against the test server.
 * They check which screen each tap starts and what each screen shows. The small helpers turn an
 * intent into a started activity, click a view and hand back the intent it started, and find a
 * ViewPager inside a widget. reset runs before every test, and tests that need a chosen hospital
 * call pickHospital before starting any screen.
 */
package com.brivatia.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.component.AutoSwitchGallery;
import com.brivatia.hospital.component.ListItemLayout;
import com.brivatia.hospital.ui.DepartmentInfoActivity;
import com.brivatia.hospital.ui.FloorActivity;
import com.brivatia.hospital.ui.FloorInfoActivity;
import com.brivatia.hospital.ui.FloorQuActivity;
import com.brivatia.hospital.ui.FloorShiActivity;
import com.brivatia.hospital.ui.HospitalInfoActivity;
import com.brivatia.hospital.ui.HospitalMapActivity;
import com.brivatia.hospital.ui.MainActivity;
import com.brivatia.hospital.ui.MessageActivity;
import com.brivatia.hospital.ui.UserInfoActivity;
import com.brivatia.hospital.ui.WelcomeActivity;
import com.brivatia.hospital.ui.adapter.FloorInfoAdapter;
import com.brivatia.hospital.utils.GlobalVar;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Jobs 1-3: start and auto-login, the home screen, hospital intro, map, floors and departments. */
public class StartAndHospitalTest extends AppTestBase {

	@Before
	public void reset() {
		// Points GlobalVar at the test application before any screen reads it.
		GlobalVar.appContext = app();
		// Cleared before each test so a hospital picked by an earlier test cannot skip the 请选择医院！
		// check that job2 makes before it picks one.
		GlobalVar.hasSelectHospital = false;
	}

	/**
	 * Starts the class named by the intent's component, so the intent must be explicit; an
	 * implicit intent has a null component and fails here with a NullPointerException.
	 */
	private static Activity open(Intent intent) throws Exception {
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/**
	 * Returns the next intent reported as started after the click; tests read null as "the click
	 * opened nothing", as with the hospital tile before a pick.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted();
	}

	private static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	/** The splash with this stored mobile: the screen it goes on to once the login answers. */
	private static Intent splash(String mobile) {
		// The splash logs in with the stored mobile, so this value alone decides which user, if
		// any, the login reply fills in.
		PreferencesUtil.saveLoginInfo(0, "", mobile, "");
		start(WelcomeActivity.class);
		return awaitStarted("the home screen");
	}

	/** Opens the floor list and waits for the floors the server sends. */
	private static ListView floors(Intent intent) throws Exception {
		ListView list = open(intent).findViewById(R.id.floor_info_list);
		waitFor("the floors", () -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Searches depth-first in child order and returns the first ViewPager found, or null. A leaf
	 * view that is not a pager ends the loop at once because the instanceof test fails.
	 */
	private static ViewPager pager(View v) {
		if (v instanceof ViewPager) return (ViewPager) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ViewPager p = pager(((ViewGroup) v).getChildAt(i));
			if (p != null) return p;
		}
		return null;
	}

	@Test
	public void job1_startLogsInKnownUserAndLandsHome() {
		// The application class and the shared image loader must both be set up before the first
		// screen starts.
		assertTrue(app() instanceof HospitalApp);
		assertTrue(ImageLoader.getInstance().isInited());
		// The known mobile logs in, and the reply stores name 张伟 and user id 1.
		assertEquals(MainActivity.class.getName(), screen(splash("13800000001")));
		assertEquals("张伟", PreferencesUtil.getName(app()));
		assertEquals(1, PreferencesUtil.getUserId(app()));
	}

	@Test
	public void loginAnswerMissMatchLandsHomeWithoutLogin() {
		// An unknown mobile and an empty one still reach the home screen, but no name is stored.
		assertEquals(MainActivity.class.getName(), screen(splash("13900000009")));
		assertEquals("", PreferencesUtil.getName(app()));
		assertEquals(MainActivity.class.getName(), screen(splash("")));
		assertEquals("", PreferencesUtil.getName(app()));
	}

	@Test
	public void splashGoesHomeWhenNoServerAnswersOrItAnswersAnError() throws Exception {
		// Created unbound and bound only inside offline, on the usual server's port, so the first
		// splash finds no server at all and the second gets a reply with code "error" from the
		// same address.
		HttpServer busy = HttpServer.create();
		busy.createContext("/", x -> {
			byte[] body = "{\"code\":\"error\",\"msg\":\"系统维护中\"}".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		offline(() -> {
			assertEquals(MainActivity.class.getName(), screen(splash("13800000001")));
			try {
				busy.bind(new InetSocketAddress("127.0.0.1", server.port()), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			busy.start();
			try {
				assertEquals(MainActivity.class.getName(), screen(splash("13800000001")));
			} finally {
				// Stopped in finally so the port is released even when the assertion fails.
				busy.stop(0);
			}
		});
	}

	@Test
	public void job2_homePicksHospitalAndOpensTiles() throws Exception {
		// Marks a new message so the badge starts visible. dateList is static and is cleared so
		// the wait below can only pass on dates this home screen loads.
		PreferencesUtil.msgNotify(app());
		MainActivity.dateList.clear();
		MainActivity main = (MainActivity) open(splash("13800000001"));
		View badge = main.findViewById(R.id.badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		ViewPager banner = pager(main.findViewById(R.id.convenientBanner));
		assertEquals(6, banner.getAdapter().getCount());
		// The banner turns on its own; the wait passes once it reaches page 1.
		waitFor("the banner to turn", () -> banner.getCurrentItem() == 1);
		waitFor("the bookable dates", () -> !MainActivity.dateList.isEmpty());
		LocalDate first = LocalDate.parse(MainActivity.dateList.get(0).get("value"));
		// The first bookable date must be today plus one or plus two days, both ends excluded.
		assertTrue(first.isAfter(LocalDate.now()) && first.isBefore(LocalDate.now().plusDays(3)));
		assertTrue(MainActivity.dateList.get(0).get("item").startsWith(first.format(DateTimeFormatter.ofPattern("MM月dd日"))));

		// a tile that needs a hospital, before one is picked
		assertNull(click(main, R.id.linHospitalIntr));
		assertEquals("请选择医院！", ShadowToast.getTextOfLatestToast());

		Intent pick = click(main, R.id.HospitalLayout);
		Activity list = open(pick);
		ListView rows = list.findViewById(R.id.switchHospitalListView);
		waitFor("the hospital list", () -> rows.getAdapter() != null);
		// Seven hospitals are listed. Row 6 only shows the suspension toast and keeps the list
		// open, while row 2 picks 心脑血管病医院 and finishes it.
		assertEquals(7, rows.getAdapter().getCount());
		assertTrue(screenText(list).contains("心脑血管病医院\n0471-6960000\n锡林路8号\n"));
		rows.performItemClick(null, 6, 6);
		assertEquals("医院系统升级，暂停预约服务", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		rows.performItemClick(null, 2, 2);
		assertTrue(list.isFinishing());
		// The finished list's result is handed to the home screen here with receiveResult, because
		// the test starts each screen itself.
		shadowOf(main).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("心脑血管病医院", ((TextView) main.findViewById(R.id.HospitalBtn)).getText().toString());
		assertEquals("02", PreferencesUtil.getHospitalId(app()));
		assertEquals(HospitalInfoActivity.class.getName(), screen(click(main, R.id.linHospitalIntr)));

		assertEquals(MessageActivity.class.getName(), screen(click(main, R.id.linMessage)));
		// Opening the messages hides the badge and clears the new-message flag.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertFalse(PreferencesUtil.hasNewMsg(app()));

		logIn(0, "", "");
		assertEquals(UserInfoActivity.class.getName(), screen(click(main, R.id.linRegistration)));

		// The first back press leaves the process running; only the second one kills it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		main.openOptionsMenu();
		assertEquals("退出", shadowOf(main).getOptionsMenu().findItem(1).getTitle().toString());
		int[] status = {-1};
		// Allows every permission but throws on exit, so the status passed to System.exit is
		// recorded and the test JVM keeps running. The expected exception is swallowed, and the
		// manager is removed in finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit");
			}
		});
		try {
			shadowOf(main).clickMenuItem(1);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		assertTrue(main.isFinishing());
	}

	@Test
	public void job3_introMapFloorsAndDepartment() throws Exception {
		// The hospital is picked before the home screen starts, so the intro tile opens without
		// the pick prompt.
		pickHospital("02", "心脑血管病医院");
		Activity intro = open(click(start(MainActivity.class), R.id.linHospitalIntr));
		// screenText joins every label and value with newlines, so this checks each field against
		// its label in order.
		waitFor("the intro", () -> screenText(intro).contains("名称：\n心脑血管病医院\n等级：\n三级专科\n地址：\n锡林路8号\n电话：\n0471-6960000\n"));
		assertTrue(screenText(intro).contains("以心脑血管疾病诊治为特色的专科医院。"));
		HospitalMapActivity map = (HospitalMapActivity) open(click(intro, R.id.map_navigation));
		// Hospital 02's map comes from its own drawable.
		assertEquals(R.drawable.hosiptal_map_xinnao, shadowOf(map.findViewById(R.id.map).getBackground()).getCreatedFromResId());

		Intent guide = click(intro, R.id.floor_navigation);
		// Hospital 02's floor guide opens with building number "0".
		assertEquals("0", guide.getStringExtra("buildNo"));
		ListView list = floors(guide);
		assertTrue(texts(list).endsWith("1F\n心内科\n2F\n儿科、神经内科\n"));
		// Department names in a floor row are clickable spans. Clicking the first span of the
		// first row starts the department screen for 心内科.
		TextView links = list.getChildAt(0).findViewById(R.id.floorName);
		Spanned spans = (Spanned) links.getText();
		spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(links);
		Intent dep = nextStarted();
		assertEquals("心内科", dep.getStringExtra("depname"));
		Activity d = open(dep);
		ViewPager images = pager(d.findViewById(R.id.dept_img));
		waitFor("the department's image", () -> images.getAdapter().getCount() == 1);
		assertTrue(screenText(d).contains("心内科\n首页\n心内科开展冠脉介入等诊疗。\n"));
	}

	@Test
	public void floorGuideRoutesByHospitalId() throws Exception {
		// Each pair is a hospital id and the floor screen its guide should open. The id is passed
		// as the assertion message, so a failure names the case.
		Object[][] cases = {{"02", FloorInfoActivity.class}, {"06", FloorInfoActivity.class}, {"001", FloorShiActivity.class},
				{"021100031", FloorQuActivity.class}, {"03", FloorActivity.class}, {"01", FloorActivity.class}};
		for (Object[] c : cases) {
			pickHospital((String) c[0], "");
			assertEquals((String) c[0], ((Class<?>) c[1]).getName(), screen(click(start(HospitalInfoActivity.class), R.id.floor_navigation)));
		}
		// a tap on a building of each image map lists that building's floors from the server; a tap beside them opens nothing
		assertTrue(tap("001", FloorShiActivity.class, 50, 60, "1").endsWith("3F\n妇科\n"));
		assertTrue(tap("021100031", FloorQuActivity.class, 50, 40, "2").endsWith("2F\n骨科\n"));
		assertTrue(tap("03", FloorActivity.class, 46, 40, "0").endsWith("1F\n便民\n3F\n肿瘤内科\n"));
		assertNull(tap("03", FloorActivity.class, 5, 5, null));
		// building 11 opens from its own outline, and not from the left of the map at its height
		assertEquals("", tap("03", FloorActivity.class, 85, 63, "11"));
		assertNull(tap("03", FloorActivity.class, 40, 66, null));
	}

	@Test
	public void sharedViewsAndAFailedDepartmentRequest() throws Exception {
		// The second row reuses the first row's view. A name with no floor prefix, such as 大厅,
		// must leave floorNo empty and not keep the recycled "3F".
		FloorInfoAdapter floorsAdapter = new FloorInfoAdapter(app(), new JSONArray("[{\"name\":\"3F：内科\"},{\"name\":\"大厅\"}]"));
		View row = floorsAdapter.getView(0, null, null);
		assertEquals("", ((TextView) floorsAdapter.getView(1, row, null).findViewById(R.id.floorNo)).getText().toString());
		AutoSwitchGallery gallery = new AutoSwitchGallery(app());
		// With six pictures added, the last page, 5, can be selected and stays selected.
		for (int i = 0; i < 6; i++) gallery.addPictrue(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		pager(gallery).setCurrentItem(5);
		assertEquals(5, pager(gallery).getCurrentItem());
		ListItemLayout item = new ListItemLayout(app());
		int[] taps = {0};
		// The details listener sits on the item's third child, index 2.
		item.enableDetails(v -> taps[0]++);
		item.getChildAt(2).performClick();
		assertEquals(1, taps[0]);

		pickHospital("02", "心脑血管病医院");
		// With the server gone, the department request shows the failure toast, and the loading
		// dialog is no longer showing.
		offline(() -> {
			start(DepartmentInfoActivity.class, new Intent(app(), DepartmentInfoActivity.class).putExtra("depname", "心内科"));
			waitFor("the failure", () -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	/**
	 * x and y are percentages of the image's size. For example, 50 and 60 on a 200 by 100 image
	 * touch at (100, 60). With buildNo null it returns null if nothing started and the started
	 * class name otherwise; else it checks the building number and returns the texts of that
	 * building's floor list.
	 */
	private String tap(String hosp, Class<? extends Activity> screen, float xPct, float yPct, String buildNo) throws Exception {
		pickHospital(hosp, "");
		View img = start(screen).findViewById(R.id.floor);
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, img.getWidth() * xPct / 100, img.getHeight() * yPct / 100, 0));
		Intent i = nextStarted();
		if (buildNo == null) return i == null ? null : screen(i);
		assertEquals(buildNo, i.getStringExtra("buildNo"));
		return texts(floors(i));
	}
}
