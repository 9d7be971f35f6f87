/*
 * Makes an ExpandableListView measure to the full height of all its rows, so a scrolling parent
 * scrolls the whole list and the list never scrolls on its own.
 */
package com.brivatia.hospital.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 在滚动视图中显示全部行的 ExpandableListView
 */
public class NoScrollExpandableListView extends ExpandableListView {

	public NoScrollExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Replaces the parent's height limit with AT_MOST and a very large size; ListView sums its
		// rows under AT_MOST, and the right shift keeps the size within the bits MeasureSpec
		// leaves below its two mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
