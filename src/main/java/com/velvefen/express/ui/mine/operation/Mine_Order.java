/*
 * Shows seven order lists behind a tab strip. initialized builds the adapter, seven titles and
 * seven fragments, and onCreate sets that adapter on the pager and binds the strip. setAdapter
 * needs myAdapter to be already assigned by initialized when onCreate reaches it. The adapter
 * pairs titles and fragments by index, so both lists must stay the same length and order. Back
 * finishes the activity.
 */
package com.velvefen.express.ui.mine.operation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.elbelor.android.common.view.PagerSlidingTabStrip;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class Mine_Order extends BaseAty {

	@ViewInject(R.id.mine_order_back)
	private ImageView mine_order_back;
	@ViewInject(R.id.mine_order_pager_title)
	private PagerSlidingTabStrip mine_order_pager_title;
	@ViewInject(R.id.mine_order_viewpager)
	private ViewPager mine_order_viewpager;

	private ArrayList<String> titles;
	private MyAdapter myAdapter;
	/**
	 * Kept parallel to titles: getItem returns fragments.get(position) under titles.get(position).
	 */
	private List<Fragment> fragments;

	private MineOrderFgt_one fgt_one;
	private MineOrderFgt_two fgt_two;
	private MineOrderFgt_three fgt_tree;
	private MineOrderFgt_four fgt_four;
	private MineOrderFgt_five fgt_five;
	private MineOrderFgt_six fgt_six;
	private MineOrderFgt_eight fgt_eight;

	@Override
	protected int getLayoutResId() {
		return R.layout.mine_order;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// myAdapter is only assigned in initialized, so that must have run before this line.
		mine_order_viewpager.setAdapter(myAdapter);
		mine_order_pager_title.setViewPager(mine_order_viewpager);
		mine_order_pager_title.setTextSize(14);
	}

	@Override
	protected void initialized() {
		myAdapter = new MyAdapter(getSupportFragmentManager());
		titles = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();

		titles.add("全部");
		titles.add("待接单");
		titles.add("待取件");
		titles.add("待签收");
		titles.add("待评价");
		titles.add("已完成");
		titles.add("已取消");

		fgt_one = new MineOrderFgt_one();
		fgt_eight = new MineOrderFgt_eight();
		fgt_two = new MineOrderFgt_two();
		fgt_tree = new MineOrderFgt_three();
		fgt_four = new MineOrderFgt_four();
		fgt_five = new MineOrderFgt_five();
		fgt_six = new MineOrderFgt_six();

		fragments.add(fgt_one);
		// Added second, so it appears under the second title. For example, position 1 returns
		// fgt_eight titled "待接单", and position 2 returns fgt_two.
		fragments.add(fgt_eight);
		fragments.add(fgt_two);
		fragments.add(fgt_tree);
		fragments.add(fgt_four);
		fragments.add(fgt_five);
		fragments.add(fgt_six);
	}

	@Override
	protected void requestData() {

	}

	/**
	 * FragmentStatePagerAdapter can drop the state of off-screen pages, but getItem hands back the
	 * same preallocated instances each time.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from titles. If fragments were shorter than titles, getItem would
			// throw for the missing positions.
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {

			return fragments.get(position);
		}

	}

	@Override
	@OnClick({ R.id.mine_order_back })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mine_order_back:
			finish();
			break;

		default:
			break;
		}
	}
}
