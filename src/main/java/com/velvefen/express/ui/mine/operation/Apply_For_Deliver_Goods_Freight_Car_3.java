/*
 * Final step of a driver-and-vehicle application. Text values saved by earlier steps are read from
 * shared preferences, and photo files come from static fields of the earlier step classes. The
 * screen requests a list of delivery areas and lets the user move areas between an unselected
 * layout and a selected layout by tapping them. On submit, the code checks the phone number, the
 * agreement box and that at least one area is chosen. It then joins the selected names and ids
 * into comma-terminated strings and sends everything through Member.check. onComplete fills the
 * unselected lists from the area response, and on a successful check response it marks the
 * submission so that onDestroy deletes the photo files.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Address;
import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tianxund.widget.LineBreakLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 司机&车辆-新增配送专线
 */
public class Apply_For_Deliver_Goods_Freight_Car_3 extends BaseAty {

	@ViewInject(R.id.apply_for_deliver_goods_freight_car_3_back)
	// 返回按钮
	private ImageView apply_for_deliver_goods_freight_car_3_back;

	@ViewInject(R.id.apply_for_deliver_goods_freight_car_3_scope)
	// 配送范围
	private LinearLayout apply_for_deliver_goods_freight_car_3_scope;

	@ViewInject(R.id.apply_for_deliver_goods_freight_car_3_scope_edit)
	// 配送范围输入框
	private EditText apply_for_deliver_goods_freight_car_3_scope_edit;

	@ViewInject(R.id.apply_for_deliver_goods_freight_car_3_phone)
	// 联系电话
	private EditText apply_for_deliver_goods_freight_car_3_phone;

	@ViewInject(R.id.apply_for_deliver_goods_freight_car_3_phone2)
	// 备用联系电话
	private EditText apply_for_deliver_goods_freight_car_3_phone2;

	@ViewInject(R.id.apply_for_deliver_goods_freight_car_3_lineview_treaty)
	// 同意协议
	private CheckBox apply_for_deliver_goods_freight_car_3_lineview_treaty;

	@ViewInject(R.id.apply_for_deliver_goods_freight_car_3_lineview_treaty_breakLayout)
	// 已选配送范围
	private LineBreakLayout lineBreakLayout_appended;

	@ViewInject(R.id.apply_for_deliver_goods_freight_car_3_lineview_treaty_breakLayout2)
	// 未选配送范围
	public LineBreakLayout lineBreakLayout_no_append;

	@ViewInject(R.id.apply_for_deliver_goods_freight_car_3_lineview_apply_subbmit)
	// 申请入驻
	private TextView apply_for_deliver_goods_freight_car_3_lineview_apply_subbmit;

	private Address address;// 地址封装类
	/**
	 * list_appended and list_appended_id are parallel lists, and so are the two no_append lists:
	 * the name at index i belongs to the id at index i. ItemClick and ItemClick2 always move
	 * entries in pairs to keep this pairing.
	 */
	private ArrayList<String> list_appended;// 已选配送区域列表
	private ArrayList<String> list_appended_id;// 已选配送区域列表ID
	private ArrayList<String> list_no_append;// 未选配送区域列表
	private ArrayList<String> list_no_append_id;// 未选配送区域列表ID

	private List<Map<String, String>> list;

	private Member member;

	/*****
	 * 保存信息 步步保存
	 ********************************************/
	private String m_id;
	/**
	 * The photo file references are copied from static fields when this activity is constructed,
	 * so later reassignments of those fields are not seen here.
	 */
	private File m_head = Apply_For_Deliver_Goods_Freight_Car.m_head;
	private String check_type;
	private String really_name;
	private String province;
	private String city;
	private String county;
	private String sex;
	private String birthday;
	private String id_card;
	private File hand_id_card = Apply_For_Deliver_Goods_Freight_Car_2.hand_id_card;
	private File front_id_card = Apply_For_Deliver_Goods_Freight_Car_2.front_id_card;
	private File back_id_card = Apply_For_Deliver_Goods_Freight_Car_2.back_id_card;
	private File driving_license_pic = Apply_For_Deliver_Goods_Freight_Car_2.driving_license_pic;
	private File registration_license_pic = Apply_For_Deliver_Goods_Freight_Car_2.registration_license_pic;
	private String car_number;
	private String contact_phone;// 联系电话
	private String sandby_phone;// 备用联系电话
	/**
	 * Both strings are rebuilt on each submit, with every entry followed by a comma; for example,
	 * areas A and B give "A,B,".
	 */
	private String range_chinese = "";// 配送范围 中文
	private String range_number = "";// 配送范围 编号
	/**
	 * Set only when the check response reports success; onDestroy deletes the photos only in that
	 * case.
	 */
	private boolean submitted;// 已提交成功，照片不再要用

