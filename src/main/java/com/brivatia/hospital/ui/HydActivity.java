/*
 * Shows the details of one examination report. initView binds the text views, hides the title's
 * right button and reads the "cardid" extra, then getCheck fills the views from the JSON object
 * passed as the "item" extra. No request is made; all data comes from the launching intent.
 */
package com.brivatia.hospital.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.hospital.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HydActivity extends BaseActivity {
	private TextView hxdTitle, nameTxt,numberTxt,InspectionTxt,DiagnosisTxt,reportdoctoreTxt,InspectionDateTxt;
	private TextView reportdateTxt,oddNumberTxt,timeText;
	private ImageView hydImg;
	private Button rightbtn;
	String TakeSingle = "";
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initView() {
		setContentView(R.layout.hyd_layout);
		hxdTitle = (TextView) findViewById(R.id.title_label);
		hxdTitle.setText("检查报告详情");
		hydImg = (ImageView) findViewById(R.id.hyd_img);
		nameTxt=(TextView) findViewById(R.id.nameTxt);
		numberTxt=(TextView) findViewById(R.id.numberTxt);
		InspectionTxt=(TextView) findViewById(R.id.InspectionTxt);
		oddNumberTxt=(TextView) findViewById(R.id.odd_numberTxt);
		InspectionDateTxt=(TextView) findViewById(R.id.InspectionDateTxt);
		DiagnosisTxt=(TextView) findViewById(R.id.DiagnosisTxt);
		reportdateTxt=(TextView) findViewById(R.id.reportdateTxt);
		reportdoctoreTxt=(TextView) findViewById(R.id.reportdoctoreTxt);
		timeText=(TextView) findViewById(R.id.timeText);
		rightbtn=(Button) findViewById(R.id.rightbtn);
		rightbtn.setVisibility(View.GONE);
		// Intent.getExtras returns null when the intent carries no extras, so the caller must pass
		// at least this one.
		TakeSingle = getIntent().getExtras().getString("cardid");
		getCheck();
	}
	/**
	 * Views are filled in order, and getString throws JSONException on a missing key, so the views
	 * after that key keep their layout text.
	 */
	public void getCheck() {
		try {
			JSONObject json  = new JSONObject(getIntent().getStringExtra("item"));
			System.out.println("json=" + json);
			nameTxt.setText(json.getString("HISORDER_CNAME")); //姓名
			numberTxt.setText(json.getString("CBLKH")); //住院号
			InspectionTxt.setText(json.getString("HISORDER_CEXAM_ITEM")); //检查项
			oddNumberTxt.setText(json.getString("CACCNO"));   //检查单号
			InspectionDateTxt.setText(json.getString("DCHECKDATE")); //检查日期
			String str = json.getString("RIS_BG_CBGZD");
			// replace removes every ordinary space, including those between words, and trim then
			// strips what is left at the ends, such as line breaks: " a b\n" becomes "ab".
			DiagnosisTxt.setText(str.replace(" ", "").trim());     //检查所见
			reportdateTxt.setText(json.getString("RIS_BG_DBGSJ")); //报告日期
			timeText.setText(json.getString("DDJSJ"));
			reportdoctoreTxt.setText(json.getString("RIS_BG_CBGYSXM"));//报告医生
			((TextView) findViewById(R.id.genderTxt)).setText(json.getString("HISORDER_CSEX"));//性别
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
