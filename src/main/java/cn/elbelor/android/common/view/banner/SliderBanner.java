/*
 * Auto-advancing banner. On inflation it finds the first ViewPager and DotView in its subtree, and
 * creates a ViewPager if none exists. After setAdapter and beginPlay, playTask reposts itself
 * every TIME_INTERVAL to step to the next page, wrapping to the first. Page changes made by the
 * task, by a swipe or by an outside setCurrentItem are caught through a view-tree scroll listener
 * and all go through onPageChanged, which updates the dots and restarts the timer. A touch pauses
 * playback, and attaching or detaching the view adds or removes the listener and the timer.
 */
package cn.elbelor.android.common.view.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 轮播图：内含一个ViewPager（布局里的第一个ViewPager，没有就自己建一个）和可选的DotView，beginPlay后自动翻页
 */
public class SliderBanner extends RelativeLayout {

	private static final int TIME_INTERVAL = 5000;// 翻页间隔（毫秒）

	private ViewPager viewPager;
	private DotView dotView;
	private BannerAdapter adapter;
	private boolean playing;
	/**
	 * Starts at -1, so the first onPageChanged always sees a change.
	 */
	private int currentPage = -1;

	public SliderBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getViewPager();
	}

	private ViewPager getViewPager() {
		if (viewPager == null) {
			viewPager = findChild(this, ViewPager.class);
			dotView = findChild(this, DotView.class);
			if (viewPager == null) {
				viewPager = new ViewPager(getContext());
				addView(viewPager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		return viewPager;
	}

	private static <V extends View> V findChild(ViewGroup group, Class<V> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			// Does not descend into a ViewPager, so views inside the pages are never taken as the
			// banner's own pager or dots.
			if (child instanceof ViewGroup && !(child instanceof ViewPager)) {
				V found = findChild((ViewGroup) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void setAdapter(BannerAdapter adapter) {
		this.adapter = adapter;
		getViewPager().setAdapter(adapter);
		updateDot();
		schedule();
	}

	/** 圆点个数 */
	public void setDotNum(int num) {
		getViewPager();
		if (dotView != null) {
			dotView.setNum(num);
			updateDot();
		}
	}

	/** 开始自动翻页 */
	public void beginPlay() {
		playing = true;
		schedule();
	}

	private final Runnable playTask = new Runnable() {
		@Override
		public void run() {
			int count = adapter.getCount();
			if (count > 1) {
				// With 3 pages, item 2 advances to (2+1)%3 = 0, wrapping back to the first page.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
			}
			onPageChanged();
			schedule();
		}
	};

	private void schedule() {
		// Removing first leaves at most one pending task, so repeated calls restart the interval
		// instead of stacking timers.
		removeCallbacks(playTask);
		if (playing && adapter != null && adapter.getCount() > 1) {
			postDelayed(playTask, TIME_INTERVAL);
		}
	}

	// ViewPager滚动时检查当前页（手动滑动或别处调用setCurrentItem）
	private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			onPageChanged();
		}
	};

	// 换页后圆点跟随，自动翻页重新计时
	private void onPageChanged() {
		// Runs on every scroll event in the window, so it compares against currentPage and acts
		// only when the selected item has actually changed.
		if (viewPager == null || viewPager.getCurrentItem() == currentPage) {
			return;
		}
		currentPage = viewPager.getCurrentItem();
		updateDot();
		schedule();
	}

	private void updateDot() {
		if (dotView != null && viewPager != null && dotView.getChildCount() > 0) {
			// The modulo maps the pager item onto the dot count: item 5 with 3 dots selects dot 2.
			dotView.setSelectedIndex(viewPager.getCurrentItem() % dotView.getChildCount());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按下时暂停，抬起后继续
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Cancels the pending advance while a finger is down; up or cancel schedules a
				// full new interval.
				removeCallbacks(playTask);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				schedule();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(scrollListener);
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		removeCallbacks(playTask);
		super.onDetachedFromWindow();
	}
}