	/**
	 * text1 holds the item most recently inflated by either rebuild; text2 and text3 remember the
	 * item last tapped in the selected layout and in the unselected layout.
	 */
	private TextView text1, text2, text3;

	@Override
	protected int getLayoutResId() {
		return R.layout.apply_for_deliver_goods_freight_car_3;
	}

	@Override
	protected void initialized() {
		list_appended = new ArrayList<String>();
		list_appended_id = new ArrayList<String>();
		list_no_append = new ArrayList<String>();
		list_no_append_id = new ArrayList<String>();
		address = new Address();
		member = new Member();
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);

		// Reads the values saved by earlier steps from the "test" preferences file; any missing
		// key becomes an empty string. Note that city is read from the key "citys".
		SharedPreferences sp = getSharedPreferences("test", Context.MODE_APPEND);

		m_id = sp.getString("m_id", "");
		check_type = sp.getString("check_type", "");
		really_name = sp.getString("really_name", "");
		province = sp.getString("province", "");
		city = sp.getString("citys", "");
		county = sp.getString("county", "");
		sex = sp.getString("sex", "");
		birthday = sp.getString("birthday", "");
		id_card = sp.getString("id_card", "");
		car_number = sp.getString("car_number_Str", "");

		// The area request is asynchronous, and its result reaches onComplete, which fills the
		// unselected lists without redrawing. The two rebuilds just below therefore render lists
		// that are still empty, and the areas first appear when the scope row or its edit field is
		// tapped.
		address.area_zj("391", this);

