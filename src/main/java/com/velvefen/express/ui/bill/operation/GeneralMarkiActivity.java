/*
 * Shows a delivery courier's profile and the first four of their reviews, and lets the user open
 * an order popup or go to the review screen. On each resume it reads ids and coordinates from the
 * "test" shared preferences and calls Order.deliveryInfo with this activity as the callback.
 * onComplete fills the header views from the "member" object, replaces the static list with the
 * "comment" array, and then attaches the adapter. The adapter reads that static list directly, so
 * the list has to be set before setAdapter. Clicks are bound through xUtils @OnClick and
 * @ViewInject.
 */
package com.velvefen.express.ui.bill.operation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.bill.operation.popup.SelectAddPopupWindow;
import com.velvefen.express.ui.mine.operation.Appraise_Activity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tianxund.widget.ListViewForScrollView;
import com.milatec.frame.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

//配送员评价
public class GeneralMarkiActivity extends BaseAty {
	@ViewInject(R.id.general_marki_img_back)
	private ImageView general_marki_img_back;
	@ViewInject(R.id.general_marki_img_head)
	private ImageView general_marki_img_head;
	@ViewInject(R.id.general_marki_name)
	private TextView general_marki_name;
	@ViewInject(R.id.general_marki_fenshu)
	private TextView general_marki_fenshu;
	@ViewInject(R.id.general_marki_typename)
	private TextView general_marki_typename;
	@ViewInject(R.id.general_marki_worknum)
	private TextView general_marki_worknum;
	@ViewInject(R.id.general_marki_tv_distance)
	private TextView general_marki_tv_distance;
	@ViewInject(R.id.general_marki_tv_number)
	private TextView general_marki_tv_number;
	@ViewInject(R.id.general_marki_tv_money)
	private TextView general_marki_tv_money;
	@ViewInject(R.id.general_marki_tv_assess)
	private TextView general_marki_tv_assess;
	@ViewInject(R.id.general_marki_tv_comment)
	private TextView general_marki_tv_comment;
	@ViewInject(R.id.general_marki_list)
	private ListViewForScrollView general_marki_list;

	@ViewInject(R.id.general_marki_relaout)
	private RelativeLayout general_marki_relaout;

	/**
	 * Review rows parsed from the response; MyAdapter reads this field directly, and each
	 * onComplete swaps in a new list.
	 */
	public static List<Map<String, String>> list;

	private static List<Map<String, String>> list_deliveryInfo;

	private MyAdapter adapter;

	private ImageLoader imageLoader;

	private Order order;

	private String m_id;

	private String my_id;

