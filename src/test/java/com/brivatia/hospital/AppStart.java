/*
 * Sets up the stored login and hospital from system properties and opens one screen. It lets the
 * screen settle, then prints the screen's visible texts and draws it into target/screen.png.
 */
package com.brivatia.hospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import com.brivatia.hospital.ui.WelcomeActivity;
import com.brivatia.hospital.utils.GlobalVar;
import com.brivatia.hospital.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README): launches the app through its launcher screen against the server
 * replacement and prints what the screen shows; -Dscreen=ui.XActivity starts another screen,
 * -Dextras=key=value,... gives it String extras, -Dmobile= the stored login, -Dhospital=id:name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// PreferencesUtil.saveLoginInfo takes no context, so the app context is set before it
		// runs.
		GlobalVar.appContext = app();
		// The host's part: the started phone has a SIM card, as the registration screen needs.
		shadowOf(app().getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		String mobile = System.getProperty("mobile", "13800000001");
		// An empty -Dmobile= skips this, and the app starts with no stored login.
		if (!mobile.isEmpty()) PreferencesUtil.saveLoginInfo(0, "", mobile, "");
		String hospital = System.getProperty("hospital", "");
		// -Dhospital must contain a colon; without one, split yields a single part and [1] throws.
		if (!hospital.isEmpty()) pickHospital(hospital.split(":")[0], hospital.split(":")[1]);
		String screen = System.getProperty("screen", "");
		Activity shown;
		if (screen.isEmpty()) {
			// Robolectric records started activities but does not launch them, so the intent the
			// welcome screen starts is awaited here and launched by hand.
			start(WelcomeActivity.class);
			Intent home = awaitStarted("the home screen");
			shown = start(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home);
		} else {
			Class<? extends Activity> c = Class.forName("com.brivatia.hospital." + screen).asSubclass(Activity.class);
			Intent intent = new Intent(app(), c);
			// Each pair is split at its first '=', so a value may contain '=' but not ',';
			// "a=b=c,d" gives a = "b=c" and skips d.
			for (String pair : System.getProperty("extras", "").split(",")) {
				if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			shown = start(c, intent);
		}
		// Three seconds of looper time let late server replies reach the screen before it is
		// printed.
		long settle = System.currentTimeMillis() + 3000;
		waitFor("the screen to settle", () -> System.currentTimeMillis() > settle);
		System.out.println("== " + shown.getClass().getName() + " (logged in as: " + PreferencesUtil.getName(app()) + ")");
		System.out.println(screenText(shown));
		View root = shown.getWindow().getDecorView();
		try {
			// Width and height are at least 1 because createBitmap rejects zero sizes.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screen written to " + png.getAbsolutePath());
		} catch (Throwable e) {
			System.out.println("== no PNG: native graphics did not run here (" + e + ")");
		}
	}
}
