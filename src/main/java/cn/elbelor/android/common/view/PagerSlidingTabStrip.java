/*
 * Horizontally scrolling tab strip bound to a ViewPager. setViewPager installs a page listener and
 * builds one TextView tab per adapter page inside a horizontal LinearLayout. The listener's
 * callbacks update currentPosition and currentPositionOffset; onDraw reads them to slide an
 * indicator bar between neighbouring tabs, and scrollToChild keeps the active tab in view. Tab
 * clicks call back into the pager, so the pager and the strip follow each other in both
 * directions. The pager must already have its adapter when setViewPager is called, because the
 * tabs are read from that adapter.
 */
package cn.elbelor.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：标签取自适配器的getPageTitle，指示线跟随ViewPager滑动
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;

	private int currentPosition = 0;
	private float currentPositionOffset = 0f;

	private int indicatorColor = 0xFF666666;
	private int textColor = 0xFF666666;
	private int indicatorHeight;
	private int tabPadding;
	private int scrollOffset;
	private int tabTextSize;
	/**
	 * Last scroll position applied by scrollToChild; a repeated target during a drag is skipped so
	 * scrollTo is not called again for the same value.
	 */
	private int lastScrollX = 0;
	/**
	 * Mirrors the pager's scroll state, so onPageSelected can tell a direct jump apart from a
	 * drag.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	private Paint rectPaint;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab container to the strip's full width when the tabs are
		// narrower, so the weights set in addTab can spread them out.
		setFillViewport(true);
		// Needed because the indicator is drawn in onDraw, which this ViewGroup would otherwise
		// skip.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		indicatorHeight = dp(3);
		tabPadding = dp(20);
		scrollOffset = dp(52);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener holds a single listener, so any listener already on the pager is
		// replaced.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/** 按适配器重建标签 */
	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// Reads the adapter directly, so a pager without an adapter fails here.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// 放得下时平分宽度，放不下时横向滚动
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(textColor);
		}
	}

	/** 标签文字大小（像素） */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	private void scrollToChild(int position, int offset) {
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		// The target is the tab's left edge plus the drag offset in pixels. Except for the first
		// tab with no offset, scrollOffset is subtracted so the active tab sits that far from the
		// strip's left edge. For example, a tab at left 300 px with offset 0 and a scrollOffset of
		// 156 px (52 dp at 3x density) gives a scrollX of 144.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		// If the adapter shrank without the tabs being rebuilt, currentPosition can be past the
		// last tab; returning early keeps getChildAt from being read out of range.
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabCount) {
			return;
		}
		final int height = getHeight();

		// 当前标签下的指示线，滑动时向下一个标签过渡
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend between the two tabs: with offset 0.25, the current tab at 0–100 and
			// the next at 100–220, the bar spans 25–130.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// Turns the fractional offset into pixels of the current tab's width, so the strip
				// scrolls in step with the drag.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once the pager has settled, the strip snaps to the selected tab with no partial
				// offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// 不经滑动直接跳页时更新指示线（滑动时由onPageScrolled跟随）
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = position;
				currentPositionOffset = 0f;
				invalidate();
			}
		}
	}
}
