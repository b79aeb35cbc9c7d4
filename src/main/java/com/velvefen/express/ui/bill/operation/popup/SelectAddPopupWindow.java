/*
 * Builds a full-width popup with three choices for how to give the recipient's address: type it,
 * photograph it, or cancel. Every choice first calls the caller's itemsOnClick with the tapped
 * view. The first two choices then write consignee_addr_type ("1" for typed, "2" for photo) and
 * zhidingpsy "1" into the "test" preferences and start the matching screen.
 */
package com.velvefen.express.ui.bill.operation.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvefen.express.R;
import com.velvefen.express.ui.bill.operation.PhotographOrderActivity;
import com.velvefen.express.ui.bill.operation.RecipientInformationActivity;
import com.velvefen.express.ui.bill.operation.TakePhotoActivity;

/**
 * 选择添加收件地址的方式：填写地址 / 拍照下单（指定配送员）
 */
public class SelectAddPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView select_add_write, select_add_photo, select_add_cancel;

	public SelectAddPopupWindow(final Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.popup_select_add, null);
		select_add_write = (TextView) mMenuView.findViewById(R.id.select_add_write);
		select_add_photo = (TextView) mMenuView.findViewById(R.id.select_add_photo);
		select_add_cancel = (TextView) mMenuView.findViewById(R.id.select_add_cancel);
		// 填写地址
		select_add_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The values are committed before startActivity, so the recipient screen already
				// sees type "1" when it reads the preferences.
				SharedPreferences.Editor editor = context.getSharedPreferences("test",
						Context.MODE_APPEND).edit();
				editor.putString("consignee_addr_type", "1");
				editor.putString("zhidingpsy", "1");
				editor.commit();
				itemsOnClick.onClick(v);
				context.startActivity(new Intent(context, RecipientInformationActivity.class));
			}
		});
		// 拍照下单
		select_add_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences share = context.getSharedPreferences("test", Context.MODE_APPEND);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("consignee_addr_type", "2");
				editor.putString("zhidingpsy", "1");
				editor.commit();
				itemsOnClick.onClick(v);
				// The photo path branches on the stored "tiaoguo" flag. When it equals "1",
				// TakePhotoActivity opens directly. Otherwise, including when the key is absent
				// and reads as "", PhotographOrderActivity opens.
				if (share.getString("tiaoguo", "").equals("1")) {
					context.startActivity(new Intent(context, TakePhotoActivity.class));
				} else {
					context.startActivity(new Intent(context, PhotographOrderActivity.class));
				}
			}
		});
		// 取消
		select_add_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only forwards the click, so dismissing the popup is up to the caller's
				// listener.
				itemsOnClick.onClick(v);
			}
		});
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent ColorDrawable still counts as a background, and together with focusable
		// and outside-touchable it lets a tap outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
