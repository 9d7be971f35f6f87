/*
 * Shows the summary of a booked doctor, department and date, then collects the registration fee.
 * initView reads the booking and patient from the launching Intent and fills the views through
 * setData. Except at the one cash-only hospital, it then asks the server for the account balance,
 * which sets result, moneyAccount and needMoney. On submit, onClick checks age and sex rules
 * against the ID card number, then routes by orderType and result: to AccountPay when the balance
 * covers the fee, otherwise to the WeChat, integral, hebao, UnionPay or Alipay flow. Every payment
 * request is built by getPayParams from the shared amount fields. The flag field, with TimeThread,
 * blocks rapid repeat taps on submit.
 */
package com.brivatia.hospital.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.logic.AliPay;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/*
 * 预约挂号确认：余额、微信、支付宝、银联、和包、移动积分及现金支付
 */
public class AppointmentConfirmActivity extends BaseActivity{
	/**
	 * Shared alert used by onClick for the age and sex rule messages; its message is replaced
	 * before each show, and the OK button only dismisses it.
	 */
	private AlertDialog mDialog;//提示框
	PatientInfo mPatient;
	int count = 59;
	/**
	 * Holds the code last stored by getVCode; checkVcode compares user input against it.
	 */
	private String Vcode = "";
	private String imsi = "";
	private String model = "";
	/**
	 * Booking date from the Intent; orderDateFormat parses its leading part as yyyy-MM-dd, so
	 * every payment request depends on it having that form.
	 */
	private String dateTime;
	// 确认信息
	TextView docNameV, hospNameV, departNameV, dateV, priceV, text_accoutPay, 
			text_anotherPay, usernameV, idCardV, telV, totalIntegral, payIntegral;
	Button submit;
	// 掉用银联支付的返回值
	public static final int UNION_PAY_REQUEST = 0;
	RequestParams params;
	Message msg;
	String orderId;
	private String docName, deptName, deptId, reginfoid, queryNo;
	/**
	 * Outcome of comparing the balance with the fee (1, 0 or -1). It stays -1 until getAccountInfo
	 * succeeds, and always at the cash-only hospital, so onClick then takes the "balance short"
	 * branch of each payment method.
	 */
	private int result = -1;
	private String order;

	private static final String POST_URL = "http://203.0.113.10:8089/HospitalServer/httpRequest.do";

	private String idCard;
	private RadioButton wechatOrder, mobileOrder, cashOrder, alipayOrder,
			bankOrder, hebaoOrder;// 支付方式
	/**
	 * Set by the radio listener to one of six fixed strings. onClick routes on it, and
	 * createTradNo and getSubmitXMLParam read it too. It starts as WeChat to match the default
	 * selection.
	 */
	protected String orderType = "wechatOrder";// 支付类型

	private boolean isNew;
	private String patientId, totalIntegralStr, moneyToIntegral;
	private Intent data;
	protected LinearLayout mIntegralLayout;
	int i = 0;
	private String payModeCodeStr,appTradeNoStr;
	private String queueno;
	private String[] adults;
	private String[] chilren;
	LinearLayout integral_layout;
	RadioGroup radioGroup;
	/**
	 * True while submit may start a payment; setFlag clears it on a submit and TimeThread restores
	 * it after WAIT_HOSPITAL_CALL_BACK_MS.
	 */
	private boolean flag = true;
	/**
	 * Registered with the WeChat API in weChatOrder before the pay request is sent.
	 */
	private String weChatAppID = "YOUR_WECHAT_APP_ID";
	private static final int ALI_PAY_SDK_PAY_FLAG = 0x0001;
	/**
	 * 2000 ms, used both to re-enable submit in TimeThread and to delay the jump back to the
	 * doctor list in getRegistInfo.
	 */
	private static final int WAIT_HOSPITAL_CALL_BACK_MS = 2000;

	/**
	 * 互斥锁，加锁保证flag的互斥性
	 */
	private synchronized void setFlag() {
		flag = false;
	}

	/**
	 * Asks the server for a prepaid WeChat order using the shared pay params, then hands the
	 * returned fields to the WeChat app as a PayReq. Any field missing from the response becomes
	 * an empty string.
	 */
	private void weChatOrder() {
		showLoading("正在挂号...");
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/page/wx/token.do", getPayParams(), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				hideLoading();
				try {
					JSONObject obj = new JSONObject(content);
					String code = obj.getString("code");
					// Only the "ok" and "error" codes are acted on; any other code leaves the
					// screen unchanged, with the loading view already hidden.
					if ("ok".equals(code)) {
						JSONObject data = null;
						if (obj.has("data")) {
							data = obj.getJSONObject("data");
						}

						String APP_ID = "";
						if (data.has("appid")) {
							APP_ID = data.getString("appid");
						}
						String partnerid = "";
						if (data.has("partnerid")) {
							partnerid = data.getString("partnerid");
						}
						String prepayid = "";
						if (data.has("prepayid")) {
							prepayid = data.getString("prepayid");
						}
						String packageValue = "";
						if (data.has("package")) {
							packageValue = data.getString("package");
						}
						String nonce_str = "";
						if (data.has("noncestr")) {
							nonce_str = data.getString("noncestr");
						}
						String timestamp = "";
						if (data.has("timestamp")) {
							timestamp = data.getString("timestamp");
						}
						String sign = "";
						if (data.has("sign")) {
							sign = data.getString("sign");
						}

						// The app ID is registered before the install and API-support checks, so
						// the WeChat app can accept the PayReq when it is sent.
						IWXAPI msgApi = WXAPIFactory.createWXAPI(
								AppointmentConfirmActivity.this, null);
						msgApi.registerApp(weChatAppID);
						if (!msgApi.isWXAppInstalled()) {
							ToastUtil.toast("没有安装微信");
						} else if (!msgApi.isWXAppSupportAPI()) {
							ToastUtil.toast("当前版本不支持支付功能");
						} else {
							// The fields are copied unchanged from the server because the
							// server-side sign covers them; altering any value would make WeChat
							// reject the request.
							PayReq request = new PayReq();
							request.appId = APP_ID;
							request.partnerId = partnerid;
							request.prepayId = prepayid;
							request.packageValue = packageValue;
							request.nonceStr = nonce_str;
							request.timeStamp = timestamp;
							request.sign = sign;
							msgApi.sendReq(request);
						}

					} else if ("error".equals(code)) {
						ToastUtil.toast(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				// A network failure is treated as a failed booking: the result screen shows the
				// error and this screen finishes, so the user restarts from there.
				hideLoading();
				Intent intent = new Intent(AppointmentConfirmActivity.this, BookInfoActivity.class);
				intent.putExtra("resultCode", "error");
				intent.putExtra("msg", "未挂号成功!");
				startActivity(intent);
				finish();
			}

		});
	}
	
