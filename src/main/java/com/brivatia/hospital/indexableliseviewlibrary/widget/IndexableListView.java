/*
 * setFastScrollEnabled turns the index bar on or off. getSections gates both drawing and touch
 * handling, so nothing changes unless the bar is on and the adapter is a SectionIndexer with
 * sections. A down inside the bar is intercepted and sets mIndexing. Moves then jump the list
 * until up or cancel clears the flag, and every step redraws the bar.
 */
package com.brivatia.hospital.indexableliseviewlibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 带字母索引条的 ListView。索引条画在右侧，字母取自适配器的 getSections()，
 * 触摸某个字母时按其字符码调用 getPositionForSection 并跳到该位置。
 */
public class IndexableListView extends ListView {
	// 不设初值：父类构造时会先调用 setFastScrollEnabled
	private boolean mIndexEnabled;
	/**
	 * True from a down inside the bar until up or cancel; while set, the rest of the gesture
	 * drives the index instead of normal list scrolling, and the bar is drawn darker.
	 */
	private boolean mIndexing;
	private Paint mPaint;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	private Object[] getSections() {
		if (!mIndexEnabled || !(getAdapter() instanceof SectionIndexer)) {
			return null;
		}
		Object[] sections = ((SectionIndexer) getAdapter()).getSections();
		// An empty array counts as none; this also keeps the divisions by sections.length in draw
		// and onTouchEvent away from zero.
		return sections == null || sections.length == 0 ? null : sections;
	}

	private float getBarWidth() {
		return 20 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = getSections();
		if (sections == null) {
			return;
		}
		float left = getWidth() - getBarWidth();
		mPaint.setColor(mIndexing ? 0x40000000 : 0x20000000);
		canvas.drawRect(left, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.DKGRAY);
		// Each section gets an equal slice of the height, and the baseline sits half a text size
		// below the slice's centre; a height of 520 with 26 sections gives slices of 20.
		float h = getHeight() / (float) sections.length;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i].toString(), left + getBarWidth() / 2,
					h * i + (h + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the down here keeps the list rows from claiming a touch meant for the bar.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getSections() != null
				&& ev.getX() >= getWidth() - getBarWidth()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		if (sections == null) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - getBarWidth()) {
			mIndexing = true;
		}
		if (!mIndexing) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIndexing = false;
		} else {
			// Maps y to a slice and clamps it, so touches above or below the view pick the first
			// or last section; y = 250 of 520 with 26 sections gives 250 * 26 / 520 = 12.
			int i = (int) (ev.getY() * sections.length / getHeight());
			i = Math.max(0, Math.min(sections.length - 1, i));
			char letter = sections[i].toString().charAt(0);
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(letter));
		}
		invalidate();
		return true;
	}
}
