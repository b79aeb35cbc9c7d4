/*
 * Final step of the delivery application: the user chooses delivery areas, enters contact numbers,
 * accepts the agreement and submits everything with the photos from the earlier steps. Areas
 * requested through Address.area_zj arrive in onComplete and are added to the unselected lists.
 * Tapping an area chip moves it between the selected and unselected pairs of parallel lists (names
 * and ids), and both line-break layouts are then rebuilt. Submit validates the input in order,
 * then passes the preference values, the photos and comma-joined area strings to Member.check. A
 * successful "check" reply sets `submitted`, which lets onDestroy delete the photo files.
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
import android.widget.RelativeLayout;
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

public class Apply_For_General_Delivery_3 extends BaseAty {
	@ViewInject(R.id.apply_for_general_delivery_3_back)
	private ImageView apply_for_general_delivery_3_back;
	@ViewInject(R.id.apply_for_general_delivery_3_scope)
	private LinearLayout apply_for_general_delivery_3_scope; // 配送范围的父容器
	@ViewInject(R.id.apply_for_general_delivery_3_scope_edit)
	private EditText apply_for_general_delivery_3_scope_edit; // 配送范围
	@ViewInject(R.id.apply_for_general_delivery_3_phone)
	private EditText apply_for_general_delivery_3_phone; // 联系方式
	@ViewInject(R.id.apply_for_general_delivery_3_phone2)
	private EditText apply_for_general_delivery_3_phone2; // 备用联系方式
	@ViewInject(R.id.apply_for_general_delivery_3_lineview_treaty)
	private CheckBox apply_for_general_delivery_3_lineview_treaty; // 协议
	@ViewInject(R.id.apply_for_general_delivery_3_lineview_treaty_breakLayout)
	private LineBreakLayout lineBreakLayout_appended;  // 放置选中的名字
	@ViewInject(R.id.apply_for_general_delivery_3_lineview_treaty_breakLayout2)
	public LineBreakLayout lineBreakLayout_no_append;  // 放置未选中的名字
	@ViewInject(R.id.apply_for_general_delivery_3_lineview_apply_subbmit)
	private TextView apply_for_general_delivery_3_lineview_apply_subbmit; // 提交按钮
	

	
	/**
	 * The two pairs of lists are parallel: index i in a name list matches index i in its id list.
	 * Every add and remove below touches both lists of a pair.
	 */
	private ArrayList<String> list_appended; // 存放选中的地址的描述
	private ArrayList<String> list_appended_id; // 存放选中的地址的id
	private ArrayList<String> list_no_append; // 存放未选中的地址的描述
	private ArrayList<String> list_no_append_id; // 存放未选中的地址的id
	
	
	private TextView text1, text2, text3;
	int width, height;
	private List<Map<String, String>> list;
	private Address address;
	private Member member;
	/**
	 * Copies of the static photo references, taken when this activity is constructed. Files picked
	 * later in earlier steps are not reflected here.
	 */
	Apply_For_General_Delivery_2 apply2;
	//           为下面接受到上个activity传来的值做准备
	private File m_head = Apply_For_General_Delivery.m_head;   // 头像
	private File hand_id_card = Apply_For_General_Delivery_2.hand_id_card;    //  手持身份证照
	private File front_id_card = Apply_For_General_Delivery_2.front_id_card;  // 身份证正面
	private File back_id_card = Apply_For_General_Delivery_2.back_id_card;    // 身份证反面
	/**
	 * Filled in onCreate from the "test" preferences, except sandby_phone, which is set at submit.
	 */
	private String m_id, check_type, really_name, province, city, county,sex, birthday,sandby_phone, id_card;
	
	/**
	 * These two vehicle photos are never assigned in this class and are passed to member.check as
	 * they stand.
	 */
	private  File driving_license_pic;   // 行驶证
	private  File registration_license_pic;  // 车辆登记证
	private String car_number ="";   // 车牌号	
	private String contact_phone;  //  联系方式
	private String range_chinese = ""; // 配送范围（中文）
	private String range_number = "";   // 配送范围(中文对应的id)
	/**
	 * Becomes true only on a success reply to "check". It decides whether onDestroy deletes the
	 * photos.
	 */
	private boolean submitted; // 已提交成功，照片不再要用
	
	RelativeLayout test_pop_layout;
	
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
	protected int getLayoutResId() {
		return R.layout.apply_for_general_delivery_3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this); // 动态添加Activity
		
		
		
