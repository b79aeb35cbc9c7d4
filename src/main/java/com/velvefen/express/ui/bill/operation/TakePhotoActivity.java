/*
 * Collects photos of the recipient's address for a photo-based order, then moves on to pickup-time
 * selection. Photos arrive through onActivityResult, are appended to pictures and redrawn in the
 * grid. initialized() points the static consignee_addr_pic at that same list, so other screens see
 * the photos. The next button needs at least one photo; it then blanks the typed consignee fields
 * in the "test" preferences, flags the address picture, and opens the next screen. onDestroy
 * deletes the photo files from disk.
 */
package com.velvefen.express.ui.bill.operation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.elbelor.android.common.util.ToastUtils;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.view.AddImageGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照下单：拍收件地址照片
 */
public class TakePhotoActivity extends BaseAty {
	@ViewInject(R.id.take_photo_img_back)
	private ImageView take_photo_img_back;
	// 收件地址图片
	@ViewInject(R.id.take_photo_gridview)
	private AddImageGridView take_photo_gridview;

	// 收件地址图片（OrderRewardActivity、Order_Image_Blow_Up 读取）
	public static List<File> consignee_addr_pic = new ArrayList<File>();
	// 本页拍的图片
	private List<File> pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_take_photo;
	}

	@Override
	protected void initialized() {
		pictures = new ArrayList<File>();
		// This shares the list instead of copying it: the static field and pictures are one list,
		// so every photo added later is visible through consignee_addr_pic with no further
		// assignment.
		consignee_addr_pic = pictures;
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.take_photo_img_back, R.id.take_photo_fbut })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.take_photo_img_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.take_photo_fbut:// 下一步
			// Without at least one photo the screen only shows a toast and stays open, so nothing
			// is written to preferences.
			if (pictures.isEmpty()) {
				ToastUtils.show(this, "请拍摄收件地址照片");
			} else {
				SharedPreferences.Editor editor = getSharedPreferences("test", MODE_APPEND).edit();
				editor.putString("chuanzhi", "1");// 上传收件地址图片
				// 收件人以图片为准
				editor.putString("consignee_name", "");
				editor.putString("consignee_mobile", "");
				editor.putString("consignee_province", "");
				editor.putString("consignee_city", "");
				editor.putString("consignee_county", "");
				editor.putString("consignee_address", "");
				// The values are committed before the next screen starts, so that screen reads the
				// blanked fields and the "chuanzhi" flag.
				editor.commit();
				startActivity(PickupTimeActivity.class, null);
			}
			break;
		}
	}

	// 获取图片回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is taken only if it is RESULT_OK with request code 2083 and non-null data. The
		// "file" extra is cast to File and appended, then the adapter gets the whole list to
		// redraw.
		if (resultCode == RESULT_OK && requestCode == 2083 && data != null) {
			pictures.add((File) data.getSerializableExtra("file"));
			take_photo_gridview.getAdapter().display(pictures);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 删除图片缓存
		for (File file : pictures) {
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
