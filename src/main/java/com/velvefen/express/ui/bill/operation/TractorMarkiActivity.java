/*
 * Shows the details of one delivery person and up to four of their reviews, and lets the user open
 * an order popup or the review screen. Each time the screen resumes, the ids and coordinates are
 * read from the "test" preferences and a details request is sent through Order. When the response
 * arrives, onComplete fills the header views from the "member" object. It also swaps the "comment"
 * array into the list field that MyAdapter reads. Clicks are handled through xUtils @OnClick, and
 * the popup is positioned just below tractor_layout.
 */
package com.velvefen.express.ui.bill.operation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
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

/**
 * 拖头详情
 *
 */
public class TractorMarkiActivity extends BaseAty {

	/**
	 * 用户图标
	 */
	@ViewInject(R.id.tractor_marki_img_head)
	private ImageView tractor_marki_img_head;
	/**
	 * 名字
	 */
	@ViewInject(R.id.tracter_marki_name)
	private TextView tracter_marki_name;
	/**
	 * 分数
	 */
	@ViewInject(R.id.tracter_marki_fenshu)
	private TextView tracter_marki_fenshu;
	/**
	 * 车名
	 */
	@ViewInject(R.id.tracter_marki_carname)
	private TextView tracter_marki_carname;
	/**
	 *类型名
	 */
	@ViewInject(R.id.tracter_marki_typename)
	private TextView tracter_marki_typename;
	/**
	 * 工号
	 */
	@ViewInject(R.id.tracter_marki_worknum)
	private TextView tracter_marki_worknum;
	/**
	 * 距离
	 */
	@ViewInject(R.id.tracter_marki_tv_distance)
	private TextView tracter_marki_tv_distance;
	/**
	 * 接单数
	 */
	@ViewInject(R.id.tracter_marki_tv_number)
	private TextView tracter_marki_tv_number;
	/**
	 * 保金
	 */
	@ViewInject(R.id.tracter_marki_tv_money)
	private TextView tracter_marki_tv_money;
	/**
	 * 评价
	 */
	@ViewInject(R.id.tracter_marki_tv_comment)
	private TextView tracter_marki_tv_comment;
	
	
	@ViewInject(R.id.tracter_marki_list)
	private ListViewForScrollView tracter_marki_list;
	
	/**
	 * 评价
	 */
	@ViewInject(R.id.tracter_marki_tv_assess)
	private TextView tracter_marki_tv_assess;
	
	/**
	 * Comment rows from the latest response, one map per review; onComplete replaces the whole
	 * list, and MyAdapter reads this field each time, so it always sees the newest data.
	 */
	private List<Map<String, String>> list;
	
	private MyAdapter adapter;
	
	private ImageLoader imageLoader;
	
	private Order order;
	
	/**
	 * Refreshed from preferences on every onResume: my_id comes from key "m_id", m_id from key
	 * "del_id", and lng/lat are sent with the details request.
	 */
	private String my_id, m_id, lng, lat;
	
	private SelectAddPopupWindow popupWindow;
	
