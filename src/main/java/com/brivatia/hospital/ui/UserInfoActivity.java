/*
 * Runs one screen in two modes, chosen in initView by whether PreferencesUtil holds a saved name:
 * registering a new account with phone number, SMS code and optional referral code, or editing the
 * signed-in user's profile. A commit tap goes through validData, which cleans and checks the
 * inputs. It then either calls Register, whose success chains imsiLogin, saveToUserContent and
 * showWelcome through their callbacks, or getInfo, submit and SendReq. The string fields, imsi and
 * model carry values between these steps. An SMS content observer registered in initView fills the
 * captcha box until onDestroy removes it.
 */
package com.brivatia.hospital.ui;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brivatia.hospital.R;
import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.utils.ChineseUtils;
import com.brivatia.hospital.utils.DataValidator;
import com.brivatia.hospital.utils.IDCardValid;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.SmsContent;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity{
	/**
	 * 姓名
	 */
	EditText nickName;
	EditText idCard ;//身份证
	EditText treatementCard;//医保卡
	EditText medicalCard; //病人登记号
	
	/**
	 * Cached input values start as "" rather than null, so the equals("") checks in submit and
	 * SendReq can run before anything is read.
	 */
	String nickNamestr = "";
	String idCardstr ="";
	String treatementCardstr ="";
	/**
	 * Stays empty until getPhoneState runs, and is sent as-is to getVCode and Register.
	 */
	String imsi  = "";
	
	/**
	 * 提交按钮
	 */
	Button registBtn;
	/**
	 *获取验证码按钮 
	 */
	TextView catpchBtn;
	
	/**
	 * 登录ID
	 */
	EditText logIdExt;
	
	EditText captcha;
	
	TextView title;
	
	/**
	 * Created only in register mode, so it is null when the screen edits an existing profile.
	 */
	private TimeCount time;
	
	private LinearLayout captchaLayout;
	private LinearLayout mInvitationLayout;
	private EditText mInvitationMobile;
	
	private SmsContent content;
	
	/**
	 * Null until getPhoneState sets it from Build.MODEL; imsiLogin calls getPhoneState first, so
	 * it is set by the time it is sent.
	 */
	private String model;
	@Override
	public void onClick(View v) {
		// Only the commit button reaches this handler, because initView passes only
		// R.id.edit_commit to listenClickOnView.
		switch (v.getId()) {
		case R.id.edit_commit:
			validData();
			break;
		default:
			break;
		}
	}
	
	private void validData(){
		// Both formatters rewrite the EditTexts before they are read, so the strings below hold
		// cleaned values; for example " 张三！ " becomes "张三" and "11010119900307123x" ends in "X".
		fromatUserName();
		fromatIdentity();
		nickNamestr = nickName.getText().toString();
		idCardstr = idCard.getText().toString();	
		// The checks stop at the first failure, and view records which field gets focus; every
		// failing branch sets it, so view is non-null whenever isCancel is true.
		boolean isCancel = false;
		View view = null;
		if(TextUtils.isEmpty(nickNamestr)){
			isCancel =true;
			view = nickName;
			ToastUtil.toast("请输入姓名");
		}else if (!ChineseUtils.checkInputChese(nickNamestr)) {
			isCancel =true;
			view = nickName;
			ToastUtil.toast("姓名必须为汉字");
		}else if(!IDCardValid.IDCardValidate(idCardstr).isEmpty()){
			isCancel =true;
			view = idCard;
			ToastUtil.toast(IDCardValid.IDCardValidate(idCardstr)); 
		}else if(!DataValidator.isMobile(logIdExt.getText().toString())){ 
			isCancel =true;
			view = logIdExt;
			ToastUtil.toast("请填写正确的手机号码"); 
		}
		if(isCancel){
			view.requestFocus();
		}else{
			// An empty saved name means no account is stored yet, so this registers; otherwise
			// getInfo must run before submit, because it also loads treatementCardstr and
			// upper-cases idCardstr.
			if (TextUtils.isEmpty(PreferencesUtil.getName(this))){
				Register();
			}else{
				getInfo();
				submit();
			}
		}
	}
	
	private void fromatIdentity(){
		// Upper-casing turns a lowercase x check character into X before the ID validator sees it.
		idCard.setText(idCard.getText().toString().toUpperCase());
	}
	
	//去除特殊符号，以及首尾空格
	private void fromatUserName(){
		// Covers both ASCII and full-width punctuation; matches are removed and the ends trimmed,
		// and whatever remains is judged by checkInputChese in validData.
		String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(nickName.getText().toString());
		nickName.setText(m.replaceAll("").trim());
	}
	
	private void submit(){
		// Requires a name and a valid ID number before SendReq is called, and shows a toast
		// instead when either fails.
		if(!nickNamestr.equals("") && !idCardstr.equals("")){
			//身份证验证
			if(!IDCardValid.IDCardValidate(idCardstr).isEmpty()){
				ToastUtil.toast(IDCardValid.IDCardValidate(idCardstr)); 
			}else{
				SendReq();
			}
					
		}else{
			ToastUtil.toast("请输入您的真实姓名和身份证号！");
		}
	}
	
	
	/**
	 * 请求提交
	 */
	private void SendReq(){
		showLoading("正在更新您的个人数据……");
		RequestParams rParam = new RequestParams();
		// The number is held in a final local, so the success callback saves the same mobile that
		// was sent.
		final String mobile =logIdExt.getText().toString();
		rParam.put("mobile",mobile);
		rParam.put("userid", ""+PreferencesUtil.getUserId(UserInfoActivity.this));
		rParam.put("nickName", nickNamestr);
		rParam.put("idCard", idCardstr);
		// The insurance card parameter is left out of the request when the field is empty.
		if(!treatementCardstr.equals(""))
			rParam.put("treatementCard", treatementCardstr);
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/updateUserInfo.do",rParam,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				hideLoading();
				/**
				 * 保存当前登录信息
				 */
				PreferencesUtil.saveLoginInfo(PreferencesUtil.getUserId(UserInfoActivity.this),
						nickNamestr, mobile, idCardstr);
				finish();
				super.onSuccess(statusCode, content);
			}
			
			@Override
			public  void onFailure(Throwable error,String content){
				hideLoading();
				// A failed request also closes the screen, after the loading dialog is hidden.
				finish();
				ToastUtil.toast(R.string.httpReqError);
				super.onFailure(error, content);
			}
		});
	}
	
	/**
	 * 读取输入的用户信息
	 */
	private void getInfo(){
		nickNamestr = nickName.getText().toString();
		idCardstr  = idCard.getText().toString().toUpperCase();
		treatementCardstr = treatementCard.getText().toString();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_user_info_detail);
		findViewById(R.id.rightbtn).setVisibility(View.INVISIBLE);
		setTextViewInfo(R.id.login_name, PreferencesUtil.getMobile(this));
		nickName = (EditText)findViewById(R.id.real_name);
    	idCard = (EditText)findViewById(R.id.id_card);
    	treatementCard = (EditText)findViewById(R.id.treatement_card);
    	medicalCard = (EditText)findViewById(R.id.Medical_card);
    	
    	// Fields that belong only to registration are shown or hidden further down, depending on
    	// the mode.
    	captchaLayout = (LinearLayout) findViewById(R.id.captchaLayout);//获取验证码的LinearLayout
		registBtn = (Button) findViewById(R.id.edit_commit);//提交按钮
		catpchBtn = (TextView)findViewById(R.id.captchBtn);//获取验证码按钮
		logIdExt = (EditText)findViewById(R.id.login_name);//帐号
		captcha = (EditText)findViewById(R.id.captcha);
		title = (TextView)findViewById(R.id.title_label);
		mInvitationLayout = (LinearLayout)findViewById(R.id.invitationLayout);
		mInvitationMobile = (EditText)findViewById(R.id.invitationMobile);
		
		title.setText("个人设置");
		
		// Name cleanup also runs whenever focus leaves the name field, not only on commit.
		nickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					fromatUserName();
				}
			}
		});
		
		//监听短信，自动填写验证码
		content = new SmsContent(this, new Handler(), captcha);
		// Watches every SMS URI, including descendants (notifyForDescendants true); the matching
		// unregister is in onDestroy.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
		
		if (TextUtils.isEmpty(PreferencesUtil.getName(this))){
			registBtn.setText("注册");
			captcha.setEnabled(true);
			catpchBtn.setVisibility(View.VISIBLE);//显示获取验证码的控件
			captchaLayout.setVisibility(View.VISIBLE);//显示获取验证码的控件
			mInvitationLayout.setVisibility(View.VISIBLE);//显示推荐人
			// 60 000 ms total with a 1 000 ms tick; integer division in onTick turns 45 500 ms
			// left into the label "45秒".
			time = new TimeCount(60000, 1000);
			catpchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap starts the countdown before the number is checked, and
					// getPhoneState fills imsi, which getVCode and later Register send.
					time.start();
					getPhoneState();
					if(logIdExt.getText().toString().equals("")){
						ToastUtil.toast("手机号不能为空");
					}else if(!DataValidator.isMobile(logIdExt.getText().toString())){
						ToastUtil.toast("请填写正确的手机号");
					}else{
						getVCode();
					}
				}
			});
		}else{
			// In edit mode the login number cannot be changed, and the form is filled from the
			// server by getUserInfo.
			registBtn.setText("保存");
			captchaLayout.setVisibility(View.GONE);
			catpchBtn.setVisibility(View.GONE);
			logIdExt.setEnabled(false);
			getUserInfo();
		}
		listenClickOnView(R.id.edit_commit);
	}
	
	/**
	 * Asks the server to text a verification code. A successful response body is not read; only a
	 * failure shows a toast.
	 */
	public  void getVCode(){
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("mobile",logIdExt.getText().toString());
		rParam.put("imsi", imsi);
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getVCode.do",rParam,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				hideLoading();
				super.onSuccess(statusCode, content);
			}
			
			@Override
			public  void onFailure(Throwable error,String content){
				hideLoading();
				ToastUtil.toast(R.string.httpReqError);
				super.onFailure(error, content);
			}
		});
	}
	
	/**
	 * 注册
	 */
	public void  Register(){
		// Reads the widgets directly rather than using the cached strings, so it does not depend
		// on getInfo having run.
		idCardstr = idCard.getText().toString();
		String invitationMobileStr = mInvitationMobile.getText().toString();
		RequestParams rParam = new RequestParams();
		if(nickName.getText().toString().equals("") || idCardstr.equals(""))
		{
			ToastUtil.toast("请填写必填项目");
		}else if (invitationMobileStr.length()!=0 && invitationMobileStr.length()!=4 && invitationMobileStr.length()!=11){
			ToastUtil.toast("推荐码必须为4位数或11位手机号");
		}else{
			showLoading();
			/**
			 * 输入：
			 * mobile(登录手机号)
			 * imsi 
			 * vcode 短信验证码
			 * nickName 
			 * idCard 身份证号
			 * treatementCard 医保卡
			 * invitationMobile 推荐码
			 * 输出：
			 * code:OK，否则msg为错误提示
			 */
			rParam.put("mobile", logIdExt.getText().toString());
			rParam.put("imsi", imsi);
			rParam.put("vcode", captcha.getText().toString());
			rParam.put("nickName", nickName.getText().toString());
			rParam.put("idCard", idCard.getText().toString().toUpperCase());
			rParam.put("treatementCard", treatementCard.getText().toString());
			rParam.put("invitationMobile", invitationMobileStr);
			showLoading();
			RequestFactory.post("http://203.0.113.10:8089/HospitalServer/userMobileRegister.do", rParam, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String content) {
					hideLoading();
					try {
						hideLoading();
						JSONObject obj = new JSONObject(content);
						if(obj.getString("code").equals("OK")){
							imsiLogin();
						}else{
							ToastUtil.toast(obj.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				protected void handleFailureMessage(Throwable error, String content) {
					super.handleFailureMessage(error, content);
					hideLoading();
					ToastUtil.toast(R.string.httpReqError);
				}
			});
		}
		
	}
	
	
	private void imsiLogin(){
		/**
		* 获取IMSI并提交给服务器登录
		*/
		getPhoneState();
		RequestParams rParam = new RequestParams();
		rParam.put("imsi", imsi);
		rParam.put("model", model);
		rParam.put("mobile", logIdExt.getText().toString());
		LogX.print(rParam.toString());
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/mobileLogin.do",rParam,new AsyncHttpResponseHandler(){	
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj =  new JSONObject(content);
					String code = obj.getString("code");
			        // On "OK", the server's userid, nickname and mobile are saved together with
			        // idCardstr, which was set in Register.
			        if (code.equals("OK")){
			        	JSONObject data = obj.getJSONObject("data");
			        	int userId = data.getInt("userid");
			        	String nickName = data.getString("nickname");
			        	String mobile = data.getString("mobile");
			        	PreferencesUtil.saveLoginInfo(userId, nickName, mobile,idCardstr);
			        	/**
			        	 * 保存同步到联系人列表
			        	 */
			        	saveToUserContent(nickName,mobile);
			        	UserInfoActivity.this.finish();  
			        }
			        // Only "OK" and "missMatch" produce visible results; any other code leaves the
			        // screen open with no message.
			        if(code.equals("missMatch")){
			        	ToastUtil.toast("登陆失败");
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void handleFailureMessage(Throwable error,
					String content) {
				super.handleFailureMessage(error, content);
			}
		});
	}
	
	/**
	 * 通知服务器用户首次登录
	 */
	private void showWelcome(){
		RequestParams rParam = new RequestParams();
		rParam.put("userMobile", PreferencesUtil.getMobile(this));
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/firstTimeLogin.do",rParam,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}
			@Override
			public  void onFailure(Throwable error,String content){
				super.onFailure(error, content);
			}
		});
	}
	
	/**
	 * Inserts the user into the DataModel.Constact provider, then sets the JPush alias to the
	 * mobile number.
	 */
	private void saveToUserContent(String nickName,String mobile){
		ContentValues values = new ContentValues();
		values.put("name", nickName);
		values.put("mobile", mobile);
		values.put("identity", idCardstr);
		getContentResolver().insert(DataModel.Constact.CONTENT_URI, values);
		
		//设置极光设备别名，为登录ID
		JPushInterface.setAlias(UserInfoActivity.this, mobile, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				//设置失败时只记录错误码
				if(responseCode!=0){
					LogX.print("JPUSH ALIAS IS SET ERROR ,ERRORCODE  = "+responseCode);
				}else{
					showWelcome();
				}
			}
		});
	}
	private void getPhoneState(){
		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// getSubscriberId can return null, for example with no SIM; TextUtils.isEmpty treats null
		// and "" alike.
		imsi = mTelephonyMgr.getSubscriberId();
		model = Build.MODEL; 
		if(TextUtils.isEmpty(imsi)){
			ToastUtil.showMessageOnExit("您没有插入手机SIM卡，  请插入后重试！",UserInfoActivity.this);
		}
	}
	
	
	/**
	 * Loads the saved profile for the user id stored in PreferencesUtil and fills the form fields.
	 */
	private void getUserInfo(){
		   showLoading();
		   RequestParams rParam = new RequestParams();
		   rParam.put("userid",PreferencesUtil.getUserId(this)+"");
		   
		   RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getUserInfo.do", rParam, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				hideLoading();
				JSONObject data;
				try {
					if(content!=null){
						JSONObject obj = new JSONObject(content);
						data = (JSONObject)getRespData(obj);
						// A missing ID or insurance value leaves the field empty with a hint
						// instead of setting text.
						if(data.has("idNum")){
							String idNum = data.getString("idNum");
							idCard.setText(idNum);
						}else{
							idCard.setHint("请输入身份证号！");
						}
						if(data.has("healthInsurance")){
							String healthInsurance = data.getString("healthInsurance");
							treatementCard.setText(healthInsurance);
						}else{
							treatementCard.setHint("请输入医保卡号！");
						}
						// The hint is decided before medicalCard is filled from
						// PreferencesUtil.getCardNo below, so it shows only if that stored value
						// is empty too.
						if(medicalCard.getText().toString().trim().equals(""))
							medicalCard.setHint("请输入病人登记号！");
							
						// getString throws when nickname is absent, which skips the medicalCard
						// line after it; the catch only prints the exception.
						String nickname = data.getString("nickname");
						nickName.setText(nickname);
						medicalCard.setText(PreferencesUtil.getCardNo(UserInfoActivity.this));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				super.onFailure(error, content);
			}		   
		   });
	}
	
	//验证码倒计时
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {//计时完毕时触发 
			catpchBtn.setText("重新获取");
			catpchBtn.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示 
			// The button is disabled again on every tick, and only onFinish makes it clickable and
			// relabels it.
			catpchBtn.setClickable(false);
			catpchBtn.setText(millisUntilFinished/1000 + "秒");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the SMS observer registered in initView, so it no longer writes into this
		// activity's captcha field.
		getContentResolver().unregisterContentObserver(content);
	}
}
