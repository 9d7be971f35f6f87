// Stand-in for the ConvenientBanner view: a turning ViewPager with a row of indicator dots.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
	/**
	 * Only right alignment exists here; the library's enum also offers left and centre-horizontal.
	 */
	public enum PageIndicatorAlign {
		ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT);

		final int rule;

		PageIndicatorAlign(int rule) {
			this.rule = rule;
		}
	}

	private final ViewPager pager;
	private final LinearLayout dots;
	private final Handler handler = new Handler();
	private List<T> data;
	private int[] dotIds;
	private long interval;
	/**
	 * Jumps from the last page straight back to page 0 and keeps turning while touched, unlike the
	 * library, which loops pages seamlessly and pauses on touch.
	 */
	private final Runnable turn = new Runnable() {
		public void run() {
			if (data != null && data.size() > 0) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size());
			}
			handler.postDelayed(this, interval);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(dots, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				showDots();
			}
		});
	}

	public ConvenientBanner setPages(final CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
		this.data = data;
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return ConvenientBanner.this.data.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				Holder<T> holder = creator.createHolder();
				View v = holder.createView(getContext());
				holder.UpdateUI(getContext(), position, ConvenientBanner.this.data.get(position));
				container.addView(v);
				return v;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		showDots();
		return this;
	}

	public ConvenientBanner setPageIndicator(int[] ids) {
		dotIds = ids;
		showDots();
		return this;
	}

	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams) dots.getLayoutParams();
		lp.addRule(align.rule);
		dots.setLayoutParams(lp);
		return this;
	}

	public ConvenientBanner startTurning(long interval) {
		this.interval = interval;
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, interval);
		return this;
	}

	public void stopTurning() {
		handler.removeCallbacks(turn);
	}

	private void showDots() {
		dots.removeAllViews();
		if (data == null || dotIds == null) {
			return;
		}
		for (int i = 0; i < data.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(dotIds[i == pager.getCurrentItem() ? 1 : 0]);
			dots.addView(dot);
		}
	}
}
