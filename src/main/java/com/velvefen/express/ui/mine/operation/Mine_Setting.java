package com.velvefen.express.ui.mine.operation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Article;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.Login;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class Mine_Setting extends BaseAty{
	@ViewInject(R.id.mine_setting_back)
	private ImageView mine_setting_back;
	@ViewInject(R.id.mine_setting_copyright)
	private TextView mine_setting_copyright;
	@ViewInject(R.id.mine_setting_about_us)
	private TextView mine_setting_about_us;
	@ViewInject(R.id.mine_setting_service_phone)
	private RelativeLayout mine_setting_service_phone;
	@ViewInject(R.id.mine_setting_logout)
	private TextView mine_setting_logout;
	@ViewInject(R.id.mine_setting_exit)
	private TextView mine_setting_exit;
	@ViewInject(R.id.mine_setting_cash_deposit)
	private TextView mine_setting_cash_deposit;
	@ViewInject(R.id.mine_setting_service_phone_number)
	private TextView mine_setting_service_phone_number;
	
	//Tool
	private Article article;
	/**
	 * Read once in onCreate from the "test" preferences, defaulting to an empty string; a value
	 * changed after this screen opens is not picked up.
	 */
	private String member_type;
	@Override
	protected int getLayoutResId() {
		return R.layout.mine_setting;
	}

	@Override
	protected void initialized() {
		article = new Article();
	}

	@Override
	protected void requestData() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here pairs with removeActivity on the back button, so the app-wide exit can
		// also finish this screen.
		ExitApplication.getInstance().addActivity(this);
		// Relies on article having been created by initialized before this point.
		article.setPage(this);
		
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		member_type = sp.getString("member_type", "");
	}
	
	@OnClick({R.id.mine_setting_back,R.id.mine_setting_cash_deposit,R.id.mine_setting_copyright,R.id.mine_setting_about_us,
		R.id.mine_setting_service_phone,R.id.mine_setting_logout,R.id.mine_setting_exit})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mine_setting_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.mine_setting_cash_deposit:
			// Only the exact value "0" is refused; an empty member_type, the default when the key
			// is absent, falls through and opens the deposit screen.
			if (member_type.equals("0")) {
				ToastUtils.show(this, "您不是配送员，无法提取保证金");
			}else{
				startActivity(BaoZhengJingFanhuan.class, null);
			}
			break;
		case R.id.mine_setting_copyright:
			Intent mine_setting_copyright_intent = new Intent(Mine_Setting.this,Mine_Setting_Copyright.class);
			startActivity(mine_setting_copyright_intent);
			break;
		case R.id.mine_setting_about_us:
			Intent mine_setting_about_us_intent = new Intent(Mine_Setting.this,Mine_Setting_About_Us.class);
			startActivity(mine_setting_about_us_intent);
			break;
		case R.id.mine_setting_service_phone:
			// The number is taken from the displayed text, so it is whatever onComplete last set,
			// or the layout's own text if no response has arrived.
			String num = mine_setting_service_phone_number.getText().toString();
			final String number = remove(num, '-');
			showDialog("拨打电话？", number, "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL places the call directly rather than opening the dialer, and
					// runs only after the user confirms.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+number));
					startActivity(intent);
				}
			}, null);
			break;
		case R.id.mine_setting_logout:
			SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Stored as the string "false", not a boolean; commit writes synchronously, so the
			// value is saved before Login starts.
			editor.putString("login_type", "false");
			editor.commit();
			System.out.println("存入login_type值========="+sp.getString("login_type", ""));
			Intent it = new Intent(this, Login.class);
			// NEW_TASK together with CLEAR_TASK drops every activity of the task, so pressing back
			// from Login cannot return to this screen.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(it);
			break;
		case R.id.mine_setting_exit:
			// No break follows, which has no effect since this is the last case.
			showDialog("确定要退出系统吗？", null, "确定", "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ExitApplication.getInstance().exit_OnClickListener();
				}
			}, null);
		}
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// Only the service_phone key is read from the parsed response.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		mine_setting_service_phone_number.setText(map.get("service_phone"));
	}
	/**
	 * 删除指定字符串中全部指定的字符
	 */
	public String remove(String resource,char ch){
		// Copies every character except ch, keeping their order; for example "12-34-5" with '-'
		// gives "12345", and an empty input gives an empty string.
		StringBuffer buffer = new StringBuffer();
		int position = 0;
		char currentChar;
		while(position<resource.length()){
			currentChar=resource.charAt(position++);
			if(currentChar!=ch) buffer.append(currentChar);
		}
		return buffer.toString();
	}
}
