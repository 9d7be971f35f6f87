/*
 * Shows the meal-ordering web pages in a WebView and uses the native WeChat pay SDK to pay for an
 * order. Pages are loaded from the "url" extra. shouldOverrideUrlLoading sorts each link: the exit
 * URL closes the screen, tel: links open the dialer, and the pay-token URL is parsed into
 * parameters for callWxPay. callWxPay saves the order number and openid to preferences before
 * sending the pay request. When a local broadcast reports the pay result, the receiver reads those
 * saved values back and loads the result page. The receiver is registered in initView and
 * unregistered in onDestroy, so initView must run before the activity is destroyed.
 */
package com.brivatia.hospital.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SimpleArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.brivatia.hospital.R;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MealWebActivity extends BaseActivity {

    private WebView web;
    /**
     * Shown at the start of initView and dismissed only in onPageFinished, because it is created
     * as not cancelable.
     */
    ProgressDialog dialog;
    LocalBroadcastManager localBroadcastManager;

    /**
     * Lives from initView to onDestroy; onDestroy unregisters it unconditionally, so it must have
     * been registered first.
     */
    BroadcastReceiver broadcastReceiver;
    @Override
    public void onClick(View v) {
    }

    @Override
    public void initView() {
        //注册广播接收，用于接收微信支付结果
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra gets the default 0, so it is treated as a
                // successful payment.
                int result = intent.getIntExtra("payResult", 0); //0: success
                // The openid and order number were saved by callWxPay just before sendReq, so this
                // URL only points at a real order after a payment has been started from this
                // screen.
                String url = "http://203.0.113.10:8089/HospitalServer/zcwap/zf_show.do?openid=" + PreferencesUtil.getMealOpenId(MealWebActivity.this)
                        + "&orderbh="+PreferencesUtil.getMealOrderNo(MealWebActivity.this);
                // Only result 0 maps to check=1; any other value, such as -1 or -2, maps to
                // check=-1.
                if(result == 0){
                    url += "&check=1";
                }else{
                    url += "&check=-1";
                }
                web.loadUrl(url);

                //reset pay flag and code
                PreferencesUtil.mealWxPayComplete(MealWebActivity.this);
            }
        };
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The action string must match exactly the one used by whatever broadcasts the pay result,
        // or this receiver never fires.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.brivatia.meal_wx_pay_complete"));

        setContentView(R.layout.activity_meal_web);
        web = (WebView) findViewById(R.id.web_meal);

        // The last two arguments make it indeterminate and not cancelable, so the user cannot
        // dismiss it with back while the first page loads.
        dialog = ProgressDialog.show(this, "请稍后...", "正在加载网页数据...", true, false);
        // Replaces the WebView's JavaScript dialogs with native AlertDialogs. Every path out of
        // each dialog must call confirm or cancel on the result, or the page's script stays
        // blocked waiting for an answer.
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MealWebActivity.this);
                alertDialog.setTitle("提示");
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An alert only needs to be acknowledged, so both the button and a cancel
                        // end it the same way.
                        result.cancel();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                alertDialog.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MealWebActivity.this);
                alertDialog.setTitle("提示");
                alertDialog.setMessage(message);
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button makes the page's confirm() return true; the negative
                        // button and cancelling both make it return false.
                        result.confirm();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                alertDialog.show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("对话框").setMessage(message);

                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                builder.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text becomes the return value of the page's prompt(); the
                        // neutral button and cancelling return null to the script.
                        result.confirm(et.getText().toString());
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes every key, including back, so the prompt can only be closed
                        // through its buttons.
                        return true;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });

        String msgUrl = getIntent().getStringExtra("url");
        final String title = getIntent().getStringExtra("title");

        // Every branch of shouldOverrideUrlLoading handles the URL itself and then returns true,
        // so the WebView never navigates on its own.
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, including later navigations, not just the first
                // load.
                dialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Compared as an exact string, so a query string or trailing slash on this URL
                // does not match.
                if ("http://www.portal.example/exit".equals(url)) {

                    finish();
                } else if (url.startsWith("tel:")) {

                    // Takes the run of digits at the end of the URL; for example, "tel:0571888"
                    // gives "0571888".
                    String pattern = "[0-9]\\d*$";
                    Pattern r = Pattern.compile(pattern);
                    Matcher m = r.matcher(url);
                    LogX.print("tel url is --->" + url);

                    // If the URL does not end in a digit, nothing happens, and the tel: link is
                    // still swallowed by the return true below.
                    if (m.find()) {

                        callCustomPhone(m.group(0));
                    }
                } else if(url.contains("zcwap/mealWxToken.do?")){

                    ////后台返回支付参数，调起微信支付
                    String queryPatternStr = "\\w*=\\w*" ;
                    // Each match is one word-character key=value pair; for example,
                    // "...mealWxToken.do?prepayid=wx1&sign=AB" gives prepayid→wx1 and sign→AB.
                    Pattern queryPattern = Pattern.compile(queryPatternStr);
                    final Matcher queryMatcher = queryPattern.matcher(url);

                    final SimpleArrayMap<String, String> queryParam = new SimpleArrayMap<>();
                    while (queryMatcher.find()){
                        // keep empty keys/values so "name=" does not drop the value slot
                        String[] split = queryMatcher.group().split("=", -1);
                        // If a key repeats, put replaces the earlier value, so the last occurrence
                        // wins.
                        queryParam.put(split[0], split[1]);
                    }

                    //pay
                    MealWebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread because callWxPay shows toasts and calls the
                            // pay SDK.
                            callWxPay(queryParam);
                        }
                    });

                }else {

                    // Any other URL is loaded in the same WebView, so it is kept in the back
                    // history used by the key listener.
                    view.loadUrl(url);
                }

                return true;
            }
        };
        web.setWebViewClient(client);

        LogX.print("msgUrl====>" + msgUrl);
        web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // JavaScript is needed for the pages and for the alert, confirm and prompt handlers above
        // to be reached.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setSupportZoom(false);
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setUseWideViewPort(false);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Back walks the WebView's history first and closes the activity only when there is no
        // page left to go back to.
        web.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (web.canGoBack()) {

                            web.goBack();
                        } else {

                            finish();
                        }
                        return true;
                    }
                }
                // Other keys and key-up events are not consumed, so the WebView still handles
                // them.
                return false;
            }
        });
        if ("新手指导".equals(title)) {

            // For this title, blank data is loaded against the asset base URL first; the loadUrl
            // below still runs afterwards in every case.
            web.loadDataWithBaseURL("file:///android_asset/", null, "text/html", "utf-8", null);
        }
        web.loadUrl(msgUrl);
    }

    /**
     * Registers the app, checks that WeChat is installed and that it supports the pay API, and
     * shows a toast if either check fails. Otherwise it builds a PayReq from the parsed query
     * parameters. A key missing from the map leaves that field null.
     */
    protected void callWxPay(SimpleArrayMap<String, String> queryParam) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(MealWebActivity.this, null);

        final String WX_APP_ID = "YOUR_WX_APP_ID"; // 填应用AppId
        // 将该app注册到微信
        msgApi.registerApp(WX_APP_ID);

        //检查当前安装环境和平台是否支持支付
        boolean wxInstalled = msgApi.isWXAppInstalled();
        if(!wxInstalled){

            ToastUtil.toast("没有安装微信");
        }else{
            boolean supportPayAPI = msgApi.isWXAppSupportAPI();
            if(!supportPayAPI){

                ToastUtil.toast("当前版本不支持支付功能");
            }else {
                PayReq request = new PayReq();
                request.appId = WX_APP_ID;
                request.partnerId = "YOUR_WX_PARTNER_ID";
                request.prepayId= queryParam.get("prepayid");//微信预支付订单ID
                request.packageValue = "Sign=WXPay";
                request.nonceStr = queryParam.get("noncestr");
                request.timeStamp = queryParam.get("timestamp");
                request.sign = queryParam.get("sign");


                // Saved before sendReq because the pay-result receiver rebuilds the result URL
                // from these stored values.
                PreferencesUtil.saveMealWxPay(MealWebActivity.this, queryParam.get("orderbh"), queryParam.get("openid"));

                msgApi.sendReq(request);
            }
        }
    }

    private void callCustomPhone(String phone) {

        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intents = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone));
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intents);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the receiver does not outlive the activity.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }
}
