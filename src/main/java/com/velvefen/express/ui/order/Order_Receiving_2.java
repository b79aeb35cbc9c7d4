/*
 * Displays a stored address in a fragment and offers a button that starts the delivery-application
 * screen. When the activity is created, it reads "address" from the shared "test" preferences,
 * which the popup above also writes to. The annotations bind the views and the click handler.
 */
package com.velvefen.express.ui.order;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.elbelor.android.common.view.FButton;

import com.velvefen.express.R;
import com.velvefen.express.ui.mine.operation.Apply_For_Deliver_Goods_One;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.ui.BaseFragment;

public class Order_Receiving_2 extends BaseFragment {

    @ViewInject(R.id.order_receiving_2_gprs)
    private TextView order_receiving_2_gprs;
    @ViewInject(R.id.sq_psy_go)
    private FButton sq_psy_go;

    @Override
    protected int getLayoutResId() {
        return R.layout.order_receiving_2;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This reads the same "test" preferences file that Sex_PopupSelected writes its "sex"
        // value to.
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("test", Activity.MODE_APPEND);
        String address = mySharedPreferences.getString("address", "");
        // When the key is missing, getString returns the "" default, so the placeholder text
        // "定位中..." is shown.
        if(!address.equals("") && address!=null)
        {
            order_receiving_2_gprs.setText(address);
        }else{
            order_receiving_2_gprs.setText("定位中...");
        }
    }

    @Override
    @OnClick({R.id.sq_psy_go})
    public void onClick(View v) {
        // The base class handles the click before the button is dispatched by id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sq_psy_go:
                // This starts Apply_For_Deliver_Goods_One with null as the second argument.
                startActivity(Apply_For_Deliver_Goods_One.class,null);
                break;
        }
    }
}
