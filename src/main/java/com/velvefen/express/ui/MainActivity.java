/*
 * Hosts the main screen with bottom tabs, where a RadioGroup decides which fragment fills
 * main_content, and two image-plus-text shortcuts also select the bill and order tabs.
 * onCheckedChanged is the one place that swaps fragments and recolours tab text, and onClick,
 * onResume and the broadcast receiver all reach it by checking a radio button. identifying records
 * the last tab (1 home, 2 bill, 3 order, 4 mine) so onResume can restore it. On create, the stored
 * member id goes to memberCenter, and the m_type in the reply picks which order-receiving fragment
 * the order tab shows.
 */
package com.velvefen.express.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.bill.Bill;
import com.velvefen.express.ui.index.Home_page;
import com.velvefen.express.ui.mine.Mine;
import com.velvefen.express.ui.order.Order_Receiving;
import com.velvefen.express.ui.order.Order_Receiving_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.AppManager;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseAty implements
		RadioGroup.OnCheckedChangeListener{
	@ViewInject(R.id.bill_imagebutton_text)
	private TextView bill_imagebutton_text;
	@ViewInject(R.id.linear_button_bill)
	private LinearLayout linear_button_bill;
	@ViewInject(R.id.linear_button_order)
	private LinearLayout linear_button_order;
	@ViewInject(R.id.order_imagebutton_text)
	private TextView order_imagebutton_text;
	@ViewInject(R.id.bill_imagebutton)
	private ImageButton bill_imagebutton;
	@ViewInject(R.id.order_imagebutton)
	private ImageButton order_imagebutton;
	// BottomBar底部导航栏
	@ViewInject(R.id.main_radiogroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.home_page)//首页
	private RadioButton home_page; 
	@ViewInject(R.id.bill)//账单
	private RadioButton bill;
	@ViewInject(R.id.order_receiving)//接单
	private RadioButton order_receiving;
	@ViewInject(R.id.mine)//我的
	private RadioButton mine;
	/**
	 * Time in milliseconds of the last back press that only showed the toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long firstTime;
	//判断restart的时候之前点的那一个
	private int identifying = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener must be set before the check below, because that check fires
		// onCheckedChanged and loads Home_page; in the other order the container would start
		// empty.
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.check(R.id.home_page);
		ExitApplication.getInstance().addActivity(this);// 把activity添加进来
		SharedPreferences share = getSharedPreferences("test", MODE_APPEND);
		// Falls back to an empty string when no id has been stored, and that empty id is still
		// sent.
		m_id = share.getString("m_id", "");
		// member is created only in initialized(), so this call needs that hook to have run before
		// this point.
		member.memberCenter(m_id,this);
		
		newMessage = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.liu.stock.ui");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(newMessage, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newMessage);
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// Replies are routed by a substring of the request URL; any other reply is handled only by
		// the base class.
		if (requestUrl.contains("memberCenter")) {
			Map<String, String> jsonMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// The new type takes effect the next time the order tab is selected; a fragment
			// already showing is not replaced.
			m_type_2 = jsonMap.get("m_type");
		}
	}

	@Override
	@OnClick({ R.id.bill_imagebutton, R.id.order_imagebutton,
			R.id.bill_imagebutton_text, R.id.order_imagebutton_text,
			R.id.linear_button_bill, R.id.linear_button_order })
	public void onClick(View v) {
		super.onClick(v);
		// Each shortcut sets its own image and text highlight, then checks the matching radio
		// button so onCheckedChanged swaps the fragment. The bill and order cases there never
		// touch these images, so the highlight has to be set here.
		switch (v.getId()) {
		case R.id.linear_button_bill:
		case R.id.bill_imagebutton:
		case R.id.bill_imagebutton_text:
			identifying = 2;
			bill_imagebutton.setImageResource(R.drawable.bill_select);
			order_imagebutton.setImageResource(R.drawable.order);
			order_imagebutton_text.setTextColor(Color.parseColor("#5D6060"));
			bill_imagebutton_text.setTextColor(Color.parseColor("#7889A5"));
			RadioButton rb = ((RadioButton) findViewById(R.id.bill));
			rb.setChecked(true);
			break;
		case R.id.linear_button_order:
		case R.id.order_imagebutton:
		case R.id.order_imagebutton_text:
			identifying = 3;
			bill_imagebutton.setImageResource(R.drawable.bill);
			order_imagebutton.setImageResource(R.drawable.order_selected);
			bill_imagebutton_text.setTextColor(Color.parseColor("#5D6060"));
			order_imagebutton_text.setTextColor(Color.parseColor("#7889A5"));
			RadioButton rb1 = ((RadioButton) findViewById(R.id.order_receiving));
			rb1.setChecked(true);
			break;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initialized() {
		member = new Member();
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.main_content;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For home and mine, both shortcut images and texts are reset to the unselected look; the
		// bill and order branches leave them as onClick set them.
		switch (checkedId) {
		case R.id.home_page:
			addFragment(Home_page.class, null);
			home_page.setTextColor(Color.parseColor("#7889A5"));
			bill.setTextColor(Color.parseColor("#5D6060"));
			order_receiving.setTextColor(Color.parseColor("#5D6060"));
			mine.setTextColor(Color.parseColor("#5D6060"));
			bill_imagebutton.setImageResource(R.drawable.bill);
			order_imagebutton.setImageResource(R.drawable.order);
			bill_imagebutton_text.setTextColor(Color.parseColor("#5D6060"));
			order_imagebutton_text.setTextColor(Color.parseColor("#5D6060"));
			identifying = 1;
			break;
		case R.id.bill:
			addFragment(Bill.class, null);
			identifying = 2;
			bill.setTextColor(Color.parseColor("#7889A5"));
			home_page.setTextColor(Color.parseColor("#5D6060"));
			order_receiving.setTextColor(Color.parseColor("#5D6060"));
			mine.setTextColor(Color.parseColor("#5D6060"));
			break;
		case R.id.order_receiving:
			// "0" loads Order_Receiving_2 and any other type loads Order_Receiving. m_type_2
			// starts as "0", so a tap before memberCenter replies shows Order_Receiving_2.
			if (m_type_2.equals("0")) {//用户
				addFragment(Order_Receiving_2.class, null);
			}else {//快递员
				addFragment(Order_Receiving.class, null);
			}
			identifying = 3;
			order_receiving.setTextColor(Color.parseColor("#7889A5"));
			home_page.setTextColor(Color.parseColor("#5D6060"));
			bill.setTextColor(Color.parseColor("#5D6060"));
			mine.setTextColor(Color.parseColor("#5D6060"));
			break;
		case R.id.mine:
			addFragment(Mine.class, null);
			identifying = 4;
			mine.setTextColor(Color.parseColor("#7889A5"));
			home_page.setTextColor(Color.parseColor("#5D6060"));
			bill.setTextColor(Color.parseColor("#5D6060"));
			order_receiving.setTextColor(Color.parseColor("#5D6060"));
			bill_imagebutton.setImageResource(R.drawable.bill);
			order_imagebutton.setImageResource(R.drawable.order);
			bill_imagebutton_text.setTextColor(Color.parseColor("#5D6060"));
			order_imagebutton_text.setTextColor(Color.parseColor("#5D6060"));
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Checking the button that is already checked is not a change, so the listener does not
		// fire and the current fragment stays in place.
		if (identifying == 1) {
			RadioButton rb = ((RadioButton) findViewById(R.id.home_page));
			rb.setChecked(true);
		}else if (identifying == 2) {
			RadioButton rb = ((RadioButton) findViewById(R.id.bill));
			rb.setChecked(true);
		}else if (identifying == 3) {
			RadioButton rb = ((RadioButton) findViewById(R.id.order_receiving));
			rb.setChecked(true);
		}else if (identifying == 4) {
			RadioButton rb = ((RadioButton) findViewById(R.id.mine));
			rb.setChecked(true);
		}
	}
	@Override
	public void onBackPressed() {
		// Two presses within one second exit. For example, a press at 5000 ms shows the toast and
		// stores 5000; a press at 5600 differs by 600, below 1000, so every activity is killed; a
		// press at 6200 instead differs by 1200, shows the toast again and stores 6200.
		if (System.currentTimeMillis() - firstTime < 1000) {
			hasAnimiation = false;// 不显示动画
			AppManager.getInstance().killAllActivity();

		} else {
			firstTime = System.currentTimeMillis();
			showToast("再按一次返回桌面");
		}
	}
	/**
	 * Only an index of "Home_Page" has any effect; a null or different index is ignored, because
	 * equals is called on the literal.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String index = intent.getStringExtra("index");
			System.out.println("index===========" + index);
			//跳转到HomeIndex首页;
			if ("Home_Page".equals(index)) {
				// Checking the button fires onCheckedChanged, which loads Home_page and resets all
				// tab colours.
				radioGroup.check(R.id.home_page);
			}
		}
	}
	private NewMessageBroadcastReceiver newMessage;
	private String m_id;
	private Member member;
	/**
	 * Static, so the value is shared by every MainActivity instance and survives recreation while
	 * the process lives.
	 */
	private static  String m_type_2 = "0";
}