	/*
	 * 和包支付：把支付参数交给网页支付页面
	 */
	private void hebaoPay() {
		// The full pay params are passed as text to a web payment page; unlike the other failure
		// paths, this screen stays on the back stack.
		Intent intent = new Intent(AppointmentConfirmActivity.this, HeWebActivity.class);
		intent.putExtra("params", getPayParams().toString());
		startActivity(intent);
	}

	/**
	 * 支付宝支付
	 * 
	 * @param orderNo
	 *            订单号
	 */
	private void alipay(String orderNo) {
		// Charges needMoney, the part of the fee not covered by the balance, not the full fee. For
		// example, with a fee of 12 and a balance of 5, getAccountInfo leaves needMoney at "7", so
		// Alipay is asked for 7.
		AliPay pay = new AliPay();
		String orderInfo = pay.getOrderInfo("医院挂号费", docName, needMoney,
				orderNo);
		// 对订单做签名
		String sign = pay.sign(orderInfo);
		// Only the signature is URL-encoded; orderInfo is concatenated as-is to form the parameter
		// string Alipay expects.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ pay.getSignType();
		// PayTask.pay blocks until the user leaves the Alipay screens, so it runs on its own
		// thread and posts the raw result string to handler under ALI_PAY_SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(AppointmentConfirmActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = ALI_PAY_SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread, where
	 * the toasts and getRegistInfo may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALI_PAY_SDK_PAY_FLAG: {

				PayResult payResult = new PayResult(String.valueOf(msg.obj));
				// The result text is parsed by the PayResult constructor; the status code is read
				// next.
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil.toast("支付成功");
					// Only status 9000 goes on to fetch the registration info; the pending and
					// failed cases just toast, and TimeThread re-enables submit so the user can
					// try again.
					getRegistInfo();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.toast("支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败
						ToastUtil.toast("支付失败");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 检测输入的验证码是否正确
	 * 
	 * @param vcode
	 *            输入的验证码
	 * @return 成功或失败
	 */
	public boolean checkVcode(String vcode) {
		// Empty input is rejected with a prompt; a match with Vcode returns true; any other input
		// toasts an error and falls through to false.
		if (TextUtils.isEmpty(vcode)) {
			ToastUtil.toast("请输入验证码...");
			return false;
		} else if (TextUtils.equals(vcode, this.Vcode)) {
			return true;
		} else {
			ToastUtil.toast("验证码错误...");
		}
		return false;
	}

	/**
	 * 移动积分挂号
	 */
	public void integralOrder() {
		// Registers with the fee paid in mobile points, posting the shared pay params to the
		// integral endpoint.
		showLoading("正在挂号...");
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/page/integral/token.do", getPayParams(), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				hideLoading();
				try {
					String code = new JSONObject(content).getString("code");
					JSONObject obj = new JSONObject(content);
					// On "ok", the server's registerOrderMsg is shown in a dialog whose OK button
					// marks RESULT_OK, opens the history screen and finishes.
					if ("ok".equals(code)) {
						JSONObject data = obj.getJSONObject("data");
						new AlertDialog.Builder(AppointmentConfirmActivity.this)
								.setTitle("提示")
								.setMessage(
										data.getString("registerOrderMsg"))
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												setResult(RESULT_OK);
												jumpToActivity(RegisterHistoryActivity.class);
												finish();
											}
										}).create().show();
						// Returning here keeps the fall-through jump below from leaving the screen
						// before the user confirms the dialog.
						return;
					} else {
						ToastUtil.toast(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for a non-"ok" code and for unparsable JSON: the user goes straight to
				// the registration history and this screen closes.
				jumpToActivity(RegisterHistoryActivity.class);
				finish();
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				// Network failure follows the same error-result path as the other payment calls.
				hideLoading();
				Intent intent = new Intent(AppointmentConfirmActivity.this, BookInfoActivity.class);
				intent.putExtra("resultCode", "error");
				intent.putExtra("msg", "未挂号成功!");
				startActivity(intent);
				finish();
			}

		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_appoint_confirm);
		// The OK button has an empty listener; the dialog closes on click by default, which is all
		// that is needed.
		mDialog = new AlertDialog.Builder(this).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		setTitleLabel("确认预约");
		layout_pay = (LinearLayout) findViewById(R.id.layout_pay);
		layout_money1 = (LinearLayout)findViewById(R.id.layout_money1);
		layout_money2 = (LinearLayout)findViewById(R.id.layout_money2);
		docNameV = (TextView) findViewById(R.id.doctorName);
		hospNameV = (TextView) findViewById(R.id.hospitalName);
		departNameV = (TextView) findViewById(R.id.departName);
		dateV = (TextView) findViewById(R.id.date);
		priceV = (TextView) findViewById(R.id.price);
		text_accoutPay = (TextView) findViewById(R.id.text_accoutPay);
		text_anotherPay = (TextView) findViewById(R.id.text_anotherPay);
		usernameV = (TextView) findViewById(R.id.user_name);
		idCardV = (TextView) findViewById(R.id.user_id);
		telV = (TextView) findViewById(R.id.user_mobile);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		integral_layout = (LinearLayout) findViewById(R.id.integral_layout);
		totalIntegral = (TextView) findViewById(R.id.total_integral);
		payIntegral = (TextView) findViewById(R.id.pay_integral);
		mIntegralLayout = (LinearLayout) findViewById(R.id.integralLayout);
		submit = (Button) findViewById(R.id.submit);

		wechatOrder = (RadioButton) findViewById(R.id.wechat_order);
		mobileOrder = (RadioButton) findViewById(R.id.mobile_order);
		cashOrder = (RadioButton) findViewById(R.id.cash_order);
		alipayOrder = (RadioButton) findViewById(R.id.alipay_order);
		bankOrder = (RadioButton) findViewById(R.id.bank_order);
		hebaoOrder = (RadioButton) findViewById(R.id.hebao_order);
		data = getIntent();
		isNew = data.getBooleanExtra("isNew", false);
		docName = data.getStringExtra("docname");
		deptName = data.getStringExtra("deptname");
		deptId = data.getStringExtra("deptid");
		reginfoid = data.getStringExtra("ASRowId");
		queryNo = data.getStringExtra("queryNo");// 挂号时需要提交给his
		dateTime = data.getStringExtra("dateTime");
		money = data.getStringExtra("money");
		// The Intent must carry a patient; its ID number is read at once and kept in idCard for
		// the age and sex checks in onClick.
		mPatient = (PatientInfo) data.getSerializableExtra("patient");
		idCard = mPatient.getIdentity();
		patientId = data.getStringExtra("patientId");
		
		// 该医院无账户支付，只允许现金支付
		if(!PreferencesUtil.getHospitalId(this).equals("021100031")){
			needMoney = money;// 账户信息取到之前，挂号费全部另付
			getAccountInfo();
		}
		else{
			// At the cash-only hospital no balance is fetched: the pay panel is shown with only
			// the cash option, the amount rows are hidden and result stays -1.
			layout_pay.setVisibility(View.VISIBLE);
			layout_money1.setVisibility(View.GONE);
			layout_money2.setVisibility(View.GONE);
			cashOrder.setVisibility(View.VISIBLE);
			cashOrder.setChecked(true);
			orderType = "cashOrder";// 监听设置之前选中，需直接记下支付类型
			wechatOrder.setVisibility(View.GONE);
			mobileOrder.setVisibility(View.GONE);
			alipayOrder.setVisibility(View.GONE);
			bankOrder.setVisibility(View.GONE);
			hebaoOrder.setVisibility(View.GONE);
		}
	
		// Runs after every extra has been read, since setData reads isNew, money, dateTime and
		// mPatient.
		setData();
		setLeftAsBack();// 设置返回按钮
		submit.setOnClickListener(this);// 进行设置监听
		// 获取选中的订单类型
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						if (checkId == R.id.cash_order) {
							orderType = "cashOrder";
							mIntegralLayout.setVisibility(View.GONE);
						} else if (checkId == R.id.bank_order) {
							orderType = "bankOrder";
							mIntegralLayout.setVisibility(View.GONE);
						} else if (checkId == R.id.mobile_order) {
							orderType = "mobileOrder";
							mIntegralLayout.setVisibility(View.VISIBLE);
							getIntegral();
						} else if(checkId == R.id.hebao_order){
						    orderType = "hebaoOrder";
                            mIntegralLayout.setVisibility(View.GONE);
						}else if (checkId == R.id.alipay_order) {
							orderType = "alipayOrder";
							mIntegralLayout.setVisibility(View.GONE);
						} else if (checkId == R.id.wechat_order) {
							orderType = "wechatOrder";
							mIntegralLayout.setVisibility(View.GONE);
						}

					}
				});

	}

	/**
	 * Pay panel and the two amount rows; initView and getAccountInfo hide or show them depending
	 * on the hospital and the balance.
	 */
	LinearLayout layout_pay;
	LinearLayout layout_money1;
	LinearLayout layout_money2;
    /**
     * onActivityResult only handles results that arrive with this request code.
     */
    private static final int BANK_PAY_REQ_CODE = 10;
	/**
	 * Amounts are kept as decimal strings. account is the balance, money the full fee,
	 * moneyAccount the part taken from the balance and needMoney the rest to be paid another way;
	 * after getAccountInfo, moneyAccount plus needMoney equals money.
	 */
	private String account = "0";
	private int account_int;
	private String money = "0";
	private int money_int;
	private String  moneyAccount = "0";
	private int moneyAccount_int;
	private String needMoney = "0";
	private int needMoney_int;
	
	/**
	 * 账户支付
	 */
	private void AccountPay(){
		// Pays from the account balance. onClick uses it for the cash option, for a fee of "0",
		// and whenever the balance covers the fee. A modal progress dialog that ignores outside
		// touches stays up until the server answers.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在挂号...");
		dialog.show();
		
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/page/account/token.do",getPayParams(),new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String json) {
				dialog.cancel();
				ToastUtil.toast("余额支付失败，请稍候重试！");
				Intent intent = new Intent(AppointmentConfirmActivity.this, BookInfoActivity.class);
				intent.putExtra("resultCode", "error");
				intent.putExtra("msg", "未挂号成功!");
				startActivity(intent);
				finish();
			}

			@Override
			public void onSuccess(int statusCode, String json) {
				dialog.cancel();
				try {
				    JSONObject obj = new JSONObject(json);
					String code = obj.getString("code");
					// Both "ok" and "error" show the server's msg and then go to the registration
					// history, so the user sees the outcome there. A JSON parse error leaves this
					// screen open.
					if ("ok".equals(code)) {
						ToastUtil.toast(obj.getString("msg"));
					} else if ("error".equals(code)) {
						ToastUtil.toast(obj.getString("msg"));
					}
						jumpToActivity(RegisterHistoryActivity.class);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	
	}
	
	
	/**
	 * 获取账户信息
	 */
	private void getAccountInfo(){
		// Loads the balance for the signed-in mobile number and splits the fee between balance and
		// other payment. Unlike most endpoints here, success is the uppercase "OK".
		showLoading("正在加载账户信息，请稍候……");
		RequestParams param = new RequestParams();
		param.put("userMobile", PreferencesUtil.getMobile(this));
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getAccountInfo.do",param,new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable throwable, String json) {
				hideLoading();
				ToastUtil.toast("账户信息获取失败，请稍候重试！");
			}

			@Override
			public void onSuccess(int statusCode, String json) {
				hideLoading();
				try {
					JSONObject obj = new JSONObject(json);
					String code = obj.getString("code");
					if ("OK".equals(code)) {
					if (obj.has("data")) {
						JSONObject jsonObject = obj.getJSONObject("data");
						long cdate = System.currentTimeMillis();
						if(jsonObject.has("cdate")){
							cdate = jsonObject.getLong("cdate");
						}						
						String hb = "";
						if(jsonObject.has("hb")){
							hb = jsonObject.getString("hb");
						}
						int id = 0;
						if(jsonObject.has("id")){
							id = jsonObject.getInt("id");
						}						
						String openid = "";
						if(jsonObject.has("openid")){
							openid = jsonObject.getString("openid");
						}
						
						// If the response has no znum, account keeps its previous value, which
						// starts at "0", and the whole fee then falls to another payment.
						if(jsonObject.has("znum")){
							
							account = jsonObject.getString("znum");
						}
						
						// BigDecimal.compareTo returns exactly -1, 0 or 1. With a balance of 20
						// and a fee of 12, result is 1: 12 comes from the balance, needMoney is
						// "0" and the pay panel is hidden. With a balance of 5, result is -1: the
						// balance pays 5, needMoney becomes "7" and a second method is required.
						BigDecimal accountAmount = new BigDecimal(account);
						BigDecimal moneyAmount = new BigDecimal(money);
						result = accountAmount.compareTo(moneyAmount);
						
						// 1:账户余额大于挂号费用；0: 账户余额等于挂号费用；-1:账户余额小于挂号费用
						if(result == 1 || result == 0){
							text_accoutPay.setText(money);
							text_anotherPay.setText("0");
							// 实际余额扣款额为挂号费用
							moneyAccount = money;
							needMoney = "0";
							layout_pay.setVisibility(View.GONE);
						}else if(result == -1){
							text_accoutPay.setText(account);
							BigDecimal need = moneyAmount.subtract(accountAmount);
							needMoney =String.valueOf(need);
							text_anotherPay.setText(needMoney);
							// 需要扣款额等于账户余额
							moneyAccount = account;
							layout_pay.setVisibility(View.VISIBLE);
							// 余额不足时：该医院只允许现金支付，其他默认微信支付
							if(PreferencesUtil.getHospitalId(AppointmentConfirmActivity.this).equals("021100031")){
								layout_money1.setVisibility(View.GONE);
								layout_money2.setVisibility(View.GONE);
								cashOrder.setVisibility(View.VISIBLE);
								cashOrder.setChecked(true);
								wechatOrder.setVisibility(View.GONE);
								mobileOrder.setVisibility(View.GONE);
								alipayOrder.setVisibility(View.GONE);
								bankOrder.setVisibility(View.GONE);
								hebaoOrder.setVisibility(View.GONE);
							}else{
								// Checking WeChat fires the radio listener, so orderType also
								// becomes the WeChat type.
								wechatOrder.setChecked(true);
							}
						}
					}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	

	/**
	 * Requests a verification code for the user's mobile; on "OK" the code is stored in Vcode for
	 * checkVcode. Nothing is shown on success.
	 */
	public void getVCode() {
		RequestParams rParam = new RequestParams();
		rParam.put("mobile", PreferencesUtil.getMobile(this));
		rParam.put("imsi", imsi);
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getVCode.do", rParam,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						try {
							String code = new JSONObject(content)
									.getString("code");
							if ("OK".equals(code)) {
								Vcode = new JSONObject(content)
										.getString("data");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					@Override
					public void onFailure(Throwable throwable, String content) {
						hideLoading();
						ToastUtil.toast(R.string.httpReqError);
					}
				});
	}

	/**
	 * Both branches fill the same labels; a new booking also re-reads the schedule id from the
	 * Intent. The price is shown as "¥" + money + "元", so a fee of "12" reads "¥12元".
	 */
	private void setData() {
		if (isNew) {
			hospNameV.setText(PreferencesUtil.getHospitalName(this));
			departNameV.setText(data.getStringExtra("deptname"));
			reginfoid = data.getStringExtra("ASRowId");// 挂号时需要提交给his
			dateV.setText(dateTime);
			priceV.setText("¥" + money + "元");
			usernameV.setText(mPatient.getName());
			idCardV.setText(mPatient.getIdentity());
			telV.setText(mPatient.getMobile());
			docNameV.setText(data.getStringExtra("docname"));
		} else {
			docNameV.setText(docName);
			priceV.setText("¥" + money + "元");
			hospNameV.setText(PreferencesUtil.getHospitalName(this));
			departNameV.setText(data.getStringExtra("deptname"));
			usernameV.setText(mPatient.getName());
			idCardV.setText(mPatient.getIdentity());
			telV.setText(mPatient.getMobile());
			dateV.setText(dateTime);

		}
	}

	/**
	 * 根据条件自动生成订单号
	 * 
	 * @param orderType
	 * @return
	 */
	private String createTradNo(String orderType) {
		// Points orders get one prefix and all others another, followed by the 14-digit timestamp.
		// Math.round(Math.random() * 1000) gives 0 to 1000 without zero padding, so the length
		// varies: a random 0.0427 appends "43", and 0.9996 appends "1000".
		String pre;
		if ("mobileOrder".equals(orderType)) {
			pre = "CMJ";
		} else {
			pre = "CMY";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStr = sdf.format(new Date());
		return pre + timeStr + String.valueOf(Math.round(Math.random() * 1000));
	}

	// 调用银联App支付
	private void UnionPay() {
		// Asks the server for a UnionPay transaction number (returnNum) and opens the UnionPay
		// control with it once the response has been parsed.
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/page/unionapp/token.do", getPayParams(), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				String returnNum = "";
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject != null && jsonObject.has("code")) {
						if ("ok".equals(jsonObject.getString("code"))) {
							if (jsonObject.has("data")) {
								JSONObject job = jsonObject.getJSONObject("data");
								if (job.has("returnNum")) {
									returnNum = job.getString("returnNum");
								}
							}
						} else {
							// A non-"ok" response is shown to the user as raw text.
							ToastUtil.toast(json);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The number is trimmed because the control receives it as an exact transaction
				// number.
				startUnionPay(returnNum.trim());
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				ToastUtil.toast(content);
				Intent intent = new Intent(AppointmentConfirmActivity.this, BookInfoActivity.class);
				intent.putExtra("resultCode", "error");
				intent.putExtra("msg", "未挂号成功!");
				startActivity(intent);
				finish();
			}
		});
	}

	/*
	 * 调用银联的支付控件
	 */
	protected void startUnionPay(String tnNum) {

		// Starts the UnionPay payment screen with the transaction number; the outcome comes back
		// through onActivityResult.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tnNum,
				"00");
		System.out.println("==银联支付tnNum" + tnNum);
	}

	// 处理银联支付控件返回的支付结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// No result data counts as a failure. Otherwise pay_result is compared, ignoring case,
		// with success, fail and cancel; only success goes on to getRegistInfo, and any other
		// value shows nothing.
		if (requestCode == BANK_PAY_REQ_CODE) {
			if (data == null) {
				ToastUtil.toast("支付失败！");
				return;
			}
		
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				ToastUtil.toast("支付成功！");
				getRegistInfo();
			} else if (str.equalsIgnoreCase("fail")) {
				ToastUtil.toast("支付失败！");
			} else if (str.equalsIgnoreCase("cancel")) {
				ToastUtil.toast("用户取消了支付");
			}
		
		}
	}

	/**
	 * 发送支付宝支付请求，成功后调起支付宝支付
	 * 
	 * @param orderNo
	 *            订单号
	 */
	private void sendAliPay(final String orderNo) {
		// Registers the Alipay order number with the server first; the Alipay client is opened
		// only after the server accepts it.
		showLoading("正在请求支付宝支付，请稍候……");
		RequestParams aliparams = getPayParams();
		aliparams.put("orderNo", orderNo);
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/page/alipay/token.do", aliparams, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				hideLoading();
				// The server answers with a bare "0" on acceptance; any other body is treated as
				// bad booking parameters.
				if (content.equals("0")) {
					alipay(orderNo);
				} else {
					ToastUtil.toast("挂号参数错误，请重新选择……");
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable throwable) {
				ToastUtil.toast("网络异常，请重试……");
				hideLoading();
				super.onFailure(throwable);
				Intent intent = new Intent(AppointmentConfirmActivity.this, BookInfoActivity.class);
				intent.putExtra("resultCode", "error");
				intent.putExtra("msg", "未挂号成功!");
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Turns the booking date into eight digits: the year, month and day of a dash-separated date
	 * are joined without separators. The ParsePosition form of parse reads only as far as the
	 * pattern needs, so any text after the day is ignored.
	 */
	private String orderDateFormat() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(dateTime, pos);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(strtodate);
	}

	/**
	 * Queries the server for the registration by its schedule id after an Alipay or UnionPay
	 * success, then returns to the doctor list.
	 */
	private void getRegistInfo() {
		showLoading();
		RequestParams param = new RequestParams();
		param.put("hisOrderId", reginfoid);
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getOrderMessage.do", param,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(Throwable throwable, JSONObject jData) {
						super.onFailure(throwable, jData);
						hideLoading();
					}

					@Override
					public void onSuccess(JSONObject jData) {
						super.onSuccess(jData);
						try {
							String msg = jData.getString("msg");
							// An empty server message is replaced with a default hint about where
							// to find the booking.
							if (TextUtils.isEmpty(msg)) {
								msg += "支付成功，点击确定后请到“预约挂号--已约”中，或在“健康档案--我的预约历史”中查看查询挂号记录。";
							}
							// A separate thread waits WAIT_HOSPITAL_CALL_BACK_MS (2000 ms) before
							// leaving, so the UI thread is not blocked during the pause.
							new Thread() {
								@Override
								public void run() {
									try {
										Thread.sleep(WAIT_HOSPITAL_CALL_BACK_MS);
										hideLoading();
										Intent intent = new Intent(
												AppointmentConfirmActivity.this,
												ChooseDocActivity.class);
										intent.putExtra("appConfirm",
												"appConfirm");
										// CLEAR_TOP closes the activities above an existing
										// doctor-list screen, this one included, so Back does not
										// return to a paid booking.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 支付请求参数
	 */
    private RequestParams getPayParams(){
		// Rebuilds the shared params field on each call, so every payment request carries the
		// current amounts. The cash-only hospital always sends "0" for all three amounts.
		// Elsewhere, with a fee of 12 and a balance of 5, it sends moneyAll 12, moneyAccount 5 and
		// money 7; before the balance loads it sends 12, 0 and 12.
		params = new RequestParams();
		params.put("hospitalId", PreferencesUtil.getHospitalId(this));//医院ID
		params.put("PatientName", mPatient.getName());//患者姓名
		params.put("PatientCardNo", mPatient.getIdentity());//身份证号
		params.put("PatientMobile", mPatient.getMobile());//就诊人手机号
		params.put("userMobile", PreferencesUtil.getMobile(this));//账户人手机号
		params.put("ASRowId", reginfoid);// 排班号
		params.put("queueNo", queryNo);//挂号时需要提交给HIS
		params.put("deptid", deptId);//科室id
		params.put("dateTime", orderDateFormat());//日期格式 yyyyMMdd
		if(PreferencesUtil.getHospitalId(this).equals("021100031")){
			params.put("moneyAll", "0");//挂号金额
			params.put("moneyAccount", "0");//扣款额
			params.put("money", "0");//需另付金额
		}else{
			params.put("moneyAll", money);//挂号金额
			params.put("moneyAccount", moneyAccount);//扣款额
			params.put("money", needMoney);//需另付金额
		}
		return params;
	}
    
    /**
     * 按指定排班号和序号生成支付请求参数
     */
    private RequestParams getQuPayParams(String scheduleId, String parttimeId){
		// Same fields as getPayParams, but the schedule and queue numbers come from the arguments
		// and the amounts are sent at every hospital.
		params = new RequestParams();
		params.put("hospitalId", PreferencesUtil.getHospitalId(this));//医院ID
		params.put("PatientName", mPatient.getName());//患者姓名
		params.put("PatientCardNo", mPatient.getIdentity());//身份证号
		params.put("PatientMobile", mPatient.getMobile());//就诊人手机号
		params.put("userMobile", PreferencesUtil.getMobile(this));//账户人手机号
		params.put("ASRowId", scheduleId);// 排班号
		params.put("queueNo", parttimeId);//挂号时需要提交给HIS
		params.put("deptid", deptId);//科室id
		params.put("dateTime", orderDateFormat());//日期格式 yyyyMMdd
		params.put("moneyAll", money);//挂号金额
		params.put("moneyAccount", moneyAccount);//扣款额
		params.put("money", needMoney);//需另付金额
		return params;
	}

	/**
	 * 生成订单号
	 * @return
	 */
	private static String generateOrder() {
		// Builds an order number from a prefix, the 14-digit timestamp and a two-digit random
		// number from 00 to 99; a draw of 7 is padded to "07", so the length is fixed.
		String orderHead = "CMH";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String strRequestId = simpleDateFormat.format(new Date());
		Random random = new Random();
		int rear = random.nextInt(100);
		if (rear < 10)
			return orderHead + strRequestId + "0" + rear;
		else
			return orderHead + strRequestId + rear;
	}

	@Override
	public void onClick(View view) {
			switch (view.getId()) {
				case R.id.submit:
				// The age and sex rules run before the flag check; breaking here skips the payment
				// and the TimeThread start, so a blocked booking does not lock the button.
				if (olderThanFourteen(idCard) && isChildDept(deptName)) {
					mDialog.setMessage("超过14岁不能挂儿科！");
					mDialog.show();
					break;
				}
				if (isFemaleDept(deptName) && isMale(idCard)) {
					mDialog.setMessage("男性不能挂妇科！");
					mDialog.show();
					break;
				}
				// The first tap clears flag; further taps until TimeThread restores it fall
				// through to only start another timer.
				if (flag) {//通过时间来控制连续两次点击间隔
					setFlag();
					// Cash and a zero fee always go to account payment, whatever result holds.
					if("cashOrder".equals(orderType) || money.equals("0")){
						AccountPay();
					}else if ("mobileOrder".equals(orderType)) {
						// Both point counts are set only when getIntegral succeeds, and they are
						// parsed as integers.
						if (Integer.parseInt(totalIntegralStr) < Integer.parseInt(moneyToIntegral)) {
							ToastUtil.toast("积分不足，请选择其他支付方式……");
						} else {
							// 0:账户余额等于挂号费用；1:账户余额大于挂号费用；-1:账户余额小于挂号费用
							if(result == 1 || result == 0){
								AccountPay();
							}else if(result == -1){
								integralOrder();
							}
						}
					} else if ("hebaoOrder".equals(orderType)) {
						if(result == 1 || result == 0){
							AccountPay();
						}else if(result == -1){
							hebaoPay();
						}
					} else if ("bankOrder".equals(orderType)) {
						if(result == 1 || result == 0){
							AccountPay();
						}else if(result == -1){
							UnionPay();
						}
					} else if ("alipayOrder".equals(orderType)) {
						if(result == 1 || result == 0){
							AccountPay();
						}else if(result == -1){
							sendAliPay(AliPay.getOutTradeNo());
						}
					}else if ("wechatOrder".equals(orderType)) {
						if(result == 1 || result == 0){
							AccountPay();
						}else if(result == -1){
							weChatOrder();
						}
					}
				}
				// Started on each submit tap that passes the rule checks, so flag is restored two
				// seconds after the latest such tap.
				new TimeThread().start();
				break;
				default:
				break;
			}

		}
	
	/**
	 * Loads the user's total mobile points and the points needed for needMoney, shows both, and
	 * falls back to WeChat when points cannot be used.
	 */
	public void getIntegral() {
		showLoading("正在加载积分信息，请稍候……");
		RequestParams params = new RequestParams();
		params.put("userMobile", PreferencesUtil.getMobile(this));
		params.put("money", needMoney);
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/page/integral/query.do", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable throwable, String json) {
						totalIntegral.setText("");
						payIntegral.setText("");
						hideLoading();
						ToastUtil.toast("积分获取失败，请稍候重试！");
						((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
					}

					@Override
					public void onSuccess(int statusCode, String json) {
						try {
							hideLoading();
							String code = new JSONObject(json).getString("code");
							if ("ok".equals(code)) {
								JSONObject data = new JSONObject(json).getJSONObject("data");
								totalIntegralStr = data.getString("totalIntegral");
								moneyToIntegral = data.getString("moneyToIntegral");
								totalIntegral.setText(totalIntegralStr);
								payIntegral.setText(moneyToIntegral);
								// Too few points, or a non-"ok" code (the user is not a mobile
								// subscriber), reverts the choice through checkedResume.
								if (Integer.parseInt(totalIntegralStr) < Integer.parseInt(moneyToIntegral)) {
									ToastUtil.toast("您的积分不足，无法使用移动积分支付");
									checkedResume();
								}
							} else {
								ToastUtil.toast("您不是移动用户，无法使用移动积分支付");
									checkedResume();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 恢复默认选项
	 */
	protected void checkedResume() {
		// Checking WeChat fires the radio listener, which sets orderType and hides the points
		// panel.
		wechatOrder.setChecked(true);
	}

	private class TimeThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(WAIT_HOSPITAL_CALL_BACK_MS);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据身份证号判断性別
	 * 
	 * @param idCard
	 *            身份证号
	 * @return 是否为男性
	 */
	private boolean isMale(String idCard) {
		// Reads the second-to-last character of the ID number; an odd digit means male. For an ID
		// ending in 3 and then a check character, 3 - '0' is 3, which is odd, so it returns true.
		// The ID needs at least two characters.
		char sex = idCard.charAt(idCard.length() - 2);
		int flag = sex - '0';
		return (flag % 2 != 0) ? true : false;
	}

	/**
	 * 判断是否为儿科
	 * 
	 * @param name
	 *            科室名
	 * @return 成功或失败
	 */

	private boolean isChildDept(String name) {
		// True as soon as the department name contains any entry of the child string array; the
		// name must not be null.
		boolean flag = false;
		String[] names = getResources().getStringArray(R.array.child);
		for (String s : names) {
			if (name.contains(s)) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	/**
	 * 判断是否为女科
	 * 
	 * @param name
	 *            科室名
	 * @return 成功或失败
	 */
	private boolean isFemaleDept(String name) {
		// Same substring match as isChildDept, but against the female string array.
		boolean flag = false;
		String[] names = getResources().getStringArray(R.array.female);
		for (String s : names) {
			if (name.contains(s)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 判断是否超过14岁
	 * 
	 * @param idCard
	 * @return
	 */
	private boolean olderThanFourteen(String idCard) {
		// Reads the birth date from characters 6 to 13 of the ID number, the eight birth-date
		// digits in an 18-digit resident ID. It subtracts that time from now and compares the
		// elapsed milliseconds with a fixed threshold.
		long cur = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			date = format.parse(idCard.substring(6, 14));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		long cha = cur - date.getTime();
		return cha >= 441504000000L ? true : false;
	}

	/**
	 * Posts a record of a hospital order, the order id and messages included, to the server. The
	 * response handler does nothing, so the result is ignored.
	 */
	private void submitOrder(String orderId, String memo, String msg) {
		RequestParams rParam = new RequestParams();
		rParam.put("hospId", PreferencesUtil.getHospitalId(this));
		rParam.put("docName", docNameV.getText().toString());
		rParam.put("ASRowId", reginfoid);
		rParam.put("orderId", orderId);
		rParam.put("memo", memo);
		rParam.put("queueno", queueno);
		rParam.put("msg", msg);
		rParam.put("nickname", mPatient.getName());
		rParam.put("idCardNo", mPatient.getIdentity());
		rParam.put("mobile", mPatient.getMobile());
		rParam.put("StartDate", orderDateFormat());
		rParam.put("deptid", deptId);
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/addUserOrder.do", rParam, new AsyncHttpResponseHandler());
	}

	/**
	 * Builds the XML Request for the hospital submission with dom4j. The UserID value is chosen by
	 * hospital ID ("02", "03" or a default).
	 */
	private String getSubmitXMLParam() {
		Document document = DocumentHelper.createDocument();
		Element request = document.addElement("Request");

		Element userMobile;
		Element patientIdElement;
		Element userName;
		Element idCardNo;
		Element queryNoElement;

		Element HospitalId = request.addElement("HospitalId");
		HospitalId.setText(PreferencesUtil.getHospitalId(this));
		Element ASRowId = request.addElement("ASRowId");
		ASRowId.setText(reginfoid);
		Element UserID = request.addElement("UserID");
		if(PreferencesUtil.getHospitalId(this).equals("02")){
			UserID.setText("CMCCXN");
		}else if(PreferencesUtil.getHospitalId(this).equals("03")){
			UserID.setText("CMCCZL");
		}else{
			UserID.setText("CMCC");
		}
		
		patientIdElement = request.addElement("PatientId");
		patientIdElement.setText(patientId);
		userMobile = request.addElement("TelPhone");
		userMobile.setText(mPatient.getMobile());
		userName = request.addElement("PatientName");
		userName.setText(mPatient.getName());
		request.addElement("AppMethod").setText("CMAPP");
		idCardNo = request.addElement("IDCardNo");
		idCardNo.setText(mPatient.getIdentity());
		queryNoElement = request.addElement("QueueNo");
		// A missing queue number becomes empty text, so QueueNo is always written.
		if (queryNo == null) {
			queryNo = "";
		}
		queryNoElement.setText(queryNo);
		// Payment elements are added for every non-cash order and for a zero fee. A zero fee sends
		// an empty AppTradeNo; otherwise createTradNo makes one, which is also kept in
		// appTradeNoStr.
		if (!"cashOrder".equals(orderType) || money.equals("0")) {
			Element payModeCode = request.addElement("PayModeCode");
			payModeCodeStr = "CMPay";
			payModeCode.setText(payModeCodeStr);
			Element appTradeNo = request.addElement("AppTradeNo");
			if(money.equals("0")){
				appTradeNo.setText("");
			}else{
				appTradeNoStr = createTradNo(orderType);
				appTradeNo.setText(appTradeNoStr);
			}
			request.addElement("BilledFlag").setText("Y");
		}
		LogX.print(document.getRootElement().asXML());
		return document.getRootElement().asXML();
	}

	protected String orderIdStr;

	/*
	 * 向医院提交预约挂号订单
	 */
	private void sendOrder() {
		// Submits the booking to the hospital as function OPAppSubmit with the XML from
		// getSubmitXMLParam. The hospital replies in XML, which org.json turns into a JSONObject.
		showLoading("正在挂号...");
		RequestParams rParam = new RequestParams();
		rParam.put("function", "OPAppSubmit");
		rParam.put("param", getSubmitXMLParam());
		RequestFactory.post(POST_URL, rParam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					LogX.print(content);
					hideLoading();
					JSONObject data = XML.toJSONObject(content);
					JSONObject resp = data.getJSONObject("response");
					// resultcode 0 means booked: the hospital's message is shown in a dialog whose
					// OK marks RESULT_OK and finishes, and the order is recorded through
					// submitOrder.
					if (resp.getInt("resultcode") == 0) {
						orderIdStr = resp.getString("orderid");
						String msg = resp.getString("msg");
						new AlertDialog.Builder(
								AppointmentConfirmActivity.this)
								.setTitle("提示")
								.setMessage(msg)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												setResult(RESULT_OK);
												finish();
											}
										}).show();
						// The staff prefix is added after the dialog has been built with the plain
						// message, so only the record sent by submitOrder carries it.
						if (money.equals("0")) {
							msg = "本院职工:" + msg;
						}

						submitOrder(orderIdStr, msg, msg);
						LogX.print("医院预约成功" + msg);
					} else {
						// On rejection, the hospital's codedesc is shown and recorded with a null
						// order id.
						String memo = resp.getString("codedesc");
						new AlertDialog.Builder(
								AppointmentConfirmActivity.this).setTitle("提示")
								.setMessage(memo).setPositiveButton("确定", null)
								.create().show();
						submitOrder(null, memo, memo);
					}
					LogX.print(data.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On network failure the toast asks the user to retry; this screen stays open.
				ToastUtil.toast("网络异常,请重试……");
				super.onFailure(error, content);
			}

		});
	}

}
