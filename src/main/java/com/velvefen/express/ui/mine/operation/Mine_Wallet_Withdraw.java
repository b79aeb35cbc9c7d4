/*
 * Runs the wallet withdrawal screen. The user picks a bank card through Mine_Wallet_Bank_Select in
 * selection mode, enters an amount, and submits it with Member.withdraw. The chosen card's id,
 * icon, name and tail label come back through onActivityResult and fill the card area, while the
 * member id comes from the "test" preferences. Any response whose flag is success shows a toast
 * and closes the screen.
 */
package com.velvefen.express.ui.mine.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;

import java.util.Map;

/**
 * 我的钱包里的提现
 */
public class Mine_Wallet_Withdraw extends BaseAty
{
	@ViewInject(R.id.wallet_withdraw_back)
	private ImageView		wallet_withdraw_back;
	@ViewInject(R.id.withdraw_bank)
	private RelativeLayout	withdraw_bank;
	@ViewInject(R.id.bank_ico_image)
	private ImageView		bank_ico_image;
	@ViewInject(R.id.bank_name)
	private TextView		bank_name;
	@ViewInject(R.id.bank_id)
	private TextView		bank_id;
	@ViewInject(R.id.withdraw_jine)
	private EditText		withdraw_jine;
	@ViewInject(R.id.withdraw_ok)
	private FButton			withdraw_ok;
	@ViewInject(R.id.bank_info)
	private LinearLayout	bank_info;
	@ViewInject(R.id.tianjiayinghang)
	private TextView		tianjiayinghang;
	@ViewInject(R.id.bank_select)
	private ImageView		bank_select;
	private Member			menber;
	private String			banktype;
	private String			m_id;
	/**
	 * Set only from the picker's result. It is null until a card has been chosen and is sent as-is
	 * to withdraw.
	 */
	private String			m_b_id;
	private String			money;
	/**
	 * Request code used both to start the card picker and to match its result in onActivityResult.
	 */
	private final int		REQUSE_ADDRESS	= 0X234;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		// An empty string when no member id is stored.
		m_id = sharedPreferences.getString("m_id", "");
	}

	@Override
	@OnClick({ R.id.wallet_withdraw_back, R.id.withdraw_ok, R.id.withdraw_bank, R.id.bank_select, R.id.bank_ico_image })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.wallet_withdraw_back:
				ExitApplication.getInstance().removeActivity(this);
				finish();
				break;
			case R.id.withdraw_bank:
			case R.id.bank_select:
				Bundle bundle = new Bundle();
				// bank_type "2" puts the picker in selection mode, where tapping a card returns it
				// instead of offering deletion.
				bundle.putString("bank_type", "2");
				startActivityForResult(Mine_Wallet_Bank_Select.class, bundle, REQUSE_ADDRESS);
				break;
			case R.id.withdraw_ok:
				// The amount is passed as the field's text, exactly as typed.
				money = withdraw_jine.getText().toString();
				menber.withdraw(m_id, m_b_id, money, this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr)
	{
		super.onComplete(requestUrl, jsonStr);
		// There is no URL check, so any response whose flag is success counts as a finished
		// withdrawal.
		Map<String, String> auth_sign_map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (auth_sign_map.get("flag").equals("success"))
		{
			ToastUtils.show(Mine_Wallet_Withdraw.this, "提现成功");
			finish();
		}
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.mine_wallet_withdraw;
	}

	@Override
	protected void initialized()
	{
		imageLoader = new ImageLoader(this);
		menber = new Member();
	}

	@Override
	protected void requestData()
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the current card display and m_b_id unchanged.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUSE_ADDRESS:
					if (null != data)
					{
						// Once a card is known, the icon and card details become visible and the
						// tianjiayinghang prompt is hidden.
						bank_ico_image.setVisibility(View.VISIBLE);
						bank_info.setVisibility(View.VISIBLE);
						tianjiayinghang.setVisibility(View.GONE);
						String bank_pic = data.getStringExtra("bank_pic");
						String bank_company = data.getStringExtra("bank_company");
						// The picker has already formatted this as the tail label, so it is shown
						// unchanged.
						String bank_number = data.getStringExtra("bank_number");
						m_b_id = data.getStringExtra("m_b_id");
						imageLoader.disPlay(bank_ico_image, bank_pic);
						bank_name.setText(bank_company);
						bank_id.setText(bank_number);
					}
					break;
			}
		}

	}
}
