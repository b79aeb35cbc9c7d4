/*
 * Lists orders that can be taken near the location saved in the "test" shared preferences. The
 * list is filtered by two separate selections: a tab held in identification1 (1 to 3) and a toggle
 * held in identification2 (1 or 2). onResume and onClick send Order.orderListList requests.
 * Replies arrive later in onComplete, which replaces list_near_pt and rebinds Order_List_Adapter;
 * its rows restyle from the current selections. A memberCenter reply fills m_type2, which decides
 * whether tapping a row stores that row's or_id and opens My_Order_Activity or offers the dialog
 * for applying as a delivery person.
 */
package com.velvefen.express.ui.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Member;
import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.mine.operation.Apply_For_Deliver_Goods_One;
import com.velvefen.express.ui.order.operation.My_Order_Activity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Order_Receiving_List extends BaseAty {
	/**
	 * Sends the memberCenter request on each resume; its reply is handled in onComplete, not
	 * returned here.
	 */
	private Member member;
	/**
	 * Stays null until the memberCenter reply arrives, and only the exact value "0" blocks a row
	 * tap, so taps made before the reply go straight through to the order screen.
	 */
	private String m_type2;

	@ViewInject(R.id.order_list_listview)
	private ListView order_list_listview;

	@ViewInject(R.id.order_list_back)
	private ImageView order_list_back;
	@ViewInject(R.id.order_list_zuijin)
	private TextView order_list_zuijin;
	@ViewInject(R.id.order_list_dingdan)
	private TextView order_list_dingdan;
	@ViewInject(R.id.order_list_yuyue)
	private TextView order_list_yuyue;
	
	@ViewInject(R.id.order_list_changing_over)
	private TextView order_list_changing_over;

	@ViewInject(R.id.orader_list_putong_layout)
	private LinearLayout orader_list_putong_layout;
	@ViewInject(R.id.orader_list_putong_text)
	private TextView orader_list_putong_text;
	@ViewInject(R.id.orader_list_putong_image)
	private ImageView orader_list_putong_image;
	@ViewInject(R.id.orader_list_huoche_layout)
	private LinearLayout orader_list_huoche_layout;
	@ViewInject(R.id.orader_list_huoche_text)
	private TextView orader_list_huoche_text;
	@ViewInject(R.id.orader_list_huoche_image)
	private ImageView orader_list_huoche_image;

	private Order_List_Adapter adapter;
	/**
	 * One map per order row, keyed by the server's field names; onComplete replaces the whole list
	 * object, so every reader must go through this field rather than keep its own reference.
	 */
	private List<Map<String, String>> list_near_pt;
	/**
	 * Gets one entry added each time getView binds a row whose consignee_addr_type is "2",
	 * including rebinding the same row after scrolling.
	 */
	private List<String> consignee_addr_pic;
	private Map<String, String> map;
	// 接单网络请求
	private Order order;
	private String lng;
	private String lat;
	/**
	 * identification1 is the tab (1 to 3) and goes out as the first filter string; identification2
	 * is the toggle (1 or 2) and goes out as the second; both start at 1, so the first resume
	 * requests "1", "1".
	 */
	private int identification1 = 1;
	private int identification2 = 1;
	private String m_type = "1";
	/**
	 * Set in onClick to (identification2 − 1) × 3 + identification1 as a string, e.g. toggle 2
	 * with tab 3 gives "6".
	 */
	private String id = "1";
	private int length = 0;
	private String type = "1";

	/**
	 * Built on the first showWindow call and reused afterwards, together with view and listView.
	 */
	private PopupWindow popupWindow;
	private View view;
	private List<String> list_pop;
	private GroupAdapter adapter_pop;
	private ListView listView;
	private String or_id;

	private String m_id;

	@Override
	protected int getLayoutResId() {
		return R.layout.order_receiving_list;
	}

	@Override
	protected void initialized() {
		// list_pop holds the two fixed popup labels; GroupAdapter shows them and showWindow's
		// click handler compares against the same text.
		member = new Member();
		list_pop = new ArrayList<String>();
		list_pop.add("列表");
		list_pop.add("地图");
		adapter_pop = new GroupAdapter();
		order = new Order();
		adapter = new Order_List_Adapter();
		list_near_pt = new ArrayList<Map<String, String>>();
		consignee_addr_pic = new ArrayList<String>();
		map = new HashMap<String, String>();

	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The editor is final so the row click listener below can capture it and write or_id.
		final SharedPreferences prefs = getSharedPreferences("test",
				Context.MODE_APPEND);
		final SharedPreferences.Editor editor = prefs.edit();
		ExitApplication.getInstance().addActivity(this);
		// The adapter is bound first over the empty list; onComplete binds it again once rows
		// arrive.
		order_list_listview.setAdapter(adapter);
		order_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id1) {
				// A member type of "0" gets the dialog instead of the order screen, and accepting
				// it opens Apply_For_Deliver_Goods_One.
				if ("0".equals(m_type2)) {
					showDialog("您不是配送员不能接单", "是否申请配送员？", "确定", "取消",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									startActivity(Apply_For_Deliver_Goods_One.class, null);
								}
							}, null);
				}else{
					// position indexes list_near_pt directly, which holds because the adapter
					// counts rows from that same list.
					or_id = list_near_pt.get(position).get("or_id");
					editor.putString("or_id", or_id);
					// commit writes synchronously, so or_id is already saved when
					// My_Order_Activity starts.
					editor.commit();
					startActivity(My_Order_Activity.class, null);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		final SharedPreferences prefs = getSharedPreferences("test",
				Context.MODE_APPEND);
		// Coordinates default to empty strings when none were saved and are sent as they are.
		lng = prefs.getString("lng", "");
		lat = prefs.getString("lat", "");
		m_id = prefs.getString("m_id", "");
		member.memberCenter(m_id,this);
		// The request repeats the current tab and toggle, so coming back from the order screen
		// refreshes the same filtered list; onClick only ever sets values in these ranges, so a
		// request always goes out.
		if (identification2 == 1) {
			switch (identification1) {
			case 1:
				order.orderListList(lng, lat, "1", "1", this);
				break;
			case 2:
				order.orderListList(lng, lat, "2", "1", this);
				break;
			case 3:
				order.orderListList(lng, lat, "3", "1", this);
				break;

			default:
				break;
			}
		} else if (identification2 == 2) {
			switch (identification1) {
			case 1:
				order.orderListList(lng, lat, "1", "2", this);
				break;
			case 2:
				order.orderListList(lng, lat, "2", "2", this);
				break;
			case 3:
				order.orderListList(lng, lat, "3", "2", this);
				break;

			default:
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// Replies are told apart by a substring of the request URL; memberCenter supplies only the
		// top-level m_type value.
		if(requestUrl.contains("memberCenter")){
			m_type2 = JSONUtils.parseKeyAndValueToMap(jsonStr).get("m_type");
		}
		if (requestUrl.contains("orderListList")) {
			// The old list is emptied and then the parsed list replaces the field; setting the
			// adapter again makes the ListView read the new count and rows.
			list_near_pt.clear();
			list_near_pt = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			order_list_listview.setAdapter(adapter);
		}

	}

	@Override
	@OnClick({ R.id.order_list_changing_over,R.id.order_list_back, R.id.order_list_zuijin,
			R.id.order_list_dingdan, R.id.order_list_yuyue,
			R.id.orader_list_putong_layout, R.id.orader_list_putong_text,
			R.id.orader_list_huoche_layout, R.id.orader_list_huoche_text })
	public void onClick(View view) {
		super.onClick(view);
		// Each tab case gives the tapped tab text_style_12 with white text and resets the other
		// two tabs to a white background with grey text.
		switch (view.getId()) {
		case R.id.order_list_changing_over:
			// This activity is dropped from ExitApplication before the popup opens, whichever
			// entry is then picked.
			ExitApplication.getInstance().removeActivity(this);
			showWindow(view);
			break;
		case R.id.order_list_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.order_list_zuijin:
			// Redraws the rows already shown, which may carry the old tab's styling; the new reply
			// then rebinds the list.
			adapter.notifyDataSetChanged();
			identification1 = 1;
			order_list_zuijin.setBackgroundResource(R.drawable.text_style_12);
			order_list_zuijin.setTextColor(Color.parseColor("#FFFFFF"));
			// Padding is set again after each background change because setting a background
			// drawable can replace a view's padding with the drawable's own.
			order_list_zuijin.setPadding(4, 12, 4, 12);
			order_list_dingdan.setBackgroundColor(Color.parseColor("#FFFFFF"));
			order_list_dingdan.setTextColor(Color.parseColor("#8E8E8E"));
			order_list_dingdan.setPadding(4, 12, 4, 12);
			order_list_yuyue.setBackgroundColor(Color.parseColor("#FFFFFF"));
			order_list_yuyue.setTextColor(Color.parseColor("#8E8E8E"));
			order_list_yuyue.setPadding(4, 12, 4, 12);
			// Same toggle, new tab: e.g. identification2 = 2 with this tab sends "1", "2" and sets
			// id to "4".
			if (identification2 == 1) {
				id = "1";
				order.orderListList(lng, lat, "1", "1", this);
			} else if (identification2 == 2) {
				id = "4";
				order.orderListList(lng, lat, "1", "2", this);
			}
			break;
		case R.id.order_list_dingdan:
			identification1 = 2;
			adapter.notifyDataSetChanged();
			order_list_dingdan.setBackgroundResource(R.drawable.text_style_12);
			order_list_dingdan.setTextColor(Color.parseColor("#FFFFFF"));
			order_list_dingdan.setPadding(4, 12, 4, 12);
			order_list_zuijin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			order_list_zuijin.setTextColor(Color.parseColor("#8E8E8E"));
			order_list_zuijin.setPadding(4, 12, 4, 12);
			order_list_yuyue.setBackgroundColor(Color.parseColor("#FFFFFF"));
			order_list_yuyue.setTextColor(Color.parseColor("#8E8E8E"));
			order_list_yuyue.setPadding(4, 12, 4, 12);
			if (identification2 == 1) {
				id = "2";
				order.orderListList(lng, lat, "2", "1", this);
			} else if (identification2 == 2) {
				id = "5";
				order.orderListList(lng, lat, "2", "2", this);
			}
			break;
		case R.id.order_list_yuyue:
			identification1 = 3;
			adapter.notifyDataSetChanged();
			order_list_yuyue.setBackgroundResource(R.drawable.text_style_12);
			order_list_yuyue.setTextColor(Color.parseColor("#FFFFFF"));
			order_list_yuyue.setPadding(4, 12, 4, 12);
			order_list_dingdan.setBackgroundColor(Color.parseColor("#FFFFFF"));
			order_list_dingdan.setTextColor(Color.parseColor("#8E8E8E"));
			order_list_dingdan.setPadding(4, 12, 4, 12);
			order_list_zuijin.setBackgroundColor(Color.parseColor("#FFFFFF"));
			order_list_zuijin.setTextColor(Color.parseColor("#8E8E8E"));
			order_list_zuijin.setPadding(4, 12, 4, 12);
			if (identification2 == 1) {
				id = "3";
				order.orderListList(lng, lat, "3", "1", this);
			} else if (identification2 == 2) {
				id = "6";
				order.orderListList(lng, lat, "3", "2", this);
			}
			break;
		// The layout and its text share one case, so tapping either selects the toggle in the same
		// way.
		case R.id.orader_list_putong_layout:
		case R.id.orader_list_putong_text:
			identification2 = 1;
			adapter.notifyDataSetChanged();
			orader_list_putong_layout
					.setBackgroundResource(R.drawable.layout_bg16);
			orader_list_putong_layout.setPadding(4, 12, 4, 12);
			orader_list_putong_text.setTextColor(Color.parseColor("#FFFFFF"));
			orader_list_putong_image
					.setImageResource(R.drawable.list_select);
			orader_list_huoche_layout
					.setBackgroundResource(R.drawable.layout_bg17);
			orader_list_huoche_layout.setPadding(4, 12, 4, 12);
			orader_list_huoche_text
					.setTextColor(Color.parseColor("#8E8E8E"));
			orader_list_huoche_image
					.setImageResource(R.drawable.list_unselect);
			// Same tab, new toggle: e.g. tab 2 here sends "2", "1" and sets id to "2".
			if (identification1 == 1) {
				id = "1";
				order.orderListList(lng, lat, "1", "1", this);
			} else if (identification1 == 2) {
				id = "2";
				order.orderListList(lng, lat, "2", "1", this);
			} else if (identification1 == 3) {
				id = "3";
				order.orderListList(lng, lat, "3", "1", this);
			}
			break;
		case R.id.orader_list_huoche_layout:
		case R.id.orader_list_huoche_text:
			// In this state the selected side uses layout_bg18 and the unselected side
			// layout_bg17, while the other case uses layout_bg16 and layout_bg17.
			identification2 = 2;
			adapter.notifyDataSetChanged();
			orader_list_putong_layout
					.setBackgroundResource(R.drawable.layout_bg17);
			orader_list_putong_layout.setPadding(4, 12, 4, 12);
			orader_list_putong_text.setTextColor(Color.parseColor("#8E8E8E"));
			orader_list_putong_image
					.setImageResource(R.drawable.list_unselect);
			orader_list_huoche_layout
					.setBackgroundResource(R.drawable.layout_bg18);
			orader_list_huoche_layout.setPadding(4, 12, 4, 12);
			orader_list_huoche_text
					.setTextColor(Color.parseColor("#FFFFFF"));
			orader_list_huoche_image.setImageResource(R.drawable.list_select);
			if (identification1 == 1) {
				id = "4";
				order.orderListList(lng, lat, "1", "2", this);
			} else if (identification1 == 2) {
				id = "5";
				order.orderListList(lng, lat, "2", "2", this);
			} else if (identification1 == 3) {
				id = "6";
				order.orderListList(lng, lat, "3", "2", this);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the popup with the list entries below the tapped view, inflating it only on the first
	 * call.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.bill_titlt_listiew,
					null);
			listView = (ListView) view.findViewById(R.id.bill_listview);
			listView.setAdapter(adapter_pop);
			// The popup width is a fixed 240 pixels, and the centring below uses that width.
			popupWindow = new PopupWindow(view, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With focus, outside touches and a background drawable set, tapping outside the popup or
		// pressing back dismisses it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int yPos = 10;
		// Centres the popup on screen: a 1080-pixel-wide display gives 540 − 120 = 420 as the x
		// offset from the anchor.
		int xPos = ((manager.getDefaultDisplay().getWidth() / 2) - popupWindow
				.getWidth() / 2);
		Log.i("coder", "xPos:" + xPos);
		popupWindow.showAsDropDown(parent, xPos, yPos);
		// The listener is attached again on every call, replacing the previous one on the reused
		// list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// "列表" only shows a toast, "地图" finishes this activity, and in both cases the
				// popup is then closed.
				if (list_pop.get(arg2).equals("列表")) {
					Toast.makeText(Order_Receiving_List.this, "已是列表界面", Toast.LENGTH_SHORT).show();
				} else if (list_pop.get(arg2).equals("地图")) {
					finish();
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Builds the order rows from list_near_pt; styling depends on the activity's identification1
	 * and identification2 at the moment each row is bound.
	 */
	class Order_List_Adapter extends BaseAdapter {
		/**
		 * One holder field is shared across calls and reassigned on every getView, so it is only
		 * valid inside the current call.
		 */
		private Holder_List_item holder;

		@Override
		public int getCount() {
			return list_near_pt.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list_near_pt.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			// A row layout is inflated and injected only when no recycled view is offered;
			// otherwise the holder stored in its tag is reused.
			if (convertView == null) {
				holder = new Holder_List_item();
				convertView = LayoutInflater.from(
						Order_Receiving_List.this).inflate(
						R.layout.order_receiving_list_item, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder_List_item) convertView.getTag();
			}
			// The list_item_yuyue badge is shown only on tab 3, with its background picked by the
			// toggle.
			if (identification1 == 3) {
				holder.list_item_yuyue.setVisibility(View.VISIBLE);
				if (identification2 == 1) {
					holder.list_item_yuyue
							.setBackgroundResource(R.drawable.text_style_18);
				} else if (identification2 == 2) {
					holder.list_item_yuyue
							.setBackgroundResource(R.drawable.text_style_19);
				}
			} else {
				holder.list_item_yuyue.setVisibility(View.GONE);
			}
			holder.order_list_item_jiage.setText("￥" + map.get("order_price"));
			if (identification2 == 1) {
				// is_bargain "0" gives a centred price with order_list_item_yijian hidden, and "1"
				// shows it; the toggle only changes which drawables are used. Any other value
				// leaves whatever a recycled row last showed.
				if (map.get("is_bargain").equals("0")) {
					holder.order_list_item_jiage
							.setBackgroundResource(R.drawable.text_style_15);
					holder.order_list_item_jiage.setGravity(Gravity.CENTER);
					holder.order_list_item_yijian.setVisibility(View.GONE);
				} else if (map.get("is_bargain").equals("1")) {
					holder.order_list_item_jiage
							.setBackgroundResource(R.drawable.text_style_13);
					holder.order_list_item_yijian.setVisibility(View.VISIBLE);
				}
			} else if (identification2 == 2) {
				if (map.get("is_bargain").equals("0")) {
					holder.order_list_item_jiage
							.setBackgroundResource(R.drawable.text_style_17);

					holder.order_list_item_jiage.setGravity(Gravity.CENTER);
					holder.order_list_item_yijian.setVisibility(View.GONE);
				} else if (map.get("is_bargain").equals("1")) {
					holder.order_list_item_jiage
							.setBackgroundResource(R.drawable.text_style_16);
					holder.order_list_item_yijian.setVisibility(View.VISIBLE);
				}
			}
			holder.item_leixing.setText(map.get("type_name"));
			if (identification1 == 3) {
				holder.list_item_yuyue.setVisibility(View.VISIBLE);
				if (identification2 == 1) {
					holder.list_item_yuyue
							.setBackgroundResource(R.drawable.text_style_18);
				} else if (identification2 == 2) {
					holder.list_item_yuyue
							.setBackgroundResource(R.drawable.text_style_19);
				}
			} else if (identification1 != 3) {
				holder.list_item_yuyue.setVisibility(View.GONE);
			}
			// The distance is shown as the server sends it, e.g. "2.5" becomes "距您2.5公里".
			holder.item_juli.setText("距您" + map.get("distance") + "公里");
			// The sender address is joined with no separators from province, city, county and
			// street.
			holder.list_item_qudan_address.setText(map.get("sender_province")
					+ map.get("sender_city") + map.get("sender_county")
					+ map.get("sender_address"));
			// Type "1" shows the consignee address as text; type "2" shows a fixed picture icon
			// instead and records the row's consignee_addr_pic value.
			if (map.get("consignee_addr_type").equals("1")) {
				holder.list_item_quhuo_address_img.setVisibility(View.GONE);
				holder.list_item_quhuo_address.setVisibility(View.VISIBLE);
				holder.list_item_quhuo_address.setText(map
						.get("consignee_province") + map.get("consignee_city")
						+ map.get("consignee_county")
						+ map.get("consignee_address"));
			} else if (map.get("consignee_addr_type").equals("2")) {
				holder.list_item_quhuo_address_img.setVisibility(View.VISIBLE);
				holder.list_item_quhuo_address.setVisibility(View.GONE);
				consignee_addr_pic.add(map.get("consignee_addr_pic"));
				holder.list_item_quhuo_address_img
						.setImageResource(R.drawable.picture_address);
			}

			return convertView;
		}

		/**
		 * Filled by ViewUtils.inject from the matching ids in order_receiving_list_item.
		 */
		class Holder_List_item {
			@ViewInject(R.id.item_leixing)
			private TextView item_leixing;
			@ViewInject(R.id.item_juli)
			private TextView item_juli;
			@ViewInject(R.id.list_item_qudan_address)
			private TextView list_item_qudan_address;
			@ViewInject(R.id.list_item_quhuo_address)
			private TextView list_item_quhuo_address;
			@ViewInject(R.id.list_item_quhuo_address_img)
			private ImageView list_item_quhuo_address_img;
			@ViewInject(R.id.order_list_item_jiage)
			private TextView order_list_item_jiage;
			@ViewInject(R.id.order_list_item_yijian)
			private TextView order_list_item_yijian;
			@ViewInject(R.id.list_item_layout1)
			private LinearLayout list_item_layout1;
			@ViewInject(R.id.list_item_yuyue)
			private TextView list_item_yuyue;

		}

	}

	/**
	 * Backs the popup list with the two entries in list_pop, reusing recycled row views through
	 * ViewHolder tags.
	 */
	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_pop.size();
		}

		@Override
		public Object getItem(int position) {
			return list_pop.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(Order_Receiving_List.this)
						.inflate(R.layout.order_title_listview_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bill_title_listview_item_text.setText(list_pop.get(position));
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.bill_title_listview_item_text)
			public TextView bill_title_listview_item_text;
		}
	}
}
