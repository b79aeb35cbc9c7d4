/*
 * Final payment confirmation, driven entirely by values that earlier screens left in the "test"
 * preferences: order id, pay type, coupon flag and id, pay status and amount due. Confirming sends
 * confirmOrder. If the order has a chosen courier offer, a successful confirm is followed by
 * chooseBargain, and only a successful reply to that leads to the success page. Without an offer,
 * a successful confirm goes straight to the success page.
 */
package com.velvefen.express.ui.bill.operation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Bargain;
import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 确认支付（使用优惠券后余额支付）
 */
public class After_Use_YouHuiQuan extends BaseAty {
	@ViewInject(R.id.after_use_img_back)
	private ImageView after_use_img_back;
	// 应付金额
	@ViewInject(R.id.after_use_price)
	private TextView after_use_price;
	// 优惠券
	@ViewInject(R.id.after_use_coupon)
	private TextView after_use_coupon;
	// 确认支付
	@ViewInject(R.id.after_use_fbut)
	private FButton after_use_fbut;

	private Order order;
	private Bargain bargain;
	private String or_id;
	private String pay_type;
	private String is_use_coupon;
	private String cou_id;
	private String pay_status;
	private String order_price;
	private String bargain_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		SharedPreferences share = getSharedPreferences("test", MODE_APPEND);
		or_id = share.getString("or_id", "");
		pay_type = share.getString("pay_type", "");
		is_use_coupon = share.getString("is_use_coupon", "0");
		// The coupon id is null rather than empty when none is stored, and it is passed unchanged
		// to confirmOrder.
		cou_id = share.getString("cou_id", null);
		pay_status = share.getString("pay_status", "");
		order_price = share.getString("order_price", "");
		// 议价订单（UncatchOrderActivity 选择的议价）
		if (or_id.equals(share.getString("bargain_or_id", ""))) {
			// An offer saved for another order is ignored: with or_id "A" and bargain_or_id "B",
			// bargain_id stays null and no chooseBargain is sent.
			bargain_id = share.getString("bargain_id", null);
		}
		// Both values are compared as strings, so an amount such as "0.00" does not match "0".
		if (is_use_coupon.equals("1") && order_price.equals("0")) {
			// 优惠券已全额抵扣，Bill_ZhiFu 已确认支付
			ExitApplication.getInstance().removeActivity(this);
			finish();
			// The return skips filling the views of a page that is already finishing.
			return;
		}
		after_use_price.setText(order_price + "  元");
		after_use_coupon.setText(is_use_coupon.equals("1") ? "已使用优惠券" : "未使用优惠券");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_after_use_youhuiquan;
	}

	@Override
	protected void initialized() {
		order = new Order();
		bargain = new Bargain();
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.after_use_img_back, R.id.after_use_fbut })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.after_use_img_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.after_use_fbut:// 确认支付
			showProgressDialog();
			order.confirmOrder(or_id, pay_type, is_use_coupon, cou_id, pay_status, this);
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("confirmOrder")) {
			Map<String, String> jsonMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// A reply that is not "success" gets only the base handling, which dismisses the
			// dialog.
			if (jsonMap.get("flag").equals("success")) {
				if (bargain_id != null) {
					// super.onComplete has already dismissed the progress dialog, and this second
					// request does not show it again.
					bargain.chooseBargain(bargain_id, pay_type, is_use_coupon, this);
				} else {
					success();
				}
			}
		}
		if (requestUrl.contains("chooseBargain")) {
			Map<String, String> jsonMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (jsonMap.get("flag").equals("success")) {
				ToastUtils.show(this, "议价成功");
				success();
			}
		}
	}

	// 支付成功
	private void success() {
		startActivity(ZhiFu_ChengGong.class, null);
		ExitApplication.getInstance().removeActivity(this);
		finish();
	}
}
