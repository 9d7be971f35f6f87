/*
 * Fetches a department's description and image gallery by department name. initView reads the
 * "depname" extra, uses it as the screen title and passes it to getDepInfo. getDepInfo posts the
 * name with the stored hospital id and parses the raw string reply. On code "OK", each element of
 * data loads gallery images and sets the text, so a later element's info overwrites an earlier
 * one's. Any other code shows a dialog whose button finishes the activity.
 */
package com.brivatia.hospital.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.component.AutoSwitchGallery;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentInfoActivity extends BaseActivity {
	TextView depInfoV;
	AutoSwitchGallery depImgV;
	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_department_info);
		depInfoV = (TextView)findViewById(R.id.dept_info);
		depImgV = (AutoSwitchGallery) findViewById(R.id.dept_img);
		String depName = getIntent().getStringExtra("depname");
		setTitleLabel(depName);
		getDepInfo(depName);
	}
	private void getDepInfo(String depName) {
		showLoading();
		RequestParams rParam = new RequestParams();
		rParam.put("hospId", PreferencesUtil.getHospitalId(this));
		rParam.put("depName", depName);
		LogX.print("rParam->"+rParam);
		RequestFactory.post("http://203.0.113.1:8089/HospitalServer/getDepInfo.do", rParam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String code = obj.getString("code");
					LogX.print("getDepInfo--->"+obj.toString());
					// Case-sensitive exact match, so a lowercase "ok" takes the dialog branch.
					if("OK".equals(code)){
						JSONArray data = obj.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							final JSONObject info = data.getJSONObject(i);
							if(info.has("img")){
								// img is a comma-separated list of file names: "a.jpg,b.jpg" gives
								// two downloads.
								String[] image = info.getString("img").split(",");
								downLoadImageWidthAutoGallery(image);
							}else {
								// Without img the gallery is hidden rather than left empty.
								depImgV.setVisibility(View.GONE);
							}
							// A missing info key throws here and jumps to the catch, which still
							// hides the loading indicator.
							String infoStr = info.getString("info");
							depInfoV.setText(infoStr);
						}
					}else{
						new AlertDialog.Builder(DepartmentInfoActivity.this).setTitle("通知")
								.setMessage("科室暂无详情!")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										finish();
									}
								}).show();
					}
					// Reached on both the OK and dialog branches, so loading is hidden either way.
					hideLoading();
				} catch (JSONException e) {
					e.printStackTrace();
					hideLoading();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				hideLoading();
				ToastUtil.toast(R.string.httpReqError);
			}
		});
	}

	/**
	 * Starts one asynchronous load per file name, building each address from the server's image
	 * folder plus the name. Pictures are appended as their downloads finish, which need not match
	 * the order in the array.
	 */
	protected void downLoadImageWidthAutoGallery(String[] image) {
		for (int i = 0; i < image.length; i++) {
			ImageLoader.getInstance().loadImage("http://203.0.113.1:8089/HospitalServer/newsImage/" + image[i], new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				// Failed downloads are skipped silently, so the gallery shows only the images that
				// loaded.
				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					depImgV.addPictrue(bitmap);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
		}
	}
}
