/*
 * A second building map with three tappable regions, using the same touch dispatch as
 * FloorImageView. A touch-down is converted to percentages of the view's width and height and
 * tested against polygons for buildings 1 to 3. When at least one matches, FloorInfoActivity
 * starts with the last matching number as the "buildNo" extra. Here the regions are slanted
 * outlines rather than rectangles.
 */
package com.brivatia.hospital.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brivatia.hospital.ui.FloorInfoActivity;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.Polygon;

public class FloorImageViewQu extends ImageView {
	private Context context;
	int hight;
	int width;

	public FloorImageViewQu(Context context) {
		super(context);
		this.context = context;
	}
	public FloorImageViewQu(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}
	public FloorImageViewQu(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(MotionEvent.ACTION_DOWN == event.getAction()){
			boolean isOnClick = false;
			hight = getHeight();
			width = getWidth();
			float x_point = getXPoint(event.getX());
			float y_point = getYPoint(event.getY());
			
			// Building 1 is tested first and 3 last, so when regions overlap at a point the higher
			// number is sent.
			Intent i = new Intent(context,FloorInfoActivity.class);
			
			// 判断点击的楼号
			if(isBuild01No1(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "1");
			}
			if(isBuild01No2(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "2");
			}
			if(isBuild01No3(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "3");
			}
			if(isOnClick){
				context.startActivity(i);
			}
		}
		return super.onTouchEvent(event);
	}
	
	// 根据点击图片的坐标，转换为百分比坐标
	private float getYPoint(float y) {
		// A zero height before layout makes this Infinity or NaN.
		return (y / hight)*100;
	}
	
	// 根据点击图片的坐标，转换为百分比坐标
	private float getXPoint(float x) {
		return (x / width)*100;
	}
	
	// 区域判断
	private boolean isBuild01No3(float x , float y) {
		LogX.print("33333333"+ "is3");
		Polygon polygon = new Polygon();
		polygon.add(53.24859f, (float) 58.38103);
		polygon.add(74.0113f,(float) 45.543743);
		polygon.add(93.079094f, (float) 44.235485);
		polygon.add(97.0339f, (float) 52.00327);
		polygon.add(76.129944f, (float) 54.701553);
		polygon.add(58.898304f,(float) 65.49468);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No2(float x , float y) {
		Polygon polygon = new Polygon();
		LogX.print("2222222222"+ "is2");
		polygon.add(31.21469f, (float) 32.05233);
		polygon.add(46.468925f, (float) 22.485691);
		polygon.add(65.96045f, (float) 43.417824);
		polygon.add(49.152542f, (float) 53.63859);
		return polygon.contains(x, y);
	}

	/**
	 * A six-point outline that reaches down to y 72.28 and left to x 1.84 percent, near the
	 * image's left edge.
	 */
	private boolean isBuild01No1(float x , float y) {
		LogX.print("11111111111111111111"+ "is1");
		Polygon polygon = new Polygon();
		polygon.add(23.163841f, (float) 25.347506);
		polygon.add(29.237288f, (float) 31.561733);
		polygon.add(23.022598f, (float) 34.668846);
		polygon.add(42.090397f, (float) 58.38103);
		polygon.add(25.9887f, (float) 72.28127);
		polygon.add(1.8361582f, (float) 37.93949);
		return polygon.contains(x, y);
	}
}
