/*
 * Shows eight tabbed bill pages inside this fragment. initialized fills the tab title list, and
 * onActivityCreated attaches a pager adapter built on the child fragment manager, then binds the
 * tab strip to the pager. The adapter takes its page count and titles from that list, so the list
 * must be filled before the pager asks for its count. getItem lazily creates one Mine_Bill_page
 * per position and keeps it in a field, so repeated requests for the same position return the same
 * instance.
 */
package com.velvefen.express.ui.mine.operation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.elbelor.android.common.view.PagerSlidingTabStrip;

import com.velvefen.express.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class Mine_Bill_Fragment extends BaseFragment {

	@ViewInject(R.id.mine_bill_no_bill)
	private ImageView mine_bill_no_bill;
	@ViewInject(R.id.mine_bill_pager_title)
	private PagerSlidingTabStrip mine_bill_pager_title;
	@ViewInject(R.id.mine_bill_viewpager)
	private ViewPager mine_bill_viewpager;

	private List<String> list;

	/**
	 * One cached page per tab position, 0 to 7. Each is created by getItem on first request and
	 * returned again afterward.
	 */
	private Mine_Bill_page page1, page2, page3, page4, page5, page6, page7, page8;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The child fragment manager is used because the pages are nested inside this fragment
		// rather than in the activity.
		mine_bill_viewpager.setAdapter(new MyAdapter(getChildFragmentManager()));
		mine_bill_viewpager.setCurrentItem(0);
		mine_bill_pager_title.setBackgroundColor(Color.parseColor("#FBFBFB"));
		// setViewPager reads titles and count from the pager's adapter, so the adapter has to be
		// set first.
		mine_bill_pager_title.setViewPager(mine_bill_viewpager);
		mine_bill_pager_title.setTextSize(14);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.mine_bill;
	}

	@Override
	protected void initialized() {
		// The order of entries here is the tab order; getItem's switch maps the same positions to
		// page1 through page8.
		list = new ArrayList<String>();
		list.add("全部");
		list.add("待付款");
		list.add("待接单");
		list.add("待取件");
		list.add("待签收");
		list.add("待评价");
		list.add("已完成");
		list.add("已取消");
	}

	@Override
	protected void requestData() {

	}

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {

			switch (position) {
				// 全部
				case 0:
					if (page1 == null) {
						page1 = new Mine_Bill_page();
					}
					return page1;
				// 待付款
				case 1:
					if (page2 == null) {
						page2 = new Mine_Bill_page();
					}
					return page2;
				// 待接单
				case 2:
					if (page3 == null) {
						page3 = new Mine_Bill_page();
					}
					return page3;
				// 待取件
				case 3:
					if (page4 == null) {
						page4 = new Mine_Bill_page();
					}
					return page4;
				// 待签收
				case 4:
					if (page5 == null) {
						page5 = new Mine_Bill_page();
					}
					return page5;
				// 待评价
				case 5:
					if (page6 == null) {
						page6 = new Mine_Bill_page();
					}
					return page6;
				// 已完成
				case 6:
					if (page7 == null) {
						page7 = new Mine_Bill_page();
					}
					return page7;
				// 已取消
				case 7:
					if (page8 == null) {
						page8 = new Mine_Bill_page();
					}
					return page8;
				// Any position outside 0 to 7 falls through to return null. Since getCount returns
				// the list's 8 entries, the pager only asks for 0 to 7.
				default:
					break;
			}
			return null;
		}
	}

}
