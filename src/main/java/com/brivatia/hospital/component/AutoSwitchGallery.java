/*
 * A LinearLayout that inflates a ViewPager banner and advances it on a timer. Pages come from
 * drawable resource ids with titles, or from bitmaps; the adapter uses the resource list whenever
 * it is non-empty and the bitmap list otherwise. start() schedules a background task that advances
 * currentItem modulo the page count and posts to a main-thread Handler, which moves the pager. The
 * page-change listener writes swipes back into currentItem and updates the title and the dot
 * indicators.
 */
package com.brivatia.hospital.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.utils.LogX;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自动滚动图片
 */
public class AutoSwitchGallery extends LinearLayout {

	LayoutInflater inflater;

	//设置pageView
	private ViewPager viewpager;

	MyAdapter mAdapter;

	Context context;

	// 图片标题
	private TextView text;
	/**
	 * Five indicator views, filled in initView in the order v_dot0, v_dot3, v_dot4, v_dot1,
	 * v_dot2, so a list index does not match its id suffix.
	 */
	private List<View> dots;

	// 线性布局
	LinearLayout textLay;

	/**
	 * Written by the scheduler thread and by the page listener on the main thread, so auto-scroll
	 * resumes from a page the user swiped to.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	/***
	 * 图片和标题 数组
	 */
	private List<Integer> imageResId = new ArrayList<Integer>();
	private List<Bitmap> imageBitMap = new ArrayList<Bitmap>();
	private List<String> titles = new ArrayList<String>();

	/**
	 * Created on the thread that builds the view, so setCurrentItem runs there rather than on the
	 * scheduler thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewpager.setCurrentItem(currentItem);
		}
	};

	public AutoSwitchGallery(Context context) {
		super(context);

		this.context = context;
		initView(context);

	}

	public AutoSwitchGallery(Context context, AttributeSet attr) {
		super(context, attr);

		this.context = context;
		initView(context);
	}

	protected void initView(Context context) {

		inflater = LayoutInflater.from(context);
		LinearLayout titleRl = (LinearLayout) inflater.inflate(R.layout.auto_switch_gallery, this);

		viewpager = (ViewPager) titleRl.findViewById(R.id.vp);
		text = (TextView) titleRl.findViewById(R.id.tv_title);

		LogX.print("imageResId.size====>" + imageResId.size());
		LogX.print("titles.size====>" + titles.size());

		textLay = (LinearLayout) titleRl.findViewById(R.id.text_lay);

		dots = new ArrayList<View>();
		dots.add(titleRl.findViewById(R.id.v_dot0));
		dots.add(titleRl.findViewById(R.id.v_dot3));
		dots.add(titleRl.findViewById(R.id.v_dot4));
		dots.add(titleRl.findViewById(R.id.v_dot1));
		dots.add(titleRl.findViewById(R.id.v_dot2));

		mAdapter =new MyAdapter();
		viewpager.setAdapter(mAdapter);

		viewpager.setOnPageChangeListener(new MyPageChangeListener());
	}

	public void start() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes after 1 second, then one every 2 seconds; each call creates a
		// fresh executor.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
	}
	
	public void stop(){
		// Requires start() to have run first, since the executor field is null until then.
		scheduledExecutorService.shutdown();
	}

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewpager) {
				if(viewpager.getAdapter().getCount()!= 0) {
					// Wraps to the first page; with 3 pages currentItem goes 0, 1, 2, 0 and so on.
					currentItem = (currentItem + 1) % viewpager.getAdapter().getCount();
					handler.obtainMessage().sendToTarget();
				}
			}
		}
	}

	public void addPictrue(int rid, String title) {

		imageResId.add(rid);
		mAdapter.notifyDataSetChanged();
		// onPageSelected reads titles by page position, so each resource page needs exactly one
		// title.
		titles.add(title);
	}

	public void addPictrue(Bitmap bitMap) {

		imageBitMap.add(bitMap);
		mAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends PagerAdapter {

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			
			ImageView imageView = new ImageView(context);
			
			 // Bitmap pages are shown only while no resource id has been added; in that mode the
			 // title strip's background is made fully transparent.
			 if (imageResId.size() == 0){
				 textLay.setBackgroundColor(Color.argb(0, 0, 0, 0x00));
				 imageView.setImageBitmap(imageBitMap.get(position));
			 }else{
				 imageView.setImageResource(imageResId.get(position));
			 }
			
			// Dot visibility follows the bitmap count alone: 1 to 3 bitmaps show that many leading
			// dots, and any other count leaves visibility unchanged.
			switch (imageBitMap.size()) {
			case 1:
				dots.get(0).setVisibility(View.VISIBLE);
				dots.get(1).setVisibility(View.GONE);
				dots.get(2).setVisibility(View.GONE);
				break;

			case 2:
				dots.get(0).setVisibility(View.VISIBLE);
				dots.get(1).setVisibility(View.VISIBLE);
				dots.get(2).setVisibility(View.GONE);
				break;
				
			case 3:
				dots.get(0).setVisibility(View.VISIBLE);
				dots.get(1).setVisibility(View.VISIBLE);
				dots.get(2).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			((ViewPager) container).addView(imageView);//添加

			return imageView;
		}

		public int getCount() {

			// Same rule as instantiateItem: the resource list wins whenever it has entries.
			return imageResId.size() == 0 ? imageBitMap.size(): imageResId.size() ;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

		public void finishUpdate(View arg0) {
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			currentItem = position;
			
			// With no titles at all, the caption is hidden instead of indexing an empty list.
			if (titles.size() == 0) {
				text.setVisibility(View.INVISIBLE);
			} else {
				text.setText(titles.get(position));
			}
			
			// oldPosition remembers the last highlighted dot so only it is reset. Pages past the last
			// dot light none.
			if (oldPosition < dots.size()) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			}
			if (position < dots.size()) {
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			}
			oldPosition = position;

		}

	}

}
