/*
 * An ImageView for a building map that turns a touch-down into a building number and opens
 * FloorInfoActivity with it as the "buildNo" string extra. Touch coordinates become percentages of
 * the view's current width and height, so every hit region is given in 0–100 units, whatever the
 * displayed size. Each isBuild01NoN method builds a Polygon from fixed percentage vertices and
 * tests containment. All fourteen tests run in order; when several match, each later putExtra
 * overwrites the earlier one, so the highest matching number is sent. With no match nothing
 * starts, and the event always goes on to the superclass.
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

/**
 * 重写ImageView的触屏事件
 */
public class FloorImageView extends ImageView {
	private Context context;
	/**
	 * Refreshed from the view's size on every touch-down, just before the percentage conversion.
	 */
	int hight;
	int width;

	public FloorImageView(Context context) {
		super(context);
		this.context = context;
	}
	public FloorImageView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}
	public FloorImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial press is handled; moves and releases go straight to the superclass.
		if(MotionEvent.ACTION_DOWN == event.getAction()){
			boolean isOnClick = false;
			hight = getHeight();
			width = getWidth();
			// For example, a tap at x = 350 on a 700-pixel-wide view gives 50.
			float x_point = getXPoint(event.getX());
			float y_point = getYPoint(event.getY());
			
			// The intent is built before any test, but it is used only if some region matched.
			Intent i = new Intent(context,FloorInfoActivity.class);
			
			// 判断点击的楼号
			if(isBuild01No0(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "0");
			}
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
			if(isBuild01No4(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "4");
			}
			if(isBuild01No5(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "5");
			}
			if(isBuild01No6(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "6");
			}
			if(isBuild01No7(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "7");
			}
			if(isBuild01No8(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "8");
			}
			if(isBuild01No9(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "9");
			}
			if(isBuild01No10(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "10");
			}
			if(isBuild01No11(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "11");
			}
			if(isBuild01No12(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "12");
			}
			if(isBuild01No13(x_point, y_point)){
				isOnClick = true;
				i.putExtra("buildNo", "13");
			}
			// A tap outside every region starts nothing.
			if(isOnClick){
				context.startActivity(i);
			}
		}
		// The superclass result is returned in every case, whether or not an activity was started.
		return super.onTouchEvent(event);
	}
	
	// 根据点击图片的坐标，转换为百分比坐标
	private float getYPoint(float y) {
		// A zero height, as before layout, makes the result Infinity or NaN.
		return (y / hight)*100;
	}
	
	// 根据点击图片的坐标，转换为百分比坐标
	private float getXPoint(float x) {
		return (x / width)*100;
	}
	
	// 区域判断
	private boolean isBuild01No13(float x , float y) {
		LogX.print("131313131313131313131"+ "is13");
		Polygon polygon = new Polygon();
		polygon.add(56.57143f,  (float) 11.440678);
		polygon.add(84.57143f, (float) 11.440678);
		polygon.add(84.57143f, (float) 21.779661);
		polygon.add(56.57143f, (float) 21.779661);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No12(float x , float y) {
		LogX.print("1212121212121212"+ "is12");
		Polygon polygon = new Polygon();
		polygon.add(71.57143f, (float) 70.59322);
		polygon.add(98f, (float) 70.59322);
		polygon.add(98f, (float) 78.305084);
		polygon.add(71.57143f, (float) 78.305084);
		return polygon.contains(x, y);
	}
	
	/**
	 * A five-sided outline whose upper-left corner is cut diagonally from (76.43, 58.81) to
	 * (70.86, 61.95).
	 */
	private boolean isBuild01No11(float x , float y) {
		Polygon polygon = new Polygon();
		polygon.add(97.71429f, (float) 58.728813);
		polygon.add(97.14286f, (float) 68.72881);
		polygon.add(71.42857f, (float) 68.72881);
		polygon.add(70.85714f, (float) 61.949154);
		polygon.add(76.42857f, (float) 58.81356);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No10(float x , float y) {
		LogX.print("1010101010101010"+ "is10");
		Polygon polygon = new Polygon();
		polygon.add(8f, (float) 87.0339);
		polygon.add(36.57143f, (float) 87.0339);
		polygon.add(29.142857f, (float) 97.62712);
		// A y value above 100 puts this corner below the image's bottom edge, so only the part
		// inside the view can be tapped.
		polygon.add(8f, (float) 101.01695);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No9(float x , float y) {
		LogX.print("9999999999"+ "is9");
		Polygon polygon = new Polygon();
		polygon.add(88.14286f, (float) 11.18644);
		polygon.add(96.71429f, (float) 11.18644);
		polygon.add(96.71429f, (float) 26.440678);
		polygon.add(88.14286f, (float) 26.440678);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No8(float x , float y) {
		LogX.print("88888888888"+ "is8");
		Polygon polygon = new Polygon();
		polygon.add(53.42857f, (float) 70.59322);
		polygon.add(60f, (float) 70.59322);
		polygon.add(60f, (float) 81.94915);
		polygon.add(53.42857f, (float) 81.94915);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No7(float x , float y) {
		LogX.print("7777777777"+ "is7");
		Polygon polygon = new Polygon();
		polygon.add(46.857143f, (float) 94.91525);
		polygon.add(57.142857f,(float) 96.52542);
		polygon.add(66.42857f, (float) 94.91525);
		polygon.add(69.71429f, (float) 100.50848);
		polygon.add(71f, (float) 102.20339);
		// As in region 10, the lower vertices lie past y = 100, outside the view's height.
		polygon.add(43.714287f, (float) 100.50848);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No6(float x , float y) {
		LogX.print("666666666"+ "is6");
		Polygon polygon = new Polygon();
		polygon.add(35.285713f, (float) 70.33898);
		polygon.add(42.285713f, (float) 70.33898);
		polygon.add(42.285713f, (float) 82.20339);
		polygon.add(35.285713f, (float) 82.20339);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No5(float x , float y) {
		LogX.print("5555555555"+ "is5");
		Polygon polygon = new Polygon();
		polygon.add(19.428572f, (float) 71.18644);
		polygon.add(34f, (float) 71.18644);
		polygon.add(34f, (float) 78.22034);
		polygon.add(19.428572f, (float) 78.22034);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No4(float x , float y) {
		LogX.print("4444444444"+ "is4");
		Polygon polygon = new Polygon();
		polygon.add(15f, (float) 28.898306);
		polygon.add(36.714287f, (float) 28.898306);
		polygon.add(36.714287f, (float) 36.440678);
		polygon.add(15f, (float) 36.440678);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No3(float x , float y) {
		LogX.print("33333333"+ "is3");
		Polygon polygon = new Polygon();
		polygon.add(15f, (float) 44.152542);
		polygon.add(37.142857f, (float) 44.152542);
		polygon.add(37.142857f, (float) 52.288136);
		polygon.add(15f, (float) 52.288136);
		return polygon.contains(x, y);
	}
	
	private boolean isBuild01No2(float x , float y) {
		Polygon polygon = new Polygon();
		LogX.print("2222222222"+ "is2");
		polygon.add(40.857143f, (float) 47.881355);
		polygon.add(69.57143f, (float) 47.881355);
		polygon.add(69.57143f, (float) 55.932205);
		polygon.add(40.857143f, (float) 55.932205);
		return polygon.contains(x, y);
	}

	private boolean isBuild01No1(float x , float y) {
		LogX.print("11111111111111111111"+ "is1");
		Polygon polygon = new Polygon();
		polygon.add(32.142857f, (float) 28.305084);
		polygon.add(64.71429f, (float) 28.305084);
		polygon.add(64.71429f, (float) 32.966103);
		// Not a rectangle: the bottom edge stops at x 39.29 while the top starts at 32.14, so the
		// left side slants.
		polygon.add(39.285713f, (float) 32.966103);
		return polygon.contains(x, y);
	}

	/**
	 * A rectangle x 42.29–50.14, y 34.58–46.19 percent; it is tested first, so any later match
	 * replaces its number.
	 */
	private boolean isBuild01No0(float x , float y) {
		Polygon polygon = new Polygon();
		polygon.add(42.285713f, (float) 34.57627);
		polygon.add(50.142857f,(float) 34.57627);
		polygon.add(50.142857f, (float) 46.18644);
		polygon.add(42.285713f, (float) 46.18644);
		return polygon.contains(x, y);
	}

}