	@ViewInject(R.id.tractor_layout)
	private RelativeLayout tractor_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracter_marki_list.setFocusable(false);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_tractor_marki;
	}

	@Override
	protected void initialized() {
		list = new ArrayList<Map<String,String>>();
		adapter = new MyAdapter();
		order = new Order();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reading preferences here rather than once in onCreate means the details request is sent
		// again every time the screen comes back to the front.
		SharedPreferences sp = getSharedPreferences("test", MODE_APPEND);
		my_id = sp.getString("m_id", "");
		m_id = sp.getString("del_id", "");
		lng = sp.getString("lng", "");
		lat = sp.getString("lat", "");
		showProgressDialog();
		// The response is delivered to onComplete because this activity is passed as the callback.
		order.deliveryInfo(m_id, lng, lat, this);
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// The list field is reassigned, not cleared, so the adapter created in initialized() keeps
		// working against the new data.
		list = JSONUtils.parseKeyAndValueToMapList(map.get("comment"));
		
		Map<String, String> map_member = JSONUtils.parseKeyAndValueToMap(map.get("member"));
		imageLoader.disPlay(tractor_marki_img_head, map_member.get("m_head"));
		tracter_marki_name.setText(map_member.get("really_name"));
		tracter_marki_fenshu.setText(map_member.get("score")+"分");
		tracter_marki_carname.setText(map_member.get("car_number"));
		// An m_type other than "1" or "2" leaves the type label with whatever text it already had.
		if(map_member.get("m_type").equals("1")){
			tracter_marki_typename.setText("普通配送员");
		}else if(map_member.get("m_type").equals("2")){
			tracter_marki_typename.setText("货车配送员");
		}
		tracter_marki_worknum.setText("工号："+map_member.get("work_num"));
		tracter_marki_tv_distance.setText(map_member.get("distance")+"公里");
		tracter_marki_tv_number.setText(map_member.get("receive_order_num")+"次");
		tracter_marki_tv_money.setText(map_member.get("bond"));
		tracter_marki_tv_comment.setText("评论(共"+map_member.get("comment_num")+"条)");
		
		// Setting the adapter again on every response makes the list rebuild its rows from the
		// newly parsed list.
		tracter_marki_list.setAdapter(adapter);
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// For example, 7 comments give 4 rows and 2 comments give 2 rows.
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
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (contentView == null) {
				contentView = LayoutInflater.from(TractorMarkiActivity.this).inflate(R.layout.listitem_tractor_marki, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) contentView.getTag();
			}
			
			if(position<4){
				viewHolder.tracter_marki_tv_service.setText("服务  "+list.get(position).get("service_score")+"  分");
				viewHolder.tracter_marki_tv_speace.setText("速度  "+list.get(position).get("speed_score")+"  分");
				// ctime is read as seconds since the epoch and formatted by convert.
				viewHolder.tracter_marki_tv_data.setText(convert(list.get(position).get("ctime")));
				viewHolder.tracter_marki_tv_assess.setText(list.get(position).get("content"));
				// When is_anonymous is "1" the reviewer is shown as 匿名 instead of their m_account.
				if(list.get(position).get("is_anonymous").equals("1")){
					viewHolder.tracter_marki_tv_user.setText("匿名");
				}else{
					viewHolder.tracter_marki_tv_user.setText(list.get(position).get("m_account"));
				}
			}
			
			return contentView;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.tracter_marki_tv_service)
			private  TextView tracter_marki_tv_service;
			@ViewInject(R.id.tracter_marki_tv_speace)
			private TextView tracter_marki_tv_speace;
			@ViewInject(R.id.tracter_marki_tv_assess)
			private TextView tracter_marki_tv_assess;
			@ViewInject(R.id.tracter_marki_tv_data)
			private TextView tracter_marki_tv_data;
			@ViewInject(R.id.tracter_marki_tv_user)
			private TextView tracter_marki_tv_user;
		}
		
	}

	@Override
	@OnClick({R.id.tractor_marki_img_back, R.id.tracter_marki_fbut, R.id.tracter_marki_tv_assess})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tractor_marki_img_back:
			finish();
			break;
		case R.id.tracter_marki_fbut:
			// Blocks ordering from oneself: if the shown person's id (from "del_id") equals the
			// user's own id (from "m_id"), only a toast appears and no popup opens.
			if (m_id.equals(my_id)) {
				showToast("自己不能给自己下单");
				return;
			}
			
			View view = findViewById(R.id.tractor_layout);
			int[] location = new int[2];
			
			// location receives the screen x and y of the layout's top-left corner; only y is used
			// to place the popup.
			view.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			
			showSelectAddPopupWindow(this,y);
			break;
			
		case R.id.tracter_marki_tv_assess:
			SharedPreferences lg_sp = getSharedPreferences("test", MODE_APPEND);
			SharedPreferences.Editor editor = lg_sp.edit();
			// commit() writes synchronously, so "mine" = "2" is already stored when
			// Appraise_Activity starts.
			editor.putString("mine", "2");
			editor.commit();
			
			startActivity(Appraise_Activity.class, null);
			break;
		}
	}
	
	/**
	 * Anchors the popup at Gravity.TOP with a vertical offset of the layout's height plus its
	 * screen y, so it opens right below tractor_layout; for example y = 200 and height = 300 give
	 * an offset of 500 px.
	 */
	public void showSelectAddPopupWindow(Activity context, int y) {
		
		
		// 实例化SelectAddPopupWindow
		popupWindow = new SelectAddPopupWindow(TractorMarkiActivity.this, itemsOnClick2);

		// 显示窗口
		popupWindow.showAtLocation((View) findViewById(R.id.tractor_layout), Gravity.TOP, 0, tractor_layout.getHeight()+y); // 设置layout在PopupWindow中显示的位置
		
		System.out.println("tractor_layout.getHeight()------------------------------"+tractor_layout.getHeight());
	}
	
	 // 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	};
	
	/** 
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
	 */ 
	private int dp2px(int dpValue) {
		// Multiplies by the screen density, so 16 dp becomes 32 px at density 2.0, truncated to an
		// int.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}

	/**
	 * Treats mill as seconds and multiplies by 1000 before formatting, so "90" becomes 90000 ms;
	 * null or non-numeric text throws NumberFormatException.
	 */
	public String convert(String mill) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		long lcc_time = Long.valueOf(mill);

		return sdf.format(new Date(lcc_time * 1000L));
	}
}
