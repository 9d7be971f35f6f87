/*
 * Shows a menu of five health-history entries and opens the matching record screen for each.
 * onActivityCreated wires every entry to this fragment's onClick, which picks the target from the
 * clicked view's id. The registration-history entry first checks for a stored ID card number.
 */
package com.brivatia.hospital.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivatia.hospital.R;
import com.brivatia.hospital.ui.ClinicHistoryActivity;
import com.brivatia.hospital.ui.HospitalHistoryActivity;
import com.brivatia.hospital.ui.RegisterHistoryActivity;
import com.brivatia.hospital.ui.TestCheckActivity;
import com.brivatia.hospital.ui.UserInfoActivity;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;

/**
 * 就诊/住院历史记录
 */
public class HealthHistoryFragment extends Fragment implements View.OnClickListener {

	public HealthHistoryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_health_history, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up through the activity because onActivityCreated runs after this
		// fragment's view is attached. All five entries share one listener, and the switch in
		// onClick tells them apart.
		getActivity().findViewById(R.id.out_patient_records).setOnClickListener(this);
		getActivity().findViewById(R.id.my_living_his).setOnClickListener(this);
		getActivity().findViewById(R.id.fullcheck_records).setOnClickListener(this);
		getActivity().findViewById(R.id.image_check_records).setOnClickListener(this);
		getActivity().findViewById(R.id.my_his_regist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every branch, and each branch fills in its own target. The full-check
		// and image-check entries both open TestCheckActivity and differ only in the "type" extra,
		// "TEST" or "CHECK".
		Intent intent = new Intent();
		switch (v.getId()){
			case R.id.out_patient_records://门诊病历记录
				intent.setClass(this.getActivity(), ClinicHistoryActivity.class);
				intent.putExtra("type","CLINIC");
				getActivity().startActivity(intent);
				break;
			case R.id.my_living_his://住院病历记录
				intent.setClass(this.getActivity(), HospitalHistoryActivity.class);
				intent.putExtra("type","HOSPITAL");
				getActivity().startActivity(intent);
				break;
			case R.id.fullcheck_records://体检记录
				intent.setClass(this.getActivity(), TestCheckActivity.class);
				intent.putExtra("type","TEST");
				getActivity().startActivity(intent);
				break;
			case R.id.image_check_records://检查记录
				intent.setClass(this.getActivity(), TestCheckActivity.class);
				intent.putExtra("type","CHECK");
				getActivity().startActivity(intent);
				break;
			case R.id.my_his_regist://挂号记录
				//判断是否填写身份证号，没有填写，去个人中心页面填写后在查询（身份证号必填）！
				if(PreferencesUtil.getCardNo(getActivity())==null){
					intent.setClass(this.getActivity(), UserInfoActivity.class);
					getActivity().startActivity(intent);
					ToastUtil.toast("您没有填写身份证号，请填写后再进行查询！");
				}else{
					intent.setClass(this.getActivity(), RegisterHistoryActivity.class);
					getActivity().startActivity(intent);
				}
				break;
			default:
				break;
		}
	}
}
