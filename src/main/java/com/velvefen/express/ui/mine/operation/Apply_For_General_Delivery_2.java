/*
 * Second step of a delivery-staff application, collecting three photos: an ID card held in hand,
 * the card's front and the card's back. Each upload row opens PopupSelectImage for result, and
 * `identification` records which slot the returned file belongs to. Each picked file is previewed
 * and also stored in a static field, where Apply_For_General_Delivery_3 reads it when it is
 * created. "Next" opens that step only once all three photos exist, after writing empty
 * vehicle-photo entries to the "test" preferences.
 */
package com.velvefen.express.ui.mine.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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

public class Apply_For_General_Delivery_2 extends BaseAty {
	/**
	 * Files returned by the picker for the handheld, front and back slots; onDestroy deletes them,
	 * and Next checks that all three are non-null.
	 */
	private File file,file_2,file_3;
	/**
	 * Slot to fill when the next picker result arrives: 1 handheld, 2 front, 3 back. It is set on
	 * each tap and read in onActivityResult.
	 */
	private int identification = 1;  // 用来区分是哪个button的 图片
	/**
	 * One loader per preview image.
	 */
	private ImageLoader imageLoader,imageLoader_zhengmian,imageLoader_beimian;
	
	@ViewInject(R.id.all_photo)private ImageView all_photo;  //  整体图片
	@ViewInject(R.id.card_zhengmian)private ImageView card_zhengmian;  // 证件正面
	@ViewInject(R.id.card_fanmian)private ImageView card_fanmian;  //  证件反面
	@ViewInject(R.id.apply_for_general_delivery_2_back)private ImageView apply_for_general_delivery_2_back;
	@ViewInject(R.id.apply_for_general_delivery_FButton_next)private FButton fbutton_next; // 下一步
	@ViewInject(R.id.general_imageView_button)private RelativeLayout general_imageView_button; // 上传手持身份证图片
	@ViewInject(R.id.general_code_1_button)private RelativeLayout general_code_1_button; // 上传身份证正面
	@ViewInject(R.id.general_code_2_button)private RelativeLayout general_code_2_button; // 上传身份证反面	
	@ViewInject(R.id.general_imageView_button_2)private ImageView general_imageView_button_2; // 手持图片
	@ViewInject(R.id.general_code_1_button_2)private ImageView general_code_1_button_2; // 身份证正面
	@ViewInject(R.id.general_code_2_button_2)private ImageView general_code_2_button_2; // 身份证反面

	/**
	 * Static, so they outlive this instance and are read by Apply_For_General_Delivery_3's field
	 * initializers. They are only overwritten by a new pick or a setter.
	 */
	public static File hand_id_card,front_id_card,back_id_card;   // 手持身份证照，正面，反面
	
	@Override
	protected void initialized() {
		imageLoader = new ImageLoader(this);
		imageLoader_zhengmian = new ImageLoader(this);
		imageLoader_beimian = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
	
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.apply_for_general_delivery_2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this); // 动态添加Activity
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the picked image files when this screen is destroyed, whether or not the
		// application was submitted.
		if (file != null && file.exists()) {
			file.delete();
		}
		if (file_2 != null && file_2.exists()) {
			file_2.delete();
		}
		if (file_3 != null && file_3.exists()) {
			file_3.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Same request code that every upload tap passes to startActivityForResult.
			case 2083:
				if (data != null) {
					// Routes the file by the last slot tapped. For example, tapping
					// general_code_1_button sets 2, so the result goes to file_2 and front_id_card
					// and is shown in general_code_1_button_2.
					switch (identification) {
					case 1:
						file = (File) data.getSerializableExtra("file");
						hand_id_card = file;
						imageLoader.disPlay(general_imageView_button_2, file.getAbsolutePath());
						break;
					case 2:
						file_2 = (File) data.getSerializableExtra("file");
						front_id_card = file_2;
						imageLoader_zhengmian.disPlay(general_code_1_button_2, file_2.getAbsolutePath());
						break;
					case 3:
						file_3 = (File) data.getSerializableExtra("file");
						back_id_card = file_3;
						imageLoader_beimian.disPlay(general_code_2_button_2, file_3.getAbsolutePath());
						break;
					default:
						break;
					}
				}

				break;

			default:
				break;
			}
		}
	}
	
	@Override
	@OnClick({R.id.apply_for_general_delivery_2_back,R.id.apply_for_general_delivery_FButton_next,
			R.id.general_imageView_button,R.id.general_code_1_button,
			R.id.general_code_2_button,R.id.general_imageView_button_2,
			R.id.general_code_1_button_2,R.id.general_code_2_button_2})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.apply_for_general_delivery_2_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.apply_for_general_delivery_FButton_next:
			// Uses the same "test" preferences that Apply_For_General_Delivery_3 reads its
			// applicant fields from.
			SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_APPEND);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// All three photos are required. If any is missing, only a toast is shown and the user
			// stays on this step.
			if (file != null && file_2 !=null && file_3 != null) {
				// Vehicle-photo entries are written as empty strings and committed before the next
				// step starts.
				editor.putString("driving_license_pic", "");
				editor.putString("registration_license_pic", "");
				editor.commit();
				Intent intent = new Intent(Apply_For_General_Delivery_2.this,Apply_For_General_Delivery_3.class);
				startActivity(intent);
			}else {
				ToastUtils.show(Apply_For_General_Delivery_2.this, "请上传相关图片");
			}
			break;
		case R.id.general_imageView_button:
		// The upload row and its preview image both open the picker for the same slot.
		case R.id.general_imageView_button_2:  // 混合点击
			startActivityForResult(PopupSelectImage.class, null, 2083);
			// Assigned after the launch is fine, because the result only comes back through
			// onActivityResult later.
			identification = 1;
			break;
		case R.id.general_code_1_button:
		case R.id.general_code_1_button_2:
			startActivityForResult(PopupSelectImage.class, null, 2083);
			identification = 2;
			break;
		case R.id.general_code_2_button:
		case R.id.general_code_2_button_2:
			startActivityForResult(PopupSelectImage.class, null, 2083);
			identification = 3;
			break;
		default:
			break;
		}
	}
   
	
	
	
	/**
	 * These instance accessors read and write the shared static fields, so any instance or caller
	 * sees the same values.
	 */
	public File getHand_id_card() {
		return hand_id_card;
	}

	public void setHand_id_card(File hand_id_card) {
		Apply_For_General_Delivery_2.hand_id_card = hand_id_card;
	}

	public File getFront_id_card() {
		return front_id_card;
	}

	public void setFront_id_card(File front_id_card) {
		Apply_For_General_Delivery_2.front_id_card = front_id_card;
	}

	public File getBack_id_card() {
		return back_id_card;
	}

	public void setBack_id_card(File back_id_card) {
		Apply_For_General_Delivery_2.back_id_card = back_id_card;
	}
	
}
