/*
 * Shows the details of one delivery order and runs the actions the customer can take on it.
 * onCreate reads or_id and del_id from the "test" preferences and sends an orderInfo request
 * through Order. Each server reply arrives in onComplete, which picks a branch by URL substring.
 * The orderInfo reply fills the views and the shared map. The status and is_pay fields then set
 * the captions and visibility of the two action buttons, and onClick branches on the same status
 * to pay, cancel, rate or re-push the order. Most of those action replies finish the activity. A
 * floating complaint-phone icon can also be dragged around the root FrameLayout through onTouch.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.UncatchOrderActivity;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.bill.operation.Bill_ZhiFu;
import com.velvefen.express.ui.bill.operation.PeiSongYan_PingFen;
import com.velvefen.express.ui.order.operation.popup.Order_Image_Blow_Up;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 待配送订单详情
 */
public class MineWaitingDeliveryActivity extends BaseAty implements View.OnTouchListener{

	@ViewInject(R.id.mine_waiting_delivery_tv_states)
	private TextView mine_waiting_delivery_tv_states;//订单状态
	@ViewInject(R.id.mine_waiting_delivery_ordertime)
	private TextView mine_waiting_delivery_ordertime;//下单时间
	@ViewInject(R.id.mine_waiting_delivery_tv_time)		
	private TextView mine_waiting_delivery_tv_time;//取货时间
	@ViewInject(R.id.mine_waiting_delivery_tv_reachtime)                  					
	private TextView mine_waiting_delivery_tv_reachtime;//送达时间
	@ViewInject(R.id.mine_waiting_delivery_tv_type)		
	private TextView mine_waiting_delivery_tv_type;//物品类型
	@ViewInject(R.id.mine_waiting_delivery_tv_goodsname)
	private TextView mine_waiting_delivery_tv_goodsname;//取货姓名
	@ViewInject(R.id.mine_waiting_delivery_tv_telephone)
	private TextView mine_waiting_delivery_tv_telephone;//取货电话
	@ViewInject(R.id.mine_waiting_delivery_tv_address)
	private TextView mine_waiting_delivery_tv_address;//收货地址
	@ViewInject(R.id.mine_waiting_delivery_tv_addresses)			
	private TextView mine_waiting_delivery_tv_addresses;//收货地址
	@ViewInject(R.id.mine_waiting_delivery_tv_name)		
	private TextView mine_waiting_delivery_tv_name;//收货人
	@ViewInject(R.id.mine_waiting_delivery_tv_goodsAdderss)		
	private TextView mine_waiting_delivery_tv_goodsAdderss;//取货地址
	@ViewInject(R.id.mine_waiting_delivery_tv_telenumber)				
	private TextView mine_waiting_delivery_tv_telenumber;//收货人电话
	@ViewInject(R.id.mine_waiting_delivery_tv_id)	
	private TextView mine_waiting_delivery_tv_id;//订单号
	@ViewInject(R.id.mine_waiting_delivery_tvmoney)
	private TextView mine_waiting_delivery_tvmoney;//价格
	@ViewInject(R.id.mine_waiting_delivery_again_ok)
	private TextView mine_waiting_delivery_again_ok;//确认订单
	@ViewInject(R.id.mine_waiting_delivery_againfind)
	private TextView mine_waiting_delivery_againfind;//再找找

	/**
	 * Parsed orderInfo reply. It stays null until that reply arrives, so the click branches that
	 * read it check for null first.
	 */
	private Map<String, String> map;
	
	@ViewInject(R.id.psy_info_layout1)
	private LinearLayout psy_info_layout1;
	@ViewInject(R.id.my_obligation_yuangong1)
	private TextView my_obligation_yuangong1;
	@ViewInject(R.id.my_obligation_psy_no1)
	private TextView my_obligation_psy_no1;
	@ViewInject(R.id.my_obligation_psy_name1)
	private TextView my_obligation_psy_name1;
	/**
	 * Order id read from preferences in onCreate and passed to every Order request made here. It
	 * is empty when the preference is absent.
	 */
	private String or_id;
	private Order order;
	/**
	 * Service phone from the orderInfo reply, dialled by the tousu_tel icon. It is null before the
	 * reply arrives.
	 */
	private String number;
	
