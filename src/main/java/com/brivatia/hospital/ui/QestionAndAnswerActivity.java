/*
 * Help screen. Six topic rows each open WebActivity with a bundled asset page and its title. The
 * feedback row opens FeedBackActivity. The submit button posts the typed question along with the
 * stored mobile number and user id.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class QestionAndAnswerActivity extends BaseActivity {

	private String questStr = "";
	private String linkStr = "";
	
	@Override
	public void onClick(View v) {
		
		// Each matched view id sets an asset URL and a title; the same intent is started after the
		// switch.
		Intent intent = new Intent(this,WebActivity.class);
		String url = "";
		String title = "";
		switch (v.getId()) {
		case R.id.yewushuoming:
			url = "file:///android_asset/yewushuoming.html";
			title = "业务说明";
			break;
		case R.id.yuyueguahao:
			url = "file:///android_asset/yuyueguahao.html";
			title = "预约挂号问题";
			break;
		case R.id.zhifu:
			url = "file:///android_asset/zhifu.html";
			title = "支付问题";
			break;
		case R.id.jiuzhentingzhen:
			url = "file:///android_asset/jiuzhentingzhen.html";
			title = "就诊/停诊问题";
			break;
		case R.id.xinshouzhidao:
			url = "file:///android_asset/xinshou.html";
			title = "新手指导";
			break;
		case R.id.qita:
			url = "file:///android_asset/qita.html";
			title = "其他";
			break;

		default:
			break;
		}
		
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_question_and_answer);
		listenClickOnView(R.id.yewushuoming);
		listenClickOnView(R.id.yuyueguahao);
		listenClickOnView(R.id.zhifu);
		listenClickOnView(R.id.jiuzhentingzhen);
		listenClickOnView(R.id.xinshouzhidao);
		listenClickOnView(R.id.qita);
		listenClickOnView(R.id.advice_sign_up);
		
		LinearLayout feedBack = (LinearLayout)findViewById(R.id.feedBack);
		
		feedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent is = new Intent(QestionAndAnswerActivity.this,FeedBackActivity.class);
				startActivity(is);
			}
		});

        Button advice_sign_up = (Button) findViewById(R.id.advice_sign_up);
        advice_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedBack();
            }
        });

		setTitleLabel("帮助");
	}

    /**
     * The contact field is the mobile number stored in preferences, not user input. If no number
     * is stored, submitting is refused even when the question has been filled in.
     */
    private void sendFeedBack() {
        questStr = ((EditText) findViewById(R.id.user_question)).getText().toString();
        linkStr = PreferencesUtil.getMobile(this);

        if(questStr.equals("") || linkStr.equals("")){

            ToastUtil.toast("请填写您的意见，以便于我们更好的改进产品！");
        }else {

            showLoading("正在提交您的宝贵建议……");

            RequestParams rParam = new RequestParams();
            rParam.put("info", questStr);
            rParam.put("link", linkStr);
            // Prefixed with "" so the user id is sent as its string form.
            rParam.put("userid", "" + PreferencesUtil.getUserId(this));

            RequestFactory.post("http://203.0.113.10:8089/HospitalServer/feedBack.do", rParam,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            String msg = null;

                            try {
                                // Called before parsing, so the loader is hidden even if the
                                // response is not valid JSON; in that case no toast is shown.
                                hideLoading();
                                msg = new JSONObject(response).getString("msg");
                                ToastUtil.toast(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // A network failure hides the loader and shows the generic
                            // request-error string.
                            hideLoading();
                            ToastUtil.toast(R.string.httpReqError);
                        }
                    });
        }
    }
}
