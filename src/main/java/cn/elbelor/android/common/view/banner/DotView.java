/*
 * Row of circular page-indicator dots. setNum rebuilds the dot children and setSelectedIndex marks
 * one of them, and both end in updateDots, which gives each child a new oval drawable in the
 * selected or the unselected colour.
 */
package cn.elbelor.android.common.view.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 轮播图的圆点指示器
 */
public class DotView extends LinearLayout {

	private int dotRadius;
	private int dotSpan;
	private int selectedColor = 0xFFFFFFFF;
	/**
	 * Alpha 0x80 makes inactive dots roughly half-opaque white.
	 */
	private int unselectedColor = 0x80FFFFFF;
	private int selected = 0;

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		dotRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		dotSpan = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
	}

	/** 圆点个数 */
	public void setNum(int num) {
		removeAllViews();
		for (int i = 0; i < num; i++) {
			View dot = new View(getContext());
			// Each dot is a square with sides of twice the radius, 6 dp for a 3 dp radius, and the
			// span is split across both margins, leaving 6 dp between neighbours.
			LayoutParams params = new LayoutParams(dotRadius * 2, dotRadius * 2);
			params.leftMargin = dotSpan / 2;
			params.rightMargin = dotSpan / 2;
			addView(dot, params);
		}
		// Keeps the selection in range when the dot count shrinks: a selection of 4 with 3 dots
		// resets to 0.
		if (selected >= num) {
			selected = 0;
		}
		updateDots();
	}

	/** 选中第index个圆点 */
	public void setSelectedIndex(int index) {
		// No range check is made here; an index past the last dot leaves every dot in the
		// unselected colour.
		selected = index;
		updateDots();
	}

	private void updateDots() {
		for (int i = 0; i < getChildCount(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(i == selected ? selectedColor : unselectedColor);
			getChildAt(i).setBackgroundDrawable(circle);
		}
	}
}
