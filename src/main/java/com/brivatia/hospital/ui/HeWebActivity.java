/*
 * Opens a web payment page in a WebView, with the query string taken from the "params" intent
 * extra, and watches the page's navigations to detect the payment outcome.
 */
package com.brivatia.hospital.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brivatia.hospital.R;

@SuppressLint("SetJavaScriptEnabled")
public class HeWebActivity extends BaseActivity {

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_web);
		WebView webView;
		webView = (WebView) findViewById(R.id.hewebView);
		// Appended to the URL as it is, so the caller must pass an already encoded query string.
		String params =  getIntent().getStringExtra("params");
		String url = "http://203.0.113.10:8089/HospitalServer/page/hepay/token.do?" + params;
		webView.loadUrl(url);
		 webView.getSettings().setJavaScriptEnabled(true); 
		 webView.setWebViewClient(new WebViewClient(){
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the payment page redirects to these addresses to report its result
				if(url.startsWith("http://www.company.example/failed")){
					Toast.makeText(HeWebActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(HeWebActivity.this, BookInfoActivity.class);
					intent.putExtra("resultCode", "error");
					intent.putExtra("msg", "未挂号成功!");
					startActivity(intent);
					finish();
				}else if(url.startsWith("http://www.company.example/successed")){
					Toast.makeText(HeWebActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					jumpToActivity(RegisterHistoryActivity.class);
					finish();
				}else{
					view.loadUrl(url);
				}
				// Returning true tells the WebView this method handled the navigation. The else
				// branch reloads ordinary links in the same view so they stay in the app, while
				// the two result addresses close this screen and open a follow-up screen.
				return true;
			}
		 });
		        
	}

}
