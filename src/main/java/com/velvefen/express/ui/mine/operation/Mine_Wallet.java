/*
 * Wallet screen showing the account balance, with links to the balance detail and voucher screens.
 * Each onResume reads m_id from the "test" preferences and requests the wallet through Member, so
 * the balance refreshes every time the screen returns to the front. onComplete updates the balance
 * only for responses whose URL contains "myWallet", so other replies to this activity change
 * nothing on screen.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class Mine_Wallet extends BaseAty{
	@ViewInject(R.id.mine_wallet_back)
	private ImageView mine_wallet_back;
	@ViewInject(R.id.yuer_layout)
	private RelativeLayout yuer_layout;
	@ViewInject(R.id.daijinquan_layout)
	private RelativeLayout daijinquan_layout;
	@ViewInject(R.id.wallet_yuer)
	private TextView wallet_yuer;
	
	private Member member;
	private String m_id;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.mine_wallet;
	}

	@Override
	protected void initialized() {
		member = new Member();
	}

	@Override
	protected void requestData() {
		
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr){
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("myWallet")){
			// Shown as the currency sign, two spaces and the raw balance string; a balance "12.50"
			// displays as "￥  12.50".
			wallet_yuer.setText("￥  "+map.get("balance"));
		}
		
	}
	
	@OnClick({R.id.mine_wallet_back,R.id.yuer_layout,R.id.daijinquan_layout})
	@Override
	public void onClick(View v) {
		// The editor is fetched on every click but only written to in the voucher case.
		SharedPreferences sharedPreferences=getSharedPreferences("test",MODE_APPEND);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mine_wallet_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.yuer_layout:
			startActivity(Mine_Wallet_Yue.class, null);
			break;
		case R.id.daijinquan_layout:
			// The value is committed before VoucherActivity starts, so any read of shiyong_zt from
			// these preferences after this point sees "2".
			editor.putString("shiyong_zt", "2");
			editor.commit();
			startActivity(VoucherActivity.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences=getSharedPreferences("test",MODE_PRIVATE);
		// An absent m_id gives an empty string, which is still sent to myWallet.
		m_id=sharedPreferences.getString("m_id", "");
		member.myWallet(m_id, Mine_Wallet.this);
	}
}