//         接受到上个activity传来的值
		SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_APPEND);
		m_id = sharedPreferences.getString("m_id","");
		check_type = sharedPreferences.getString("check_type","");
		really_name = sharedPreferences.getString("really_name","");
		province = sharedPreferences.getString("province","");
		city = sharedPreferences.getString("citys","");
		county = sharedPreferences.getString("county","");
		sex = sharedPreferences.getString("sex","");
		birthday = sharedPreferences.getString("birthday","");
		id_card = sharedPreferences.getString("id_card","");

		// The reply comes back through onComplete with a URL containing "area_zj".
		address.area_zj("391", this); // 获取配送范围
		
		// Both lists are still empty here. Chips appear once the scope row is tapped, which
		// rebuilds both layouts after the area reply has filled list_no_append.
		switchSearchKey2(list_appended);
		switchSearchKey(list_no_append);
	}


	/**
	 * Renders the selected names as chips in lineBreakLayout_appended. Tapping a chip moves that
	 * name to the unselected side through ItemClick.
	 */
	private void switchSearchKey2(ArrayList<String> key) {
		lineBreakLayout_appended.removeAllViews(); // 移除所有的view,防止重复添加
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < key.size(); i++) {
			LinearLayout layout = (LinearLayout) inflate.inflate(R.layout.apply_for_general_delivery_3_item, null);
			text1 = (TextView) layout.findViewById(R.id.apply_for_general_delivert_3_item_text);
			text1.setText(key.get(i));
			lineBreakLayout_appended.addView(layout);
			text1.setOnClickListener(new ItemClick(text1));
		}
	}

	

	/**
	 * Moves a tapped selected chip back to the unselected lists, matching it by its displayed
	 * text, then rebuilds both layouts.
	 */
	private class ItemClick implements android.view.View.OnClickListener {
		private TextView tview;

		public ItemClick(TextView tView) {

			this.tview = tView;
		}

		@Override
		public void onClick(View v) {

			String text = tview.getText().toString();

			for (int i = 0; i < list_appended.size(); i++) {
				if (list_appended.get(i).equals(text)) {

					// The name and its id are moved together at the same index, so the two pairs
					// of lists stay aligned.
					list_no_append.add(list_appended.get(i));
					list_no_append_id.add(list_appended_id.get(i));
					list_appended.remove(i);
					list_appended_id.remove(i);

					switchSearchKey2(list_appended);
					switchSearchKey(list_no_append);
				}
			}
			// Remembers the last tapped selected chip. When a different chip is tapped, the
			// previous one gets its background resource reset.
			if (text2 != null) {
				if (text2 != tview) {
					text2.setBackgroundResource(R.drawable.general_delivery_text_shape);
					text2.setText("#666564");
				}
			}
			text2 = tview;
		}
	}

	/**
	 * Mirror of switchSearchKey2 for unselected names. Tapping a chip selects it through
	 * ItemClick2.
	 */
	private void switchSearchKey(ArrayList<String> key) {
		lineBreakLayout_no_append.removeAllViews(); // 移除所有的view,防止重复添加
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < key.size(); i++) {
			LinearLayout layout = (LinearLayout) inflate.inflate(R.layout.apply_for_general_delivery_3_item, null);
			text1 = (TextView) layout.findViewById(R.id.apply_for_general_delivert_3_item_text);
			text1.setText(key.get(i));
			lineBreakLayout_no_append.addView(layout);
			text1.setOnClickListener(new ItemClick2(text1));
		}
	}

	/**
	 * Moves a tapped unselected chip into the selected lists, keeping each name with its id.
	 */
	private class ItemClick2 implements android.view.View.OnClickListener {
		private TextView tview;

		public ItemClick2(TextView tView) {
			this.tview = tView;
		}

		@Override
		public void onClick(View v) {
			String text = tview.getText().toString();

			for (int i = 0; i < list_no_append.size(); i++) {
				if (list_no_append.get(i).equals(text)) {
					list_appended.add(list_no_append.get(i));
					list_appended_id.add(list_no_append_id.get(i));
					list_no_append.remove(i);
					list_no_append_id.remove(i);
					switchSearchKey(list_no_append);
					switchSearchKey2(list_appended);
				}
			}
			// Same last-tapped tracking as ItemClick, using text3 for this layout.
			if (text3 != null) {
				if (text3 != tview) {
					text3.setBackgroundResource(R.drawable.general_delivery_text_shape);
					text3.setText("#666564");
				}
			}
			text3 = tview;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Until a submission succeeds, the photos are kept so that going back can reuse them.
		if (!submitted) {
			return; // 返回上一步时，前两步还要用这些照片
		}
		if (m_head != null && m_head.exists()) {
			m_head.delete();
		}
		if (hand_id_card != null && hand_id_card.exists()) {
			hand_id_card.delete();
		}
		if (front_id_card != null && front_id_card.exists()) {
			front_id_card.delete();
		}
		if (back_id_card != null && back_id_card.exists()) {
			back_id_card.delete();
		}
	}

	@OnClick({ R.id.apply_for_general_delivery_3_back, R.id.apply_for_general_delivery_3_scope,
			R.id.apply_for_general_delivery_3_scope_edit, R.id.apply_for_general_delivery_3_lineview_apply_subbmit,
			2131296855, 2131296859 })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.apply_for_general_delivery_3_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;

		case R.id.apply_for_general_delivery_3_scope:
		case R.id.apply_for_general_delivery_3_scope_edit:
			// Fills the scope field with fixed text and re-renders both chip layouts from their
			// current lists.
			apply_for_general_delivery_3_scope_edit.setText("浙江-温州");
			switchSearchKey2(list_appended);  // 配送范围
			switchSearchKey(list_no_append);  // 区域
			break;
		case R.id.apply_for_general_delivery_3_lineview_apply_subbmit:
			// 拼接字符串
			range_chinese = "";
			range_number = "";
			for (int i = 0; i < list_appended.size(); i++) {  
				range_chinese = range_chinese + list_appended.get(i) + ",";  // 拼接范围中文的字符串
			}
			for (int i = 0; i < list_appended_id.size(); i++) {
				range_number = range_number + list_appended_id.get(i) + ",";  // 配送范围id的字符串
			}
			contact_phone = apply_for_general_delivery_3_phone.getText().toString();  // 联系方式
			// Checks run in this order: a phone number differing from the placeholder text "手机号",
			// a valid phone format, the agreement box ticked, then at least one area chosen. Each
			// failure shows its own toast and nothing is sent.
			if (!apply_for_general_delivery_3_phone.getText().toString().equals("手机号") && apply_for_general_delivery_3_phone.getText().toString() != null ) {
				boolean a_phone = isPhone(apply_for_general_delivery_3_phone.getText().toString());  // 判断手机号是否输入正确
				if (a_phone) {
					boolean a_phone2 = isPhone(apply_for_general_delivery_3_phone2.getText().toString()); // 判断备用电话是否输入正确
					if (apply_for_general_delivery_3_lineview_treaty.isChecked()) {
						// 如果备用电话填写不正确 那么就传空
						if (a_phone2) {
							sandby_phone = apply_for_general_delivery_3_phone2.getText().toString(); // 备用电话
							if (list_appended.size()<=0 || list_appended.isEmpty() || list_appended == null) {
								ToastUtils.show(this, "请选择配送范围");
							}else {
								showProgressDialog();
								// Passes this activity as the callback, so the reply reaches
								// onComplete with a URL containing "check".
								member.check(m_id, check_type, m_head, really_name, province, city, county, sex, birthday, id_card, hand_id_card, front_id_card, back_id_card, driving_license_pic,
										registration_license_pic, car_number, contact_phone, sandby_phone, range_chinese, range_number, this);
							}
													
						}else {
							sandby_phone = ""; // 备用电话
							if (list_appended.size()<=0 || list_appended.isEmpty() || list_appended == null) {
								ToastUtils.show(this, "请选择配送范围");
							}else {
								showProgressDialog();
								member.check(m_id, check_type, m_head, really_name, province, city, county, sex, birthday, id_card, hand_id_card, front_id_card, back_id_card, driving_license_pic,
										registration_license_pic, car_number, contact_phone, sandby_phone, range_chinese, range_number, this);
							}
							
						}
						
					}else {
						ToastUtils.show(this, "请同意协议");
					}
				}else {
					ToastUtils.show(this, "请输入正确的手机号");
				}
			}else {
				ToastUtils.show(this, "请输入联系电话");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		
		// Each returned map contributes area_name to list_no_append and area_id to
		// list_no_append_id at the same index. The layouts are not redrawn here.
		if (requestUrl.contains("area_zj")) {
			list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			for (int i = 0; i < list.size(); i++) {
				list_no_append.add(list.get(i).get("area_name"));
				list_no_append_id.add(list.get(i).get("area_id"));
			}
		}
		
		if (requestUrl.contains("check")) {

			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// On "success", the photos become eligible for deletion in onDestroy and the success
			// screen is opened.
			if (map.get("flag").equals("success")) {
				submitted = true;
				ToastUtils.show(this, "信息提交成功");
				startActivity(Submit_Success.class, null);
			} else {
				ToastUtils.show(this, "信息提交成功=============");
			}

		}
	}


	// 判断是否合法手机号
		private boolean isPhone(String inputText) {
			// matches() requires the whole input to fit one alternative: 13, 14, 15, 17 or 18
			// followed by exactly nine digits. For example, "13812345678" passes, while a 10-digit
			// number or one starting with 16 fails.
			Pattern p = Pattern.compile("^13[0-9]{9}$|14[0-9]{9}|15[0-9]{9}$|18[0-9]{9}|17[0-9]{9}$");
			Matcher m = p.matcher(inputText);
			return m.matches();
		}
}
