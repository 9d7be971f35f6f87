package com.brivatia.hospital;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.hospital.server.HospitalServer;
import com.brivatia.hospital.utils.GlobalVar;
import com.brivatia.hospital.utils.PreferencesUtil;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the server replacement once, points the proxy setting at it, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static HospitalServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = HospitalServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app(), screen));
	}

	/** The next screen the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits until the app starts a screen and returns its intent. */
	protected static Intent awaitStarted(String what) {
		Intent[] started = new Intent[1];
		waitFor(what, () -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	/** The texts of all shown TextViews below the view, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}

	protected static String screenText(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	protected static void logIn(int userId, String name, String mobile) {
		GlobalVar.appContext = app();
		PreferencesUtil.saveLoginInfo(userId, name, mobile, "");
	}

	protected static void pickHospital(String id, String name) {
		PreferencesUtil.setHospitalInfo(app(), id, name);
		GlobalVar.hasSelectHospital = true;
	}

	/** Runs the steps with the server replacement stopped, as on a lost network, then starts it again on its port. */
	protected static void offline(Runnable steps) {
		int port = server.port();
		server.stop();
		try {
			steps.run();
		} finally {
			server = HospitalServer.start(port);
		}
	}
}
