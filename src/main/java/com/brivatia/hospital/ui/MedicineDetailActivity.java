/*
 * Fetches one medicine's details by the "id" from the starting intent and shows each text field as
 * HTML in its own WebView. Four heading views show and hide the section that follows each one:
 * indication, forbidden, attention and untowardEffect.
 */
package com.brivatia.hospital.ui;

import android.view.View;
import android.webkit.WebView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineDetailActivity extends BaseActivity {

	@Override
	public void onClick(View view) {
		
		// Each heading is paired with the view that follows it: tv6→tv7, tv8→tv9, tv10→tv11 and
		// tv12→tv13.
		switch (view.getId()) {
		case R.id.tv6:
			
			toggleVisible(R.id.tv7);
			
			break;
		case R.id.tv8:
			
			toggleVisible(R.id.tv9);
			break;
		case R.id.tv10:
			
			toggleVisible(R.id.tv11);
			break;
		case R.id.tv12:
			
			toggleVisible(R.id.tv13);
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.medicine_detail);
		// Defaults to 0 when the extra is absent, and that 0 is still sent to the server.
		int id = getIntent().getIntExtra("id", 0);
		
		listenClickOnView(R.id.tv6);
		listenClickOnView(R.id.tv8);
		listenClickOnView(R.id.tv10);
		listenClickOnView(R.id.tv12);
		
		RequestParams rParam = new RequestParams("id", id);
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/medicine/getDetail.do", rParam,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						if (getRespData(response) != null) {
							JSONObject data = (JSONObject) getRespData(response);

							try {
								// getString throws if name, type, ingredient or dose is missing,
								// which skips every field after it. The four optional sections are
								// guarded by has() so that their absence does not do this.
								setTitleLabel(data.getString("name"));
								setWebViewText(R.id.tv1,data.getString("name"));
								setWebViewText(R.id.tv2,data.getString("type"));
								setWebViewText(R.id.tv4,data.getString("ingredient"));
								setWebViewText(R.id.tv5,data.getString("dose"));
								if(data.has("indication")){
									setWebViewText(R.id.tv7,data.getString("indication"));
								}
									
								if(data.has("forbidden")){
									setWebViewText(R.id.tv9,data.getString("forbidden"));
								}
								
								if(data.has("attention")){
									setWebViewText(R.id.tv11,data.getString("attention"));
								}
								
								if(data.has("untowardEffect")){
									setWebViewText(R.id.tv13,data.getString("untowardEffect"));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
	
	/**
	 * The text is loaded as text/html, so any markup the server sends is rendered rather than
	 * shown literally.
	 */
	private void setWebViewText(int viewId,String text){
		WebView webView = (WebView)findViewById(viewId);
		webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
	}
	
	private void toggleVisible(int viewId){
		View view = findViewById(viewId);
		// Anything that is not VISIBLE, including INVISIBLE, becomes VISIBLE; only VISIBLE becomes
		// GONE.
		if(view.getVisibility() == View.VISIBLE){
			view.setVisibility(View.GONE);
		}
		else{
			view.setVisibility(View.VISIBLE);
		}
	}

}
