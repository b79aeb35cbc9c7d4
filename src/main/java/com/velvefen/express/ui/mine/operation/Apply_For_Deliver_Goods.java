/*
 * Lets the user pick a delivery type before sending goods. Tapping the general or the freight car
 * option stores check_type ("1" or "2") in the "test" preferences and then opens the matching
 * form. The back button removes the activity from ExitApplication and closes it; onCreate
 * registers the activity there.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

 /**
  * 此界面为选择配送方式
  *
  */
public class Apply_For_Deliver_Goods extends BaseAty {
	@ViewInject(R.id.apply_for_deliver_goods_back)
	private ImageView apply_for_deliver_goods_back; 	//获取头部返回图片按钮
	@ViewInject(R.id.apply_for_deliver_goods_general)
	private RelativeLayout apply_for_deliver_goods_general;		//获取 普通配送布局
	@ViewInject(R.id.apply_for_deliver_goods_freight_car)
	private RelativeLayout apply_for_deliver_goods_freight_car;		//获取 货车配送布局
	  
	@Override
	protected int getLayoutResId() {
		return R.layout.apply_for_deliver_goods;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}
	@Override
	@OnClick({R.id.apply_for_deliver_goods_back,R.id.apply_for_deliver_goods_general,R.id.apply_for_deliver_goods_freight_car 
	})
	public void onClick(View v) {
		super.onClick(v);
		Intent it;
		// 创建首选项对象
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// 通过首选项获取编辑器
		SharedPreferences.Editor editor = sharedPreferences.edit();
	  	// Each option commits check_type before starting the next screen. commit writes
	  	// synchronously, so the value is saved by the time the form opens.
	  	switch (v.getId()) {
		case R.id.apply_for_deliver_goods_back: //返回按钮
			// Removing the activity from ExitApplication before finish undoes the registration
			// made in onCreate.
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
			//普通配送   type = 1
		case R.id.apply_for_deliver_goods_general:
			editor.putString("check_type", "1");
			editor.commit();	//提交修改
			 it = new Intent(this,Apply_For_General_Delivery.class);
			 startActivity(it);
			 break;
			//货车配送   type = 2
		case R.id.apply_for_deliver_goods_freight_car:
			editor.putString("check_type", "2");
			editor.commit();	//提交修改
			Intent apply_for_deliver_goods_freight_car_it = new Intent(this,Apply_For_Deliver_Goods_Freight_Car.class);
			startActivity(apply_for_deliver_goods_freight_car_it);
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void initialized() {

	}

	@Override
	protected void requestData() {

	}

}
