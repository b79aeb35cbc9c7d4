/*
 * Confirmation screen opened after an order is accepted; its back icon launches MainActivity
 * instead of finishing.
 */
package com.velvefen.express.ui.order.operation;

import android.view.View;
import android.widget.ImageView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.MainActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class My_Order_Scrape extends BaseAty {
	@ViewInject(R.id.order_qiangdan_img_back)
	private ImageView order_qiangdan_img_back;

	@Override
	protected int getLayoutResId() {
		return R.layout.my_order_scrape;
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void requestData() {
	}
	@Override
	@OnClick({ R.id.order_qiangdan_img_back})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_qiangdan_img_back:
			// Starts MainActivity without calling finish here.
			startActivity(MainActivity.class, null);
			break;
		}
	}

}
