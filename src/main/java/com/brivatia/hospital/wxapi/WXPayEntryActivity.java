/*
 * Receives WeChat Pay results: handleIntent passes the launching intent to onResp, both in
 * onCreate and in onNewIntent when the activity is reused. Meal payments that succeed or fail are
 * sent on as a local broadcast, and the activity closes at once. Any other pay result, including a
 * cancelled meal payment, appears in a dialog whose OK button closes the activity and, on success,
 * opens RegisterHistoryActivity.
 */
package com.brivatia.hospital.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.brivatia.hospital.R;
import com.brivatia.hospital.ui.RegisterHistoryActivity;
import com.brivatia.hospital.utils.Constants;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	/**
	 * Text shown in the dialog; it stays empty when errCode is not 0, -1 or -2.
	 */
	String respCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(final BaseResp resp) {
		boolean isMealWxPay = PreferencesUtil.getMealWxPayState(this);
		// Only pay responses are handled; other response types do nothing.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			
			if(resp.errCode == -1){
				respCode="支付失败";
			}else if(resp.errCode == -2){
				respCode="用户取消了支付";
			}else if(resp.errCode == 0){
				respCode="支付成功";
			}
			// A cancelled meal payment (-2), or any other code, goes to the dialog instead of the
			// broadcast.
			if(isMealWxPay && (resp.errCode==-1 || resp.errCode==0)){
				//饭菜支付
				LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
				Intent intent_meal = new Intent("com.brivatia.meal_wx_pay_complete");
				// Receivers get the raw errCode: 0 for success or -1 for failure.
				intent_meal.putExtra("payResult", resp.errCode);
				mLocalBroadcastManager.sendBroadcast(intent_meal);
				finish();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_tip);
				builder.setMessage(getString(R.string.pay_result_callback_msg, respCode));
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if(resp.errCode == -1){
							respCode="支付失败";
						}else if(resp.errCode == -2){
							respCode="用户取消了支付";
						}else if(resp.errCode == 0){
							respCode="支付成功";
							// Only a successful payment opens the registration history before this
							// activity finishes.
							startActivity(new Intent(WXPayEntryActivity.this,RegisterHistoryActivity.class));
						}
						finish();
					}
				});
				builder.show();
			}
		}
	}
}
