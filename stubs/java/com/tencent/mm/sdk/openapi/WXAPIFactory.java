// Stand-in for WeChat SDK's API factory: a pay request comes straight back to the app's wxapi.WXPayEntryActivity, unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	/** errCode of every pay response; only tests may change it. */
	public static int payErrCode = -1;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			// True even when WeChat is absent, unlike the real check.
			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean isWXAppSupportAPI() {
				return true;
			}

			// Opens the app's own result screen instead of WeChat's payment page.
			public boolean sendReq(BaseReq req) {
				Intent i = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				i.putExtra("wx_prepay_id", ((PayReq) req).prepayId);
				context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx_prepay_id")) {
					return false;
				}
				BaseResp resp = new BaseResp() {
					public int getType() {
						return ConstantsAPI.COMMAND_PAY_BY_WX;
					}
				};
				resp.errCode = payErrCode;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
