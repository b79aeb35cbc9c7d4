/*
 * Shows the member's orders in ten tabs, one per order status. It pairs a title list with a
 * fragment list inside a FragmentStatePagerAdapter and links the pager to a sliding tab strip.
 * initialized() builds both lists and the adapter, and onCreate attaches them, so myAdapter must
 * already exist when onCreate reaches the setAdapter call.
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

/**
 * 我的账单（我发布的订单）
 */
public class Mine_Bill extends BaseAty {

	@ViewInject(R.id.mine_bill_back)
	private ImageView mine_bill_back;
	@ViewInject(R.id.mine_bill_pager_title)
	private PagerSlidingTabStrip mine_bill_pager_title;
	@ViewInject(R.id.mine_bill_viewpager)
	private ViewPager mine_bill_viewpager;

	private ArrayList<String> titles;
	private MyAdapter myAdapter;
	private List<Fragment> fragments;

	@Override
	protected int getLayoutResId() {
		return R.layout.mine_bill;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tab strip is bound after the pager has its adapter, because it reads the page titles
		// and count from that adapter.
		mine_bill_viewpager.setAdapter(myAdapter);
		mine_bill_pager_title.setViewPager(mine_bill_viewpager);
		mine_bill_pager_title.setTextSize(14);
	}

	@Override
	protected void initialized() {
		myAdapter = new MyAdapter(getSupportFragmentManager());
		titles = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();

		// Titles and fragments are matched by index: titles entry i labels fragments entry i.
		// getCount uses titles.size() while getItem reads fragments, so both lists must change
		// together and stay the same length.
		titles.add("全部");
		titles.add("待付款");
		titles.add("待接单");
		titles.add("待议价");
		titles.add("待取件");
		titles.add("待签收");
		titles.add("待评价");
		titles.add("已完成");
		titles.add("已取消");
		titles.add("已拒绝");

		fragments.add(new MyOrderFgt_one());
		fragments.add(new MyOrderFgt_two());
		fragments.add(new MyOrderFgt_tree());
		fragments.add(new MyOrderFgt_four());
		fragments.add(new MyOrderFgt_five());
		fragments.add(new MyOrderFgt_six());
		fragments.add(new MyOrderFgt_seven());
		fragments.add(new MyOrderFgt_eight());
		fragments.add(new MyOrderFgt_nine());
		fragments.add(new MyOrderFgt_ten());
	}

	@Override
	protected void requestData() {

	}

	/**
	 * getItem hands back the fragment instances built in initialized() rather than creating new
	 * ones for each request.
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
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {

			return fragments.get(position);
		}

	}

	@Override
	@OnClick({ R.id.mine_bill_back })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mine_bill_back:
			finish();
			break;

		default:
			break;
		}
	}
}
