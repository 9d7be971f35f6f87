/*
 * Sends the app's HTTP requests to its hospital server through one shared asynchronous client, and
 * holds the fixed endpoint addresses that callers pass in as the url argument. A static
 * initializer sets the client's timeout and an optional JVM proxy once, before any request runs.
 * Each post and get method first checks the active network through GlobalVar.appContext and stores
 * the result in the shared flag GlobalVar.isNetworkConnected; it then either shows a toast or logs
 * and dispatches the call. getBinaryData reads that stored flag instead of checking again, and
 * cancel stops the shared client's requests for a given Context.
 */
package com.brivatia.hospital.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivatia.hospital.utils.GlobalVar;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * @类名称:RequestFactory.java
 * @类描述:请求工厂类
 * @功能描述:用于构建网络请求
 */
public class RequestFactory {

	/**
	 * One client instance is shared by both post methods, get and cancel. It is configured only
	 * once, in the static block below, so every request sent through it gets the same timeout and
	 * proxy.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/** 检查版本 */
	public static final String URL_CHECK_VERSION = "http://203.0.113.10:8089/HospitalServer/checkVersion";// 检查更新的接口
	/** 检查更新 */
	public static final String CHECK_VERSION = "http://203.0.113.10:8089/HospitalServer/checkUpdate.do";
	/** 获取版本更新信息 */
	public static final String GET_VERSION_INFO = "http://api.fir.im/apps/latest/YOUR_APP_ID?api_token=YOUR_API_TOKEN";
	/** 获取预约号接口 */
	public static final String URL_ADD_USER_ORDER = "http://203.0.113.10:8089/HospitalServer/addUserOrder.do";//预约号接口
	/** 获取医院TEL */
	public static final String URL_GET_TEL = "http://203.0.113.10:8089/HospitalServer/getTel.do";//获取医院电话接口
	/** 停诊/调停信息接口 */
	public static final String URL_SCHEDULELIST = "http://203.0.113.10:8089/HospitalServer/hospital/ScheduleList.do";//停诊/调停信息接口
	/** 获取急诊信息 */
	public static final String URL_GET_EMERGENCY = "http://203.0.113.10:8089/HospitalServer/getEmergency.do";
	/** 取消预约号 */
	public static final String URL_REMOVE_USER_ORDER = "http://203.0.113.10:8089/HospitalServer/removeUserOrder.do";
	/** 获取订单消息 */
	public static final String URL_GET_ORSDER_MSG = "http://203.0.113.10:8089/HospitalServer/getOrderMessage.do";//获取订单消息
	/** 获取检查结果 */
	public static final String URL_GET_TEST_RESULT = "http://203.0.113.10:8089/HospitalServer/getTestResult";
	/** 获取账户信息 */
	public static final String URL_GET_ACCOUNTINFO = "http://203.0.113.10:8089/HospitalServer/getAccountInfo.do";
	/** 搜索药品 */
	public static final String URL_SEARCH_MEDICINE = "http://203.0.113.10:8089/HospitalServer/medicine/search.do";
	/** 获取药品种类 */
	public static final String URL_GET_MED_CATEGORY = "http://203.0.113.10:8089/HospitalServer/medicine/categoryList.do";
	/** 获取药品 */
	public static final String URL_GET_MEDICINE_LIST = "http://203.0.113.10:8089/HospitalServer/medicine/medicineList.do";
	/** 获取常用药品种类 */
	public static final String URL_GET_FRE_MED_CATEGORY = "http://203.0.113.10:8089/HospitalServer/medicine/freCategoryList.do";
	/** 获取药品的详细 */
	public static final String URL_GET_MED_DETAIL = "http://203.0.113.10:8089/HospitalServer/medicine/getDetail.do";
	/** IMSI登录 */
	public static final String IMSI_LOGIN = "http://203.0.113.10:8089/HospitalServer/imsiLogin.do";
	/** 是否显示引导页 */
	public static final String SHOWWELCOME = "http://203.0.113.10:8089/HospitalServer/firstTimeLogin.do";
	/** 发送注册信息 */
	public static final String SEND_REGIEST = "http://203.0.113.10:8089/HospitalServer/userRegister.do";
	/** 发送注册信息---手机号 */
	public static final String SEND_REGIEST_NEW = "http://203.0.113.10:8089/HospitalServer/userMobileRegister.do";
	/**  获取验证码 */
	public static final String GET_CODE = "http://203.0.113.10:8089/HospitalServer/getVCode.do";
	/**  获取医院列表 */
	public static final String GET_HOSPITAL_LIST = "http://203.0.113.10:8089/HospitalServer/getHospitalList3.do";
	/**  手机号码登录 */
	public static final String MOBILE_LOGIN = "http://203.0.113.10:8089/HospitalServer/mobileLogin.do";
	/**  获取挂号科室 */
	public static final String DEPARTMENT = "http://203.0.113.10:8089/HospitalServer/departMent.do";
	/** 获取一级科室 */
	public static final String GET_DEP_INFO = "http://203.0.113.10:8089/HospitalServer/getDepInfo.do";
	/**  身体各部位症状信息 */
	public static final String GET_BODY_SYMPTOM = "http://203.0.113.10:8089/HospitalServer/getBodySymptom.do";
	/**  获取伴随症状信息 */
	public static final String GET_COMP_SYMPTOM = "http://203.0.113.10:8089/HospitalServer/getCompSymptom.do";
	/**  获取科室日期 */
	public static final String DEPARTMENT_DATE = "http://203.0.113.10:8089/HospitalServer/departmentDate.do";
	/**  获取医生信息 */
	public static final String DOCTORE_INFO = "http://203.0.113.10:8089/HospitalServer/doctoreInfo.do";
	/**  获取节假日日期 */
	public static final String GET_HOLIDAY_INFO = "http://203.0.113.10:8089/HospitalServer/getHolidayDateInfo.do";
	/**  获取用户信息 */
	public static final String GET_USER_INFO = "http://203.0.113.10:8089/HospitalServer/getUserInfo.do";
	/**  更新用户信息 */
	public static final String UPDATE_USER_INFO = "http://203.0.113.10:8089/HospitalServer/updateUserInfo.do";
	/**  获取退费原因 */
	public static final String GET_REASONS = "http://203.0.113.10:8089/HospitalServer/getReasons.do";
	/**  获取挂号日期 */
	public static final String SCHDULED_DATE = "http://203.0.113.10:8089/HospitalServer/schduledDate.do";
	/**  获取排班日期 */
	public static final String SEARCH_SCHEDULING_DATE = "http://203.0.113.10:8089/HospitalServer/schdulingDate.do";//查询地址
	/**  判断日期 */
	public static final String IS_DAY = "http://203.0.113.10:8089/HospitalServer/isDay.do";
	/**  获取查询时间 */
	public static final String GET_QUERY_DAYS = "http://203.0.113.10:8089/HospitalServer/getQueryDays.do";
	/**  获取疾病 */
	public static final String GET_DISEASE = "http://203.0.113.10:8089/HospitalServer/getDisease.do";
	/**  搜索知名医生 */
	public static final String GET_R_DOCTORE = "http://203.0.113.10:8089/HospitalServer/searchRdocture.do";
	/**  获取医生简介 */
	public static final String GET_DOCTOR_DESC = "http://203.0.113.10:8089/HospitalServer/getDoctorDesc.do";
	/**  搜索挂号记录 */
	public static final String GET_REGISTER_HISTORY = "http://203.0.113.10:8089/HospitalServer/getRegisterHistory.do";
	/**  获取住院记录 */
	public static final String GET_HOSPITAL_HISTORY = "http://203.0.113.10:8089/HospitalServer/getHospitalHistory.do";
	/**  获取检查报告列表 */
	public static final String GET_CHECK_REPORT_LIST = "http://203.0.113.10:8089/HospitalServer/checkReportList.do";
	/**  搜索门诊 */
	public static final String SEARCH_DEPARTMENT = "http://203.0.113.10:8089/HospitalServer/searchDepartment.do";
	/**  搜索医生 */
	public static final String SEARCH_DOCTURE = "http://203.0.113.10:8089/HospitalServer/searchDocture.do";
	/**  ID搜索医生 */
	public static final String ID_SEARCH_DOC = "http://203.0.113.10:8089/HospitalServer/doctureMonin.do";
	/**  搜索日期 */
	public static final String SEARCH_DATE = "http://203.0.113.10:8089/HospitalServer/searchDate.do";
	/**  搜索疾病 */
	public static final String SEARCH_DISEASE = "http://203.0.113.10:8089/HospitalServer/searchDisease.do";
	/**  发送反馈信息 */
	public static final String FEED_BACK = "http://203.0.113.10:8089/HospitalServer/feedBack.do";
	/**  获取活动名称 */
	public static final String GET_ACTIVE_NUM = "http://203.0.113.10:8089/HospitalServer/getActiveName.do";
	/** 根据症状搜索引导信息 */
	public static final String GET_POSSIBLE_DISEASE = "http://203.0.113.10:8089/HospitalServer/getPossibleDisease.do";
	/** 获取百科疾病列表 */
	public static final String GET_DISEASE_LIST = "http://203.0.113.10:8089/HospitalServer/getDiseaseList.do";
	/** 获取新闻 */
	public static final String GET_NEWS = "http://203.0.113.10:8089/HospitalServer/getNews.do";
	/** 获取新闻图片 */
	public static final String IMAGE_SERVER = "http://203.0.113.10:8089/HospitalServer/newsImage/";
	/** 获取就诊建议 */
	public static final String GET_DOC_ADVICE = "http://203.0.113.10:8089/HospitalServer/getDocAdvice.do";
	/** 挂号BARCODE */
	public static final String BARCODE = "http://203.0.113.10:8089/HospitalServer/barcode.do";
	/** 获取医生工作 */
	public static final String GET_DOCTOR_WORKING = "http://203.0.113.10:8089/HospitalServer/shi/getScheduleList.do";
	/** 获取曲靖医生工作 */
	public static final String GET_QUDOCTOR_WORKING = "http://203.0.113.10:8089/HospitalServer/qu/getScheduleList.do";
	/**  获取楼层信息 */
	public static final String GET_FLOOR_INFO = "http://203.0.113.10:8089/HospitalServer/getFloorInfo.do";
	/**  获取医院信息 */
	public static final String GET_HOSPITAL_INFO = "http://203.0.113.10:8089/HospitalServer/getHospitalInfo.do";
	/**
	 * Holds only the scheme, host and port, without the /HospitalServer path that URL_SERVER and
	 * most endpoint constants here add.
	 */
	public static final String SOCKET_SEVER = "http://203.0.113.10:8089";
	/**  连接服务器接口 */
	public static final String URL_SERVER = "http://203.0.113.10:8089/HospitalServer";// 网络请求主服务器
	/**  网络请求结尾后缀 */
	public static final String URL_SUFFIX = ".do";// 网络请求后缀
	/**  图片服务器 */
	public static final String URL_PHOTO = "http://203.0.113.10:8089/HospitalServer/photo/";// 图片服务器
	/**  获取住院检查历史 */
	public static final String GET_HOSPITAL_CHECK_HISTORY = "http://203.0.113.10:8089/HospitalServer/getHospitalCheckHistory.do";
	/**  获取住院化验历史 */
	public static final String GET_HOSPITAL_TEST_HISTORY = "http://203.0.113.10:8089/HospitalServer/getHospitalTestHistory.do";
	/**  获取门诊病历 */
	public static final String GET_CLINIC_HISTORY = "http://203.0.113.10:8089/HospitalServer/getClinicHistory.do";//门诊病历
	/**  获取门诊病历检查历史 */
	public static final String GET_CLINIC_CHECK_HISTORY = "http://203.0.113.10:8089/HospitalServer/getClinicCheckHistory.do";//门诊病历
	/**  获取门诊病历化验历史 */
	public static final String GET_CLINIC_TEST_HISTORY = "http://203.0.113.10:8089/HospitalServer/getClinicTestHistory.do";//门诊病历
	/**  获取历史订单 */
	public static final String GET_HISTORYORDER = "http://203.0.113.10:8089/HospitalServer/getHistoryOrderShi.do";
	/**  获取曲靖历史订单 */
	public static final String GET_QUHISTORYORDER = "http://203.0.113.10:8089/HospitalServer/getHistoryOrderQu.do";
	/**  网络服务请求地址 */
	public static final String GET_WEB_SERVICE_ORDER = "http://203.0.113.10:8089/HospitalServer/httpRequest.do";
	/**  获取科室信息 */
	public static final String URL_GET_DEPT_SORTLETTERS = "http://203.0.113.10:8089/HospitalServer/sysHospitalDepartSelect.do";
	/**  获取承德项目的地址 */
	public static final String URL_ZCWAP = "http://203.0.113.10:8089/HospitalServer/zcwap/meal.do";
	/**  获取承德订单 */
	public static final String ORDERCOUNT = "http://203.0.113.10:8089/HospitalServer/zcwap/myOrderCount.do";
	/**  获取账户列表 */
	public static final String GET_MYACCOUNTLIST = "http://203.0.113.10:8089/HospitalServer/zcwap/myAccountList.do";
	/**  获取扫码支付订单详情 */
	public static final String MYORDER_WAP = "http://203.0.113.10:8089/HospitalServer/zcwap/myOrder.do";
	/**  微信支付完成地址 */
	public static final String URL_Meal_WAP_WX_PAY_COMPLETE = "http://203.0.113.10:8089/HospitalServer/zcwap/zf_show.do";
	/**  获取检查结果图片路径 */
	public static final String HOSPITAL_IMAGE = "http://203.0.113.10:8089/HospitalWapServer/adminpage/page/report/attachment/";
	/**  WebView界面的跳转退出连接 */
	public static final String WEBVIEW_EXIT = "http://www.hospital-app.example/exit";
	/**  Account 支付 */
	public static final String ACCOUNT_PAY = "http://203.0.113.10:8089/HospitalServer/page/account/token.do";
	/**  Account 取消支付 */
	public static final String ACCOUNT_CANCEL = "http://203.0.113.10:8089/HospitalServer/page/account/cancel.do";
	/**  Ali 支付 */
	public static final String ALI_PAY = "http://203.0.113.10:8089/HospitalServer/page/alipay/token.do";
	/**  Ali 取消支付 */
	public static final String ALI_CANCEL = "http://203.0.113.10:8089/HospitalServer/page/alipay/cancel.do";
	/** 和包 支付 */
	public static final String HEBAO_PAY = "http://203.0.113.10:8089/HospitalServer/page/hepay/token.do";
	/** 和包取消支付 */
	public static final String HEBAO_CANCEL = "http://203.0.113.10:8089/HospitalServer/page/hepay/cancel.do";
	/**  Integral 支付 */
	public static final String INTEGRAL_PAY = "http://203.0.113.10:8089/HospitalServer/page/integral/token.do";
	/**  Integral 取消支付 */
	public static final String INTEGRAL_CANCEL = "http://203.0.113.10:8089/HospitalServer/page/integral/cancel.do";
	/**  积分查询 */
	public static final String URL_INTEGRAL = "http://203.0.113.10:8089/HospitalServer/page/integral/query.do";
	/**  支付回调地址--- 阿里SDK */
	public static final String ALIPAY_NOTIFY_URL = "http://203.0.113.10:8089/HospitalServer/page/alipay/notify.do";
	/** 获取积分 */
	public static final String GET_INTEGRAL = "http://203.0.113.10:8089/HospitalServer/page/integral/token.do";
	/** 是否存在数据 */
	public static final String GET_STATE = "http://203.0.113.10:8089/HospitalServer/page/union/isExistData.do";
	/** Union支付 --- 银联SDK */
	public static final String UNION_PAY_SDK = "http://203.0.113.10:8089/HospitalServer/page/unionapp/token.do";
	/** 取消Union支付 --- 银联SDK */
	public static final String UNION_CANCEL_SDK = "http://203.0.113.10:8089/HospitalServer/page/unionapp/cancel.do";
	/** 微信支付 */
	public static final String WECHAT_PAY = "http://203.0.113.10:8089/HospitalServer/page/wx/token.do";
	/** 微信取消支付 */
	public static final String WECHAT_CANCEL = "http://203.0.113.10:8089/HospitalServer/page/wx/cancel.do";
	/** 文章详情页面 */
	public static final String URL_NEWS_DETAILS = "http://203.0.113.10:8089/HospitalServer/getNewsDetail.do";
	/** 图片上传格式类型 */
	public static final String[] allowedImgTypes = {"image/png","image/jpeg","image/bmp"};
	
