/*
 * Shows one order's details and lets the courier act on it. onResume reads or_id and m_id from the
 * "test" SharedPreferences and asks Order.orderInfo for the record. onComplete fills the text
 * views from the parsed map and, for statuses 1, 3 and 4, stores the status that decides which
 * action buttons appear and what mine_order_againfind does. Refuse, accept, pick-up and sign
 * responses each show a toast and finish the activity when the flag is "success". A phone icon can
 * be dragged around the root FrameLayout by rewriting its margins, and tapping it offers to dial
 * the order's service phone.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.order.operation.popup.Order_Image_Blow_Up;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MineOrderXiangqingActivity extends BaseAty implements  View.OnTouchListener{

	@ViewInject(R.id.mine_order_xiangqing_tv_id)
	private TextView mine_order_xiangqing_tv_id;
	@ViewInject(R.id.mine_order_xiangqing_tv_states)
	private TextView mine_order_xiangqing_tv_states;
	@ViewInject(R.id.mine_order_xiangqing_tv_type)
	private TextView mine_order_xiangqing_tv_type;
	@ViewInject(R.id.mine_order_xiangqing_tv_time)
	private TextView mine_order_xiangqing_tv_time;
	@ViewInject(R.id.mine_order_xiangqing_tv_reachtime)
	private TextView mine_order_xiangqing_tv_reachtime;
	@ViewInject(R.id.mine_order_xiangqing_tv_address)
	private TextView mine_order_xiangqing_tv_address;
	@ViewInject(R.id.mine_order_xiangqing_ordertime)
	private TextView mine_order_xiangqing_ordertime;//下单时间
	@ViewInject(R.id.mine_order_xiangqing_text)
	private TextView mine_order_xiangqing_text;//价格
	@ViewInject(R.id.mine_order_xiangqing_tv_goodsAdderss)
	private TextView mine_order_xiangqing_tv_goodsAdderss;
	@ViewInject(R.id.mine_order_xiangqing_tv_goodsname)
	private TextView mine_order_xiangqing_tv_goodsname;
	@ViewInject(R.id.mine_order_xiangqing_tv_telephone)
	private TextView mine_order_xiangqing_tv_telephone;
	@ViewInject(R.id.mine_order_xiangqing_tv_name)
	private TextView mine_order_xiangqing_tv_name;
	@ViewInject(R.id.mine_order_xiangqing_tv_telenumber)
	private TextView mine_order_xiangqing_tv_telenumber;
	@ViewInject(R.id.mine_order_xiangqing_tv_addresses)
	private TextView mine_order_xiangqing_tv_addresses;
	@ViewInject(R.id.mine_order_xiangqing_tv_addresses1)
	private TextView mine_order_xiangqing_tv_addresses1;
	@ViewInject(R.id.mine_order_again_ok)
	private TextView mine_order_again_ok;
	@ViewInject(R.id.mine_order_againfind)
	private TextView mine_order_againfind;
	@ViewInject(R.id.tousu_phone_2)
	private ImageView tousu_phone_2;
	/**
	 * Copied from root in onCreate; invalidated after every touch event on the icon.
	 */
	ViewGroup _root;
	private String or_type;
	private String m_id;
	/**
	 * Set only in onComplete, for status 1 with or_type 1, or status 3 or 4; while null, a click
	 * on mine_order_againfind matches no branch and does nothing.
	 */
	private String status;
	/**
	 * service_phone from the last orderInfo response; it is read when the dial dialog is
	 * confirmed.
	 */
	private String number;
	/**
	 * An empty string here is what makes a click on mine_order_xiangqing_tv_address open
	 * Order_Image_Blow_Up.
	 */
	private String consignee_address;//下单人填写的地址
	/**
	 * Static, so it outlives this instance; initialized() sets it to an empty list and every
	 * orderInfo response replaces it.
	 */
	public static List<Map<String,String>> consignee_addr_pic;//下统人上传的图片地址
	private  String or_id;
	private Order order;

	@Override
	protected int getLayoutResId() {

		return R.layout.activity_mine_order_xiangqing;
	}
	/**
	 * The _xDelta and _yDelta fields hold the gap between the raw touch point and the left/top
	 * margins at ACTION_DOWN, so a move keeps that gap: down at X=300 with leftMargin 50 gives
	 * 250, and moving to X=400 sets leftMargin 150.
	 */
	private int _xDelta;
	/**
	 * Same idea against the right and bottom margins, used with the screen-size thresholds in
	 * ACTION_MOVE.
	 */
	private int _xDelta2;
	private int _yDelta;
	private int _yDelta2;
	private int _downX, _downY;// 按下的位置，挪开了就是拖动不是点击
	@ViewInject(R.id.root_1)
	private FrameLayout root;
	
	
	/**
	 * Gives the icon a 100x100 size at margins 50,50 before the drag listener is attached; _root
	 * is copied from root right after super.onCreate, so it relies on the injection having
	 * happened there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_root = root;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(100, 100);
		layoutParams.leftMargin = 50;
		layoutParams.topMargin = 50;
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -250;
		tousu_phone_2.setLayoutParams(layoutParams);
		tousu_phone_2.setOnTouchListener(this);
	}

	@Override
	protected void initialized() {
		order = new Order();
		consignee_addr_pic = new ArrayList<Map<String,String>>();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the order is fetched again each time the screen returns to the
		// foreground; missing keys come back as empty strings.
		SharedPreferences mySharedPreferences =getSharedPreferences("test",
				MODE_APPEND);
		m_id = mySharedPreferences.getString("m_id","");
		or_id = mySharedPreferences.getString("or_id","");
		order.orderInfo(or_id, MineOrderXiangqingActivity.this);
	}
	@Override
	protected void requestData() {
	}
	
	
	@Override
	@OnClick({R.id.mine_order_xiangqing_img_back,R.id.mine_order_xiangqing_tv_address ,R.id.tousu_phone_2 ,R.id.mine_order_again_ok ,R.id.mine_order_againfind})
	public void onClick(View paramView) {
		super.onClick(paramView);
		SharedPreferences mySharedPreferences =getSharedPreferences("test",
				MODE_APPEND);
		SharedPreferences.Editor mEditor = mySharedPreferences.edit();
		switch (paramView.getId()) {
		case R.id.mine_order_xiangqing_img_back:
			finish();
			break;
		case R.id.mine_order_xiangqing_tv_address:
			// Opens the viewer only when the address is non-null and exactly empty; before the
			// first orderInfo response it is null, so the tap does nothing. commit() writes
			// "chakan" synchronously before the next activity starts.
			if (consignee_address != null && consignee_address.equals("")) {
				mEditor.putString("chakan", "6");
				mEditor.commit();
				Intent mi = new Intent(this,Order_Image_Blow_Up.class);
				mine_order_xiangqing_tv_address.setVisibility(View.VISIBLE);
				mine_order_xiangqing_tv_addresses.setVisibility(View.GONE);
				Bundle bundle = new Bundle();
				bundle.putString("or_id", or_id);
				mi.putExtras(bundle);
				startActivity(mi);
			}
			break;
		case R.id.tousu_phone_2:
			// The confirm listener reads number when the button is pressed, so it uses the latest
			// value from onComplete.
			showDialog("拨打电话？", number, "确定", "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
					startActivity(intent);
				}
			}, null);
			break;
		case R.id.mine_order_again_ok:
			order.refuseOrder(or_id, MineOrderXiangqingActivity.this);
			break;
		case R.id.mine_order_againfind:
			// Status "1" accepts at once; "3" and "4" first ask for confirmation and then call
			// confirmGetGoods or signForOrder.
			if ("1".equals(status)) {
				order.confirmAcceptOrder(or_id, m_id, MineOrderXiangqingActivity.this);
			}else if ("3".equals(status)) {
					showDialog("前往取件", "确认后将进入【已取件】状态\n不按照实际情况点击,可能会被客户投诉\n平台将会作出严肃处理", "确定", "取消",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							System.out.println("=============================取件==========");
							order.confirmGetGoods(or_id, MineOrderXiangqingActivity.this);
						}
					}, null);
			}else if ("4".equals(status)) {
				showDialog("我已取件", "确认后将进入【已送达】状态" +
						"不按照实际情况点击,可能会被客户投诉平台将会作出严肃处理",
						"确定", "取消",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						System.out.println("=============================签收==========");
						order.signForOrder(or_id, MineOrderXiangqingActivity.this);
					}
				}, null);
			}
		break;
		default:
			break;
		}
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("orderInfo")) {
			Map<String, String> orderinfo = JSONUtils.parseKeyAndValueToMap(jsonStr);
			number = orderinfo.get("service_phone");
			consignee_address = orderinfo.get("consignee_address");
			consignee_addr_pic = JSONUtils.parseKeyAndValueToMapList(orderinfo.get("consignee_addr_pic"));
			// Each status code from "0" to "7" gets its own label; any other value leaves the
			// previous text.
			if (orderinfo.get("status").equals("0")) {
				mine_order_xiangqing_tv_states.setText("待付款");
			}
			if (orderinfo.get("status").equals("1")) {
				mine_order_xiangqing_tv_states.setText("待接单");
			}
			if (orderinfo.get("status").equals("2")) {
				mine_order_xiangqing_tv_states.setText("待议价");
			}
			if (orderinfo.get("status").equals("3")) {
				mine_order_xiangqing_tv_states.setText("待取件");
			}
			if (orderinfo.get("status").equals("4")) {
				mine_order_xiangqing_tv_states.setText("待签收");
			}
			if (orderinfo.get("status").equals("5")) {
				mine_order_xiangqing_tv_states.setText("待评价");
			}
			if (orderinfo.get("status").equals("6")) {
				mine_order_xiangqing_tv_states.setText("已完成");
			}
			if (orderinfo.get("status").equals("7")) {
				mine_order_xiangqing_tv_states.setText("已取消");
			}
			// A flag of "0" shows the range with the full start date and only the end's hour and
			// minute.
			if (orderinfo.get("collect_time_flag").equals("0")) {
				mine_order_xiangqing_tv_time.setText("取货时间："+ convert(orderinfo.get("collect_time_start")) + "~" + convertes(orderinfo.get("collect_time_end")));
			}
			if (orderinfo.get("delivery_time_flag").equals("0")) {
				mine_order_xiangqing_tv_reachtime.setText("送达时间："+convert(orderinfo.get("delivery_time_start")) + "~" + convertes(orderinfo.get("delivery_time_end")));
			}
			mine_order_xiangqing_tv_type.setText("物品类型："+ orderinfo.get("type_name"));
			mine_order_xiangqing_tv_goodsAdderss.setText(orderinfo.get("sender_address"));
			mine_order_xiangqing_tv_goodsname.setText("姓        名："+ orderinfo.get("sender_name"));
			mine_order_xiangqing_tv_telephone.setText("电        话："+ orderinfo.get("sender_mobile"));
			// A filled address hides the clickable mine_order_xiangqing_tv_address, so that view
			// stays visible only while the address is empty, which matches the check in onClick.
			if (!orderinfo.get("consignee_address").equals("")) {
				mine_order_xiangqing_tv_addresses.setVisibility(View.VISIBLE);
				mine_order_xiangqing_tv_addresses1.setVisibility(View.VISIBLE);
				mine_order_xiangqing_tv_address.setVisibility(View.GONE);
				mine_order_xiangqing_tv_addresses.setText(orderinfo.get("consignee_address"));
			}
			mine_order_xiangqing_tv_name.setText("姓        名："+ orderinfo.get("consignee_name"));
			mine_order_xiangqing_tv_telenumber.setText("电        话："+ orderinfo.get("consignee_mobile"));
			mine_order_xiangqing_tv_id.setText("订单编号："+orderinfo.get("or_sn"));
			String timer = convert(orderinfo.get("order_time"));
			mine_order_xiangqing_ordertime.setText("下单时间："+ timer);
			mine_order_xiangqing_text.setText(orderinfo.get("order_price")+"元");
			or_type = orderinfo.get("or_type");
			System.out.println("map.get()==================================="+orderinfo.get("order_price"));
			// Refuse and accept buttons appear only when status is "1" and or_type is "1";
			// statuses 3 and 4 show a single button and hide the refuse one.
			if (orderinfo.get("status").equals("1") && or_type.equals("1")) {
				status = orderinfo.get("status");
				mine_order_again_ok.setVisibility(View.VISIBLE);
				mine_order_again_ok.setText("拒绝接单");
				mine_order_againfind.setVisibility(View.VISIBLE);
				mine_order_againfind.setText("确认接单");
			}else if (orderinfo.get("status").equals("3")) {
				status = orderinfo.get("status");
				mine_order_againfind.setVisibility(View.VISIBLE);
				mine_order_againfind.setText("确认取件");
				mine_order_again_ok.setVisibility(View.GONE);
			}else if (orderinfo.get("status").equals("4")) {
				status = orderinfo.get("status");
				mine_order_againfind.setVisibility(View.VISIBLE);
				mine_order_againfind.setText("确认签收");
				mine_order_again_ok.setVisibility(View.GONE);
			}
			
		}
		// When the flag is not "success", nothing happens and the screen stays open.
		if (requestUrl.contains("refuseOrder")) {
			Map<String, String> jsonobject = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (jsonobject.get("flag").equals("success")) {
				ToastUtils.show(MineOrderXiangqingActivity.this, "已拒绝接单");
				MineOrderXiangqingActivity.this.finish();
			}
		}
		if (requestUrl.contains("confirmAcceptOrder")) {
			Map<String, String> jsonobject = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (jsonobject.get("flag").equals("success")) {
				ToastUtils.show(MineOrderXiangqingActivity.this, "接单成功");
				MineOrderXiangqingActivity.this.finish();
			}
		}
		if (requestUrl.contains("confirmGetGoods")) {
			Map<String, String> jsonobject = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (jsonobject.get("flag").equals("success")) {
				ToastUtils.show(MineOrderXiangqingActivity.this, "取件成功");
				MineOrderXiangqingActivity.this.finish();
			}
		}
		if (requestUrl.contains("signForOrder")) {
			Map<String, String> jsonobject = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (jsonobject.get("flag").equals("success")) {
				ToastUtils.show(MineOrderXiangqingActivity.this, "签收成功");
				MineOrderXiangqingActivity.this.finish();
			}
		}
			
	}
	
	/**
	 * Takes Unix seconds as a decimal string and multiplies by 1000 for Date; for example "1800"
	 * becomes 1800000 ms, half an hour past the epoch, formatted in the device's time zone. A
	 * non-numeric string throws NumberFormatException.
	 */
	public String convert(String mill){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
		long lcc_time = Long.valueOf(mill);
		Date date = new Date(lcc_time * 1000L);
		return sdf.format(date); }

	/**
	 * Same seconds-to-millis step as convert, but only hours and minutes, for the end of a time
	 * range.
	 */
	public String convertes(String mill) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		long lcc_time = Long.valueOf(mill);
		return sdf.format(new Date(lcc_time * 1000));
	}
	/**
	 * Returning false lets the view run its own touch handling, so the tousu_phone_2 click still
	 * fires after a plain tap.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			// Stores offsets for all four margins so ACTION_MOVE can shift each one by the same
			// distance as the finger.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xDelta2 = X - lParams.rightMargin;
			_yDelta2 = Y - lParams.bottomMargin;
			_downX = X;
			_downY = Y;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			break;

		case MotionEvent.ACTION_POINTER_UP:
			break;

		case MotionEvent.ACTION_UP:
			// If the finger moved more than the system touch slop on either axis (for example 30
			// px against a slop of 24), the event is turned into ACTION_CANCEL. The view then sees
			// a cancel instead of an up, so the drag does not count as a click.
			int slop = ViewConfiguration.get(this).getScaledTouchSlop();
			if (Math.abs(X - _downX) > slop || Math.abs(Y - _downY) > slop)
				event.setAction(MotionEvent.ACTION_CANCEL);// 拖动过，抬起不算点击
			break;
		case MotionEvent.ACTION_MOVE:
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			WindowManager wm = this.getWindowManager();
			
			int widthPixels = wm.getDefaultDisplay().getWidth();
			int heightPixels = wm.getDefaultDisplay().getHeight();

			// Keep the button on screen; far drags push the right/bottom margins out of the way
			if ((X - _xDelta) < 0)
				layoutParams.leftMargin = 10;
			else
				layoutParams.leftMargin = X - _xDelta;
			if ((Y - _yDelta) < 0)
				layoutParams.topMargin = 10;
			else
				layoutParams.topMargin = Y - _yDelta;
			// Once the right-margin offset passes a third of the screen width (360 px on a 1080 px
			// screen), the right margin is set to -4000 instead of following the finger.
			if (Math.abs(X - _xDelta2) > (widthPixels/3))
				layoutParams.rightMargin = -4000;
			else
				layoutParams.rightMargin = X - _xDelta2;
			// The bottom margin gets the same treatment past a fifth of the screen height, such as
			// 384 px on a 1920 px screen.
			if (Math.abs(Y - _yDelta2) > (heightPixels/5))
				layoutParams.bottomMargin = -4000;
			else
				layoutParams.bottomMargin = Y - _yDelta2;
			// Setting the layout params again triggers a new layout with the changed margins.
			view.setLayoutParams(layoutParams);
			break;
		}
		// Runs for every action, including down and up, after the switch.
		_root.invalidate();
		return false;
	}
}
