/*
 * Builds a horizontal list row in code: an optional icon, a label that takes the spare width, and
 * a fixed-size square arrow on the right, in the order they are added. The one-argument
 * constructor also adds a hidden details button that enableDetails can swap in for the arrow. The
 * text constructor sets the label at once. The XML constructor reads the icon, label and arrow
 * image from the ListItemLayout styleable attributes and applies the selector background.
 */
package com.brivatia.hospital.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.hospital.R;

public class ListItemLayout extends LinearLayout {
	TextView labelV;
	TextView iconV;
	TextView arrowV;
	TextView detailsV;
	
	public ListItemLayout(Context context) {
		super(context);
		Resources res = context.getResources();
		int  margin = res.getDimensionPixelSize(R.dimen.list_item_margin);

		labelV = new TextView(context);
		labelV.setTextSize(17);
		labelV.setHeight(100);
		labelV.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, 0, 0, 0);
		// Weight 1 makes the label absorb whatever width the fixed-size arrow and the margins
		// leave.
		lp.weight = 1;
		labelV.setLayoutParams(lp);
		addView(labelV);

		arrowV = new TextView(context);
		arrowV.setBackgroundResource(R.drawable.forward);
		int w = res.getDimensionPixelSize(R.dimen.list_arrow_width);
		lp = new LayoutParams(w, w);
		lp.setMargins(0, 0, margin, 0);
		arrowV.setLayoutParams(lp);
		addView(arrowV);
		
		detailsV = new TextView(context);
		detailsV.setText("详情");
		detailsV.setBackgroundResource(R.drawable.btn);
		w = res.getDimensionPixelSize(R.dimen.list_arrow_width);
		lp = new LayoutParams(w, w);
		lp.setMargins(0, 0, margin, 0);
		detailsV.setLayoutParams(lp);
		// Starts hidden, so the row shows only the arrow until enableDetails is called.
		detailsV.setVisibility(View.GONE);
		addView(detailsV);
	}
	
	/**
	 * Uses detailsV and the arrowV field, which only the one-argument constructor assigns.
	 */
	public void enableDetails(OnClickListener l){
		detailsV.setVisibility(View.VISIBLE);
		detailsV.setOnClickListener(l);
		arrowV.setVisibility(View.GONE);
	}
	
	public void setText(String text){
		labelV.setText(text);
	}
	public ListItemLayout(Context context, String text ) {
		super(context);
		Resources res = context.getResources();
		int  margin = res.getDimensionPixelSize(R.dimen.list_item_margin);

		labelV = new TextView(context);
		labelV.setText(text);
		labelV.setTextSize(17);
		labelV.setHeight(100);
		labelV.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, 0, 0, 0);
		lp.weight = 1;
		labelV.setLayoutParams(lp);
		addView(labelV);

		// A local variable, so this constructor leaves the arrowV field unset.
		TextView arrowV = new TextView(context);
		arrowV.setBackgroundResource(R.drawable.forward);
		int w = res.getDimensionPixelSize(R.dimen.list_arrow_width);
		lp = new LayoutParams(w, w);
		lp.setMargins(0, 0, margin, 0);
		arrowV.setLayoutParams(lp);
		addView(arrowV);
	}
	
	public ListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addContent(context, attrs);
		setBackgroundResource(R.drawable.list_view_selector);
	}
	
	private void addContent(Context context, AttributeSet attrs){
		Resources res = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemLayout);
		int  margin = res.getDimensionPixelSize(R.dimen.list_item_margin);
		
		int id = a.getResourceId(R.styleable.ListItemLayout_icon, 0);
		// A missing icon attribute gives 0, so no icon view is added and the label starts at the
		// left margin.
		if(id > 0){
			iconV = new TextView(context);
			iconV.setBackgroundResource(id);
			int w = res.getDimensionPixelSize(R.dimen.list_icon_width);
			LayoutParams lp = new LayoutParams(w, w);
			lp.setMargins(margin, 0, margin, 0);
			iconV.setLayoutParams(lp);
			addView(iconV);
		}
		
		labelV = new TextView(context);
		String label = a.getString(R.styleable.ListItemLayout_label);
		labelV.setText(label);
		labelV.setTextSize(17);
		labelV.setHeight(100);
		labelV.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, 0, 0, 0);
		lp.weight = 1;
		labelV.setLayoutParams(lp);
		addView(labelV);

		TextView arrowV = new TextView(context);
		// An unset rightArrow gives resource 0, which clears the background, but the arrow view is
		// still added and keeps its square of space.
		int arrow = a.getResourceId(R.styleable.ListItemLayout_rightArrow, 0);
		arrowV.setBackgroundResource(arrow);
		int w = res.getDimensionPixelSize(R.dimen.list_arrow_width);
		lp = new LayoutParams(w, w);
		lp.setMargins(0, 0, margin, 0);
		arrowV.setLayoutParams(lp);
		addView(arrowV);
		// Recycled only after the last attribute read, because the TypedArray must not be used
		// after it is recycled.
		a.recycle();
	}

}
