/*
 * Screen for a cancelled order with three click targets bound through the OnClick annotation. Back
 * closes the screen, the address row opens OrderAdderssActivity, and the lower button asks for
 * confirmation in a dialog. The screen sends no requests and keeps no state.
 */
package com.velvefen.express.ui.index.operation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.elbelor.android.common.util.ToastUtils;

import com.velvefen.express.OrderAdderssActivity;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MineOrderAbolishActivity extends BaseAty  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_mine_order_abolish;
	}

	@Override
	protected void initialized() {
		
	}

	@Override
	protected void requestData() {
		
	}
	@OnClick(value = { R.id.mine_order_abolish_img_back,
            R.id.mine_order_abolish_layout, R.id.mine_order_abolish_again,})
    @Override
    public void onClick(View v) {
    	super.onClick(v);
        switch (v.getId()) {
            case R.id.mine_order_abolish_img_back: // 返回
                MineOrderAbolishActivity.this.finish();
                break;
            case R.id.mine_order_abolish_layout://收货地址
            	// Passing null sends no extras to the address screen.
            	startActivity(OrderAdderssActivity.class,null);
            	break;
            case R.id.mine_order_abolish_again:
            	
            	// Confirming only shows a toast: no request is made and the screen stays open. The
            	// negative button has no listener.
            	showDialog("\u60a8\u786e\u5b9a\u5220\u9664\u8ba2\u5355\u5417\uff1f", "", "\u786e\u8ba4", "\u53d6\u6d88", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						ToastUtils.show(MineOrderAbolishActivity.this, "\u5df2\u53d6\u6d88");
					}
				}, null);
            	break;
            default:
            	break;
        }
	}


}
