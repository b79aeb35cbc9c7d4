/*
 * Lists the member's vouchers, loaded from one memberCouponList request sent when the screen is
 * created. The shiyong_zt preference sets the mode: "1" lets a tap return the chosen voucher as
 * the activity result, and any other value makes the list view-only. The adapter reads list_coupon
 * directly, so replacing that list in onComplete is what feeds the rows.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 代金券  shiyong_zt "1" 支付时选择代金券，"2" 只查看
 */
public class VoucherActivity extends BaseAty {
	@ViewInject(R.id.voucher_back)
	private ImageView voucher_back;
	@ViewInject(R.id.voucher_listview)
	private ListView voucher_listview;
	@ViewInject(R.id.voucher_no)
	private TextView voucher_no; // 暂无代金券

	private Member member;
	private String m_id, shiyong_zt;
	private List<Map<String, String>> list_coupon;
	private Voucher_Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// member and m_id must already be set by initialized when super.onCreate returns.
		// Otherwise member is still null here.
		member.memberCouponList(m_id, this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_voucher;
	}

	@Override
	protected void initialized() {
		SharedPreferences sharedPreferences = getSharedPreferences("test", MODE_PRIVATE);
		m_id = sharedPreferences.getString("m_id", "");
		// Absent means "", which falls into the view-only mode.
		shiyong_zt = sharedPreferences.getString("shiyong_zt", "");
		member = new Member();
		list_coupon = new ArrayList<Map<String, String>>();
		adapter = new Voucher_Adapter();
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.voucher_back })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.voucher_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		}
	}

	@Override
	@OnItemClick({ R.id.voucher_listview })
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// 支付时选择代金券，返回给Bill_ZhiFu
		if (shiyong_zt.equals("1")) {
			// The launching intent is reused to carry the result. It holds cou_id and value from
			// the tapped row.
			Intent intent = getIntent();
			intent.putExtra("cou_id", list_coupon.get(position).get("cou_id"));
			intent.putExtra("value", list_coupon.get(position).get("value"));
			setResult(RESULT_OK, intent);
			ExitApplication.getInstance().removeActivity(this);
			finish();
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("memberCouponList")) {
			// The field is replaced rather than filled, and the adapter reads list_coupon on each
			// call. That is why the adapter is attached only after this assignment.
			list_coupon = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// An empty reply shows the "no vouchers" text and hides the list. The adapter is still
			// attached, just with zero rows.
			if (list_coupon.isEmpty()) {
				voucher_no.setVisibility(View.VISIBLE);
				voucher_listview.setVisibility(View.GONE);
			}
			voucher_listview.setAdapter(adapter);
		}
	}

	private class Voucher_Adapter extends BaseAdapter {
		/**
		 * One holder reference is shared across getView calls. It is reassigned on every call
		 * before use, so it never carries a row over.
		 */
		private Voucher_Holder holder;

		@Override
		public int getCount() {
			return list_coupon.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list_coupon.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> item = getItem(position);
			// A recycled row already carries its holder in its tag, so the inflate and inject work
			// happens only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(VoucherActivity.this).inflate(R.layout.listview_item_voucher, null);
				holder = new Voucher_Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Voucher_Holder) convertView.getTag();
			}
			// The amount is shown as received, after a yuan sign.
			holder.voucher_item_value.setText("￥" + item.get("value"));
			holder.voucher_item_title.setText(item.get("title"));
			// 有效期（秒）
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// end_time is in seconds, so it is multiplied by 1000 to get the milliseconds Date
			// expects. For example, 86400 becomes 86400000, one day after the epoch. The result is
			// formatted in the device's default time zone. A missing or non-numeric end_time makes
			// Long.valueOf throw NumberFormatException.
			holder.voucher_item_time.setText("有效期至 " + format.format(new Date(Long.valueOf(item.get("end_time")) * 1000)));
			return convertView;
		}

		class Voucher_Holder {
			@ViewInject(R.id.voucher_item_value)
			public TextView voucher_item_value;
			@ViewInject(R.id.voucher_item_title)
			public TextView voucher_item_title;
			@ViewInject(R.id.voucher_item_time)
			public TextView voucher_item_time;
		}
	}
}
