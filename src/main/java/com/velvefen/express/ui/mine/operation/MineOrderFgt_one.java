/*
 * Shows the orders accepted by the courier whose m_id is stored in the test preferences, ten per
 * page through Order.myAcceptOrder with this fragment as listener. Page 1 is loaded whenever the
 * fragment becomes visible and on pull down; pull up asks for the next page. onComplete tells
 * answers apart by substrings of the request URL: a page-1 answer replaces the list and swaps in
 * an empty view when empty, later pages are appended, and a successful refuse, accept or sign call
 * reloads page 1. Rows show a status label and, for some statuses, buttons that send those calls.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshListView;

import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 我的订单（接单）：全部
 */
public class MineOrderFgt_one extends BaseFragment {

	private MyAdapter adapter;
	private String m_id;
	/**
	 * Backing list of the adapter, read on every getCount and getView; page 1 replaces it, later
	 * pages add to it.
	 */
	private List<Map<String, String>> order_list;
	private Order order;
	private ArrayList<Map<String, String>> orderlist;
	/**
	 * Page last requested, 1-based and sent as text; raised before a pull-up answer arrives and
	 * lowered again if that request fails.
	 */
	private int p = 1;
	/**
	 * Starts as "1" and becomes "2" on the first pull, never reset; onError ends the refresh
	 * animation only when it is "2".
	 */
	private String errors = "1";
	private boolean loadMore;// 上拉加载的页还没回来
	private String or_id;
	private ImageLoader imageLoader;

	@ViewInject(R.id.mineorder_fgt_lv)
	private PullToRefreshListView mineorder_fgt_lv;

	@ViewInject(R.id.mineorder_fgt_img)
	private ImageView mineorder_fgt_img;

