/*
 * Lets the user choose whether to skip taking a photo of the order. The choice is stored in the
 * "test" preferences before the photo screen opens.
 */
package com.velvefen.express.ui.bill.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 拍单页面
 */
public class PhotographOrderActivity extends BaseAty{

	@ViewInject(R.id.photograph_order_img) private ImageView photograph_order_img;//label显示拍单视图
	@ViewInject(R.id.photograph_order_check) private CheckBox photograph_order_check;//跳过拍单选择框
	@ViewInject(R.id.photograph_order_img_back) private ImageView photograph_order_img_back;//返回
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initialized() {
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_photograph_order;
	}

	@Override
	protected void requestData() {
	}
	
	@OnClick({R.id.photograph_order_img_back,R.id.photograph_order_tv_photo})

	@Override
	public void onClick(View v) {
		// Preferences and the editor are fetched on every click, including back, though only the
		// photo branch writes to them.
		SharedPreferences status = getSharedPreferences("test",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = status.edit();
		super.onClick(v);
			switch (v.getId()) {
			case R.id.photograph_order_img_back://返回键	
				finish();
				break;
	
			case R.id.photograph_order_tv_photo://拍单
				// Stores "tiaoguo" as "1" when the box is ticked and "2" otherwise. The value is
				// committed before TakePhotoActivity starts.
				if (photograph_order_check.isChecked()) {
					editor.putString("tiaoguo", "1");//1为跳过拍单
					editor.commit();
				} else {
					editor.putString("tiaoguo", "2");//2为正常拍单
					editor.commit();
				}
				startActivity(TakePhotoActivity.class, null);
				break;
		}
	}

}
