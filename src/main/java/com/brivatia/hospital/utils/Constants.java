/*
 * Holds app-wide constants: the WeChat, Weibo and partner app identifiers, custom intent action
 * strings, and the result and request codes that activities pass to each other when starting or
 * finishing.
 */
package com.brivatia.hospital.utils;

public class Constants {
	public static final String WEIXIN_APP_PARTNER_ID = "YOUR_WEIXIN_PARTNER_ID";
	
	/** Intent Action常量 */
	public static final String ACTION_FREQUENT_MEDICINE_CATEGORY = "com.brivatia.hospital.action.freMedCategory";
	public static final String ACTION_SEARCH_MEDICINE = "com.brivatia.hospital.action.searchMedicine";
	public static final String ACTION_DOCTOR_ADVICE = "com.brivatia.hospital.action.docAdvice";

	/** 返回码常量 */
	public static final int RESULT_LOGOUT = 1;

	/** 请求码常量 */
	public static final int REQUEST_PROFILE = 2;

	/** 微信开放平台申请得到的app id */
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	
	public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
}