	@ViewInject(R.id.mineorder_fgt_text)
	private TextView mineorder_fgt_text;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both directions send page size "10" and come back to onComplete or the failure callbacks
		// below.
		mineorder_fgt_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						p = 1;
						String p_str = Integer.toString(p);
						order.myAcceptOrder(m_id, "10", p_str,
								MineOrderFgt_one.this);
						// Set after the call is started; callbacks are posted to the main thread,
						// so they still see the new value.
						errors = "2";
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: p is 2 and a pull up asks for 3; if that fails, onError or
						// onException puts p back to 2, so the next pull asks for 3 again.
						p++;
						loadMore = true;
						String p_str = Integer.toString(p);
						order.myAcceptOrder(m_id, "10", p_str,
								MineOrderFgt_one.this);
						errors = "2";
					}
				});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_mine_order_fgt_one;
	}

	@Override
	protected void initialized() {
		adapter = new MyAdapter();
		SharedPreferences s = getActivity().getSharedPreferences("test",
				Context.MODE_PRIVATE);
		order = new Order();
		// Empty text when no m_id was saved; it is sent to the server as is.
		m_id = s.getString("m_id", "");
		order_list = new ArrayList<Map<String, String>>();
		imageLoader = new ImageLoader(getActivity());
	}

	/**
	 * Nothing here: loading is driven by setUserVisibleHint.
	 */
	@Override
	protected void requestData() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page is shown, the list starts again from page 1.
		if (isVisibleToUser) {
			p = 1;
			String p_str = Integer.toString(p);
			order.myAcceptOrder(m_id, "10", p_str, this);
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// Matched as a substring of the full request URL, query included.
		if (requestUrl.contains("myAcceptOrder")) {
			loadMore = false;
			// p being 1 marks a fresh load: the list is replaced and the adapter set again; any
			// other page is appended.
			if (p == 1) {
				order_list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
				if (order_list.isEmpty()) {
					mineorder_fgt_img.setVisibility(View.VISIBLE);
					mineorder_fgt_text.setVisibility(View.VISIBLE);
					mineorder_fgt_lv.setVisibility(View.GONE);
				} else {
					mineorder_fgt_img.setVisibility(View.GONE);
					mineorder_fgt_text.setVisibility(View.GONE);
					mineorder_fgt_lv.setVisibility(View.VISIBLE);
				}
				mineorder_fgt_lv.setAdapter(adapter);
			} else {
				orderlist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
				// An empty later page adds nothing but p keeps its value, so the next pull up asks
				// for the page after it: with p at 3 and an empty answer, the next pull asks for
				// 4.
				order_list.addAll(orderlist);
				adapter.notifyDataSetChanged();
			}
		}
		if (requestUrl.contains("refuseOrder") || requestUrl.contains("confirmAcceptOrder")
				|| requestUrl.contains("signForOrder")) {
			// Only a success flag reloads page 1; error flags never reach here because ApiTool
			// routes them to onError.
			String flag = JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag");
			if (flag.equals("success")) {
				ToastUtils.show(getActivity(), "操作成功");
				p = 1;
				order.myAcceptOrder(m_id, "10", Integer.toString(p), this);
			}
		}
		// Runs for every answer, action calls included, ending any refresh animation.
		mineorder_fgt_lv.onRefreshComplete();
	}

	@Override
	public void onError(Map<String, String> error) {
		removeProgressContent();
		removeProgressDialog();
		if (errors.equals("2")) {
			mineorder_fgt_lv.onRefreshComplete();
		}
		if (loadMore) {// 没加载到的页，再上拉时重新加载
			p--;
			loadMore = false;
		}
	}

	@Override
	public void onException(Exception e) {
		// Unlike onError, always ends the refresh animation, and leaves the rest to the base
		// class.
		super.onException(e);
		mineorder_fgt_lv.onRefreshComplete();
		if (loadMore) {
			p--;
			loadMore = false;
		}
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * Holder of the row being built, shared across calls and only valid within one getView.
		 */
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			return order_list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return order_list.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup arg2) {
			final Map<String, String> map = getItem(position);
			// The outer row and its injected holder are reused; the inner content layout below is
			// inflated anew on every call.
			if (contentView == null) {
				contentView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_mineorder_lv_item, arg2, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			LinearLayout layout = (LinearLayout) LayoutInflater
					.from(getActivity()).inflate(
							R.layout.myorder_fgt_lv_itm_layout_itm, arg2,
							false);

			// These holder fields are rebound to the fresh inner layout each time, so they never
			// point into an old row.
			viewHolder.myorder_fgt_lv_item_lv_item_pic = (ImageView) layout
					.findViewById(R.id.myorder_fgt_lv_item_lv_item_pic);
			viewHolder.myorder_fgt_lv_item_lv_item_img_address = (ImageView) layout
					.findViewById(R.id.myorder_fgt_lv_item_lv_item_img_address);
			viewHolder.myorder_fgt_lv_item_lv_item_address1 = (TextView) layout
					.findViewById(R.id.myorder_fgt_lv_item_lv_item_address1);
			viewHolder.myorder_fgt_lv_item_lv_item_text_address = (TextView) layout
					.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_address);
			viewHolder.myorder_fgt_lv_item_lv_item_text_typename = (TextView) layout
					.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_typename);
			viewHolder.myorder_fgt_lv_item_lv_item_manname = (TextView) layout
					.findViewById(R.id.myorder_fgt_lv_item_lv_item_manname);
			viewHolder.myorder_fgt_lv_item_lv_item_moneynum = (TextView) layout
					.findViewById(R.id.myorder_fgt_lv_item_lv_item_moneynum);
			viewHolder.myorder_quhuoshijian_tv = (TextView) layout
					.findViewById(R.id.myorder_quhuoshijian_tv);
			String timer = convert(map.get("order_time"));
			viewHolder.myorder_quhuoshijian_tv.setText(timer);

			viewHolder.myorder_fgt_lv_item_lv_item_address1.setText(map
					.get("sender_address"));
			// Because the inner layout is new on each call, hiding the text or the image here
			// never carries over to another order in a recycled row.
			if (map.get("consignee_address").equals("")) {
				viewHolder.myorder_fgt_lv_item_lv_item_text_address
						.setVisibility(View.GONE);
			} else {
				viewHolder.myorder_fgt_lv_item_lv_item_img_address
						.setVisibility(View.GONE);
				viewHolder.myorder_fgt_lv_item_lv_item_text_address
						.setText(map.get("consignee_address"));
			}
			viewHolder.myorder_fgt_lv_item_lv_item_text_typename
					.setText(map.get("type_name"));
			viewHolder.myorder_fgt_lv_item_lv_item_manname.setText(map
					.get("consignee_name"));
			viewHolder.myorder_fgt_lv_item_lv_item_moneynum.setText(map
					.get("order_price"));
			// An empty logo starts no load and leaves the fresh image at its layout default.
			if (!map.get("logo").equals("")) {
				imageLoader.disPlay(
						viewHolder.myorder_fgt_lv_item_lv_item_pic,
						map.get("logo"));
			}
			// Drops the previous order's inner layout from a recycled row before adding this one.
			viewHolder.mineorder_fgt_item_layout.removeAllViews();
			viewHolder.mineorder_fgt_item_layout.addView(layout);
			viewHolder.mineorder_fgt_item_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The order id and type go both into the intent extras and into the
							// test preferences before the detail screen opens.
							or_id = map.get("or_id");
							Intent ix = new Intent(getActivity(),
									MineOrderXiangqingActivity.class);
							Bundle bn = new Bundle();
							bn.putString("or_id", map.get("or_id"));
							bn.putString("or_type", map.get("or_type"));
							ix.putExtras(bn);
							// 将自己的信息保存在test文件中
							SharedPreferences.Editor editor = getActivity()
									.getSharedPreferences("test",
											Context.MODE_APPEND).edit();
							editor.putString("or_id", or_id);
							editor.putString("or_type", map.get("or_type"));
							editor.commit();
							startActivity(ix);
						}
					});

			// Both buttons are hidden first since the outer row is recycled; each status below
			// shows only what it needs.
			viewHolder.mineorder_fgt_lv_item_bt_ok.setVisibility(View.GONE);
			viewHolder.mineorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
			String status = map.get("status");
			// Status "1" waits for acceptance, "3" for pickup and "4" for signing, each with its
			// own actions; 5 to 8 only set a label, and anything else clears it.
			if ("1".equals(status)) {
				viewHolder.mineorder_fgt_tv_states.setText("待接单");
				// bt_ok carries the refuse action and bt_cancel the accept action, matching the
				// texts set on them; other order types get no buttons here.
				if ("1".equals(map.get("or_type"))) {// 指定配送员：拒绝/确认接单
					viewHolder.mineorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
					viewHolder.mineorder_fgt_lv_item_bt_cancel.setVisibility(View.VISIBLE);
					viewHolder.mineorder_fgt_lv_item_bt_ok.setText("拒绝接单");
					viewHolder.mineorder_fgt_lv_item_bt_cancel.setText("确认接单");
					viewHolder.mineorder_fgt_lv_item_bt_ok
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									order.refuseOrder(map.get("or_id"), MineOrderFgt_one.this);
								}
							});
					viewHolder.mineorder_fgt_lv_item_bt_cancel
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									order.confirmAcceptOrder(map.get("or_id"), m_id,
											MineOrderFgt_one.this);
								}
							});
				}
			} else if ("3".equals(status)) {
				viewHolder.mineorder_fgt_tv_states.setText("待取件");
				viewHolder.mineorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
				viewHolder.mineorder_fgt_lv_item_bt_ok.setText("确认取件");
				viewHolder.mineorder_fgt_lv_item_bt_ok
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The call is sent only from the dialog's positive button; the
								// negative one has no listener.
								showDialog("前往取件",
										"确认后将进入【已取件】状态\n不按照实际情况点击,可能会被客户投诉\n平台将会作出严肃处理",
										"确定", "取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												order.confirmAcceptOrder(map.get("or_id"), m_id,
														MineOrderFgt_one.this);
											}
										}, null);
							}
						});
			} else if ("4".equals(status)) {
				viewHolder.mineorder_fgt_tv_states.setText("待签收");
				viewHolder.mineorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
				viewHolder.mineorder_fgt_lv_item_bt_ok.setText("确认签收");
				viewHolder.mineorder_fgt_lv_item_bt_ok
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDialog("我已取件", "确认后将进入【已送达】状态不按照实际情况点击,可能会被客户投诉平台将会作出严肃处理",
										"确定", "取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												order.signForOrder(map.get("or_id"), MineOrderFgt_one.this);
											}
										}, null);
							}
						});
			} else if ("5".equals(status)) {
				viewHolder.mineorder_fgt_tv_states.setText("待评价");
			} else if ("6".equals(status)) {
				viewHolder.mineorder_fgt_tv_states.setText("已完成");
			} else if ("7".equals(status)) {
				viewHolder.mineorder_fgt_tv_states.setText("已取消");
			} else if ("8".equals(status)) {
				viewHolder.mineorder_fgt_tv_states.setText("已拒绝");
			} else {
				viewHolder.mineorder_fgt_tv_states.setText("");
			}

			return contentView;
		}

		private class ViewHolder {
			@ViewInject(R.id.mineorder_fgt_item_layout)
			private LinearLayout mineorder_fgt_item_layout;

			@ViewInject(R.id.mineorder_fgt_lv_item_bt_ok)
			private TextView mineorder_fgt_lv_item_bt_ok;

			@ViewInject(R.id.mineorder_fgt_lv_item_bt_cancel)
			private TextView mineorder_fgt_lv_item_bt_cancel;

			@ViewInject(R.id.mineorder_fgt_tv_states)
			private TextView mineorder_fgt_tv_states;

			public ImageView myorder_fgt_lv_item_lv_item_pic;
			public ImageView myorder_fgt_lv_item_lv_item_img_address;
			public TextView myorder_fgt_lv_item_lv_item_address1;
			public TextView myorder_fgt_lv_item_lv_item_text_address;
			public TextView myorder_fgt_lv_item_lv_item_text_typename;
			public TextView myorder_fgt_lv_item_lv_item_manname;
			public TextView myorder_fgt_lv_item_lv_item_moneynum;
			public TextView myorder_quhuoshijian_tv;
		}
	}

	/**
	 * mill is whole seconds as decimal text, multiplied by 1000 for Date; null or non-numeric text
	 * throws NumberFormatException. Formatted in the default time zone, with two spaces between
	 * date and time.
	 */
	public String convert(String mill) { // 格式化字符串时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
		long lcc_time = Long.valueOf(mill);
		return sdf.format(new Date(lcc_time * 1000L));
	}
}