	static {
		// The value is in milliseconds, so requests on the shared client give up after 15 seconds.
		client.setTimeout(15000);
		// The proxy is set only when the standard JVM property http.proxyHost is present;
		// otherwise the client connects directly.
		if (System.getProperty("http.proxyHost") != null) {// 服务器设置：JVM 的标准代理
			// Integer.getInteger returns 80 when http.proxyPort is missing or not a number. For
			// example, http.proxyHost "proxy" with no port gives a proxy at proxy:80.
			client.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80)));
		}
	}

	/**
	 * 模拟表单请求
	 * 
	 * @param url
	 * @param rParam
	 * @param respHandler
	 */
	public static void post(String url, RequestParams rParam,AsyncHttpResponseHandler respHandler) {
		// GlobalVar.appContext must already be set before any request method runs, or this line
		// throws a NullPointerException.
		ConnectivityManager cm = (ConnectivityManager) GlobalVar.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, for example in airplane
		// mode.
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null network counts as disconnected. The result is written to the shared flag that
		// getBinaryData reads later, so each post or get call refreshes that flag.
		GlobalVar.isNetworkConnected = net == null ? false : net.isConnected();
		if (!GlobalVar.isNetworkConnected) {
			// When offline, no request is sent and respHandler is never called, so the caller gets
			// no success or failure callback at all.
			ToastUtil.toast("当前无网络，请检查");
		} else {
			// Logs the URL followed by "?" and the string form of the params. Only the log shows
			// them joined this way; the params are still sent as a form body.
			LogX.print("===发送请求===" + url + "?" + rParam);
			// The call is asynchronous and returns at once; the result arrives later through
			// respHandler.
			client.post(url, rParam, respHandler);
		}
	}
	
	/**
	 * 模拟表单请求
	 * 
	 * @param url
	 * @param respHandler
	 */
	public static void post(String url, AsyncHttpResponseHandler respHandler) {
		// This overload uses the same connectivity check as the one with params, and it needs
		// GlobalVar.appContext to be set in the same way.
		ConnectivityManager cm = (ConnectivityManager) GlobalVar.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same null case as above: no active network yields null.
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Refreshes the shared connectivity flag, exactly as the params overload does.
		GlobalVar.isNetworkConnected = net == null ? false : net.isConnected();
		// When offline, the request is dropped without calling the handler.
		if (!GlobalVar.isNetworkConnected) {
			// The toast is the only feedback the user gets when the device is offline.
			ToastUtil.toast("当前无网络，请检查");
		} else {
			// Only the URL is logged, because this overload sends no parameters.
			LogX.print("===发送请求===" + url);
			// Posts with no RequestParams, so the request goes out without form fields.
			client.post(url, respHandler);
		}
	}

	/**
	 * get方式请求
	 * 
	 * @param url
	 * @param rParam
	 * @param respHandler
	 */
	public static void get(String url, RequestParams rParam,AsyncHttpResponseHandler respHandler) {
		// A GET request follows the same check-then-send order as post, and it also depends on
		// GlobalVar.appContext.
		ConnectivityManager cm = (ConnectivityManager) GlobalVar.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result here means no active network.
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Updates the shared connectivity flag before deciding whether to send.
		GlobalVar.isNetworkConnected = net == null ? false : net.isConnected();
		// When offline, nothing is sent and respHandler receives no callback.
		if (!GlobalVar.isNetworkConnected) {
			// The same toast as the post methods, so the user sees one message for every kind of
			// request.
			ToastUtil.toast("当前无网络，请检查");
		} else {
			// Unlike the post overload with params, this logs the URL alone and leaves rParam out
			// of the log line.
			LogX.print("===发送请求===" + url);
			// Sends an asynchronous GET; the client adds rParam to the URL as its query string.
			client.get(url, rParam, respHandler);
		}
	}

	/**
	 * 下载图片等二进制资源
	 * 
	 * @param url
	 * @param respHandler
	 */
	public void getBinaryData(String url, BinaryHttpResponseHandler respHandler) {
		// Does not query ConnectivityManager. It relies on the flag written by the last post or
		// get call, so the result can be out of date. When the flag is false, the download is
		// skipped and respHandler is never called. This is an instance method, so it needs a
		// RequestFactory object. The new AsyncHttpClient created here does not get the 15-second
		// timeout or the proxy set on the shared client.
		if (GlobalVar.isNetworkConnected) {
			// 如果在请求链接和等待连接时需要去进行预处理 则需要启用另外一个AsyncHttpClient进行网络链接
			new AsyncHttpClient().get(url, null, respHandler);
		}
	}
	
	/**
	 * 关闭网络链接
	 * @param context
	 */
	public static void cancel(Context context){
		// The null check guards the shared client, which the static field initializer sets.
		if(client!=null){//当前页面关闭则取消当前页面所有链接
			// Passing true lets requests that are already running be interrupted, not only those
			// still waiting to start.
			client.cancelRequests(context, true);
		}
	}
	
}
