/*
 * Second step of the freight car form: the user attaches five images (hand-held ID card, ID front,
 * ID back, driving licence, business licence) and types a plate number. Each image area starts
 * PopupSelectImage with request code 2083 and records in identification which slot the pick is
 * for. onActivityResult then stores the returned File in the matching instance field and public
 * static field, and previews it. The next button continues to
 * Apply_For_Deliver_Goods_Freight_Car_3 only when all five files and the plate number are present,
 * and onDestroy deletes any chosen files that still exist.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.PopupSelectImage;

import java.io.File;

/*
 * 货车发单常见第二步
 */
public class Apply_For_Deliver_Goods_Freight_Car_2 extends BaseAty {
	@ViewInject(R.id.apply_for_deliver_goods_freight_car_2_back)
	private ImageView apply_for_deliver_goods_freight_car_2_back; // 返回按钮

	@ViewInject(R.id.car_imageView_button)
	private RelativeLayout car_imageView_button; // 手持

	@ViewInject(R.id.car_imageView_button_2)
	private ImageView car_imageView_button_2; // 手持

	@ViewInject(R.id.car_code_1_button)
	private RelativeLayout car_code_1_button; // 身份证正面

	@ViewInject(R.id.car_code_1_button_2)
	private ImageView car_code_1_button_2; // 身份证正面

	@ViewInject(R.id.car_code_2_button)
	private RelativeLayout car_code_2_button; // 身份证反面

	@ViewInject(R.id.car_code_2_button_2)
	private ImageView car_code_2_button_2; // 身份证反面

	@ViewInject(R.id.car_driving_license_button)
	private RelativeLayout car_driving_license_button; // 行驶证

	@ViewInject(R.id.car_driving_license_button_2)
	private ImageView car_driving_license_button_2; // 行驶证

	@ViewInject(R.id.car_driving_license_2_button)
	private RelativeLayout car_driving_license_2_button; // 营业执照

	@ViewInject(R.id.car_driving_license_2_button_2)
	private ImageView car_driving_license_2_button_2; // 营业执照

	@ViewInject(R.id.apply_for_car_delivery_FButton_next)
	private FButton apply_for_car_delivery_FButton_next; // 下一步

	@ViewInject(R.id.all_photo)
	private ImageView all_photo; // 全家福

	@ViewInject(R.id.card_zhengmian)
	private ImageView card_zhengmian; // 身份证正面

	@ViewInject(R.id.card_fanmian)
	private ImageView card_fanmian; // 身份证反面

	@ViewInject(R.id.driving_license)
	private ImageView driving_license; // 行驶证

	@ViewInject(R.id.driving_license_2)
	private ImageView driving_license_2; // 营业执照

	/**
	 * Set in onActivityResult; a null entry means that slot has no image yet, which blocks the
	 * next button.
	 */
	private File file, file_2, file_3, file_4, file_5; // 手持、身份证正、身份证反、行驶证、营业执照
	/**
	 * One loader per preview slot, all created in initialized.
	 */
	private ImageLoader iamgeLoader1, iamgeLoader2, iamgeLoader3, iamgeLoader4,
			iamgeLoader5;

	@ViewInject(R.id.car_number)
	private EditText car_number; // 车牌号

	private String car_number_Str; // 车牌号

	/**
	 * Slot for the next picker result, numbered 1 to 5 in the order of the file fields. It starts
	 * at 1, is set by onClick and is read by onActivityResult.
	 */
	private int identification = 1;

	/**
	 * The getters and setters below are instance methods over static fields, so their values are
	 * shared by every instance and outlive this activity.
	 */
	public File getHand_id_card() {
		return hand_id_card;
	}

	public void setHand_id_card(File hand_id_card) {
		Apply_For_Deliver_Goods_Freight_Car_2.hand_id_card = hand_id_card;
	}

	public File getFront_id_card() {
		return front_id_card;
	}

	public void setFront_id_card(File front_id_card) {
		Apply_For_Deliver_Goods_Freight_Car_2.front_id_card = front_id_card;
	}

	public File getBack_id_card() {
		return back_id_card;
	}

	public void setBack_id_card(File back_id_card) {
		Apply_For_Deliver_Goods_Freight_Car_2.back_id_card = back_id_card;
	}

	/**
	 * Public static copies of the chosen images, readable from any class without an instance of
	 * this activity; assigned together with file through file_5 in onActivityResult.
	 */
	public static File hand_id_card; // 司机手持身份证

	public static File front_id_card; // 司机身份证正面

	public static File back_id_card; // 司机身份证反面

	public static File driving_license_pic; // 驾驶行行驶证

	public static File registration_license_pic; // 营业执照

