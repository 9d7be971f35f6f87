/*
 * Collects a feedback message and contact details and posts them, together with the stored user
 * id, to the feedback endpoint. It then shows the server's reply text as a toast.
 */
package com.brivatia.hospital.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
	TextView        titleYjfk ;
    String questStr = "";
    String linkStr = "";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advice_sign_up:
			// Order matters here: sendFeedBack reads the fields that getEditInfo has just copied
			// from the two inputs.
			getEditInfo();
			sendFeedBack();
			break;
			default:
				break;
		}
	}
	
	private void getEditInfo(){
		questStr = ((EditText) findViewById(R.id.user_question)).getText().toString();
		linkStr = ((EditText) findViewById(R.id.link)).getText().toString();
	}
	
	private void sendFeedBack() {
		// Both fields are required; if either is empty, only a hint toast is shown and no request
		// is sent.
		if(!questStr.equals("")&&!linkStr.equals("")){
			showLoading("正在提交您的宝贵建议……");
			RequestParams rParam = new RequestParams();
			rParam.put("info", questStr);
			rParam.put("link", linkStr);
			// The user id is sent as a string, built by concatenating it onto an empty string.
			rParam.put("userid",""+PreferencesUtil.getUserId(this));
			
			RequestFactory.post("http://203.0.113.10:8089/HospitalServer/feedBack.do", rParam,
					new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					try {
						// The loading indicator is hidden before the body is parsed, so it clears
						// even when the reply is not valid JSON.
						hideLoading();
						JSONObject result = new JSONObject(content);
						// The reply is expected to be a JSON object with a "msg" string, which is
						// shown to the user as-is.
						String  msg = result.getString("msg");
						ToastUtil.toast(msg);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}  
				
				@Override
				public void onFailure(Throwable error) {
					hideLoading();
					ToastUtil.toast(R.string.httpReqError);
				}
			});
			
			
		}else{
			ToastUtil.toast("请填写您的意见和您的联系方式，以便于我们更好的改进产品！");
		}
		
	}


	@Override
	public void initView() {
		setContentView(R.layout.activity_feed_back);
		listenClickOnView(R.id.advice_sign_up);
		titleYjfk = (TextView)findViewById(R.id.title_label);
		titleYjfk.setText("意见反馈");
		 
	}

 
}
