/*
 * Shows the signed-in user's profile page. The name, mobile and app version come from local
 * preferences, and the order count, account balance and two service phone numbers come from the
 * server. onCreate binds the views first, then fires three independent asynchronous POSTs whose
 * callbacks write straight into those views and into the appointment and specialist fields. Every
 * tappable row goes through onClick, which opens other screens, opens web pages keyed by the
 * user's mobile, shows the share chooser, runs the update check, or opens the dialer with the
 * fetched numbers. Between onCreate and onDestroy the activity listens on the default EventBus to
 * toggle a notification badge.
 */
package com.brivatia.hospital.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.utils.ManifestUtils;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ShowUpdateDialog;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMainActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Toggled by onEvent; it is looked up in onCreate before EventBus registration, so any event
	 * delivered after registration finds it set.
	 */
	private View badge;
	PatientInfo mPatientInfo = null;
	public static final int PATIENT_SELECT = 258;

	Cursor mCursor;
	private SharedPreferences sharedPreferences;
	private TextView textOrder;
	/**
	 * These three start empty and are filled only by the server callbacks; until getTel succeeds,
	 * a tap on either phone row opens the dialer with no number.
	 */
	private String account = "";
    private String specialist = "";
    private String appointment = "";
	private TextView tel_specialist;
	private TextView tel_appointment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_main);
		badge = findViewById(R.id.badge);
		// Registered here and unregistered in onDestroy, so the bus stops delivering events once
		// the activity is destroyed.
		EventBus.getDefault().register(this);

		 textOrder = (TextView)findViewById(R.id.textOrder);
		 tel_specialist = (TextView) findViewById(R.id.tel_specialist);
		 tel_appointment = (TextView) findViewById(R.id.tel_appointment);
		setTextViewInfo(R.id.personName, PreferencesUtil.getName(this));
		setTextViewInfo(R.id.textID, PreferencesUtil.getMobile(this));
		setTextViewInfo(R.id.versionName, "当前版本V" + getVersionName());
		// The three requests run asynchronously in no fixed order; the text views their callbacks
		// update are already bound above.
		getAccountInfo();
		 getOrderInfo();
		 getTel();

		 listenClickOnView(R.id.questionAndAnswer);
		 listenClickOnView(R.id.about);
		 listenClickOnView(R.id.update);
		 listenClickOnView(R.id.feed_back);
		 listenClickOnView(R.id.invitation);
		 listenClickOnView(R.id.customLink1);
		 listenClickOnView(R.id.customLink2);
		 listenClickOnView(R.id.personMedecal);
		 listenClickOnView(R.id.personID);
		 listenClickOnView(R.id.personAccount);
		 listenClickOnView(R.id.imgBack);
		 listenClickOnView(R.id.personOrder);
	}

	/**
	 * Posts the user's mobile and, for a reply shaped like {code:"ok", data:{orderCount:...}},
	 * shows the count followed by the label, e.g. orderCount 3 gives "3份未领取".
	 */
	private void getOrderInfo() {

		RequestParams param = new RequestParams();
		param.put("userMobile", PreferencesUtil.getMobile(this));
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/zcwap/myOrderCount.do", param, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				if (response != null){
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A missing key or a code other than exactly "ok" leaves the label as it
						// was; malformed JSON is only logged.
						if(jsonObject.has("code")){
							if("ok".equals(jsonObject.getString("code"))){
								if(jsonObject.has("data")){
									String orderCount = jsonObject.getJSONObject("data").getString("orderCount");
									textOrder.setText(orderCount +"份未领取");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the label is cleared rather than left with stale text.
				textOrder.setText("");
			}
		});
	}

	/**
	 * Reads this package's versionName from PackageManager and returns an empty string if the
	 * lookup throws, so the header then shows only its prefix.
	 */
	public String getVersionName(){
		String versionName = "";
		try {
			//获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			 versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

    /**
     * Takes no parameters; guahaozixun goes to appointment and guahaomenzhen to specialist, each
     * also shown in its own text view, and each key is applied on its own, so one can arrive
     * without the other.
     */
    private void getTel() {
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getTel.do", new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.toast("客服电话获取失败，请稍候重试！");
			}
			@Override
			public void onSuccess(String json) {
				// Any exception, including a missing code key, is swallowed, leaving the previous
				// numbers in place.
				try {
					JSONObject obj = new JSONObject(json);
					String code = obj.getString("code");
					if("ok".equals(code)) {
						if(obj.has("data")) {
							JSONObject jsonObject =  obj.getJSONObject("data");
							if(jsonObject.has("guahaozixun")) {
								appointment = jsonObject.getString("guahaozixun");
								tel_appointment.setText(appointment);
							}
							if(jsonObject.has("guahaomenzhen")){
								specialist = jsonObject.getString("guahaomenzhen");
								tel_specialist.setText(specialist);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Posts the mobile and accepts only a code equal to "OK" in upper case, while the order and
	 * phone requests compare against lower-case "ok"; both comparisons are case-sensitive.
	 */
	private void getAccountInfo() {
		RequestParams param = new RequestParams();
		param.put("userMobile", PreferencesUtil.getMobile(this));
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getAccountInfo.do", param, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String json) {
                ToastUtil.toast("账户余额信息获取失败，请稍候重试！");
            }
            @Override
            public void onSuccess(int statusCode, String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    String code = obj.getString("code");
                    if("OK".equals(code)) {
                        if(obj.has("data")) {
                            JSONObject jsonObject =  obj.getJSONObject("data");
                            // Each optional field falls back to a default when absent: cdate to
                            // the current time, hb and openid to an empty string, and id to 0.
                            long cdate =System.currentTimeMillis();
                            if(jsonObject.has("cdate")){
                                cdate = jsonObject.getLong("cdate");
                            }
                            String hb = "";
                            if(jsonObject.has("hb")) {
                                hb =  jsonObject.getString("hb");
                            }
                            int id = 0;
                            if(jsonObject.has("id")){
                                id = jsonObject.getInt("id");
                            }
                            String openid = "";
                            if(jsonObject.has("openid")){
                                openid = jsonObject.getString("openid");
                            }
                            // The balance is kept in account and shown after a currency sign, e.g.
                            // "12.50" becomes "￥12.50"; without znum the balance view is not
                            // touched.
                            if(jsonObject.has("znum")){
                                account = jsonObject.getString("znum");
                                setTextViewInfo(R.id.textAccount,"￥"+account);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //将字符串末尾n位替换为*
    public String replaceSubString(String str, int n)
    {
        // Keeps the first length minus n characters and appends n asterisks, e.g. "13812345678"
        // with n = 4 gives "1381234****". A null str, or an n below 0 or above the length, makes
        // substring throw; the exception is logged and an empty string is returned.
        String strFinal = "";
        try
        {
            int i = 0;
            strFinal = str.substring(0, str.length() - n);
            StringBuffer sbtmp = new StringBuffer();
            for(;i < n;i++)
            {
                sbtmp.append("*");
            }
            strFinal = strFinal + sbtmp.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strFinal;
    }
	@Override
	public void onClick(View v) {
		// Every row registered through listenClickOnView shares this listener, so the view id
		// picks the action; ids not listed reach default and do nothing.
		switch (v.getId()) {
			// 返回
			case R.id.imgBack:
				finish();
				break;
			//个人信息
			case R.id.personID:
				Intent intent = new Intent(this,UserInfoActivity.class);
				intent.putExtra("userName",PreferencesUtil.getName(this));
				startActivity(intent);
				break;
			//我的账户
			case R.id.personAccount:
				// The stored mobile is appended to the query string, and the page opens in
				// MealWebActivity through its url extra.
				String url = "http://203.0.113.10:8089/HospitalServer/zcwap/myAccountList.do?userMobile="+PreferencesUtil.getMobile(this);
				Intent intent_account = new Intent(this, MealWebActivity.class);
				intent_account.putExtra("url",url);
				startActivity(intent_account);
				break;
			//取药清单
			case R.id.personOrder:
				String url_order = "http://203.0.113.10:8089/HospitalServer/zcwap/myOrder.do?userMobile="+PreferencesUtil.getMobile(this);
				Intent intent_order = new Intent(this, MealWebActivity.class);
				intent_order.putExtra("url",url_order);
				startActivity(intent_order);

				break;
			// 我的就诊人
			case R.id.personMedecal:
				Intent i = new Intent(this, UserConstactActivity.class);
				startActivity(i);
				break;
			case R.id.questionAndAnswer:
				Intent ins = new Intent(this, QestionAndAnswerActivity.class);
				startActivity(ins);
				break;
			case R.id.about:
				Intent ines = new Intent(this, AboutActivity.class);
				startActivity(ines);
				break;
			case R.id.update:
				update();
				break;
			case R.id.feed_back:
				Intent is = new Intent(this, FeedBackActivity.class);
				startActivity(is);
				break;
			case R.id.invitation:
				share();
				break;
			case R.id.customLink1:
				callCustomPhone(appointment);
				break;
			case R.id.customLink2:
				callCustomPhone(specialist);
				break;
			default:
				break;
		}
	}

		private void update(){
			// Compares the version code held in preferences with the installed one from the
			// manifest. Only a strictly greater stored code opens the update dialog with the
			// stored change log and install URL, e.g. stored 12 against installed 11 prompts,
			// while 11 against 11 shows the up-to-date toast.
			int versionCode = PreferencesUtil.getVersionCode(this);
			if(versionCode > ManifestUtils.getVersionCode(this)){
				String changeLog = PreferencesUtil.getChangeLog(this);
				String installUrl = PreferencesUtil.getInstallUrl(this);
				ShowUpdateDialog.needUpdate(this,changeLog,installUrl,ManifestUtils.getAppName(this));
			}else{
				ToastUtil.toast("当前已经是最新版本");
			}
		}

		protected void share() {
		// Checks first that some activity accepts a plain-text ACTION_SEND, so the chooser has at
		// least one target; otherwise a toast says no sharing app was found.
		if(intentIsAvailable(this,Intent.ACTION_SEND)) {
			Intent intents = new Intent();
			intents.setAction(Intent.ACTION_SEND);
			intents.setType("text/plain");
			intents.putExtra(Intent.EXTRA_SUBJECT,
					"智慧医疗");
			String content = "请点击www.download.example/@h下载最专业、用户量最多的智慧医疗客户端，享受预约挂号、化验取单等便捷服务。详询12345678900";
			intents.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(intents, "选择分享"));
		}else{
			ToastUtil.toast("未检测到您安装有分享软件");
		}

	}

	/**
	 * Resolves a text/plain intent for the given action in the DEFAULT category and reports
	 * whether at least one activity matches; because the type is fixed, the check only fits
	 * plain-text actions.
	 */
	public static boolean intentIsAvailable(Context context,String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intents = new Intent(action, null);
		intents.addCategory(Intent.CATEGORY_DEFAULT);
		intents.setType("text/plain");
		List<ResolveInfo> list = packageManager.queryIntentActivities(intents,
				0);
		return list.size() > 0;
	}

	private void callCustomPhone(String phonStr) {
		// ACTION_DIAL only opens the dialer with the number filled in and places no call; an empty
		// number yields "tel:" and an empty dialer.
		Intent intents = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phonStr));
		intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intents);

	}

	@Override
	protected void onResume() {
		setTextViewInfo(R.id.personName, PreferencesUtil.getName(this));
		// Closes the cursor from the previous resume before querying again, so repeated resumes
		// keep at most one open; the name is re-read so a value saved to preferences while away
		// shows on return.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = getContentResolver().query(DataModel.Constact.CONTENT_URI,
				null, null, null, null);
		super.onResume();
	}
	/**
	 * Set TextView infomation.
	 * 
	 * @param Rid
	 * @param info
	 */
	public void setTextViewInfo(int Rid, String info) {
		((TextView) findViewById(Rid)).setText(info);
	}

	/**
	 * Add listener to specific view by different view ID.
	 * 
	 * @param resId
	 */
	public void listenClickOnView(int resId) {
		findViewById(resId).setOnClickListener(this);
	}

	/**
	 * Closes the page just like the back image; the View parameter gives it the signature Android
	 * needs for an android:onClick attribute.
	 */
	public void onTitleLeft(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Invoked by EventBus for each String posted on the default bus while registered. "showNotify"
	 * reveals the badge, "hideMsgNotify" makes it INVISIBLE so it keeps its layout space, and any
	 * other string is ignored.
	 */
	public void onEvent(String action) {
		if (action.equals("showNotify")) {
			badge.setVisibility(View.VISIBLE);
		} else if (action.equals("hideMsgNotify")) {
			badge.setVisibility(View.INVISIBLE);
		}
	}
}
