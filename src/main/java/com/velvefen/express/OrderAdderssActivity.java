/*
 * Shows the sender and receiver addresses of the order whose id is stored under "or_id" in the
 * "test" preferences. onCreate sends the order-details request after BaseAty has injected the
 * views and called initialized(), so order is already set. The reply arrives in onComplete, which
 * fills the two text views.
 */
package com.velvefen.express;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Order;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 订单地址（寄件、收件）
 */
public class OrderAdderssActivity extends BaseAty {
	@ViewInject(R.id.order_adderss_img_back)
	private ImageView order_adderss_img_back;
	// 寄件地址
	@ViewInject(R.id.order_adderss_sender)
	private TextView order_adderss_sender;
	// 收件地址
	@ViewInject(R.id.order_adderss_consignee)
	private TextView order_adderss_consignee;

	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		SharedPreferences share = getSharedPreferences("test", MODE_APPEND);
		order.orderInfo(share.getString("or_id", ""), this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_order_adderss;
	}

	@Override
	protected void initialized() {
		order = new Order();
	}

	@Override
	protected void requestData() {
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// The base call dismisses the loading dialog before the reply is handled.
		super.onComplete(requestUrl, jsonStr);
		// Replies are told apart by a substring of the request URL.
		if (requestUrl.contains("orderInfo")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			order_adderss_sender.setText(map.get("sender_province") + map.get("sender_city")
					+ map.get("sender_county") + map.get("sender_address") + "\n" + map.get("sender_name")
					+ "  " + map.get("sender_mobile"));
			// Only an empty consignee_address replaces the receiver block with the fixed label; a
			// missing key does not.
			if ("".equals(map.get("consignee_address"))) {
				order_adderss_consignee.setText("拍照地址");
			} else {
				order_adderss_consignee.setText(map.get("consignee_province") + map.get("consignee_city")
						+ map.get("consignee_county") + map.get("consignee_address") + "\n"
						+ map.get("consignee_name") + "  " + map.get("consignee_mobile"));
			}
		}
	}

	@Override
	@OnClick({ R.id.order_adderss_img_back })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_adderss_img_back:
			// Takes this page off the shared activity stack before it finishes.
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		}
	}
}
