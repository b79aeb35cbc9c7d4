/*
 * Payment success screen that shows the order amount saved under "order_price" in the "test"
 * preferences. On creation it registers itself with ExitApplication. Its buttons either finish it,
 * open MainActivity with a "Home_Page" extra, or open Mine_Bill. Pressing the hardware back key
 * also opens MainActivity.
 */
package com.velvefen.express.ui.bill.operation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.MainActivity;
import com.velvefen.express.ui.mine.operation.Mine_Bill;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ZhiFu_ChengGong extends BaseAty {

	/**
	 * 订单金额
	 */
	@ViewInject(R.id.dingdanjine)
	private TextView dingdanjine;
	/**
	 * 查看订单
	 */
	@ViewInject(R.id.chakandingdan)
	private TextView chakandingdan;
	/**
	 * 返回主页
	 */
	@ViewInject(R.id.chenggong_back_home)
	private TextView chenggong_back_home;
	/**
	 * 返回
	 */
	@ViewInject(R.id.zhifu_chenggong_back)
	private ImageView zhifu_chenggong_back;

	@Override
	protected int getLayoutResId() {
		return R.layout.zhifu_chenggong;
	}

	@Override
	protected void initialized() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered in ExitApplication's tracked activities; the back image removes it again
		// before finishing.
		ExitApplication.getInstance().addActivity(this);
		
		SharedPreferences sharedPreferences = getSharedPreferences("test", MODE_APPEND);
		String order_price = sharedPreferences.getString("order_price", "");
		
		dingdanjine.setText(order_price+"  元");
	}

	@Override
	protected void requestData() {
	}
	@Override
	@OnClick({R.id.zhifu_chenggong_back, R.id.chenggong_back_home, R.id.chakandingdan})
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.zhifu_chenggong_back:
			// Removing before finish() keeps ExitApplication from holding this finished screen.
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.chenggong_back_home:
			intent = new Intent(this, MainActivity.class);
			// MainActivity receives "Home_Page" as both the extra key and its value.
			intent.putExtra("Home_Page", "Home_Page");
			startActivity(intent);
			break;
		case R.id.chakandingdan:
			startActivity(Mine_Bill.class, null);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first starts MainActivity and then still calls super, so the default back
		// handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(MainActivity.class, null);
		}
		return super.onKeyDown(keyCode, event);
	}
}
