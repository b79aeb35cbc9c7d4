/*
 * Shows the member's bond amount and lets the member ask for it back. On each resume, onResume
 * reads m_id and member_type from the "test" preferences and requests the bond, and onComplete
 * writes the amount into the label. The confirm button checks member_type and that label before
 * sending returnBond. A successful return opens a confirmation screen and closes this one.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.mine.operation.popup.BaozhengjinFanHuanChengGong;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class BaoZhengJingFanhuan extends BaseAty {
	@ViewInject(R.id.baozhengjin_back)
	private ImageView baozhengjin_back;
	private Member menber;
	@ViewInject(R.id.sure_fanhuan)
	private FButton sure_fanhuan;
	@ViewInject(R.id.baozhengjine)
	private TextView baozhengjine;
	private String m_id,member_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}
	@Override
	@OnClick(value = { R.id.baozhengjin_back, R.id.sure_fanhuan})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sure_fanhuan:
			// A member_type of "0" is refused here, before any request is made.
			if (member_type.equals("0")) {
				ToastUtils.show(BaoZhengJingFanhuan.this, "您不是配送员，无法提取保证金");
			}else{
				// Tests the displayed text. The zero label set in onComplete has a trailing space,
				// which trim removes, so a missing bond matches "￥  0.00" and no request is sent.
				if (!baozhengjine.getText().toString().trim().equals("￥  0.00")) {
					showProgressDialog();
					menber.returnBond(m_id, BaoZhengJingFanhuan.this);
				}else{
					showToast("您暂时还没有保证金");
				}
			}
			break;
		case R.id.baozhengjin_back:
			ExitApplication.getInstance().removeActivity(BaoZhengJingFanhuan.this);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences=getSharedPreferences("test", MODE_PRIVATE);
		m_id=sharedPreferences.getString("m_id", "");
		member_type=sharedPreferences.getString("member_type", "");
		showProgressDialog();
		menber.myBond(m_id, this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.baozhengjingfanhuan;	
	}
	@Override
	protected void initialized() {
		// Created here and used by both the bond query in onResume and the return request.
		menber=new Member();
	}
	
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// One callback serves both requests, which are told apart by text in the request URL.
		if (requestUrl.contains("myBond")) {
			Map<String,String>map=JSONUtils.parseKeyAndValueToMap(jsonStr);
			String bond=map.get("bond");
			if (bond==null) {
				baozhengjine.setText("￥  0.00 ");
			}else{
				baozhengjine.setText("￥  "+bond);
			}
		}
		if (requestUrl.contains("returnBond")) {
			Map<String,String>map=JSONUtils.parseKeyAndValueToMap(jsonStr);
			String flag=map.get("flag");
			// Only a "success" flag moves on; any other flag leaves the screen as it is.
			if(flag.equals("success")){
				ToastUtils.show(BaoZhengJingFanhuan.this, "保证金返还成功");
				startActivity(BaozhengjinFanHuanChengGong.class,null);
				finish();
			}
		}
	}
	@Override
	protected void requestData() {
		
	}

}
