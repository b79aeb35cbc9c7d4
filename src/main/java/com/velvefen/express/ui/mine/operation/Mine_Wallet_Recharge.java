/*
 * Tops up the member's wallet in two stages. The entered amount is first paid through the AliPay
 * helper, and only that helper's onComplete callback sends the server recharge request with member
 * id, recharge type "1", account and amount. The server reply reaches this activity's onComplete,
 * where a "success" flag shows a toast and closes the screen. m_id and m_account are read from the
 * "test" preferences when the screen is created, defaulting to "".
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Member;
import com.milatec.frame.alipay.AliPay;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 我的钱包里的充值
 */
public class Mine_Wallet_Recharge extends BaseAty
{
	@ViewInject(R.id.wallet_recharge_back)
	private ImageView		wallet_recharge_back;
	@ViewInject(R.id.recharge_jine)
	private EditText		recharge_jine;
	@ViewInject(R.id.recharge_ok)
	private FButton			recharge_ok;
	private Member			menber;
	private String			m_id;
	private String			m_account;
	private String			money;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		m_id = sharedPreferences.getString("m_id", "");
		m_account = sharedPreferences.getString("m_account", "");
	}

	@Override
	@OnClick({ R.id.wallet_recharge_back, R.id.recharge_ok })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.wallet_recharge_back:
				ExitApplication.getInstance().removeActivity(this);
				finish();
				break;
			case R.id.recharge_ok:
				money = recharge_jine.getText().toString().trim();
				// Text that fails to parse leaves jine at 0 and gets the same prompt as zero or a
				// negative amount. For example, "" or "abc" give 0, while "12.5" passes.
				double jine = 0;
				try
				{
					jine = Double.parseDouble(money);
				}
				catch (NumberFormatException e)
				{
				}
				if (jine <= 0)
				{
					ToastUtils.show(Mine_Wallet_Recharge.this, "请输入充值金额");
				}
				else
				{
					// 先用支付宝付款，付款成功后充值方式 1，充值账号为登录手机号
					new AliPay("余额充值", "余额充值", money, null, new AliPay.AliPayCallBack()
					{
						@Override
						public void onComplete()
						{
							// menber is created in initialized(). Only this success callback sends
							// the recharge, so a processing or failed payment sends no server
							// request.
							menber.recharge(m_id, "1", m_account, money, Mine_Wallet_Recharge.this);
						}

						@Override
						public void onProcessing()
						{
							ToastUtils.show(Mine_Wallet_Recharge.this, "支付结果确认中");
						}

						@Override
						public void onFailure()
						{
							ToastUtils.show(Mine_Wallet_Recharge.this, "支付失败");
						}
					}).pay();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr)
	{
		super.onComplete(requestUrl, jsonStr);
		// Every server reply reaching this activity is read as the recharge result, and any flag
		// other than "success" leaves the screen open with no message.
		Map<String, String> auth_sign_map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (auth_sign_map.get("flag").equals("success"))
		{
			ToastUtils.show(Mine_Wallet_Recharge.this, "充值成功");
			ExitApplication.getInstance().removeActivity(this);
			finish();
		}
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.mine_wallet_recharge;
	}

	@Override
	protected void initialized()
	{
		menber = new Member();
	}

	@Override
	protected void requestData()
	{
	}
}