	@Override
	protected int getLayoutResId() {
		return R.layout.apply_for_deliver_goods_freight_car_2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes each chosen image file that is non-null and still exists when the activity is
		// destroyed.
		if (file != null && file.exists()) {
			file.delete();
		}
		if (file_2 != null && file_2.exists()) {
			file_2.delete();
		}
		if (file_3 != null && file_3.exists()) {
			file_3.delete();
		}
		if (file_4 != null && file_4.exists()) {
			file_4.delete();
		}
		if (file_5 != null && file_5.exists()) {
			file_5.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with request code 2083 and non-null data is handled; a cancelled picker
		// leaves the slot unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case 2083:
				if (data != null) {
					// identification picks the slot. For example, a tap on car_code_2_button sets
					// 3, so the returned file becomes file_3 and back_id_card and is previewed in
					// car_code_2_button_2.
					switch (identification) {
					case 1:
						file = (File) data.getSerializableExtra("file");

						hand_id_card = file;

						iamgeLoader1.disPlay(car_imageView_button_2,
								file.getAbsolutePath());

						break;
					case 2:
						file_2 = (File) data.getSerializableExtra("file");

						front_id_card = file_2;

						iamgeLoader2.disPlay(car_code_1_button_2,
								file_2.getAbsolutePath());
						break;
					case 3:
						file_3 = (File) data.getSerializableExtra("file");

						back_id_card = file_3;

						iamgeLoader3.disPlay(car_code_2_button_2,
								file_3.getAbsolutePath());
						break;
					case 4:
						file_4 = (File) data.getSerializableExtra("file");

						driving_license_pic = file_4;

						iamgeLoader4.disPlay(car_driving_license_button_2,
								file_4.getAbsolutePath());
						break;
					case 5:
						file_5 = (File) data.getSerializableExtra("file");

						registration_license_pic = file_5;

						iamgeLoader5.disPlay(car_driving_license_2_button_2,
								file_5.getAbsolutePath());
						break;
					default:
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	@OnClick({ R.id.apply_for_deliver_goods_freight_car_2_back,
			R.id.apply_for_car_delivery_FButton_next, R.id.car_imageView_button,
			R.id.car_imageView_button_2, R.id.car_code_1_button,
			R.id.car_code_1_button_2, R.id.car_code_2_button,
			R.id.car_code_2_button_2, R.id.car_driving_license_button,
			R.id.car_driving_license_button_2, R.id.car_driving_license_2_button,
			R.id.car_driving_license_2_button_2, // 营业执照

	})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.apply_for_deliver_goods_freight_car_2_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;

		case R.id.car_imageView_button:
		case R.id.car_imageView_button_2:
			// identification is set after startActivityForResult. This still takes effect in time,
			// because the result is delivered later, after onClick has returned.
			startActivityForResult(PopupSelectImage.class, null, 2083);
			identification = 1;
			break;

		case R.id.car_code_1_button:
		case R.id.car_code_1_button_2:
			startActivityForResult(PopupSelectImage.class, null, 2083);
			identification = 2;
			break;

		case R.id.car_code_2_button:
		case R.id.car_code_2_button_2:
			startActivityForResult(PopupSelectImage.class, null, 2083);

			identification = 3;
			break;

		case R.id.car_driving_license_button:
		case R.id.car_driving_license_button_2:
			startActivityForResult(PopupSelectImage.class, null, 2083);

			identification = 4;
			break;

		case R.id.car_driving_license_2_button:
		case R.id.car_driving_license_2_button_2:
			startActivityForResult(PopupSelectImage.class, null, 2083);

			identification = 5;
			break;

		// 下一步
		case R.id.apply_for_car_delivery_FButton_next:
			// 创建首选项对象
			SharedPreferences sharedPreferences = getSharedPreferences("test",
					Context.MODE_APPEND);
			// 通过首选项获取编辑器
			SharedPreferences.Editor editor = sharedPreferences.edit();

			car_number_Str = car_number.getText().toString();
			// Advancing needs all five files and a non-empty plate number; if any is missing, a
			// toast is shown and the step does not advance.
			if (file == null || file_2 == null || file_3 == null
					|| file_4 == null || file_5 == null || car_number_Str.equals("")) {
				ToastUtils.show(this, "请上传相关图片及车牌号");
			} else {
				// Empty strings are written for the two licence keys, and the plate number is
				// saved. The image files go only into the static fields, not into the preferences.
				editor.putString("driving_license_pic", ""); 
				editor.putString("registration_license_pic", ""); 
				editor.putString("car_number_Str", car_number_Str); // 车牌号
				editor.commit();
				Intent intent = new Intent(this,
						Apply_For_Deliver_Goods_Freight_Car_3.class);
				startActivity(intent);
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void initialized() {
		// Each slot's preview uses its own loader created with this activity.
		iamgeLoader1 = new ImageLoader(this);
		iamgeLoader2 = new ImageLoader(this);
		iamgeLoader3 = new ImageLoader(this);
		iamgeLoader4 = new ImageLoader(this);
		iamgeLoader5 = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
	}

}
