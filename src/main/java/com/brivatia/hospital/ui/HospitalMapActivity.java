/*
 * Shows a static hospital map chosen by the stored hospital id and set as the ImageView's
 * background.
 */
package com.brivatia.hospital.ui;

import android.view.View;
import android.widget.ImageView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.utils.PreferencesUtil;

public class HospitalMapActivity extends BaseActivity {
    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_hospital_map);
        setTextViewInfo(R.id.title_label, "医院地图");
        ImageView map = (ImageView) findViewById(R.id.map);
        // Four ids each map to one drawable; any other id gets no background from this code and
        // keeps whatever the layout defines.
        if ("001".equals(PreferencesUtil.getHospitalId(this))) {
            map.setBackgroundResource(R.drawable.hosiptal_map_shi);
        } else if ("02".equals(PreferencesUtil.getHospitalId(this))) {
            map.setBackgroundResource(R.drawable.hosiptal_map_xinnao);
        } else if ("021100031".equals(PreferencesUtil.getHospitalId(this))) {
            map.setBackgroundResource(R.drawable.zizhiqu);
        } else if ("06".equals(PreferencesUtil.getHospitalId(this))) {
            map.setBackgroundResource(R.drawable.kouqiang);
        }
    }

}
