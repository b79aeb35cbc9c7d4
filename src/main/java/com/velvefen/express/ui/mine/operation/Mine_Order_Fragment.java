/*
 * Shows six tabbed order pages nested inside this fragment through the child fragment manager.
 * initialized fills the title list, and onActivityCreated sets an OrderAdapter on the pager,
 * selects the first tab and binds the tab strip with text size 16. The adapter takes its count and
 * titles from that list. It lazily creates one Mine_Order_page per position and caches it in page1
 * to page6, so each position keeps a single instance.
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

public class Mine_Order_Fragment extends BaseFragment {

	@ViewInject(R.id.mine_order_pager_title)
	private PagerSlidingTabStrip mine_order_pager_title;
	@ViewInject(R.id.mine_order_viewpager)
	private ViewPager mine_order_viewpager;

	@ViewInject(R.id.mine_order_no_order)
	private ImageView mine_order_no_order;

	private List<String> title;

	/**
	 * Caches for positions 0 to 5, each filled by getItem on first request.
	 */
	private Mine_Order_page page1;
	private Mine_Order_page page2;
	private Mine_Order_page page3;
	private Mine_Order_page page4;
	private Mine_Order_page page5;
	private Mine_Order_page page6;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mine_order_viewpager.setAdapter(new OrderAdapter(getChildFragmentManager()));
		mine_order_viewpager.setCurrentItem(0);
		mine_order_pager_title.setBackgroundColor(Color.parseColor("#FBFBFB"));
		// The strip reads titles from the pager's adapter, so the adapter is set before this call.
		mine_order_pager_title.setViewPager(mine_order_viewpager);
		mine_order_pager_title.setTextSize(16);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.mine_order_2;
	}

	@Override
	protected void initialized() {

		// The entry order here is the tab order; getItem maps the same positions to page1 through
		// page6.
		title = new ArrayList<String>();
		title.add("全部");
		title.add("待取件");
		title.add("待签收");
		title.add("待评价");
		title.add("已完成");
		title.add("已取消");
	}

	@Override
	protected void requestData() {
	}

	class OrderAdapter extends FragmentPagerAdapter {

		public OrderAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public int getCount() {
			return title.size();
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			// 全部
			case 0:
				if (page1 == null) {
					page1 = new Mine_Order_page();
				}
				return page1;
			// 待取件
			case 1:
				if (page2 == null) {
					page2 = new Mine_Order_page();
				}
				return page2;
			// 待签收
			case 2:
				if (page3 == null) {
					page3 = new Mine_Order_page();
				}
				return page3;
			// 待评价
			case 3:
				if (page4 == null) {
					page4 = new Mine_Order_page();
				}
				return page4;
			// 已完成
			case 4:
				if (page5 == null) {
					page5 = new Mine_Order_page();
				}
				return page5;
			// 已取消
			case 5:
				if (page6 == null) {
					page6 = new Mine_Order_page();
				}
				return page6;
			// Positions beyond 5 fall through to return null. getCount returns 6, so the pager
			// only requests 0 to 5.
			default:
				break;
			}
			return null;
		}
	}

}
