/*
 * Shows a guide of seven full-screen images in a ViewPager. A "next" button appears only on the
 * last page and opens Apply_For_Deliver_Goods. The adapter creates each page's ImageView on demand
 * from the drawable ids set in initialized. The back button removes the activity from
 * ExitApplication and finishes it.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Apply_For_Deliver_Goods_One extends BaseAty implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.apply_for_back)
	private ImageView apply_for_back;// 返回按钮

	@ViewInject(R.id.apply_for_next)
	private TextView textButton;

	@ViewInject(R.id.apple_for_viewPager)
	private ViewPager viewPager;

	private ImageView[] mImageViews = new ImageView[7];

	private int[] imgIdArray;

	@Override
	protected int getLayoutResId() {
		return R.layout.apply_for_deliver_goods_one;
	}

	@Override
	protected void initialized() {
		imgIdArray = new int[] { R.drawable.page1, R.drawable.page2, R.drawable.page3, R.drawable.page4,
				R.drawable.page5, R.drawable.page6, R.drawable.page7 };
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);

		// Resizes the page array to the number of drawables; getCount reads this length, so the
		// page count follows imgIdArray.
		mImageViews = new ImageView[imgIdArray.length];

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position 6 is the seventh and last page. The click listener is set again each time that
		// page is selected, and the button is hidden on every other page.
		if (position == 6) {
			textButton.setVisibility(View.VISIBLE);
			textButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Apply_For_Deliver_Goods_One.this, Apply_For_Deliver_Goods.class);
					startActivity(intent);
				}
			});
		} else {
			textButton.setVisibility(View.GONE);
		}
	}

	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// After onCreate this equals imgIdArray.length, which is 7.
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own ImageView, which is the object that instantiateItem
			// returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
		}

		@Override
		public void finishUpdate(View arg0) {
			super.finishUpdate(arg0);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A fresh ImageView is created on each call and stored at its position so destroyItem
			// can later remove that same view. Positions are always below the array length, so the
			// modulo leaves the index unchanged.
			ImageView img = new ImageView(Apply_For_Deliver_Goods_One.this);
			mImageViews[position] = img;
			mImageViews[position].setImageResource(imgIdArray[position]);
			((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
			return mImageViews[position % mImageViews.length];
		}
	}

	@OnClick({ R.id.apply_for_back })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// 返回按钮
		case R.id.apply_for_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;

		}
	}
}
