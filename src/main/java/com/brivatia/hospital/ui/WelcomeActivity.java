/*
 * Startup screen that checks connectivity, then logs the user in by posting a device identifier,
 * the model and the stored mobile, and moves on to MainActivity. A successful login saves the
 * returned user info and starts MainActivity after a 1.5 second delay through the Handler; any
 * other reply, or a parse error, starts it at once. Network failures repeat the request, up to ten
 * attempts in total, then give up with a toast. initView calls initHandler before imsiLogin
 * because the success path posts to that handler.
 */
package com.brivatia.hospital.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.utils.GlobalVar;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {
	Handler handler;
	String imsi;
	String model;
	static final public String NOTREGISTER = "NOTREGISTER";
	static final public String IMSILOGIN = "IMSILOGIN";
	static final public String MOBLIELOGIN = "MOBLIELOGIN";

	private long mExitTime = 0;

	/**
	 * Counts failed login requests. imsiLogin sends only while the count is below 10, so at most
	 * 10 requests go out: the tenth failure raises it to 10 and the next call gives up.
	 */
	private int retryCnt = 0;

	@Override public void onClick(View arg0) {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_welcome);
		checkIntentNetConnection();
		initHandler();
		getPhoneState();
		imsiLogin();
	}

	// 检查网络连接
	private void checkIntentNetConnection() {
		if (!isConnectionToIntentNet()) {
			ToastUtil.showMessageOnExit("网络连接异常，请检查网络连接后重试！", this);
		}
	}

	/**
	 * Scans every network the ConnectivityManager reports and returns true at the first CONNECTED
	 * one; the result is also stored in GlobalVar.isNetworkConnected for other code to read.
	 */
	private boolean isConnectionToIntentNet() {
		boolean state = false;
		ConnectivityManager connectivity = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info[] = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						state = true;
						GlobalVar.isNetworkConnected = state;
						return state;
					}
				}
			}
		}
		GlobalVar.isNetworkConnected = state;
		return state;
	}

	// 获取手机信息
	private void getPhoneState() {
		TelephonyManager tm = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);

		// imsi is set to a fixed non-empty literal rather than read from tm, so the SIM warning
		// below is not shown.
		imsi = "ImsiNoUse";

		model = Build.MODEL;
		if (TextUtils.isEmpty(imsi)) {
			ToastUtil.showMessageOnExit("您没有插入手机SIM卡，  请插入后重试！", this);
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 is the delayed message sent after a successful login; any other value
				// runs the login again.
				if (msg.what == 0) {
					startMainActivity();
				} else {
					imsiLogin();
				}
			}
		};
	}

	public void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// finish removes the welcome screen, so back from MainActivity does not return here.
		finish();
	}
	private void imsiLogin(){
		if(retryCnt < 10) {
			RequestParams rParam = new RequestParams();
			rParam.put("imsi",imsi);
			rParam.put("model",model);
			rParam.put("mobile",PreferencesUtil.getMobile(this));
			RequestFactory.post("http://203.0.113.10:8089/HospitalServer/mobileLogin.do", rParam,new AsyncHttpResponseHandler() {
				@Override public void onSuccess(String json) {
					try {
						JSONObject obj = new JSONObject(json);
						String code = obj.getString("code");
						if (code.equals("OK")) {
							JSONObject data = obj.getJSONObject("data");
							int userId = data.getInt("userid");
							String nickName = data.getString("nickname");
							String mobile = data.getString("mobile");
							PreferencesUtil.saveLoginInfo(userId, nickName, mobile,PreferencesUtil.getCardNo(WelcomeActivity.this));
							// The 1500 ms delay keeps the welcome screen up briefly; onKeyDown
							// removes this pending message if the user exits first.
							handler.sendEmptyMessageDelayed(0, 1500L);
						}
						if (!code.equals("OK")) {
							startMainActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						startMainActivity();
					}
				}

				// Each failure increments retryCnt and calls imsiLogin again at once, with no
				// delay between attempts.
				@Override protected void handleFailureMessage(Throwable error, String content) {
					super.handleFailureMessage(error, content);
					retryCnt++;
					imsiLogin();
				}
			});
		} else {
			ToastUtil.toast(R.string.httpReqError);
			startMainActivity();
		}

	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back must be pressed twice within 2000 ms to exit. The first press shows the exit
			// toast and records the time, so presses at 0 s and 1.5 s exit, while presses at 0 s
			// and 2.5 s just show the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, getResources().getString(R.string.exit),
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Pending handler messages are removed first so the delayed start of MainActivity
				// cannot fire, then the process is killed.
				handler.removeCallbacksAndMessages(null);
				android.os.Process.killProcess(android.os.Process.myPid());
				isReturn = super.onKeyDown(keyCode, event);
			}
		}
		return isReturn;
	}

	@Override protected void onPause() {
		super.onPause();
		// Reports pause and resume to the push SDK.
		JPushInterface.onPause(this);
	}

	@Override protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