	private String lng;
	private String lat;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_general_marki;
	}

	@Override
	protected void initialized() {
		// Starting with empty lists means the adapter reports a count of 0 until a response
		// arrives.
		list = new ArrayList<Map<String, String>>();
		list_deliveryInfo = new ArrayList<Map<String, String>>();
		adapter = new MyAdapter();
		order = new Order();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Keeps the embedded list from taking focus inside the scrolling page.
		general_marki_list.setFocusable(false);
	}

	@Override
	protected void requestData() {

	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		list = JSONUtils.parseKeyAndValueToMapList(map.get("comment"));
		Map<String, String> map_member = JSONUtils.parseKeyAndValueToMap(map
				.get("member"));
		imageLoader.disPlay(general_marki_img_head, map_member.get("m_head"));
		general_marki_name.setText(map_member.get("really_name"));
		general_marki_fenshu.setText(map_member.get("score") + "分");
		// Only "1" and "2" set a label; any other type leaves the text view unchanged.
		if (map_member.get("m_type").equals("1")) {
			general_marki_typename.setText("普通配送员");
		} else if (map_member.get("m_type").equals("2")) {
			general_marki_typename.setText("货车配送员");
		}
		general_marki_worknum.setText("工号：" + map_member.get("work_num"));
		general_marki_tv_distance.setText(map_member.get("distance") + "公里");
		general_marki_tv_number
				.setText(map_member.get("receive_order_num") + "次");
		general_marki_tv_money.setText(map_member.get("bond"));
		general_marki_tv_comment.setText("评论(共"
				+ map_member.get("comment_num") + "条)");
		// Runs after the list has been replaced, so the rows reflect the latest response; every
		// reply attaches the adapter again.
		general_marki_list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences p = getSharedPreferences("test", Context.MODE_APPEND);
		SharedPreferences.Editor editor = p.edit();
		// The current user's id is stored under "m_id", while the courier's id comes from
		// "del_id". A missing key yields an empty string.
		my_id = p.getString("m_id", "");
		m_id = p.getString("del_id", "");
		lng = p.getString("lng", "");
		lat = p.getString("lat", "");
		showProgressDialog();
		// Runs on every resume, so returning from the review screen reloads the profile; the reply
		// lands in onComplete.
		order.deliveryInfo(m_id, lng, lat, this);
		editor.putString("or_type", "1");
		editor.commit();
	}

	@Override
	@OnClick({ R.id.general_marki_img_back, R.id.general_marki_tv_assess,
			R.id.general_marki_fbut })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.general_marki_fbut:
			// Blocks ordering from oneself. If both ids are missing, both are empty strings, so
			// they match and the toast is shown.
			if (m_id.equals(my_id)) {
				showToast("自己不能给自己下单");
			} else {
				View view = findViewById(R.id.general_marki_relaout);
				int[] location = new int[2] ;
				// The header's screen position is used to place the popup just below it (see
				// showSelectAddPopupWindow).
				view.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				Log.i("System.out", "x:"+x+"y:"+y);
				showSelectAddPopupWindow(this,y);
			}
			break;
		case R.id.general_marki_img_back:
			// Pairs with addActivity in onCreate, so the activity is dropped from ExitApplication
			// before it closes.
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.general_marki_tv_assess:
			SharedPreferences p = getSharedPreferences("test",
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = p.edit();
			// Sets "mine" to "2" in the shared preferences before the review screen opens.
			editor.putString("mine", "2");
			editor.commit();
			startActivity(Appraise_Activity.class, null);
			break;
		}
	}
	//dp转换为px
	public int dp2px(int dp){
		// Example: 10 dp at a density of 2.0 gives 20 px; the int cast truncates any fraction.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	private SelectAddPopupWindow addPopupWindow;
	
	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick2 = new OnClickListener() {
		public void onClick(View v) {

			addPopupWindow.dismiss();

		}

	};
	
	// 选择添加方式
		public void showSelectAddPopupWindow(Activity context,int y1) {

			// Each call builds a new popup and overwrites the field, so itemsOnClick2 dismisses
			// the most recently shown one.
			addPopupWindow = new SelectAddPopupWindow(this, itemsOnClick2);
			// The offset is the header's top plus its height; e.g. y1 = 200 and a 300 px header
			// put the popup 500 px from the top.
			addPopupWindow.showAtLocation((View) findViewById(R.id.general_marki_relaout),
					Gravity.TOP , 0, y1+general_marki_relaout.getHeight());

		}

	private class MyAdapter extends BaseAdapter {
		/**
		 * One holder field is shared across calls and reassigned on every getView.
		 */
		private ViewHolder viewHolder;

		private class ViewHolder {
			@ViewInject(R.id.tracter_marki_tv_speace)
			private TextView tracter_marki_tv_speace;
			@ViewInject(R.id.tracter_marki_tv_service)
			private TextView tracter_marki_tv_service;
			@ViewInject(R.id.tracter_marki_tv_user)
			private TextView tracter_marki_tv_user;
			@ViewInject(R.id.tracter_marki_tv_data)
			private TextView tracter_marki_tv_data;
			@ViewInject(R.id.tracter_marki_tv_assess)
			private TextView tracter_marki_tv_assess;

		}

		@Override
		public int getCount() {
			// Example: 10 reviews show 4 rows; 2 reviews show 2.
			return Math.min(list.size(), 4);// 只列前四条评价
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and injected once, and its holder is stored as the tag;
			// recycled rows reuse that holder instead of looking up views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(GeneralMarkiActivity.this)
						.inflate(R.layout.listitem_tractor_marki, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Given the count cap, this always holds for positions the list requests.
			if (position < 4) {
				viewHolder.tracter_marki_tv_service.setText("服务  "
						+ list.get(position).get("service_score") + "  分");
				viewHolder.tracter_marki_tv_speace.setText("速度  "
						+ list.get(position).get("speed_score") + "  分");
				viewHolder.tracter_marki_tv_data.setText(convert(list.get(
						position).get("ctime")));
				viewHolder.tracter_marki_tv_assess.setText(list.get(position)
						.get("content"));
				// An is_anonymous of "1" hides the account name behind 匿名.
				if (list.get(position).get("is_anonymous").equals("1")) {
					viewHolder.tracter_marki_tv_user.setText("匿名");
				} else {
					viewHolder.tracter_marki_tv_user.setText(list.get(position)
							.get("m_account"));
				}
			}

			return convertView;
		}

	}

	/**
	 * ctime is seconds since the epoch and is multiplied by 1000 to get milliseconds; e.g. "1500"
	 * becomes 1,500,000 ms. Formatting uses the device's default time zone, and a non-numeric
	 * value throws NumberFormatException from Long.valueOf.
	 */
	public String convert(String mill) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		long lcc_time = Long.valueOf(mill);

		return sdf.format(new Date(lcc_time * 1000L));
	}

}
