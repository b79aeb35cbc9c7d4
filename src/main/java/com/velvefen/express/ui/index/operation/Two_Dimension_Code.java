/*
 * Activity that shows the home QR code page from the two_dimension_code layout and registers
 * itself with ExitApplication when it is created. Seven view ids are bound to one onClick. Only
 * the back arrow acts: it removes the activity from ExitApplication and finishes it. The share ids
 * and the share icon fall through to default and do nothing.
 */
package com.velvefen.express.ui.index.operation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
* @ClassName: Two_Dimension_Code
* @Description:首页二维码
*/
public class Two_Dimension_Code extends BaseAty {
	@ViewInject(R.id.tdc_back)
	private ImageView tdc_back;
	@ViewInject(R.id.tdc_share)
	private ImageView tdc_share;
	
	@ViewInject(R.id.share_QQ)
	private TextView share_QQ;
	@ViewInject(R.id.share_weixin)
	private TextView share_weixin;
	@ViewInject(R.id.share_kongjian)
	private TextView share_kongjian;
	@ViewInject(R.id.share_xinlang)
	private TextView share_xinlang;
	@ViewInject(R.id.share_pengyouquan)
	private TextView share_pengyouquan;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	@OnClick({R.id.share_QQ,R.id.tdc_back,R.id.share_weixin,R.id.share_kongjian,R.id.share_xinlang,R.id.share_pengyouquan,R.id.tdc_share})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.tdc_back:
			// Removing before finish() keeps the ExitApplication list from holding this closed
			// activity.
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.two_dimension_code;
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void requestData() {
		
	}
	
}
