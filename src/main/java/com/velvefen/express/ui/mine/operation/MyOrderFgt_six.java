/*
 * Shows the user's orders in status "4" (labelled 待签收, awaiting sign-off) as a paged
 * pull-to-refresh list, with buttons to complete or cancel an order and a tap action that opens
 * its detail screen. Every page request goes through `order.myPushOrder(m_id, "4", page, this)`,
 * and the server's answer comes back in `onComplete`. There, the first page replaces `order_list`
 * and later pages are appended to it. The shared page counter `p` and the `loadMore` flag let a
 * failed pull-up be retried. `order` and `m_id` are set in `initialized` and are used by every
 * request after that.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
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

public class MyOrderFgt_six extends BaseFragment{

	/**
	 * Listens for both pull directions. Pull-down reloads the first page and pull-up fetches the
	 * next one.
	 */
	@ViewInject(R.id.myorder_fgt_lv)
	private PullToRefreshListView myorder_fgt_lv;

	private MyAdapter adapter;

	/**
	 * Order id of the row clicked last. It is overwritten before every confirmPay, cancelOrder or
	 * detail-screen launch.
	 */
	private String or_id;

	private Order order;

	private String m_id;

	/**
	 * Backing list read directly by MyAdapter. A first-page response replaces the reference and
	 * any later page is added to it.
	 */
	private List<Map<String, String>> order_list;

	private ImageLoader imageLoader;

	// 当前页数
	private int p = 1;

	/**
	 * Holds only the most recent non-first page, between parsing it and appending it to
	 * order_list.
	 */
	private ArrayList<Map<String, String>> orderlist;
	
	@ViewInject(R.id.my_fgt_text)
	private TextView my_fgt_text;
	
	@ViewInject(R.id.myorder_fgt_img)
	private ImageView myorder_fgt_img;
	
	/**
	 * Starts as "1" and becomes "2" after the first pull gesture. onError stops the refresh
	 * indicator only once it is "2".
	 */
	private String errors = "1";
	private boolean loadMore;// 上拉加载的页还没回来

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myorder_fgt_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Both gestures query status "4". Pull-down resets to page 1, so
						// onComplete takes the replace branch.
						p = 1;
						String p_str = Integer.toString(p);
						order.myPushOrder(m_id, "4", p_str,
								MyOrderFgt_six.this);
						errors = "2";
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// p is advanced before the request and loadMore records that this page is
						// still pending. Example: with pages 1 to 2 shown, p becomes 3; if the
						// call fails, onError or onException rolls p back to 2, so the next
						// pull-up asks for page 3 again.
						p = p + 1;
						loadMore = true;
						String p_str = Integer.toString(p);
						order.myPushOrder(m_id, "4", p_str,
								MyOrderFgt_six.this);
						errors = "2";
					}
				});

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_order_fgt_one;
	}

	@Override
	protected void initialized() {
		// The adapter exists from here on but is only attached to the list when a first-page
		// response arrives.
		adapter = new MyAdapter();
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("test", Context.MODE_PRIVATE);

		// The member id comes from the "test" preferences file and is sent with every list
		// request.
		m_id = sharedPreferences.getString("m_id", "");

		order = new Order();
		order_list = new ArrayList<Map<String, String>>();

		imageLoader = new ImageLoader(getActivity());

	}

	@Override
	protected void requestData() {

	}

	/**
	 * 判断界面是否显示
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Each time the fragment becomes visible, the list is reloaded from page 1 and earlier
		// paging is discarded.
		if (isVisibleToUser) {// 4：待签收
			p = 1;
			String p_str = Integer.toString(p);
			order.myPushOrder(m_id, "4", p_str, this);
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);

		// Responses are told apart by a substring of the request URL, and each of the following
		// checks runs independently.
		if (requestUrl.contains("myPushOrder")) {
			loadMore = false;
			// A first-page response swaps the whole list and toggles between the empty-state image
			// and text and the list itself. The adapter is then set again so the list picks up the
			// new reference.
			if (p == 1) {
				order_list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
				if (order_list.isEmpty()) {
					myorder_fgt_img.setVisibility(View.VISIBLE);
					my_fgt_text.setVisibility(View.VISIBLE);
					myorder_fgt_lv.setVisibility(View.GONE);
				} else {
					myorder_fgt_img.setVisibility(View.GONE);
					my_fgt_text.setVisibility(View.GONE);
					myorder_fgt_lv.setVisibility(View.VISIBLE);
				}
				myorder_fgt_lv.setAdapter(adapter);
			} else {
				// Later pages are appended in place, so only a change notification is needed.
				orderlist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
				order_list.addAll(orderlist);
				adapter.notifyDataSetChanged();
			}
		}

		// signForOrder, confirmPay and cancelOrder are handled the same way: on a "success" flag,
		// the list is refreshed and page 1 is fetched again.
		if (requestUrl.contains("signForOrder")) {
			Map<String, String> resultMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (resultMap.get("flag").equals("success")) {
				if (order_list != null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "4", p_str, this);
				}
			}

		}

		if (requestUrl.contains("confirmPay")) {
			Map<String, String> resultMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (resultMap.get("flag").equals("success")) {
				if (order_list != null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "4", p_str, this);
				}
			}

		}

		if (requestUrl.contains("cancelOrder")) {
			Map<String, String> resultMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (resultMap.get("flag").equals("success")) {
				if (order_list != null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "4", p_str, this);
				}
			}

		}

		// Runs after every response, matched or not, so the pull indicator is always released on
		// success.
		myorder_fgt_lv.onRefreshComplete();
	}

	@Override
	public void onError(Map<String, String> error) {
		// Unlike onException, this stops the refresh indicator only after a pull gesture has
		// happened.
		if(errors.equals("2")){
			myorder_fgt_lv.onRefreshComplete();
		}
		if (loadMore) {// 没加载到的页，再上拉时重新加载
			p--;
			loadMore = false;
		}
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onException(Exception e) {
		super.onException(e);
		// Always releases the pull indicator, then undoes a pending pull-up page advance the same
		// way onError does.
		myorder_fgt_lv.onRefreshComplete();
		if (loadMore) {
			p--;
			loadMore = false;
		}
	}

	/**
	 * Renders order_list rows. Because it reads the field on every call, a reference replaced in
	 * onComplete is seen immediately.
	 */
	private class MyAdapter extends BaseAdapter {
		private ViewHolder viewHolder;

		public int getCount() {
			return order_list.size();
		}

		public Map<String, String> getItem(int position) {
			return order_list.get(position);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Row views are recycled through the holder tag, but the inner order layout is inflated
		 * fresh on every call and its child views are looked up again each time.
		 */
		public View getView(int position, View contentView, ViewGroup arg2) {
			final Map<String, String> map = getItem(position);
			if (contentView == null) {
				contentView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_myorder_lv_itm, arg2, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			// A recycled row still contains the inner layout added on its previous use, so it is
			// emptied before the new one is added.
			if (!viewHolder.myorder_fgt_item_layout.equals("")) {
				viewHolder.myorder_fgt_item_layout.removeAllViews();
			}
			LinearLayout layout = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(
					R.layout.myorder_fgt_lv_itm_layout_itm, arg2, false);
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
			viewHolder.myorder_fgt_lv_item_lv_item_address1.setText(map
					.get("sender_address"));

			// An empty consignee address hides the text and leaves the image. Otherwise the image
			// is hidden and the address text is shown.
			if (map.get("consignee_address").equals("")) {
				viewHolder.myorder_fgt_lv_item_lv_item_text_address
						.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.myorder_fgt_lv_item_lv_item_img_address
						.setVisibility(View.GONE);
				viewHolder.myorder_fgt_lv_item_lv_item_text_address
						.setText(map.get("consignee_address"));
			}
			// order_time is a count of seconds since the epoch, and convert turns it into the
			// pickup-time text.
			String timer = convert(map.get("order_time"));
			// 取货时间
			viewHolder.myorder_quhuoshijian_tv.setText(timer);

			viewHolder.myorder_fgt_lv_item_lv_item_text_typename.setText(map
					.get("type_name"));
			viewHolder.myorder_fgt_lv_item_lv_item_manname.setText(map
					.get("consignee_name"));
			viewHolder.myorder_fgt_lv_item_lv_item_moneynum
					.setText("￥" + map.get("order_price"));

			// The logo is requested only for a non-empty URL. The picture view is newly inflated
			// each time, so no older image carries over.
			if (!map.get("logo").equals("")) {
				imageLoader.disPlay(viewHolder.myorder_fgt_lv_item_lv_item_pic,
						map.get("logo"));
			}

			// 添加送货的地址
			viewHolder.myorder_fgt_item_layout.addView(layout);

			// Unpaid orders ("0") hide the ok button and show the second button labelled "完成订单"
			// (complete order), which calls confirmPay. Otherwise only the ok button shows,
			// labelled as cancel.
			if (map.get("is_pay").equals("0")) {
				viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.GONE);

				viewHolder.myorder_fgt_lv_item_bt_cancel
						.setVisibility(View.VISIBLE);
				viewHolder.myorder_fgt_lv_item_bt_ok.setText("取消订单");
				viewHolder.myorder_fgt_lv_item_bt_cancel.setText("完成订单");
				viewHolder.myorder_fgt_lv_item_bt_cancel
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								or_id = map.get("or_id");
								order.confirmPay(or_id,
										MyOrderFgt_six.this);

							}
						});

			} else {
				viewHolder.myorder_fgt_lv_item_bt_ok
						.setVisibility(View.VISIBLE);
				viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
				viewHolder.myorder_fgt_lv_item_bt_ok.setText("取消订单");
			}

			// 取消订单
			viewHolder.myorder_fgt_lv_item_bt_ok
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							or_id = map.get("or_id");
							order.cancelOrder(or_id,
									MyOrderFgt_six.this);
						}
					});

			// 订单详情
			viewHolder.myorder_fgt_item_layout
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							or_id = map.get("or_id");
							Intent intent = null;
							if (map.get("m_type").equals("2")) {
								intent = new Intent(getActivity(),
										MineWaitingDeliveryActivity.class);
							} else if (map.get("m_type").equals("1")) {
								intent = new Intent(getActivity(),
										MyObligationActivity.class);
							}
							Bundle bundle = new Bundle();
							bundle.putString("or_id", or_id);
							bundle.putString("statuss", "4");
							intent.putExtras(bundle);
							SharedPreferences sharedPreferences = getActivity()
									.getSharedPreferences("test",
											Context.MODE_APPEND);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("or_id", map.get("or_id"));
							editor.commit();
							startActivity(intent);
							System.out.println("执行4===============================4");
						}
					});
			// Every row in this fragment carries the same fixed status label.
			viewHolder.myorder_fgt_tv_states.setText("待签收");
			return contentView;
		}

		/**
		 * The annotated fields are filled by ViewUtils.inject once per inflated row. The public
		 * fields are reassigned from the fresh inner layout on every getView.
		 */
		private class ViewHolder {
			public ImageView myorder_fgt_lv_item_lv_item_pic;
			public TextView myorder_quhuoshijian_tv;
			public TextView myorder_fgt_lv_item_lv_item_text_typename;
			public ImageView myorder_fgt_lv_item_lv_item_img_address;
			public TextView myorder_fgt_lv_item_lv_item_address1;// 取货地址
			public TextView myorder_fgt_lv_item_lv_item_text_address;// 送货地址
			public TextView myorder_fgt_lv_item_lv_item_manname;
			public TextView myorder_fgt_lv_item_lv_item_moneynum;

			@ViewInject(R.id.myorder_fgt_lv_item_bt_ok)
			private TextView myorder_fgt_lv_item_bt_ok;
			@ViewInject(R.id.myorder_fgt_lv_item_bt_cancel)
			private TextView myorder_fgt_lv_item_bt_cancel;
			@ViewInject(R.id.myorder_fgt_tv_states)
			private TextView myorder_fgt_tv_states;

			@ViewInject(R.id.myorder_fgt_item_layout)
			private LinearLayout myorder_fgt_item_layout;
		}
	}

	/**
	 * Reads mill as whole seconds and scales it to milliseconds, for example "1500000000" becomes
	 * 1500000000000. It is formatted in the device's default time zone as "yyyy.MM.dd  HH:mm" with
	 * two spaces. Text that is not a number throws NumberFormatException from Long.valueOf.
	 */
	public String convert(String mill) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
		long lcc_time = Long.valueOf(mill);
		return sdf.format(new Date(lcc_time * 1000L));// 单位秒
	}

}