		switchSearchKey2(list_appended);
		switchSearchKey(list_no_append);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!submitted)
			return;// 返回上一步时，前两步还要用这些照片
		// After a successful submit, each photo file that is non-null and still exists is deleted.
		if (m_head != null && m_head.exists())
			m_head.delete();
		if (hand_id_card != null && hand_id_card.exists())
			hand_id_card.delete();
		if (front_id_card != null && front_id_card.exists())
			front_id_card.delete();
		if (back_id_card != null && back_id_card.exists())
			back_id_card.delete();
		if (driving_license_pic != null && driving_license_pic.exists())
			driving_license_pic.delete();
		if (registration_license_pic != null && registration_license_pic.exists())
			registration_license_pic.delete();

	}

	/**
	 * Rebuilds the selected layout from scratch: it clears the layout, inflates one item per
	 * string and attaches an ItemClick, so tapping an item moves that area back to the unselected
	 * side.
	 */
	private void switchSearchKey2(ArrayList<String> key) {
		lineBreakLayout_appended.removeAllViews();
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < key.size(); i++) {
			LinearLayout search_key = (LinearLayout) inflate.inflate(R.layout.apply_for_general_delivery_3_item, null);
			text1 = (TextView) search_key.findViewById(R.id.apply_for_general_delivert_3_item_text);
			text1.setText(key.get(i));
			lineBreakLayout_appended.addView(search_key);
			text1.setOnClickListener(new ItemClick(text1));
		}
	}

	/**
	 * Does the same rebuild for the unselected layout, but attaches ItemClick2, which moves a
	 * tapped area to the selected side.
	 */
	private void switchSearchKey(ArrayList<String> key) {
		lineBreakLayout_no_append.removeAllViews();
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < key.size(); i++) {
			LinearLayout search_key = (LinearLayout) inflate.inflate(R.layout.apply_for_general_delivery_3_item, null);
			text1 = (TextView) search_key.findViewById(R.id.apply_for_general_delivert_3_item_text);
			text1.setText(key.get(i));
			lineBreakLayout_no_append.addView(search_key);
			text1.setOnClickListener(new ItemClick2(text1));
		}
	}

	// 已选配送范围单击事件
	private class ItemClick implements View.OnClickListener {
		private TextView tview;

		public ItemClick(TextView tView) {
			this.tview = tView;
		}

		@Override
		public void onClick(View arg0) {
			// The area is found by its displayed text. Its id is taken from the same index, so the
			// name lists and id lists stay paired. Both layouts are redrawn after the move.
			final String str = tview.getText().toString();
			for (int i = 0; i < list_appended.size(); i++) {
				if (list_appended.get(i).equals(str)) {
					list_no_append.add(list_appended.get(i));
					list_no_append_id.add(list_appended_id.get(i));
					list_appended.remove(i);
					list_appended_id.remove(i);
					switchSearchKey2(list_appended);
					switchSearchKey(list_no_append);
				}
			}
			// When a different item is tapped, the previously tapped one gets its background reset
			// before this item is remembered.
			if (text2 != null && text2 != tview) {
				text2.setBackgroundResource(R.drawable.general_delivery_text_shape);
				text2.setText("#666564");
			}

			text2 = tview;
		}

	}

	// 未选配送范围单击事件
	private class ItemClick2 implements View.OnClickListener {
		private TextView tview;

		public ItemClick2(TextView tView) {
			this.tview = tView;
		}

		@Override
		public void onClick(View arg0) {
			// Mirror of ItemClick: the matched name and its id move from the unselected lists to
			// the end of the selected lists.
			final String str = tview.getText().toString();
			for (int i = 0; i < list_no_append.size(); i++) {
				if (list_no_append.get(i).equals(str)) {
					list_appended.add(list_no_append.get(i));
					list_appended_id.add(list_no_append_id.get(i));
					list_no_append.remove(i);
					list_no_append_id.remove(i);
					switchSearchKey(list_no_append);
					switchSearchKey2(list_appended);
				}
			}

			if (text3 != null && text3 != tview) {
				text3.setBackgroundResource(R.drawable.general_delivery_text_shape);
				text3.setText("#666564");
			}

			text3 = tview;
		}

	}

	@Override
	public void onComplete(String url, String result) {
		super.onComplete(url, result);

		// Responses are told apart by a substring of the URL. Each area_name and area_id pair is
		// appended to the unselected lists in response order.
		if (url.contains("area_zj")) {
			list = JSONUtils.parseKeyAndValueToMapList(result);
			for (int i = 0; i < list.size(); i++) {
				list_no_append.add(list.get(i).get("area_name"));
				list_no_append_id.add(list.get(i).get("area_id"));
			}
		}

		if (url.contains("check")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
			// On success, the photos are marked for deletion in onDestroy, a toast is shown and
			// the submit-success screen is opened.
			if (map.get("flag").equals("success")) {
				submitted = true;
				ToastUtils.show(this, "信息提交成功");
				startActivity(Submit_Success.class, null);
			}
		}
	}

	@OnClick({ R.id.apply_for_deliver_goods_freight_car_3_back, R.id.apply_for_deliver_goods_freight_car_3_scope,
			R.id.apply_for_deliver_goods_freight_car_3_scope_edit,
			R.id.apply_for_deliver_goods_freight_car_3_lineview_apply_subbmit, 2131296821 })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回按钮
		case R.id.apply_for_deliver_goods_freight_car_3_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;

		// 配送范围
		case R.id.apply_for_deliver_goods_freight_car_3_scope:
		case R.id.apply_for_deliver_goods_freight_car_3_scope_edit:
			// Sets the fixed region text and redraws both layouts from the current lists, which is
			// where the areas loaded by area_zj first show up.
			apply_for_deliver_goods_freight_car_3_scope_edit.setText("浙江-温州");
			switchSearchKey2(list_appended);
			switchSearchKey(list_no_append);
			break;

		// 申请入驻
		case R.id.apply_for_deliver_goods_freight_car_3_lineview_apply_subbmit:

			// Both strings are reset before each build, so repeated taps on submit do not pile up;
			// for example, selected ids 5 and 8 give range_number "5,8,".
			range_chinese = "";
			for (int i = 0; i < list_appended.size(); i++) {
				range_chinese += list_appended.get(i) + ",";
			}

			range_number = "";
			for (int i = 0; i < list_appended_id.size(); i++) {
				range_number += list_appended_id.get(i) + ",";
			}

			contact_phone = apply_for_deliver_goods_freight_car_3_phone.getText().toString();

			// The checks run in this order: the primary phone must be non-empty and pass isPhone,
			// then the agreement box must be checked, then at least one area must be selected. The
			// backup phone is optional: if it fails isPhone, an empty string is sent in its place.
			if (apply_for_deliver_goods_freight_car_3_phone.getText().toString().equals("")
					|| apply_for_deliver_goods_freight_car_3_phone.getText().toString() == null) {
				ToastUtils.show(this, "请输入手机号");
			} else {

				boolean a_phone = isPhone(apply_for_deliver_goods_freight_car_3_phone.getText().toString());

				boolean a_phone2 = isPhone(apply_for_deliver_goods_freight_car_3_phone2.getText().toString());

				if (a_phone) {

					if (apply_for_deliver_goods_freight_car_3_lineview_treaty.isChecked()) {
						if (a_phone2) {
							sandby_phone = apply_for_deliver_goods_freight_car_3_phone2.getText().toString();

							if (list_appended.size() > 0 && !list_appended.isEmpty() && list_appended != null) {
								showProgressDialog();

								// Sends every collected value with a fixed "2" as the second
								// argument. This activity is passed as the callback, so the
								// response arrives in onComplete under a URL containing "check".
								member.check(m_id, "2", m_head, really_name, province, city, county, sex, birthday,
										id_card, hand_id_card, front_id_card, back_id_card, driving_license_pic,
										registration_license_pic, car_number, contact_phone, sandby_phone,
										range_chinese, range_number, this);
							} else {
								ToastUtils.show(this, "请选择配送范围");
							}

						} else {
							// An invalid or empty backup phone is not reported to the user; it is
							// simply sent as empty.
							sandby_phone = "";
							if (list_appended.size() > 0 && !list_appended.isEmpty() && list_appended != null) {
								showProgressDialog();
								member.check(m_id, "2", m_head, really_name, province, city, county, sex, birthday,
										id_card, hand_id_card, front_id_card, back_id_card, driving_license_pic,
										registration_license_pic, car_number, contact_phone, sandby_phone,
										range_chinese, range_number, this);
							} else {
								ToastUtils.show(this, "请选择配送范围");
							}

						}

					} else {
						ToastUtils.show(this, "请同意协议");
					}

					// These prints run whenever the primary phone is valid, whether or not the
					// request was actually sent.
					System.out.println("===================m_id" + m_id);
					System.out.println("===================check_type" + check_type);
					System.out.println("===================province" + province);
					System.out.println("===================city" + city);
					System.out.println("===================county" + county);
					System.out.println("===================sex" + sex);
					System.out.println("===================hand_id_card" + hand_id_card);
					System.out.println("===================front_id_card" + front_id_card);
					System.out.println("===================back_id_card" + back_id_card);
					System.out.println("===================driving_license_pic" + driving_license_pic);
					System.out.println("===================registration_license_pic" + registration_license_pic);
					System.out.println("===================car_number" + car_number);

				} else {
					ToastUtils.show(this, "请输入正确的手机号");
				}

			}

			break;

		}
	}

	/**
	 * Because matches() must cover the whole input, every alternative requires exactly 11 digits
	 * starting with 13, 14, 15, 17 or 18. For example, "13812345678" passes and "12812345678"
	 * fails.
	 */
	private boolean isPhone(String inputText) {
		Pattern p = Pattern.compile("^13[0-9]{9}$|14[0-9]{9}|15[0-9]{9}$|18[0-9]{9}|17[0-9]{9}$");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}
}
