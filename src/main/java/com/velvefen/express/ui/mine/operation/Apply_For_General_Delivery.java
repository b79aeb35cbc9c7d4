/*
 * Runs the first step of an application form. It collects an avatar photo, real name, sex, a
 * province/city/county area, a birth date and an ID-card number, and checks that each one is
 * filled. It then saves the text fields to the "test" preferences and opens the class returned by
 * nextStep(). The avatar and sex come back through onActivityResult from picker activities. The
 * area is picked through chained server requests, where each reply shows a list dialog and each
 * pick asks for the next level. The avatar File sits in the static m_head for a later step, and
 * subclasses change only nextStep().
 */
package com.velvefen.express.ui.mine.operation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Address;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.mine.operation.popup.Sex_PopupSelected;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.PopupSelectImage;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 申请普通配送 第一步：头像、真实姓名、性别、地区、生日、身份证号
 */
public class Apply_For_General_Delivery extends BaseAty {
	@ViewInject(R.id.apply_for_general_delivery_back)
	private ImageView apply_for_general_delivery_back;
	@ViewInject(R.id.apply_for_general_delivery_head)
	private ImageView apply_for_general_delivery_head; // 头像
	@ViewInject(R.id.apply_for_general_delivery_name)
	private EditText apply_for_general_delivery_name; // 真实姓名
	@ViewInject(R.id.apply_for_general_delivery_sex)
	private TextView apply_for_general_delivery_sex; // 性别
	@ViewInject(R.id.apply_for_general_delivery_area)
	private TextView apply_for_general_delivery_area; // 所在地区
	@ViewInject(R.id.apply_for_general_delivery_birthday)
	private TextView apply_for_general_delivery_birthday; // 出生日期
	@ViewInject(R.id.apply_for_general_delivery_id_card)
	private EditText apply_for_general_delivery_id_card; // 身份证号
	@ViewInject(R.id.apply_for_general_delivery_next)
	private FButton apply_for_general_delivery_next; // 下一步

	public static File m_head; // 头像，第三步提交

	/**
	 * This is the request code for the sex picker. The avatar picker uses the literal 2083, and
	 * the two must stay different so onActivityResult can route each result.
	 */
	private final int REQUSE_SEX = 0X235;
	private ImageLoader imageLoader;
	private Address address;
	private String sex = "", birthday = "";
	private String province = "", city = "", county = "";
	/**
	 * This holds which level the next area reply fills: 0 province, 1 city, 2 county. It is reset
	 * to 0 when the area field is tapped and raised after each pick below level 2.
	 */
	private int area_level; // 0 省 1 市 2 区县

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Clearing the shared static here means a fresh form always starts with no avatar, even if
		// an earlier form set one.
		m_head = null;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.apply_for_general_delivery;
	}

	@Override
	protected void initialized() {
		imageLoader = new ImageLoader(this);
		address = new Address();
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.apply_for_general_delivery_back, R.id.apply_for_general_delivery_head,
			R.id.apply_for_general_delivery_sex, R.id.apply_for_general_delivery_area,
			R.id.apply_for_general_delivery_birthday, R.id.apply_for_general_delivery_next })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.apply_for_general_delivery_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.apply_for_general_delivery_head:
			startActivityForResult(PopupSelectImage.class, null, 2083);
			break;
		case R.id.apply_for_general_delivery_sex:
			startActivityForResult(Sex_PopupSelected.class, null, REQUSE_SEX);
			break;
		case R.id.apply_for_general_delivery_area:
			// Starting at level 0 with parent id "0" requests the top-level list. The first pick
			// then clears city and county, so an earlier area is fully replaced.
			area_level = 0;
			address.area("0", this);
			break;
		case R.id.apply_for_general_delivery_birthday:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are 0-based, hence +1. For example, the preset year 1990,
					// month 0, day 1 gives "1990-01-01".
					birthday = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
					apply_for_general_delivery_birthday.setText(birthday);
				}
			}, 1990, 0, 1).show();
			break;
		case R.id.apply_for_general_delivery_next:
			String really_name = apply_for_general_delivery_name.getText().toString().trim();
			String id_card = apply_for_general_delivery_id_card.getText().toString().trim();
			// The checks run in screen order and stop at the first empty field, so only one toast
			// appears. Area completeness is judged by county alone, because county is set only at
			// level 2 and is cleared whenever a province is picked.
			if (m_head == null) {
				ToastUtils.show(this, "请上传头像");
			} else if (really_name.equals("")) {
				ToastUtils.show(this, "请输入真实姓名");
			} else if (sex.equals("")) {
				ToastUtils.show(this, "请选择性别");
			} else if (county.equals("")) {
				ToastUtils.show(this, "请选择所在地区");
			} else if (birthday.equals("")) {
				ToastUtils.show(this, "请选择出生日期");
			} else if (id_card.equals("")) {
				ToastUtils.show(this, "请输入身份证号");
			} else {
				// 第三步从这里读取
				SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_APPEND);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("really_name", really_name);
				editor.putString("sex", sex);
				editor.putString("province", province);
				// City is stored under "citys", not "city", and readers of these preferences must
				// use the same key.
				editor.putString("citys", city);
				editor.putString("county", county);
				editor.putString("birthday", birthday);
				editor.putString("id_card", id_card);
				editor.commit();
				// nextStep() decides where to go, so subclasses reuse all validation and saving
				// and only change the destination.
				Intent intent = new Intent(this, nextStep());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/** 第二步 */
	protected Class<?> nextStep() {
		return Apply_For_General_Delivery_2.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, or that carry null data, are ignored, so cancelling a
		// picker keeps the previous avatar or sex.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 2083:
				m_head = (File) data.getSerializableExtra("file");
				imageLoader.disPlay(apply_for_general_delivery_head, m_head.getAbsolutePath());
				break;
			case REQUSE_SEX:
				sex = data.getStringExtra("sex");
				apply_for_general_delivery_sex.setText(sex);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// Only replies whose URL contains "area" are handled. An empty list returns with no
		// dialog, leaving the area partly chosen.
		if (requestUrl.contains("area")) {
			final List<Map<String, String>> area_list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			if (area_list.isEmpty()) {
				return;
			}
			String[] names = new String[area_list.size()];
			for (int i = 0; i < area_list.size(); i++) {
				names[i] = area_list.get(i).get("area_name");
			}
			// The dialog items are area_name values in reply order, so which indexes straight back
			// into area_list to find the matching area_id.
			showItemsDialog("请选择", names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String area_name = area_list.get(which).get("area_name");
					String area_id = area_list.get(which).get("area_id");
					// Example: a pick at level 0 sets province, clears city and county, raises the
					// level to 1 and requests that province's children. The next pick sets city,
					// raises the level to 2 and requests its children. The third pick sets county,
					// and since the level is already 2 no further request is sent.
					if (area_level == 0) {
						province = area_name;
						city = "";
						county = "";
					} else if (area_level == 1) {
						city = area_name;
					} else {
						county = area_name;
					}
					apply_for_general_delivery_area.setText(province + city + county);
					if (area_level < 2) {
						area_level++;
						address.area(area_id, Apply_For_General_Delivery.this);
					}
				}
			});
		}
	}
}
