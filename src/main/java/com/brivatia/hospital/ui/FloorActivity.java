/*
 * Shows a floor map image and, once the layout is measured, resizes the image's width to match the
 * map's proportions from its measured height.
 */
package com.brivatia.hospital.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brivatia.hospital.R;
import com.brivatia.hospital.component.FloorImageView;
import com.brivatia.hospital.utils.PreferencesUtil;

/**
 * 楼层导航
 * 
 */
public class FloorActivity extends BaseActivity {

	FloorImageView image;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_hospital_floor);
		setTextViewInfo(R.id.title_label, "楼层导航");
		image = (FloorImageView) findViewById(R.id.floor);
		// Hospital ids "01" through "05" all load the same map drawable; any other id keeps
		// whatever image the layout declares.
		if(TextUtils.equals("01", PreferencesUtil.getHospitalId(this))){
			image.setImageResource(R.drawable.map);
		}
		if(TextUtils.equals("02", PreferencesUtil.getHospitalId(this))) {
			image.setImageResource(R.drawable.map);
		}
		if(TextUtils.equals("03", PreferencesUtil.getHospitalId(this))) {
			image.setImageResource(R.drawable.map);
		}
		if(TextUtils.equals("04", PreferencesUtil.getHospitalId(this))) {
			image.setImageResource(R.drawable.map);
		}
		if(TextUtils.equals("05", PreferencesUtil.getHospitalId(this))) {
			image.setImageResource(R.drawable.map);
		}
		
		// The width can be computed only after layout, because getHeight returns 0 before the view
		// is measured. It keeps a 600:919 ratio with integer truncation; for example, a height of
		// 1838 gives a width of 1200, and a height of 1000 gives 652.
		image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {  
            // 当布局的状态或者控件的可见性发生改变回调的接口  
            @SuppressWarnings("deprecation")
			@Override  
            public void onGlobalLayout() {  
                //移除监听器，避免无限回调  
                image.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
                // 获取新的高度  
                int height = image.getHeight();  
                // 计算新的宽度  
                int newWidth = height * 600 / 919;  
                // 给组件设置新的宽度  
                ViewGroup.LayoutParams lp = image.getLayoutParams();  
                lp.width = newWidth;  
                image.setLayoutParams(lp);  
            }  
		}); 
	}
}
