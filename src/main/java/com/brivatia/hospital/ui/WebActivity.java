/*
 * Shows the web page passed in the url extra on a screen built in code: a 50 dp title bar labelled
 * from the title extra, above a full-size WebView. A modal progress dialog opens before loading;
 * the WebViewClient reopens it for each link followed inside the view and closes it when a page
 * finishes. The back key steps back through the WebView history before closing the activity.
 */
package com.brivatia.hospital.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.utils.LogX;

public class WebActivity extends BaseActivity {
	ProgressDialog dialog;
	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void initView() {
		String msgUrl = getIntent().getStringExtra("url");
		String title  = getIntent().getStringExtra("title");
		LinearLayout linear = new LinearLayout(this);
		linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setBackgroundColor(Color.WHITE);

		View view = LayoutInflater.from(this).inflate(R.layout.title_bar, null);
		// applyDimension turns 50 dp into pixels for this screen, e.g. 100 px at density 2.0, and
		// the cast truncates the float.
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics())));

		// A null or empty title falls back to the default label.
		if(!TextUtils.isEmpty(title)){
			((TextView)view.findViewById(R.id.title_label)).setText(title);
		}else{
			((TextView)view.findViewById(R.id.title_label)).setText("详情");
		}
		// Indeterminate and not cancelable, so the user cannot dismiss it; only onPageFinished
		// closes it.
		dialog = ProgressDialog.show(this, "请稍后...","正在加载网页数据...", true,false);
		final WebView web = new WebView(this);
		WebViewClient mWebViewClient = new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				dialog.show();
				view.loadUrl(url);
				return true;
			}
		};
		web.setWebViewClient(mWebViewClient);
		LogX.print("msgUrl====>"+msgUrl);
		web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		web.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the down event of the back key is consumed; other keys return false and get
				// default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					if (web.canGoBack()) {
						web.goBack();  //后退
					}
					else
					{
						finish(); //退出
					}
					return true;
				}
				return false;
			}
		});
		if("新手指导".equals(title)){
			web.loadDataWithBaseURL("file:///android_asset/", null, "text/html", "utf-8", null);
		}
		web.loadUrl(msgUrl);
		linear.addView(view);
		linear.addView(web);
		setContentView(linear);
	}



}
