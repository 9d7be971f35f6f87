/*
 * Shows a payment web page under a title bar, loading the URL passed in the launching intent's
 * "url" extra. A progress dialog covers each page load and is dismissed when the page finishes.
 * Once a finished page's URL contains "success", the activity returns RESULT_OK to its caller and
 * closes.
 */
package com.brivatia.hospital.ui;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.utils.LogX;

/**
 * 打开银联支付页面
*/

public class UnionPayWebViewActivity extends BaseActivity {

	ProgressDialog dialog;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		LinearLayout linear = new LinearLayout(UnionPayWebViewActivity.this);
		linear.setOrientation(LinearLayout.VERTICAL);
		View view = LayoutInflater.from(UnionPayWebViewActivity.this).inflate(
				R.layout.title_bar, null);
		((TextView) view.findViewById(R.id.title_label)).setText("预约支付");
		// Indeterminate and not cancelable; it stays up until onPageFinished dismisses it.
		dialog = ProgressDialog.show(UnionPayWebViewActivity.this, "请稍后...",
				"正在加载网页数据...", true, false);
		
		
		WebView web  = new WebView(UnionPayWebViewActivity.this);
		WebViewClient client = new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
				/*在支付成功时跳转的页面URL中会有接口支付成功的关键字段"success"*/
				if(url.indexOf("success") != -1){ 
					// This is the only place a result is set, so leaving any other way gives the
					// caller the default RESULT_CANCELED.
					setResult(RESULT_OK);
					finish();
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true keeps every link inside this WebView, and the dialog is shown
				// again until the next onPageFinished.
				dialog.show();
				view.loadUrl(url);
				return true;
			}
		};
		web.setWebViewClient(client);


		String msgUrl   = getIntent().getStringExtra("url");
		LogX.print("msgUrl====>" + msgUrl);
		
	
		
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadWithOverviewMode(true); 
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  
		web.loadUrl(msgUrl);
		// The title bar is added first so that it sits above the web content in the vertical
		// layout.
		linear.addView(view);
		linear.addView(web);
		this.setContentView(linear);
	}
}
