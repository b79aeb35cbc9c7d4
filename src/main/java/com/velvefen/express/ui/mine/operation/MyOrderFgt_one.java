/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetched one page at a time through
 * an Order object that reports back to this fragment's onComplete, onError and onException
 * callbacks. initialized builds the adapter, reads m_id from the "test" preferences and creates
 * the Order client; onResume and pull-down then request page 1, and pull-up requests the next
 * page. onComplete tells replies apart by a substring of the request URL: a list reply replaces or
 * extends order_list, and a successful action reply (cancel, confirm, self-delivery, push again
 * and others) reloads page 1. Each row's buttons and tap target depend on the order's status and
 * is_pay values, and pass order ids to other screens through shared preferences and intent extras.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.velvefen.express.UncatchOrderActivity;
import com.velvefen.express.ui.bill.operation.Bill_ZhiFu;
import com.velvefen.express.ui.bill.operation.PeiSongYan_PingFen;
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
 * 我的 --> 订单 
 */
public class MyOrderFgt_one extends BaseFragment {
	/**
	 * Shown together with my_fgt_text in place of the list when page 1 comes back empty.
	 */
	@ViewInject(R.id.myorder_fgt_img)
	private ImageView myorder_fgt_img;
	@ViewInject(R.id.my_fgt_text)
	private TextView my_fgt_text;
	/**
	 * Rows behind the adapter; each map is one order's fields keyed by the reply's names, such as
	 * "status", "is_pay", "or_id" and "m_type". Starts empty in initialized, is replaced by every
	 * page-1 reply and grows with later pages.
	 */
	private List<Map<String, String>>order_list;
	/**
	 * Network client; every call passes this fragment, so the reply arrives in onComplete or in
	 * one of the error callbacks.
	 */
	private Order order;
	/**
	 * m_id is the user id read once in initialized, "" if none was stored; or_id holds the id of
	 * the order whose button was tapped last and is the value handed to cancelOrder, confirmPay
	 * and the other actions.
	 */
	private String m_id,or_id;
	private ImageLoader imageLoader;
	/**
	 * Holds only the latest page after the first, just before it is appended to order_list.
	 */
	private ArrayList<Map<String, String>>orderlist;
	@ViewInject(R.id.myorder_fgt_lv)
	private PullToRefreshListView myorder_fgt_lv;
	private MyAdapter adapter;
	/**
	 * Page number last requested: 1 for refresh, resume and after any successful action, raised by
	 * pull-up and stepped back by the error callbacks when that page fails.
	 */
	private int p = 1;
	/**
	 * Starts as "1" and becomes "2" after the first pull in either direction; onError ends the
	 * refresh animation only once it is "2". Nothing in this class sets it back.
	 */
	private String errors = "1";
	/**
	 * Set just before a pull-up request and cleared when the list reply arrives or fails, so only
	 * a failed pull-up rolls p back.
	 */
	private boolean loadMore;// 上拉加载的页还没回来
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both directions send the same request and differ only in p. Pull-down resets to page 1
		// so onComplete replaces the list; pull-up moves to the next page so onComplete appends.
		myorder_fgt_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
				@Override
				public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView )
				{
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
					errors = "2";
				}

				@Override
				public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView )
				{
					// p is raised before the request so the reply handler sees a value above 1 and
					// appends. For example, with page 2 loaded p becomes 3; if that request fails,
					// onError or onException bring p back to 2, so the next pull-up asks for page
					// 3 again.
					p = p + 1;
					loadMore = true;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
					errors = "2";
					
				}
		} );
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_order_fgt_one;
	}
	@Override
	protected void initialized() {
		// The adapter is built here but attached to the list only when a page-1 reply arrives in
		// onComplete.
		adapter = new MyAdapter();
		// Empty string when no id was stored; the same "test" preferences file later receives the
		// ids of tapped orders.
		m_id = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE).getString("m_id", "");
		order = new Order();
		order_list = new ArrayList<Map<String, String>>();
		// Used in getView to load each row's logo into its picture view.
		imageLoader = new ImageLoader(getActivity());
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume, including a return from the payment, detail or rating screens started
		// below, reloads from page 1, so pages appended earlier are dropped when the reply
		// replaces order_list.
		p = 1;
		String p_str = Integer.toString(p);
		order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
	}
	@Override
	protected void requestData() {
		
	}
	
	/**
	 * Reads the outer order_list field on every call, so replacing that field in onComplete takes
	 * effect without handing the adapter a new list.
	 */
	private class MyAdapter extends BaseAdapter{
		/**
		 * A single holder shared by all calls instead of one per row; each getView overwrites it
		 * before use, so it always stands for the row being built at that moment.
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
		public long getItemId(int position) {
			// The position doubles as the id; rows carry no stable id.
			return position;
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The click handlers below capture this map, so a tap acts on the order that was bound
			// when the row was last built.
			final Map<String, String> map = getItem(position);
			// Usual view recycling: a new row inflates the item layout and lets ViewUtils fill the
			// four annotated holder views; a recycled row reuses the holder stored in its tag.
			if (null == convertView)
			{
				convertView = LayoutInflater.from( getActivity() ).inflate( R.layout.listitem_myorder_lv_itm, parent, false );
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder,convertView);
				convertView.setTag(viewHolder);
			} 
			else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Clearing the container first keeps a recycled row from piling up detail blocks from
			// earlier bindings; a new block is inflated and added below on every call.
			if (!viewHolder.myorder_fgt_item_layout.equals("")){
				viewHolder.myorder_fgt_item_layout.removeAllViews();
			}
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.myorder_fgt_lv_itm_layout_itm, parent, false);
			
			// These nine views sit in the freshly inflated block, not in the recycled row, so they
			// are looked up each time and the visibility and colour changes below start from the
			// block layout's defaults on every bind.
			viewHolder.myorder_fgt_lv_item_lv_item_pic = (ImageView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_pic);
			viewHolder.myorder_fgt_lv_item_lv_item_img_address = (ImageView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_img_address);
			viewHolder.myorder_fgt_lv_item_lv_item_address1 = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_address1);
			viewHolder.myorder_fgt_lv_item_lv_item_text_address = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_address);
			viewHolder.myorder_fgt_lv_item_lv_item_text_typename = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_text_typename);
			viewHolder.myorder_fgt_lv_item_lv_item_manname = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_manname);
			viewHolder.myorder_fgt_lv_item_lv_item_textname = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_textname);
			viewHolder.myorder_fgt_lv_item_lv_item_moneynum = (TextView) layout.findViewById(R.id.myorder_fgt_lv_item_lv_item_moneynum);
			viewHolder.myorder_quhuoshijian_tv = (TextView) layout.findViewById(R.id.myorder_quhuoshijian_tv);
			
			// order_time is read as seconds since the epoch; see convert.
			String timer = convert(map.get("order_time"));
			viewHolder.myorder_quhuoshijian_tv.setText(timer);
			viewHolder.myorder_fgt_lv_item_lv_item_address1.setText(map.get("sender_address"));
			// An empty consignee address hides the address text while keeping its space
			// (INVISIBLE) and makes the name text white; otherwise the address icon is removed
			// (GONE) and the name text is black. Both branches change only the new block, so
			// nothing carries over between rows.
			if(map.get("consignee_address").equals("")){
				viewHolder.myorder_fgt_lv_item_lv_item_text_address.setVisibility(View.INVISIBLE);
				viewHolder.myorder_fgt_lv_item_lv_item_textname.setTextColor(Color.parseColor("#FFFFFF"));
			}else{
				viewHolder.myorder_fgt_lv_item_lv_item_img_address.setVisibility(View.GONE);
				viewHolder.myorder_fgt_lv_item_lv_item_text_address.setText(map.get("consignee_address"));
				viewHolder.myorder_fgt_lv_item_lv_item_textname.setTextColor(Color.parseColor("#000000"));
			}
			viewHolder.myorder_fgt_lv_item_lv_item_text_typename.setText(map.get("type_name"));
			viewHolder.myorder_fgt_lv_item_lv_item_manname.setText(map.get("consignee_name"));
			// The price is shown as the raw string from the reply with a yuan sign in front, with
			// no number formatting.
			viewHolder.myorder_fgt_lv_item_lv_item_moneynum.setText("￥"+map.get("order_price"));
			// An empty logo leaves the picture view at the block's default image.
			if(!map.get("logo").equals("")){
				imageLoader.disPlay(viewHolder.myorder_fgt_lv_item_lv_item_pic,map.get("logo"));
			}
			viewHolder.myorder_fgt_item_layout.addView(layout);
			
			// The status blocks below are separate ifs, but each compares the same string with a
			// different value, so at most one runs. They set the buttons' visibility, text and
			// listeners because the buttons belong to the recycled row and otherwise keep what the
			// previous order set. Status "0" shows the awaiting-payment label with a cancel and a
			// pay button.
			if(map.get("status").equals("0")){
				viewHolder.myorder_fgt_tv_states.setText("待付款");
				viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.VISIBLE);
				viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
				viewHolder.myorder_fgt_lv_item_bt_cancel.setText("取消订单");
				viewHolder.myorder_fgt_lv_item_bt_ok.setText("立即付款");
				// Paying needs the order id, delivery id, price and order number, committed
				// synchronously to the "test" preferences before the payment screen opens.
				viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.putString("or_sn", map.get("or_sn"));
						editor.commit();
						Intent intent = new Intent(getActivity(),Bill_ZhiFu.class);
						startActivity(intent);
					}
				});
				// Cancel only sends the request; the list is reloaded from page 1 when onComplete
				// sees a successful cancelOrder reply.
				viewHolder.myorder_fgt_lv_item_bt_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						order.cancelOrder(or_id, MyOrderFgt_one.this);
					}
				});

				// Tapping the detail area opens a screen chosen by m_type: "2" gives
				// MineWaitingDeliveryActivity and "1" gives MyObligationActivity. or_id goes both
				// into the preferences and into the intent extras. The same pattern repeats for
				// each status below.
				viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						
						Intent intent = null;
						if(map.get("m_type").equals("2")){
							intent = new Intent(getActivity(),MineWaitingDeliveryActivity.class);
						}else if(map.get("m_type").equals("1")){
							intent = new Intent(getActivity(),MyObligationActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("or_id", or_id);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
			}
			// Status "1": only the ok button is shown, relabelled as cancel, and it cancels the
			// order.
			if(map.get("status").equals("1")){
				viewHolder.myorder_fgt_tv_states.setText("待接单");
				viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
				viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
				viewHolder.myorder_fgt_lv_item_bt_ok.setText("取消订单");
				viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						order.cancelOrder(or_id, MyOrderFgt_one.this);
					}
				});
				
				viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						
						Intent intent = null;
						if(map.get("m_type").equals("1")){
							intent = new Intent(getActivity(),MyObligationActivity.class);
						}else if(map.get("m_type").equals("2")){
							intent = new Intent(getActivity(),MineWaitingDeliveryActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("or_id", or_id);
						intent.putExtras(bundle);
						startActivity(intent);
						System.out.println("执行1===============================1");
					}
				});
			}
			// Status "2": the cancel button cancels; the ok button stores the same three
			// preference values and opens UncatchOrderActivity with or_id in the extras.
			if(map.get("status").equals("2")){
				viewHolder.myorder_fgt_tv_states.setText("待议价");
				viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
				viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.VISIBLE);
				viewHolder.myorder_fgt_lv_item_bt_cancel.setText("取消订单");
				viewHolder.myorder_fgt_lv_item_bt_ok.setText("查看议价");
				viewHolder.myorder_fgt_lv_item_bt_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						order.cancelOrder(or_id, MyOrderFgt_one.this);
					}
				});
				
				viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						
						Intent intent = new Intent(getActivity(),UncatchOrderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("or_id", map.get("or_id"));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						
						Intent intent = null;
						if(map.get("m_type").equals("2")){
							intent = new Intent(getActivity(),MineWaitingDeliveryActivity.class);
						}else if(map.get("m_type").equals("1")){
							intent = new Intent(getActivity(),MyObligationActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("or_id", or_id);
						intent.putExtras(bundle);
						startActivity(intent);
						System.out.println("执行2===============================2");
					}
				});
			}
			// Status "3": for an unpaid order ("0") the two buttons swap roles, so the ok button
			// is labelled and acts as cancel while the cancel button is labelled complete and
			// calls confirmPay. For a paid order only the cancel action remains, on the ok button.
			if(map.get("status").equals("3")){
				viewHolder.myorder_fgt_tv_states.setText("待取件");
				if(map.get("is_pay").equals("0")){
					viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.VISIBLE);
					viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
					viewHolder.myorder_fgt_lv_item_bt_ok.setText("取消订单");
					viewHolder.myorder_fgt_lv_item_bt_cancel.setText("完成订单");
					viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							or_id = map.get("or_id");
							order.cancelOrder(or_id, MyOrderFgt_one.this);
						}
					});
					viewHolder.myorder_fgt_lv_item_bt_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							or_id = map.get("or_id");
							order.confirmPay(or_id, MyOrderFgt_one.this);
						}
					});
					
				}else{
					viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
					viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
					viewHolder.myorder_fgt_lv_item_bt_ok.setText("取消订单");
					viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							or_id = map.get("or_id");
							order.cancelOrder(or_id, MyOrderFgt_one.this);
						}
					});
				}
				
				viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						
						Intent intent = null;
						if(map.get("m_type").equals("2")){
							intent = new Intent(getActivity(),MineWaitingDeliveryActivity.class);
						}else if(map.get("m_type").equals("1")){
							intent = new Intent(getActivity(),MyObligationActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("or_id", or_id);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			// Status "4": the ok button's cancel listener is attached after the is_pay branch, so
			// it is set in both cases even while that button is hidden for unpaid orders; only
			// unpaid orders show the complete button that calls confirmPay.
			if(map.get("status").equals("4")){
				viewHolder.myorder_fgt_tv_states.setText("待签收");
				
				if(map.get("is_pay").equals("0")){
					viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.GONE);
					viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.VISIBLE);
					viewHolder.myorder_fgt_lv_item_bt_ok.setText("取消订单");
					viewHolder.myorder_fgt_lv_item_bt_cancel.setText("完成订单");
					viewHolder.myorder_fgt_lv_item_bt_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							or_id = map.get("or_id");
							order.confirmPay(or_id, MyOrderFgt_one.this);
						}
					});
				}else{
					viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
					viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
					viewHolder.myorder_fgt_lv_item_bt_ok.setText("取消订单");
				}
				viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						order.cancelOrder(or_id, MyOrderFgt_one.this);
					}
				});
				
				viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						
						Intent intent = null;
						if(map.get("m_type").equals("2")){
							intent = new Intent(getActivity(),MineWaitingDeliveryActivity.class);
						}else if(map.get("m_type").equals("1")){
							intent = new Intent(getActivity(),MyObligationActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("or_id", or_id);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			// Status "5": the ok button opens the rating screen whether or not the order is paid;
			// unpaid orders also get a complete button that calls confirmPay.
			if(map.get("status").equals("5")){
				viewHolder.myorder_fgt_tv_states.setText("待评价");
				
				if(map.get("is_pay").equals("0")){
					viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
					viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.VISIBLE);
					viewHolder.myorder_fgt_lv_item_bt_cancel.setText("完成订单");
					viewHolder.myorder_fgt_lv_item_bt_ok.setText("立即评价");
					viewHolder.myorder_fgt_lv_item_bt_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							or_id = map.get("or_id");
							order.confirmPay(or_id, MyOrderFgt_one.this);
						}
					});
				}else{
					viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
					viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
					viewHolder.myorder_fgt_lv_item_bt_ok.setText("立即评价");
				}
				viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores "add" as false along with the ids before opening
						// PeiSongYan_PingFen, which also receives del_id and or_id as extras.
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("add", false);
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						Intent intent = new Intent(getActivity(),PeiSongYan_PingFen.class);
						Bundle bundle = new Bundle();
						bundle.putString("del_id", map.get("del_id"));
						bundle.putString("or_id", map.get("or_id"));
						intent.putExtras(bundle);
						startActivity(intent);
						
					}
				});
				
				viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						
						Intent intent = null;
						if(map.get("m_type").equals("2")){
							intent = new Intent(getActivity(),MineWaitingDeliveryActivity.class);
						}else if(map.get("m_type").equals("1")){
							intent = new Intent(getActivity(),MyObligationActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("or_id", or_id);
						// This status's detail tap is the only one that puts del_id into the
						// extras next to or_id.
						bundle.putString("del_id", map.get("del_id"));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			// Status "6": an unpaid order ("0") shows a single complete button that asks for
			// confirmation first; a paid one ("1") hides both buttons.
			if(map.get("status").equals("6")){
				if(map.get("is_pay").equals("0")){
					viewHolder.myorder_fgt_tv_states.setText("已完成");
					viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
					viewHolder.myorder_fgt_lv_item_bt_ok.setText("完成订单");
					viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
					viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							or_id = map.get("or_id");
							// confirmPay is sent only from the first dialog button's listener; no
							// listener is passed for the second button.
							showDialog("订单完成","请核对信息，以免造成损失","确定","取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									order.confirmPay(or_id, MyOrderFgt_one.this);
								}
							},null);
						}
					});
				}else if(map.get("is_pay").equals("1")){
					viewHolder.myorder_fgt_tv_states.setText("已完成");
					viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.GONE);
					viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);
				}
				
				viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						
						Intent intent = null;
						if(map.get("m_type").equals("2")){
							intent = new Intent(getActivity(),MineWaitingDeliveryActivity.class);
						}else if(map.get("m_type").equals("1")){
							intent = new Intent(getActivity(),MyObligationActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("or_id", or_id);
						intent.putExtras(bundle);
						System.out.println("执行8===============================6");
						startActivity(intent);
					}
				});
			}
			// Status "7": both buttons are hidden, and only the detail tap remains.
			if(map.get("status").equals("7")){
				viewHolder.myorder_fgt_tv_states.setText("已取消");
				viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.GONE);
				viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.GONE);

				viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();
						
						Intent intent = null;
						if(map.get("m_type").equals("2")){
							intent = new Intent(getActivity(),MineWaitingDeliveryActivity.class);
						}else if(map.get("m_type").equals("1")){
							intent = new Intent(getActivity(),MyObligationActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("or_id", or_id);
						intent.putExtras(bundle);
						System.out.println("执行8===============================7");
						startActivity(intent);
					}
				});
			}
			// Status "8": the ok button asks for self-delivery and the cancel button pushes the
			// order out again; both replies lead to a page-1 reload in onComplete.
			if(map.get("status").equals("8")){
				viewHolder.myorder_fgt_tv_states.setText("已拒绝");
				viewHolder.myorder_fgt_lv_item_bt_ok.setVisibility(View.VISIBLE);
				viewHolder.myorder_fgt_lv_item_bt_cancel.setVisibility(View.VISIBLE);
				viewHolder.myorder_fgt_lv_item_bt_ok.setText("我要亲自送");
				viewHolder.myorder_fgt_lv_item_bt_cancel.setText("继续帮我找");
				
				viewHolder.myorder_fgt_lv_item_bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						order.deliveryBySelf(or_id, MyOrderFgt_one.this);
					}
				});
				
				viewHolder.myorder_fgt_lv_item_bt_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						order.pushOrderContinue(or_id, MyOrderFgt_one.this);
					}
				});

				viewHolder.myorder_fgt_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						or_id = map.get("or_id");
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("or_id", map.get("or_id"));
						editor.putString("del_id", map.get("del_id"));
						editor.putString("order_price", map.get("order_price"));
						editor.commit();

						Intent intent = null;
						if(map.get("m_type").equals("2")){
							intent = new Intent(getActivity(),MineWaitingDeliveryActivity.class);
						}else if(map.get("m_type").equals("1")){
							intent = new Intent(getActivity(),MyObligationActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("or_id", or_id);
						intent.putExtras(bundle);
						System.out.println("执行8===============================8");
						startActivity(intent);
					}
				});
			}
			
			return convertView;
		}
		
		/**
		 * The four annotated views are injected by ViewUtils from the recycled row; the nine
		 * public ones are filled by findViewById from the newly inflated detail block on each
		 * getView.
		 */
		private class ViewHolder{
			@ViewInject(R.id.myorder_fgt_tv_states)
			private TextView myorder_fgt_tv_states;
			@ViewInject(R.id.myorder_fgt_item_layout)
			private LinearLayout myorder_fgt_item_layout;
			@ViewInject(R.id.myorder_fgt_lv_item_bt_cancel)
			private TextView myorder_fgt_lv_item_bt_cancel;
			@ViewInject(R.id.myorder_fgt_lv_item_bt_ok)
			private TextView myorder_fgt_lv_item_bt_ok;
			
			public TextView myorder_quhuoshijian_tv;
			public ImageView myorder_fgt_lv_item_lv_item_pic;
			public ImageView myorder_fgt_lv_item_lv_item_img_address;
			public TextView myorder_fgt_lv_item_lv_item_address1;
			public TextView myorder_fgt_lv_item_lv_item_text_address;
			public TextView myorder_fgt_lv_item_lv_item_text_typename;
			public TextView myorder_fgt_lv_item_lv_item_manname;
			public TextView myorder_fgt_lv_item_lv_item_textname;
			public TextView myorder_fgt_lv_item_lv_item_moneynum;
		}
	}
	
	/**
	 * Dispatches on substrings of the request URL, each in its own if. A successful action reply
	 * refreshes the adapter and requests page 1 again; a list reply replaces or extends order_list
	 * depending on p. The refresh animation is stopped at the end for every reply.
	 */
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if(requestUrl.contains("confirmPay")){
			// The reply is read as a flat key/value map; only a "flag" of "success" triggers the
			// reload, and any other value leaves the list as it is.
			String flag = JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag");
			if(flag.equals("success")){
				if (order_list!= null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
				}
			}
		}
		if(requestUrl.contains("myPushOrder")){
			// Clears the pull-up marker so a later error does not step p back for a page that did
			// arrive.
			loadMore = false;
			if (p == 1)
			{
				// Page 1 replaces the whole list, dropping appended pages, and the adapter is set
				// again; the empty-state image and text take the list's place when no rows came
				// back.
				order_list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
				if (order_list.isEmpty()) 
				{
					myorder_fgt_img.setVisibility(View.VISIBLE);
					my_fgt_text.setVisibility(View.VISIBLE);
					myorder_fgt_lv.setVisibility(View.GONE);
				}	
				else
				{
					myorder_fgt_img.setVisibility(View.GONE);
					my_fgt_text.setVisibility(View.GONE);
					myorder_fgt_lv.setVisibility(View.VISIBLE);
				}
				myorder_fgt_lv.setAdapter(adapter);
			} 
			else
			{
				// For p above 1 the new rows are appended; an empty page adds nothing but still
				// stops the animation at the end.
				orderlist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
				order_list.addAll(orderlist);
				adapter.notifyDataSetChanged();
			}
		}
		if(requestUrl.contains("cancelOrder")){
			String flag = JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag");
			if(flag.equals("success")){
				// The cancel reply shows an order-deleted toast before reloading page 1.
				ToastUtils.show(getActivity(), "删除订单成功");
				if (order_list!= null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
				}
			}
		}
		if(requestUrl.contains("confirmPay")){
			String flag = JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag");
			if(flag.equals("success")){
				ToastUtils.show(getActivity(), "操作成功");
				if (order_list!= null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
				}
			}
		}
		// Pick-up and sign-for replies are handled the same way, each with its own success toast.
		if(requestUrl.contains("confirmGetGoods")){
			String flag = JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag");
			if(flag.equals("success")){
				ToastUtils.show(getActivity(), "确认取件成功");
				if (order_list!= null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
				}
			}
		}
		if(requestUrl.contains("signForOrder")){
			String flag = JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag");
			if(flag.equals("success")){
				ToastUtils.show(getActivity(), "确认签收成功");
				if (order_list!= null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
				}
			}
		}
		// Self-delivery and push-again replies reload page 1 without a toast.
		if(requestUrl.contains("deliveryBySelf")){
			String flag = JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag");
			if(flag.equals("success")){
				if (order_list!= null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
				}
			}
		}
		if(requestUrl.contains("pushOrderContinue")){
			String flag = JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag");
			if(flag.equals("success")){
				if (order_list!= null) {
					adapter.notifyDataSetChanged();
					p = 1;
					String p_str = Integer.toString(p);
					order.myPushOrder(m_id, "10", p_str, MyOrderFgt_one.this);
				}
			}
		}
		// Reached for every reply, including one that matches none of the branches above.
		myorder_fgt_lv.onRefreshComplete();
	}
	
	/**
	 * The refresh animation is stopped here only once errors is "2", that is, after the user has
	 * pulled at least once. A failed pull-up steps p back so the same page is asked for again, and
	 * both base-class progress indicators are removed in every case.
	 */
	@Override
	public void onError(Map<String, String> error) {
		if (errors.equals("2"))
		{
			myorder_fgt_lv.onRefreshComplete();
		}
		if (loadMore) {// 没加载到的页，再上拉时重新加载
			p--;
			loadMore = false;
		}
		removeProgressContent();
		removeProgressDialog();
	}

	/**
	 * Unlike onError, it always stops the refresh animation, and rolls p back the same way after a
	 * failed pull-up.
	 */
	@Override
	public void onException(Exception e) {
		super.onException(e);
		myorder_fgt_lv.onRefreshComplete();
		if (loadMore) {
			p--;
			loadMore = false;
		}
	}
	
	
	/**
	 * Turns a string of seconds since the epoch into "yyyy.MM.dd  HH:mm" (two spaces) in the
	 * device's default time zone. For example, "1500000000" becomes 1500000000000 milliseconds
	 * before formatting. A null or non-numeric string makes Long.valueOf throw
	 * NumberFormatException. A new SimpleDateFormat is created on each call.
	 */
	public String convert(String mill) {  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
		long lcc_time = Long.valueOf(mill);
		Date date = new Date(lcc_time * 1000L); 
		return sdf.format(date);
	}
}
