/*
 * A ScrollView with only the inflation constructor, so it is created from layout XML and adds no
 * behaviour of its own.
 */
package com.brivatia.hospital.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollViewListener 的参数类型（应用中未使用）
 */
public class ObservableScrollView extends ScrollView {

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
