/*
 * Lays out the floor navigation image, then, after the first layout pass gives it a height, sets
 * its width from that height so the picture is not stretched.
 */
package com.brivatia.hospital.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brivatia.hospital.R;
import com.brivatia.hospital.component.FloorImageViewShi;

public class FloorShiActivity extends BaseActivity {

    FloorImageViewShi image;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_hospital_floor_shi);
        setTextViewInfo(R.id.title_label, "楼层导航");
        image = (FloorImageViewShi) findViewById(R.id.floor);
        image.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Done before the layout parameters change, because that change requests a
                        // new layout and a listener still registered would run on every pass.
                        image.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        // keep the floor image's 600:919 aspect ratio
                        int height = image.getHeight();
                        // For example, a height of 1838 gives 1838 * 600 / 919 = 1200, whereas
                        // computing 600 / 919 first would truncate to 0.
                        int newWidth = height * 600 / 919;

                        ViewGroup.LayoutParams lp = image.getLayoutParams();
                        lp.width = newWidth;
                        image.setLayoutParams(lp);

                    }

                });
    }
}