	@ViewInject(R.id.mine_waiting_delivery_tv_addresses1)
	private TextView mine_waiting_delivery_tv_addresses1;
	/**
	 * Reset to an empty list in initialized and replaced with the parsed consignee_addr_pic list
	 * on each orderInfo reply. Being static, the last list stays reachable through the class after
	 * this instance is gone.
	 */
	public  static List<Map<String, String>> consignee_addr_pic;
	/**
	 * Read from preferences in onCreate and forwarded only to the rating screen.
	 */
	private String del_id;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_mine_waiting_delivery;
	}

	/**
	 * Order must exist before onCreate calls orderInfo on it, and every later request goes through
	 * this same instance.
	 */
	@Override
	protected void initialized() {
		this.order = new Order();
		MineWaitingDeliveryActivity.consignee_addr_pic = new ArrayList<Map<String, String>>();
	}

	/**
	 * Left empty because the detail request is sent from onCreate.
	 */
	@Override
	protected void requestData() {
		
	}

	/**
	 * Each block below is a separate if, matched by a substring of the request URL. An action
	 * reply does something only when its flag is "success"; any other flag leaves the screen as it
	 * is.
	 */
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("orderInfo")) {
			
			map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// Kept for the complaint-phone icon, which dials it from onClick.
			number = map.get("service_phone");
			MineWaitingDeliveryActivity.consignee_addr_pic = JSONUtils.parseKeyAndValueToMapList(map.get("consignee_addr_pic"));
			//订单状态0待付款  1=待接单 2=待议价  3=待取件 4=待签收 5=待评价  6=已完成  7=已取消 8已拒绝
			if (map.get("status").equals("0") ||map.get("status").equals("1") 
					|| map.get("status").equals("2") ||map.get("status").equals("3")
					|| map.get("status").equals("5") || map.get("status").equals("8")) {
				// Shown for statuses 0, 1, 2, 3, 5 and 8. The branches below can still hide it
				// again, because they run after this line.
				mine_waiting_delivery_again_ok.setVisibility(View.VISIBLE);
			}
			if (map.get("status").equals("0") ||map.get("status").equals("2") || map.get("status").equals("4")
					||map.get("status").equals("5") || map.get("status").equals("3")|| map.get("status").equals("8")) {
				// Shown for statuses 0, 2, 3, 4, 5 and 8. Other statuses keep the visibility set
				// in the layout.
				mine_waiting_delivery_againfind.setVisibility(View.VISIBLE);
			}
			
			 // Sets the status label and the button captions. onClick must offer the matching
			 // action for each status. Example: status "3" with is_pay "1" gives the label 待取件 and
			 // a cancel button, and again_ok is hidden even though the line above made it visible.
			 if (map.get("status").equals("0")) {
					mine_waiting_delivery_tv_states.setText("待付款");
					mine_waiting_delivery_againfind.setText("取消订单");
					mine_waiting_delivery_again_ok.setText("立即付款");
				}else if(map.get("status").equals("1")){
					mine_waiting_delivery_tv_states.setText("待接单");
					mine_waiting_delivery_again_ok.setText("取消订单");
				}else if(map.get("status").equals("2")){
					mine_waiting_delivery_tv_states.setText("待议价");
					mine_waiting_delivery_again_ok.setText("查看议价");
					mine_waiting_delivery_againfind.setText("取消订单");
				 }
				else if(map.get("status").equals("3")){
					// is_pay "0" keeps both buttons. Any other value hides the button that would
					// complete the order.
					if (map.get("is_pay").equals("0")) {
						mine_waiting_delivery_tv_states.setText("待取件");
						mine_waiting_delivery_again_ok.setText("完成订单");
						mine_waiting_delivery_againfind.setText("取消订单");
					}else{
						mine_waiting_delivery_tv_states.setText("待取件");
						mine_waiting_delivery_againfind.setText("取消订单");						
						mine_waiting_delivery_again_ok.setVisibility(View.GONE);// 已完成支付
					}
				}else if(map.get("status").equals("4")){
					// For status 4 the cancel caption sits on again_ok and completion on
					// againfind, which is the reverse of status 3.
					if (map.get("is_pay").equals("0")) {
						mine_waiting_delivery_tv_states.setText("待签收");
						mine_waiting_delivery_again_ok.setText("取消订单");
						mine_waiting_delivery_againfind.setText("完成订单");
					}else{
						mine_waiting_delivery_tv_states.setText("待签收");
						mine_waiting_delivery_again_ok.setText("取消订单");						
						mine_waiting_delivery_againfind.setVisibility(View.GONE);// 已完成支付
					}
				}else if(map.get("status").equals("5")){
					if (map.get("is_pay").equals("0")) {
						mine_waiting_delivery_tv_states.setText("待评价");
						mine_waiting_delivery_again_ok.setText("立即评价");
						mine_waiting_delivery_againfind.setText("完成订单");
					}else{
						mine_waiting_delivery_tv_states.setText("待评价");
						mine_waiting_delivery_again_ok.setText("立即评价");						
						mine_waiting_delivery_againfind.setVisibility(View.GONE);// 已完成支付
					}
				}else if(map.get("status").equals("6")){
					mine_waiting_delivery_tv_states.setText("已完成");
				}else if(map.get("status").equals("7")){
					mine_waiting_delivery_tv_states.setText("已取消");
				}else if(map.get("status").equals("8")){
					mine_waiting_delivery_tv_states.setText("已拒绝");
					mine_waiting_delivery_again_ok.setText("我要亲自送");
					mine_waiting_delivery_againfind.setText("继续帮我找");
				}
			
			
			// The start is shown with its full date and the end only as HH:mm. Both are parsed
			// before the flag is checked, so the fields must hold numbers even when the flag is
			// not "0".
			String timer_start=convert(map.get("collect_time_start"));
			String timer_end=convertes(map.get("collect_time_end"));
			
			// Flag "0" shows the time range. Any other value shows the fixed "as soon as possible"
			// text.
			if (map.get("collect_time_flag").equals("0")) {
				mine_waiting_delivery_tv_time.setText("取货时间："+timer_start+"~"+timer_end);
			}else{
				mine_waiting_delivery_tv_time.setText("取货时间：尽快取货");				
			}
			
			String delivery_time_start=convert(map.get("delivery_time_start"));
			String delivery_time_end=convertes(map.get("delivery_time_end"));
			
			if (map.get("delivery_time_flag").equals("0")) {
				mine_waiting_delivery_tv_reachtime.setText("送达时间：" + delivery_time_start+"~"+delivery_time_end);
			}else{
				mine_waiting_delivery_tv_reachtime.setText("送达时间：尽快送达");
			}
			
			mine_waiting_delivery_tv_type.setText("物品类型：" + map.get("type_name"));
			mine_waiting_delivery_tv_goodsAdderss.setText(map.get("sender_address"));
			mine_waiting_delivery_tv_goodsname.setText("姓        名："+ map.get("sender_name"));
			mine_waiting_delivery_tv_telephone.setText("电        话:" + map.get("sender_mobile"));
			// An empty consignee address shows the plain address view and hides the two detail
			// views; otherwise the reverse. The layout click in onClick opens the image viewer
			// only in the empty case.
			if(map.get("consignee_address").equals("")){
				mine_waiting_delivery_tv_address.setVisibility(View.VISIBLE);
				mine_waiting_delivery_tv_addresses.setVisibility(View.GONE);
				mine_waiting_delivery_tv_addresses1.setVisibility(View.GONE);
			}else{
				mine_waiting_delivery_tv_address.setVisibility(View.GONE);
				mine_waiting_delivery_tv_addresses.setVisibility(View.VISIBLE);
				mine_waiting_delivery_tv_addresses1.setVisibility(View.VISIBLE);
				mine_waiting_delivery_tv_addresses.setText(map.get("consignee_address"));
			}
			mine_waiting_delivery_tv_name.setText("姓        名：" + map.get("consignee_name"));  
			// With no consignee mobile the drawables are removed. The text then ends with ":", so
			// the click handler extracts an empty number and shows no dialog.
			if(map.get("consignee_mobile").equals("")){
				mine_waiting_delivery_tv_telenumber.setCompoundDrawables(null, null, null,null);
			}
			mine_waiting_delivery_tv_telenumber.setText("电        话:" + map.get("consignee_mobile"));  
			mine_waiting_delivery_tv_id.setText("订单编号：" + map.get("or_sn"));  
			
			// A missing work_num key hides the courier panel.
			if(map.get("work_num")==null){
				psy_info_layout1.setVisibility(View.GONE);
				
			}else{
				psy_info_layout1.setVisibility(View.VISIBLE);
				// The ASCII colon in this label matters, because the click handler dials whatever
				// follows the first ":".
				my_obligation_yuangong1.setText("配送员电话:"+map.get("contact_phone"));
				my_obligation_psy_name1.setText("配送员姓名:"+map.get("really_name"));
				my_obligation_psy_no1.setText("配送员工号:"+map.get("work_num"));
			}
			String timer=convert(map.get("order_time"));
			mine_waiting_delivery_ordertime.setText("下单时间：" + timer);  
			mine_waiting_delivery_tvmoney.setText(map.get("order_price")+"元");  
			// Stores the price in the same "test" preferences file that onCreate reads or_id from.
			SharedPreferences sp = getSharedPreferences("test",
					Context.MODE_APPEND);// 存值
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("order_price", map.get("order_price"));
			editor.commit();
		}
		
		// On success a toast is shown and the screen closes.
		if (requestUrl.contains("cancelOrder")) {
			Map<String, String> m = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (m.get("flag").equals("success")) {
				ToastUtils.show(this, "成功取消订单");
				finish();
			}
		}
		
		// On success a notice screen opens with its message under "key", and this screen closes.
		if (requestUrl.contains("pushOrderContinue")) {
			Map<String, String> m = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (m.get("flag").equals("success")) {
				Intent intent=new Intent(this, MyToastActivity.class);
				
				 Bundle bundle=new Bundle();
				 bundle.putString("key", "重新提交订单，寻找合适配送员！");
				 intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
		
		// Same pattern as pushOrderContinue, with a sign-off message.
		if (requestUrl.contains("signForOrder")) {
			Map<String, String> m = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (m.get("flag").equals("success")) {
				Intent intent=new Intent(this, MyToastActivity.class);
				
				 Bundle bundle=new Bundle();
				 bundle.putString("key", "签收成功！");
				 intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
		
		// Reply to the complete-order action sent from either button for statuses 3, 4 and 5.
		if (requestUrl.contains("confirmPay")) {
			Map<String, String> m = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (m.get("flag").equals("success")) {
				ToastUtils.show(this, "操作成功");
				finish();
			}
		}
		
		if (requestUrl.contains("confirmGetGoods")) {
			Map<String, String> m = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (m.get("flag").equals("success")) {
				ToastUtils.show(this, "已确认");
				finish();
			}
		}
		
		// Closes without any message on success.
		if (requestUrl.contains("deliveryBySelf")) {
			Map<String, String> m = JSONUtils.parseKeyAndValueToMap(jsonStr);
			if (m.get("flag").equals("success")) {
				finish();
			}
		}
		
		
	}    
	
	/**
	 * mill is epoch seconds, multiplied by 1000 for Date, and formatted in the device time zone.
	 * Non-numeric text, including an empty string, makes Long.valueOf throw NumberFormatException.
	 */
	public String convert(String mill) {    
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");    
        long lcc_time = Long.valueOf(mill);    
        return sdf.format(new Date(lcc_time * 1000l));    
     }  
	
	/**
	 * Same parsing as convert, showing only the time of day. Example: "3600" gives 3,600,000 ms,
	 * which is "01:00" when the zone is UTC.
	 */
	public String convertes(String mill) {    
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");    
        long lcc_time = Long.valueOf(mill);    
        return sdf.format(new Date(lcc_time * 1000l));    
     }  

	/**
	 * xUtils routes clicks on the listed ids here. An editor is opened on every click but written
	 * only in the layout and status-5 branches.
	 */
	@OnClick({ R.id.mine_waiting_delivery_img_back, R.id.mine_waiting_delivery_tv_telephone,R.id.mine_waiting_delivery_layout, 
		R.id.mine_waiting_delivery_tv_telenumber, R.id.mine_waiting_delivery_again_ok, R.id.mine_waiting_delivery_againfind
		,R.id.my_obligation_yuangong1,R.id.tousu_tel})
	@Override
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences("test",
				Context.MODE_APPEND);// 存值
		SharedPreferences.Editor editor = sp.edit();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mine_waiting_delivery_img_back:
			finish();
			break;
		case R.id.mine_waiting_delivery_tv_telephone:
			// Takes the text after the first ":". Example: "电话:123" gives indexOf 2 and "123".
			// Without a colon, indexOf is -1, so the whole text is used.
			final String num = mine_waiting_delivery_tv_telephone.getText().toString().substring(mine_waiting_delivery_tv_telephone.getText().toString().indexOf(":") + 1);
			showDialog("拨打电话？", num, "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// ACTION_CALL dials at once rather than opening the dialer, which needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + num));
					startActivity(intent);
				}
			}, null);
			break;
		case R.id.mine_waiting_delivery_tv_telenumber:
			final String num2 = mine_waiting_delivery_tv_telenumber.getText().toString().substring(mine_waiting_delivery_tv_telenumber.getText().toString().indexOf(":") + 1);
			// An empty number means the order has no consignee mobile, so no dialog is shown.
			if (!num2.equals("")) {
				showDialog("拨打电话？", num2, "确定", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + num2));
						startActivity(intent);
					}
				}, null);
			}
			break;
		case R.id.my_obligation_yuangong1:
			// Uses the courier phone from the "配送员电话:" label, split on the same colon.
			final String num3 = my_obligation_yuangong1.getText().toString().substring(my_obligation_yuangong1.getText().toString().indexOf(":") + 1);
			showDialog("拨打电话？", num3, "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + num3));
					startActivity(intent);
				}
			}, null);
			break;
		case R.id.mine_waiting_delivery_layout:
			// Acts only once details have loaded and the consignee address is empty. It flags
			// "chakan" as "5" in preferences and passes or_id to the image screen.
			if(map != null && map.get("consignee_address").equals("")){
			editor.putString("chakan", "5");
			editor.commit();
			Intent intent1 = new Intent(this, Order_Image_Blow_Up.class);
			mine_waiting_delivery_tv_address.setVisibility(View.VISIBLE);
			mine_waiting_delivery_tv_addresses.setVisibility(View.GONE);
			// 把参数传过去
			Bundle bundle3 = new Bundle();
			bundle3.putString("or_id", or_id);
			intent1.putExtras(bundle3);
			startActivity(intent1);
			}
			break;
		case R.id.mine_waiting_delivery_again_ok:
			if (map == null) {
				break;// 订单详情还没回来
			}
			// status holds one value, so at most one of these independent ifs runs per click.
			if (map.get("status").equals("0")) {
				Intent intent = new Intent(this, Bill_ZhiFu.class);
				startActivity(intent);
			}
			
			if (map.get("status").equals("1")) {
				// Status 1 asks for confirmation, and a success reply closes the screen.
				showDialog("您确定取消订单吗？", "", "确认", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						order.cancelOrder(or_id, MineWaitingDeliveryActivity.this);
					}
				}, null);
			}

			if (map.get("status").equals("2")) {
				Intent intent = new Intent(this, UncatchOrderActivity.class);
				startActivity(intent);
			}
			
			// Status 3 completes the order directly, with no confirmation dialog.
			if (map.get("status").equals("3")) {
				order.confirmPay(or_id, MineWaitingDeliveryActivity.this);
			}
			
			// Status 4 cancels without a confirmation dialog, matching the caption set in
			// onComplete.
			if (map.get("status").equals("4")) {
				order.cancelOrder(or_id, MineWaitingDeliveryActivity.this);
			}
			
			// Writes "add" as false before opening the rating screen with both ids.
			if (map.get("status").equals("5")) {
				editor.putBoolean("add", false);
				editor.commit();
				Intent intent2 = new Intent(this, PeiSongYan_PingFen.class);
				Bundle bundle2=new Bundle();
				bundle2.putString("or_id", or_id);
				bundle2.putString("del_id", del_id);
				intent2.putExtras(bundle2);
				startActivity(intent2);
			}
			
			// The "deliver it myself" choice for a rejected order. A success reply only closes the
			// screen.
			if (map.get("status").equals("8")) {
				order.deliveryBySelf(or_id, MineWaitingDeliveryActivity.this);
			}
			
			
			break;

		case R.id.mine_waiting_delivery_againfind:
			if (map == null) {
				break;// 订单详情还没回来
			}
			// Statuses 0, 2 and 3 carry the cancel caption on this button, so cancelling asks for
			// confirmation.
			if (map.get("status").equals("0") ||map.get("status").equals("3") || map.get("status").equals("2")) {
				showDialog("您确定取消订单吗？", "", "确认", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						order.cancelOrder(or_id, MineWaitingDeliveryActivity.this);
					}
				}, null);
			}
			
			// A rejected order is pushed again so another courier can be found. The reply opens
			// the notice screen.
			if (map.get("status").equals("8")) {
				order.pushOrderContinue(or_id, MineWaitingDeliveryActivity.this);
			}
			
			// Statuses 4 and 5 carry the complete caption here, and they send the same confirmPay
			// request as again_ok does for status 3.
			if (map.get("status").equals("4") || map.get("status").equals("5")) {
				//完成订单，签收
				order.confirmPay(or_id, MineWaitingDeliveryActivity.this);
			}
			
			break;
			
		case R.id.tousu_tel:
			// number is null until orderInfo returns, so the dialog then has no number.
			showDialog("拨打电话？", number, "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
					startActivity(intent);
				}
			}, null);
			break;
			
		default:
			break;
		}
	}

	@ViewInject(R.id.tousu_tel)
	private ImageView tousu_tel;
	@ViewInject(R.id.root_2)
	private FrameLayout root; 
	/**
	 * Offset between the touch point and the left margin at ACTION_DOWN, which keeps the icon
	 * under the finger while dragging.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * Same offsets measured against the right and bottom margins.
	 */
	private int _xDelta2;
	private int _yDelta2;
	private int _downX, _downY;// 按下的位置，挪开了就是拖动不是点击
	 ViewGroup _root;
	
	/**
	 * super.onCreate runs first so the views and order exist before or_id is read and orderInfo is
	 * sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences sp = getSharedPreferences("test",
				Context.MODE_APPEND);
		or_id = sp.getString("or_id", "");
		del_id = sp.getString("del_id", "");
		order.orderInfo(or_id, this);
		
		_root = root;
        // Starts the 150×150 icon 250 px from the left and 150 px from the top. The negative right
        // and bottom margins keep it from being squeezed.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(150, 150);
        layoutParams.leftMargin = 250;
        layoutParams.topMargin = 150; 
        layoutParams.bottomMargin = -250; 
        layoutParams.rightMargin = -250;
        tousu_tel.setLayoutParams(layoutParams);
        // The icon also has a click binding, so onTouch must leave clicks working.
        tousu_tel.setOnTouchListener(this);
        
	}
  @Override
  public boolean onTouch(View view, MotionEvent event) {
      // Raw screen coordinates do not shift as the view itself moves, so the deltas stay valid
      // throughout the drag.
      final int X = (int) event.getRawX();
      final int Y = (int) event.getRawY();
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
           FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
          _xDelta = X - lParams.leftMargin;
          _yDelta = Y - lParams.topMargin;
          _xDelta2 = X - lParams.rightMargin;
          _yDelta2 = Y - lParams.bottomMargin;
          _downX = X;
          _downY = Y;
          break;
      case MotionEvent.ACTION_UP:
          // Moving beyond the touch slop counts as a drag. Changing the action to CANCEL makes the
          // view's own handling drop the click, because onTouch returns false and the event passes
          // on.
          int slop = ViewConfiguration.get(this).getScaledTouchSlop();
          if (Math.abs(X - _downX) > slop || Math.abs(Y - _downY) > slop)
              event.setAction(MotionEvent.ACTION_CANCEL);// 拖动过，抬起不算点击
          break;
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
          break;
      case MotionEvent.ACTION_MOVE:
           final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
          WindowManager windowManager=this.getWindowManager();
          // Clamps to 10 px when the icon would leave the left edge. Example: leftMargin 250 and a
          // press at X=400 give _xDelta 150; moving to X=100 yields -50, so the margin becomes 10.
          if(X-_xDelta<0){
        	  layoutParams.leftMargin=10;
          }else{
        	   layoutParams.leftMargin = X - _xDelta;
          }
          if(Y-_yDelta<0){
        	  layoutParams.topMargin=10;
          }else{
        	  layoutParams.topMargin = Y - _yDelta;
          }
         
          // Beyond a third of the display width, the right margin is set to -4000. Otherwise it
          // follows the finger like the left margin.
          if(Math.abs(X-_xDelta2)>windowManager.getDefaultDisplay().getWidth()/3){
        	   layoutParams.rightMargin=-4000;
          }else{
        	  layoutParams.rightMargin = X - _xDelta2;
          }
          // Same rule vertically, with a threshold of a fifth of the display height.
          if(Math.abs(Y-_yDelta2)>windowManager.getDefaultDisplay().getHeight()/5){            
        	  layoutParams.bottomMargin=-4000;
          }else{
        	  
        	  layoutParams.bottomMargin = Y - _yDelta2;
          }
          view.setLayoutParams(layoutParams);
          break;
      }
      // Redraws the root after every event so the new margins show.
      _root.invalidate();
      // Returning false lets the view's own touch handling run, which delivers the click on an
      // undragged tap.
      return false;
  }
}
