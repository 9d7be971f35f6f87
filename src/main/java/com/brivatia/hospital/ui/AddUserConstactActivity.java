/*
 * A form for adding or editing a saved patient contact with name, ID card number and mobile
 * number. initView binds the fields and reads an optional "patient" extra; when it is present the
 * form is prefilled and saving updates that row, otherwise saving inserts a new one. Submit first
 * normalizes the name and ID fields in place, then validates them and, only if every check passes,
 * writes through the content resolver and closes the screen.
 */
package com.brivatia.hospital.ui;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.utils.ChineseUtils;
import com.brivatia.hospital.utils.DataValidator;
import com.brivatia.hospital.utils.IDCardValid;
import com.brivatia.hospital.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddUserConstactActivity extends BaseActivity {

	private EditText mName;
	private EditText mIdentity;
	private EditText mMobile;
	private TextView mSubmit;
	/**
	 * Non-null only in edit mode; its id selects the row to update.
	 */
	PatientInfo mPatient;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				validData();
				break;
		}
	}

	/**
	 * The checks run in a fixed order and the first failure wins: it shows its toast and moves
	 * focus to the offending field, and nothing is saved. IDCardValidate returns an error message,
	 * so a non-empty result means invalid. An empty mobile is caught only after the ID number
	 * passes.
	 */
	private void validData() {
		fromatUserName();
		fromatIdentity();
		String name = mName.getText().toString();
		String mobile = mMobile.getText().toString();
		String identity = mIdentity.getText().toString();

		boolean isCancel = false;
		View view = null;

		if (TextUtils.isEmpty(name)) {
			isCancel = true;
			view = mName;
			ToastUtil.toast("请输入姓名");
		} else if (!ChineseUtils.checkInputChese(name)) {
			isCancel = true;
			view = mName;
			ToastUtil.toast("姓名必须为汉字");
		} else if (!IDCardValid.IDCardValidate(identity).isEmpty()){
			isCancel = true;
			view = mIdentity;
			ToastUtil.toast(IDCardValid.IDCardValidate(identity));
		} else if (TextUtils.isEmpty(mobile)) {
			isCancel = true;
			view = mMobile;
			ToastUtil.toast("请输入手机号码");
		} else if (!DataValidator.isIDCard(identity)) {
			isCancel = true;
			view = mIdentity;
			ToastUtil.toast("输入的身份证号码格式不正确");
		} else if (!DataValidator.isMobile(mobile)) {
			isCancel = true;
			view = mMobile;
			ToastUtil.toast("输入的手机号码格式不正确");
		}
		if (isCancel) {
			view.requestFocus();
		} else {
			saveToDb(name, mobile, identity);
		}
	}

	private void fromatIdentity() {
		// Upper-cases the ID number so a trailing lower-case letter is validated and saved in
		// upper case, e.g. "x" becomes "X".
		mIdentity.setText(mIdentity.getText().toString().toUpperCase());
	}

	private void fromatUserName() {
		// Character class of ASCII and full-width punctuation; every match is removed and the
		// result trimmed, e.g. " 张三！" becomes "张三".
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(mName.getText().toString());
		String name = m.replaceAll("").trim();
		mName.setText(name);
	}

	/**
	 * Both branches write the same three columns; the update matches on _id equal to the edited
	 * patient's id. The screen finishes after either write.
	 */
	private void saveToDb(String name, String mobile, String identity) {
		if (mPatient == null) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("mobile", mobile);
			values.put("identity", identity);
			getContentResolver().insert(DataModel.Constact.CONTENT_URI, values);
			ToastUtil.toast("保存成功！");
		} else {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("mobile", mobile);
			values.put("identity", identity);
			getContentResolver().update(DataModel.Constact.CONTENT_URI, values, " _id =?", new String[]{mPatient.getId()});
			ToastUtil.toast("修改成功！");
		}
		this.finish();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_user_constact);
		setTitleLabel("添加常用就诊人");

		bindViews();
		mSubmit.setOnClickListener(this);
		mPatient = (PatientInfo) getIntent().getSerializableExtra("patient");
		if (mPatient != null) {
			resetView();
		}
		// The name is cleaned again whenever its field loses focus, not only on submit.
		mName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					fromatUserName();
				}
			}
		});
	}

	private void resetView() {
		mName.setText(mPatient.getName());
		mIdentity.setText(mPatient.getIdentity());
		mMobile.setText(mPatient.getMobile());
	}

	private void bindViews() {
		mName = (EditText) findViewById(R.id.name);
		mIdentity = (EditText) findViewById(R.id.identity);
		mMobile = (EditText) findViewById(R.id.mobile);
		mSubmit = (TextView) findViewById(R.id.submit);
	}
}
