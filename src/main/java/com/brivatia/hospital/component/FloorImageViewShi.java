/*
 * Turns a press on this image into a building choice. On touch-down the point is scaled to a
 * percent of the view's current size and tested against three fixed rectangular areas. When one
 * holds it, FloorInfoActivity is started with that area's number as the "buildNo" extra. Because
 * the size is read on every press, the areas follow the image at whatever size it is drawn.
 */
package com.brivatia.hospital.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brivatia.hospital.ui.FloorInfoActivity;
import com.brivatia.hospital.utils.Polygon;

public class FloorImageViewShi extends ImageView{
	private Context context;
	public FloorImageViewShi(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	public FloorImageViewShi(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
	}

	public FloorImageViewShi(Context context) 
	{
		super(context);
		this.context = context;
	}
	
	/**
	 * Set from getHeight() and getWidth() on each touch-down; getXPoint and getYPoint read them,
	 * so they must be refreshed before the scaling calls.
	 */
	int hight;
	int width;

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Touch position is converted to percent of the view size and matched against each building area
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			boolean isOnClick = false;
			hight = getHeight();
			width = getWidth();
			float x_point = getXPoint(event.getX());
			float y_point = getYPoint(event.getY());
			
			Intent intent = new Intent(context, FloorInfoActivity.class);
			// Each match overwrites the extra, so if areas overlapped the last match would win;
			// the three areas as given are disjoint. Example: in a 1000x800 view a press at (500,
			// 400) scales to (50, 50), which lies inside area 0 only.
			if(isBuild01No0(x_point, y_point)== true)
			{
				intent.putExtra("buildNo", "0");
				isOnClick = true;
			}
			if(isBuild01No1(x_point, y_point)== true)
			{
				intent.putExtra("buildNo", "1");
				isOnClick = true;
			}
			if(isBuild01No2(x_point, y_point)== true)
			{
				intent.putExtra("buildNo", "2");
				isOnClick = true;
			}
			
			if(isOnClick)
			{
				context.startActivity(intent);
			}
			
		}
		// The super call runs whether or not an activity was started, so the view's normal click
		// handling is kept.
		return super.onTouchEvent(event);
	}

	/**
	 * This is float division, so a zero size gives infinity or NaN rather than throwing.
	 */
	private float getYPoint(float y)
	{
		return (y / hight) * 100;
	}

	private float getXPoint(float x)
	{
		return (x / width) * 100;
	}
	
	private boolean isBuild01No2(float x, float y)
	{
		Polygon polygon = new Polygon();

		polygon.add((float) 5.367232, (float) 44.72608);
		polygon.add((float) 5.367232, (float) 50.367947);
		polygon.add((float) 18.220339, (float) 50.367947);
		polygon.add((float) 18.220339, (float) 44.72608);
		
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No1(float x, float y)
	{
		Polygon polygon = new Polygon();

		polygon.add((float) 19.632769, (float) 62.796402);
		polygon.add((float) 78.813559, (float) 62.796402);
		polygon.add((float) 78.813559, (float) 56.745106);
		polygon.add((float) 19.632769, (float) 56.745106);
		
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No0(float x, float y)
	{
		Polygon polygon = new Polygon();

		polygon.add((float) 20.903955, (float) 50.613247);
		polygon.add((float) 75.98870, (float) 50.613247);
		polygon.add((float) 75.98870, (float) 41.864270);
		polygon.add((float) 20.903955, (float) 41.864270);
		
		return polygon.contains(x, y);
	}
}
