/*
 * Collects a bank card for the member. The bank is chosen on Mine_Wallet_All_Bank and read back
 * from the "test" preferences, while the cardholder and card number come from two text fields.
 * Member.addBank sends all of them, with this activity as the callback. onResume refreshes the
 * member id and the chosen bank label each time the screen returns, and onComplete closes the
 * screen once the server answers success.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class AddBankCardActivity extends BaseAty {

	@ViewInject(R.id.add_bank_card_chooesbank)
	private TextView add_bank_card_chooesbank; // 选择开户行

	@ViewInject(R.id.chikaren_name)
	private EditText chikaren_name; // 持卡人

	@ViewInject(R.id.yinhangkahao)
	private EditText yinhangkahao; // 银行卡号

	/**
	 * Request helper created in initialized; addBank reports back through onComplete.
	 */
	private Member menber;
	private String m_id, bank_id, bank_number, bank_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_add_bank_card;
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// Only a flag of "success" shows feedback and closes the screen; any other flag leaves the
		// form open with no message.
		if (map.get("flag").equals("success")) {
			ToastUtils.show(this, "添加成功");
			finish();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs again after returning from the bank chooser, so whatever bank_name is stored
		// in the preferences at that point appears on the chooser label.
		SharedPreferences sharedPreferences1 = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		m_id = sharedPreferences1.getString("m_id", "");
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_APPEND);

		add_bank_card_chooesbank.setText(sharedPreferences.getString(
				"bank_name", ""));
	}

	@Override
	protected void initialized() {
		menber = new Member();
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.add_bank_card_img_back, R.id.add_bank_card_chooesbank,
			R.id.add_bank_card_fbut })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回
		case R.id.add_bank_card_img_back:
			finish();
			break;
		// 选择开户行
		case R.id.add_bank_card_chooesbank:
			startActivity(Mine_Wallet_All_Bank.class, null);
			break;
		// 添加
		case R.id.add_bank_card_fbut:
			SharedPreferences sharedPreferences1 = getSharedPreferences("test", // 选择开户行
					Context.MODE_APPEND);
			// bank_id comes from the preferences and is empty when none is stored. bank_name here
			// holds the cardholder text typed into chikaren_name.
			bank_id = sharedPreferences1.getString("bank_id", "");
			bank_name = chikaren_name.getText().toString();
			bank_number = yinhangkahao.getText().toString();
			// Only the cardholder and card number are checked; if either is empty, a toast is
			// shown and no request is sent.
			if (!TextUtils.isEmpty(bank_name) && !TextUtils.isEmpty(bank_number)) {
				menber.addBank(m_id, bank_id, bank_name, bank_number, this);
			} else {
				ToastUtils.show(this, "持卡人或卡号为空");
			}
			
			break;
		default:
			break;
		}
	}
}
