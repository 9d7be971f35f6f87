/*
 * Reads and writes small persisted settings through five private SharedPreferences files: login,
 * hospital, message, meal payment and version info. Each getter opens its file and returns a
 * default when the key is missing: an empty string, 0, or false, except the first-launch flag,
 * which defaults to true. Writers overwrite their keys each time; the login, hospital and message
 * writers use commit, while the meal and version writers use apply. saveIsFirst and saveLoginInfo
 * take their context from GlobalVar.appContext rather than from a parameter.
 */
package com.brivatia.hospital.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesUtil {

	/**
	 * Login group: first-launch flag plus the signed-in user's id, nickname, mobile and id card
	 * number.
	 */
	private static final String LOGIN_INFO = "login_info";
	private static final String NICKNAME = "nickName";
	private static final String MOBILE = "mobile";
	private static final String USERID = "userId";
	private static final String ISFIRST = "isfirst";
	private static final String IDCARD = "idcard";

	private static final String HOSPITAL_INFO = "hospital_info";
	private static final String HOSPITAL_ID = "hospital_id";
	private static final String HOSPITAL_NAME = "hospital_name";

	private static final String MESSAGE_INFO = "message_info";
	private static final String HAS_NEW_MESSAGE = "has_new_msg";

	/**
	 * Meal group: a pending WeChat Pay meal order, its order number and openid.
	 */
	private static final String MEAL_INFO = "meal_info";
	private static final String MealWxPayOrderNo = "mealWxPayOrderNo";
	private static final String MealWxPayOpenId = "mealWxPayOpenId";
	private static final String ISMealWxPay = "isMealWxPay";

	private static final String VERSION_INFO = "version_info";
	private static final String VERSION_CODE = "version_code";
	private static final String VERSION_CHANGELOG = "version_changelog";
	private static final String INSTALL_URL = "install_url";

	/**
	 * Stores false, so getIsFirst returns false from then on, since no method here writes true
	 * back.
	 */
	public static void saveIsFirst() {
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(
				LOGIN_INFO, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(ISFIRST, false);
		// commit writes synchronously on the calling thread, unlike the apply used by the meal and
		// version writers.
		editor.commit();
	}

	/**
	 * Returns true until saveIsFirst has run, because true is the default for a missing key.
	 */
	public static Boolean getIsFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Context.MODE_PRIVATE);
		return sp.getBoolean(ISFIRST, true);
	}

	/**
	 * Writes all four login fields together in one commit, so they are replaced as a set.
	 */
	public static void saveLoginInfo(int userId, String nickName, String mobile,
			String idcard) {
		SharedPreferences sp = GlobalVar.appContext.getSharedPreferences(
				LOGIN_INFO, Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putInt(USERID, userId);
		editor.putString(NICKNAME, nickName);
		editor.putString(MOBILE, mobile);
		editor.putString(IDCARD, idcard);
		editor.commit();
	}

	public static String getName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Context.MODE_PRIVATE);
		return sp.getString(NICKNAME, "");
	}

	public static int getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Context.MODE_PRIVATE);
		// Returns 0 if saveLoginInfo has never run.
		return sp.getInt(USERID, 0);
	}

	public static String getMobile(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Context.MODE_PRIVATE);
		return sp.getString(MOBILE, "");
	}

	public static String getCardNo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_INFO,
				Context.MODE_PRIVATE);
		return sp.getString(IDCARD, "");
	}

	/**
	 * Unlike the login writers, this takes its Context from the caller.
	 */
	public static void setHospitalInfo(Context context, String hospitalId,
			String hospitalName) {
		SharedPreferences sp = context.getSharedPreferences(HOSPITAL_INFO,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putString(HOSPITAL_ID, hospitalId);
		editor.putString(HOSPITAL_NAME, hospitalName);
		editor.commit();
	}

	public static String getHospitalId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(HOSPITAL_INFO,
				Context.MODE_PRIVATE);
		// Empty string until setHospitalInfo has run.
		return sp.getString(HOSPITAL_ID, "");
	}

	public static String getHospitalName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(HOSPITAL_INFO,
				Context.MODE_PRIVATE);
		return sp.getString(HOSPITAL_NAME, "");
	}

	/**
	 * Set by msgNotify and cleared by msgRead; false until msgNotify first runs.
	 */
	public static boolean hasNewMsg(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MESSAGE_INFO,
				Context.MODE_PRIVATE);
		return sp.getBoolean(HAS_NEW_MESSAGE, false);
	}

	public static void msgNotify(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MESSAGE_INFO,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putBoolean(HAS_NEW_MESSAGE, true);
		editor.commit();
	}

	public static void msgRead(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MESSAGE_INFO,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putBoolean(HAS_NEW_MESSAGE, false);
		editor.commit();
	}

	/**
	 * Marks a meal order as paid through WeChat Pay and saves its order number and openid. apply
	 * updates memory at once and writes to disk in the background.
	 */
	public static void saveMealWxPay(Context context, String orderno,String openid) {
		SharedPreferences sp = context.getSharedPreferences(MEAL_INFO,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putBoolean(ISMealWxPay, true);// 标记微信支付
		editor.putString(MealWxPayOrderNo, orderno);// 微信支付的OrderNo
		editor.putString(MealWxPayOpenId, openid);// 微信支付的openId
		editor.apply();
	}

	/**
	 * Clears only the flag; the order number and openid stay stored, so getMealOrderNo still
	 * returns the last order afterwards.
	 */
	public static void mealWxPayComplete(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MEAL_INFO,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putBoolean(ISMealWxPay, false);// 清除微信支付标记
		editor.apply();
	}

	public static String getMealOrderNo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MEAL_INFO,
				Context.MODE_PRIVATE);
		return sp.getString(MealWxPayOrderNo, "");
	}

	public static String getMealOpenId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MEAL_INFO,
				Context.MODE_PRIVATE);
		return sp.getString(MealWxPayOpenId, "");
	}

	/**
	 * WXPayEntryActivity.onResp reads this to choose between broadcasting a meal result and
	 * showing a dialog.
	 */
	public static boolean getMealWxPayState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MEAL_INFO,
				Context.MODE_PRIVATE);
		return sp.getBoolean(ISMealWxPay, false);
	}

	/**
	 * Caches the latest version info; getVersionCode returns 0 until this runs.
	 */
	public static void saveUpdate(Context context, int versionCode,
			String changelog, String installUrl) {
		SharedPreferences sp = context.getSharedPreferences(VERSION_INFO,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putInt(VERSION_CODE, versionCode);
		editor.putString(VERSION_CHANGELOG, changelog);
		editor.putString(INSTALL_URL, installUrl);
		editor.apply();
	}

	public static int getVersionCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(VERSION_INFO,
				Context.MODE_PRIVATE);
		return sp.getInt(VERSION_CODE, 0);
	}

	public static String getChangeLog(Context context) {
		SharedPreferences sp = context.getSharedPreferences(VERSION_INFO,
				Context.MODE_PRIVATE);
		return sp.getString(VERSION_CHANGELOG, "");
	}

	public static String getInstallUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences(VERSION_INFO,
				Context.MODE_PRIVATE);
		return sp.getString(INSTALL_URL, "");
	}

}
