/*
 * Runs the payment step for a stored order, where three checkboxes pick a pay_type and
 * VoucherActivity can supply a coupon. Only pay_type "1" goes further; "2" and "3" show a toast.
 * With "1", the coupon value is subtracted from the stored order_price, the choices are written
 * back to the "test" preferences and After_Use_YouHuiQuan opens, and when the coupon covers the
 * whole price confirmOrder is also sent. A successful confirmOrder either leads to chooseBargain
 * (is_bargain "1") and then ZhiFu_ChengGong, or opens ZhiFu_ChengGong directly.
 */
package com.velvefen.express.ui.bill.operation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Bargain;
import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.mine.operation.VoucherActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Bill_ZhiFu extends BaseAty {
	private Bargain bargain;
	// 取消
	@ViewInject(R.id.bill_zhifu_back)
	private ImageView bill_zhifu_back;
	// 支付宝支付
	@ViewInject(R.id.zhifubao_zhifu_img)
	private CheckBox zhifubao_zhifu_img;
	@ViewInject(R.id.zhifubao_zhifu_layout)
	private RelativeLayout zhifubao_zhifu_layout;
	// 微信支付
	@ViewInject(R.id.weixin_zhifu_img)
	private CheckBox weixin_zhifu_img;
	@ViewInject(R.id.weixin_zhifu_layout)
	private RelativeLayout weixin_zhifu_layout;
	// 余额支付
	@ViewInject(R.id.yue_zhifu_img)
	private CheckBox yue_zhifu_img;
	@ViewInject(R.id.yue_zhifu_layout)
	private RelativeLayout yue_zhifu_layout;
	@ViewInject(R.id.shiyong_youhuiquan_tv)
	private TextView shiyong_youhuiquan_tv;
	@ViewInject(R.id.bill_zhifu_next)
	private FButton bill_next;
	private String or_id;
	private Order order;
	private String pay_type;
	private String pay_status;
	/**
	 * "0" until a coupon is applied at checkout; cou_id stays null until VoucherActivity returns
	 * one.
	 */
	private String is_use_coupon = "0";
	private String cou_id = null;
	private String is_barg;
	private String bargain_id;
	/**
	 * Request code for VoucherActivity, matched again in onActivityResult.
	 */
	private final int REQUSE_ADDRESS = 0X234;
	private String value = null;
	private String order_price;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		try {
			is_barg = getIntent().getExtras().getString("is_bargain");
			bargain_id = this.getIntent().getExtras().getString("bargain_id");
		} catch (Exception e) {
			// When the intent carries no extras, getExtras() returns null, the lookup throws, and
			// the order is treated as a non-bargain order.
			is_barg = "0";
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.bill_zhifu;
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
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("confirmOrder")) {
			Map<String, String> jsonMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			String string = jsonMap.get("flag");
			if (string.equals("success")) {
				if (is_barg.equals("1")) {
					bargain.chooseBargain(bargain_id, pay_type,
							is_use_coupon, this);
				} else {
					startActivity(ZhiFu_ChengGong.class, null);
				}
			}
		}
		// A second round trip reached only through chooseBargain, which the confirmOrder branch
		// above calls for bargain orders.
		if (requestUrl.contains("chooseBargain")) {
			Map<String, String> jsonMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			String string = jsonMap.get("flag");
			if (string.equals("success")) {
				ToastUtils.show(this, "议价成功");
				startActivity(ZhiFu_ChengGong.class, null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences share = getSharedPreferences("test",
				MODE_APPEND);
		Editor edit = share.edit();
		// Read again on every resume; an empty string if nothing is stored.
		or_id = share.getString("or_id", "");
	}

	@Override
	@OnClick({ R.id.zhifubao_zhifu_layout, R.id.weixin_zhifu_layout,
			R.id.yue_zhifu_layout, R.id.shiyong_youhuiquan,
			R.id.bill_zhifu_next, R.id.zhifubao_zhifu_img,
			R.id.weixin_zhifu_img, R.id.yue_zhifu_img, R.id.bill_zhifu_back })
	public void onClick(View v) {
		SharedPreferences share = getSharedPreferences("test",
				MODE_APPEND);
		Editor edit = share.edit();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bill_zhifu_back:
			ExitApplication.getInstance().removeActivity(this);;
			finish();
			break;
		case R.id.yue_zhifu_layout:
		case R.id.yue_zhifu_img:
			pay_type = "1";
			// pay_status is assigned only here, so it stays null until this option has been picked
			// once.
			pay_status = "1";
			// The three checkboxes are kept mutually exclusive by hand; each option clears the
			// other two.
			yue_zhifu_img.setChecked(true);
			zhifubao_zhifu_img.setChecked(false);
			weixin_zhifu_img.setChecked(false);
			break;
		case R.id.zhifubao_zhifu_layout:
		case R.id.zhifubao_zhifu_img:
			pay_type = "2";
			yue_zhifu_img.setChecked(false);
			zhifubao_zhifu_img.setChecked(true);
			weixin_zhifu_img.setChecked(false);
			break;
		case R.id.weixin_zhifu_layout:
		case R.id.weixin_zhifu_img:
			pay_type = "3";
			yue_zhifu_img.setChecked(false);
			weixin_zhifu_img.setChecked(true);
			zhifubao_zhifu_img.setChecked(false);
			break;
		case R.id.shiyong_youhuiquan:
			// commit() writes synchronously, so the flag is stored before VoucherActivity starts.
			edit.putString("shiyong_zt", "1"); 
			edit.commit();
			startActivityForResult(VoucherActivity.class, null, REQUSE_ADDRESS);
			break;
		case R.id.bill_zhifu_next:

			// With no option picked, pay_type is null and falls through to the checkbox test
			// below.
			if ("2".equals(pay_type) || "3".equals(pay_type)) {
				Toast.makeText(this, "暂未开通此功能", Toast.LENGTH_LONG).show();
			} else {
				order_price = share.getString("order_price", "");
				// 余额支付
				if (yue_zhifu_img.isChecked()) {
					if (cou_id == null) {//如果没有添加优惠券
						is_use_coupon = "0";
					} else {
						is_use_coupon = "1";
						// For example, value "20" and order_price "15" give c = 5 ≥ 0, so the
						// price becomes "0" and the order is confirmed. Value "10" and price "25"
						// give c = -15, so the price becomes "15", the amount still owed.
						Double a = Double.valueOf(value);
						Double b = Double.valueOf(order_price);
						Double c = a - b;
						if (c >= 0.0) {//如果优惠券不小于订单价格
							order_price ="0";
							order.confirmOrder(or_id, pay_type,
									is_use_coupon, cou_id, "1", this);
						} else {//优惠券不足以抵扣订单价格
							order_price = String.valueOf(Math.abs(c));
						}
					} 
					edit.putString("pay_type", pay_type);
					edit.putString("is_use_coupon", is_use_coupon);
					// With no coupon, cou_id is null, and putString with a null value removes the
					// key instead of storing a value.
					edit.putString("cou_id", cou_id);
					edit.putString("pay_status", pay_status);
					edit.putString("order_price",order_price);
					edit.commit();
					
					// Opened whether or not confirmOrder was sent above; when it was, that reply
					// arrives later in onComplete.
					startActivity(After_Use_YouHuiQuan.class, null);
					 
				} else {
					ToastUtils.show(this,"请选择支付方式");
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int request_code, int result_code,
			Intent intent) {
		super.onActivityResult(request_code, result_code, intent);
		// A cancelled result leaves the earlier coupon selection untouched.
		if (result_code == RESULT_OK) {
			switch (request_code) {
			case REQUSE_ADDRESS:
				cou_id = intent.getStringExtra("cou_id");
				value = intent.getStringExtra("value");
				// A reply without a value shows the prompt again, while cou_id still takes
				// whatever the reply carried.
				if (value == null) {
					shiyong_youhuiquan_tv.setText("请选择优惠券");
				} else {
					shiyong_youhuiquan_tv.setText("您选择的是" + value + "代金券");
				}
				break;
			default:
				break;
			}
		}
	}

}
