/*
 * Lays children out left to right and starts a new row when the next child would cross the right
 * padding edge, with fixed 10-pixel gaps between children and between rows. onMeasure and onLayout
 * apply the same wrapping rule, so the rows that are measured are the rows that are drawn. GONE
 * children take no space in either pass.
 */
package com.tianxund.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子控件从左到右排列，一行放不下时换到下一行
 */
public class LineBreakLayout extends ViewGroup {

	private static final int LEFT_RIGHT_SPACE = 10;// 左右间距（像素）
	private static final int ROW_SPACE = 10;// 行间距（像素）

	public LineBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so every child stays on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int lineWidth = 0;// 当前行已用宽度
		int lineHeight = 0;// 当前行高度
		int usedWidth = 0;// 最宽一行
		int totalHeight = 0;// 已排完各行的高度
		boolean firstRow = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// The lineWidth > 0 test keeps at least one child per row, so a child wider than
			// maxWidth still gets a row of its own. Example with maxWidth 300 and widths 100, 100,
			// 100: the row grows to 100, then 210, then 210 + 10 + 100 = 320 > 300, so the third
			// child wraps.
			if (lineWidth > 0 && lineWidth + LEFT_RIGHT_SPACE + childWidth > maxWidth) {
				// 换行
				totalHeight += (firstRow ? 0 : ROW_SPACE) + lineHeight;
				firstRow = false;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? LEFT_RIGHT_SPACE : 0) + childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		if (lineWidth > 0) {
			// Adds the last row. With 40-pixel children the example gives 40 + 10 + 40 = 90.
			totalHeight += (firstRow ? 0 : ROW_SPACE) + lineHeight;
		}

		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// left already includes the gap after the previous child, so this matches the
			// lineWidth + LEFT_RIGHT_SPACE + childWidth test in onMeasure.
			if (left > getPaddingLeft() && left + childWidth > maxRight) {
				// 换行
				left = getPaddingLeft();
				top += lineHeight + ROW_SPACE;
				lineHeight = 0;
			}
			child.layout(left, top, left + childWidth, top + childHeight);
			left += childWidth + LEFT_RIGHT_SPACE;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}
}
