/*
 * Lists the couriers' price offers for the current order and lets the user pick one to pay. The
 * order id comes from "or_id" in the "test" preferences. onCreate attaches the adapter and
 * requests the offers, and onComplete swaps in the parsed list and refreshes the view. Picking an
 * offer saves its price, its id and the order id to the same preferences, which the payment
 * confirmation page reads back, and then opens the payment page.
 */
package com.velvefen.express;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Bargain;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.bill.operation.Bill_ZhiFu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待议价：查看配送员的议价
 */
public class UncatchOrderActivity extends BaseAty {
	@ViewInject(R.id.uncatch_order_img_back)
	private ImageView uncatch_order_img_back;
	@ViewInject(R.id.uncatch_order_list)
	private ListView uncatch_order_list;
	// 暂无议价
	@ViewInject(R.id.uncatch_order_text)
	private TextView uncatch_order_text;

	private Bargain bargain;
	private ImageLoader imageLoader;
	private String or_id;
	private List<Map<String, String>> list;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		SharedPreferences share = getSharedPreferences("test", MODE_APPEND);
		or_id = share.getString("or_id", "");
		// The adapter was created in initialized(), which BaseAty.onCreate calls before this line,
		// so it starts out with an empty list.
		uncatch_order_list.setAdapter(adapter);
		bargain.bargainList(or_id, this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_uncatch_order;
	}

	@Override
	protected void initialized() {
		bargain = new Bargain();
		imageLoader = new ImageLoader(this);
		list = new ArrayList<Map<String, String>>();
		adapter = new MyAdapter();
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.uncatch_order_img_back })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.uncatch_order_img_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("bargainList")) {
			// The field is replaced rather than filled. The adapter reads the outer field on every
			// call, so notifyDataSetChanged picks up the new rows.
			list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// The "no offers" text is shown only when the result is empty and hidden otherwise.
			uncatch_order_text.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds the holder of the row being bound. getView reassigns it on every call, so it
		 * carries no state between rows.
		 */
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// map is final so that the click listener below captures this row's offer. The
			// listener is set again on every bind, so a recycled row never keeps an older row's
			// offer.
			final Map<String, String> map = getItem(position);
			if (contentView == null) {
				contentView = LayoutInflater.from(UncatchOrderActivity.this).inflate(
						R.layout.item_uncatch_order, parent, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			imageLoader.disPlay(viewHolder.uncatch_item_head, map.get("m_head"));
			viewHolder.uncatch_item_name.setText(map.get("really_name"));
			viewHolder.uncatch_item_score.setText(map.get("score") + "分");
			viewHolder.uncatch_item_price.setText("￥" + map.get("price"));
			// 选择该议价，去支付
			viewHolder.uncatch_item_choose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = getSharedPreferences("test", MODE_APPEND).edit();
					editor.putString("order_price", map.get("price"));
					editor.putString("bargain_id", map.get("bargain_id"));
					// bargain_or_id ties the saved offer to this order, and the confirmation page
					// uses bargain_id only when its own or_id matches.
					editor.putString("bargain_or_id", or_id);
					editor.commit();
					Bundle bundle = new Bundle();
					// is_bargain "1" and the offer id reach the payment page as intent extras.
					bundle.putString("is_bargain", "1");
					bundle.putString("bargain_id", map.get("bargain_id"));
					startActivity(Bill_ZhiFu.class, bundle);
				}
			});
			return contentView;
		}

		private class ViewHolder {
			@ViewInject(R.id.uncatch_item_head)
			private ImageView uncatch_item_head;
			@ViewInject(R.id.uncatch_item_name)
			private TextView uncatch_item_name;
			@ViewInject(R.id.uncatch_item_score)
			private TextView uncatch_item_score;
			@ViewInject(R.id.uncatch_item_price)
			private TextView uncatch_item_price;
			@ViewInject(R.id.uncatch_item_choose)
			private TextView uncatch_item_choose;
		}
	}
}
