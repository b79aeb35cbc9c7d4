/*
 * Collects the receiver's name, phone, region and street address for a new order, with a list of
 * saved addresses the user can fill the form from or delete. The region is picked in three steps,
 * province, then city, then county. Each step is a list dialog filled from an area request keyed
 * by the parent's area_id. Next checks the form, saves it as a common address first if the box is
 * checked, then writes the consignee values to the "test" preferences and opens the pickup time
 * page. All replies come back through onComplete and are told apart by URL substring.
 */
package com.velvefen.express.ui.bill.operation;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Address;
import com.fendetra.express.http.CommonAddress;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收件人信息（填写地址）
 */
public class RecipientInformationActivity extends BaseAty {
	@ViewInject(R.id.recipient_information_img_back)
	private ImageView recipient_information_img_back;
	// 收件人姓名
	@ViewInject(R.id.recipient_information_name)
	private EditText recipient_information_name;
	// 收件人电话
	@ViewInject(R.id.recipient_information_phone)
	private EditText recipient_information_phone;
	// 所在地区
	@ViewInject(R.id.recipient_information_area)
	private TextView recipient_information_area;
	// 详细地址
	@ViewInject(R.id.recipient_information_address)
	private EditText recipient_information_address;
	// 保存为常用地址
	@ViewInject(R.id.recipient_information_save)
	private CheckBox recipient_information_save;
	// 常用地址列表
	@ViewInject(R.id.recipient_information_list)
	private ListView recipient_information_list;

	private CommonAddress commonAddress;
	private Address address;
	private String m_id;
	private List<Map<String, String>> list;
	private List<Map<String, String>> area_list;
	private MyAdapter adapter;
	/**
	 * Stays 0 until the region picker starts, and tells which level the next area reply fills.
	 */
	private int area_level = 0;// 1省 2市 3区
	/**
	 * These are empty strings, not null, because the Next check compares province with "".
	 */
	private String province = "", city = "", county = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		SharedPreferences share = getSharedPreferences("test", MODE_APPEND);
		m_id = share.getString("m_id", "");
		// m_id is the value Login saved on success. The list is empty until the saved-address
		// reply arrives.
		recipient_information_list.setAdapter(adapter);
		commonAddress.commonAddressList(m_id, this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_recipient_information;
	}

	@Override
	protected void initialized() {
		commonAddress = new CommonAddress();
		address = new Address();
		list = new ArrayList<Map<String, String>>();
		adapter = new MyAdapter();
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.recipient_information_img_back, R.id.recipient_information_area,
			R.id.recipient_information_fbut })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.recipient_information_img_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.recipient_information_area:// 选择地区
			// Each tap restarts from the top level, using parent id "0" for the province list.
			area_level = 1;
			address.area("0", this);
			break;
		case R.id.recipient_information_fbut:// 下一步
			if (text(recipient_information_name).equals("")) {
				ToastUtils.show(this, "请输入收件人姓名");
			} else if (text(recipient_information_phone).equals("")) {
				ToastUtils.show(this, "请输入收件人电话");
			} else if (province.equals("")) {
				// Only province is required. City and county may still be empty, for instance when
				// an area reply returns no children.
				ToastUtils.show(this, "请选择所在地区");
			} else if (text(recipient_information_address).equals("")) {
				ToastUtils.show(this, "请输入详细地址");
			} else if (recipient_information_save.isChecked()) {
				// With the box checked, next() runs only after addCommonAddress reports success in
				// onComplete. Otherwise the user stays on this page.
				commonAddress.addCommonAddress(m_id, text(recipient_information_name),
						text(recipient_information_phone), province, city, county,
						text(recipient_information_address), this);
			} else {
				next();
			}
			break;
		}
	}

	@OnItemClick(R.id.recipient_information_list)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// 选择常用地址
		Map<String, String> map = list.get(position);
		// list is the list the adapter shows, so the position maps to the tapped row.
		recipient_information_name.setText(map.get("consignee"));
		recipient_information_phone.setText(map.get("mobile"));
		recipient_information_address.setText(map.get("address"));
		province = map.get("province");
		city = map.get("city");
		county = map.get("county");
		recipient_information_area.setText(province + city + county);
		// The filled address came from the saved list, so Next skips the save request unless the
		// box is checked again.
		recipient_information_save.setChecked(false);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("commonAddressList")) {
			// The field is replaced rather than filled. The adapter reads it on every call, so
			// notifyDataSetChanged shows the new rows.
			list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			adapter.notifyDataSetChanged();
		}
		if (requestUrl.contains("addCommonAddress")) {
			if (JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag").equals("success")) {
				next();
			}
		}
		if (requestUrl.contains("deleteCommonAddress")) {
			if (JSONUtils.parseKeyAndValueToMap(jsonStr).get("flag").equals("success")) {
				ToastUtils.show(this, "删除成功");
				// After a delete, the whole list is fetched again rather than the row being
				// removed locally.
				commonAddress.commonAddressList(m_id, this);
			}
		}
		if (requestUrl.contains("Address/area")) {
			area_list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// No dialog is shown for an empty level, so the pick stops there and the deeper parts
			// stay empty.
			if (area_list.isEmpty()) {
				return;
			}
			CharSequence[] items = new CharSequence[area_list.size()];
			for (int i = 0; i < area_list.size(); i++) {
				items[i] = area_list.get(i).get("area_name");
			}
			showItemsDialog("请选择", items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = area_list.get(which).get("area_name");
					// Picking a level clears the levels below it, so the text never shows a county
					// from another city. Example: at level 1 a province is picked, city and county
					// are cleared, the level moves to 2 and that province's cities are requested.
					// A city pick does the same for counties. At level 3 the county is set and no
					// further request is sent.
					if (area_level == 1) {
						province = name;
						city = "";
						county = "";
					} else if (area_level == 2) {
						city = name;
						county = "";
					} else {
						county = name;
					}
					recipient_information_area.setText(province + city + county);
					if (area_level < 3) {
						area_level++;
						address.area(area_list.get(which).get("area_id"), RecipientInformationActivity.this);
					}
				}
			});
		}
	}

	// 保存收件人信息，进入取件时间
	private void next() {
		SharedPreferences.Editor editor = getSharedPreferences("test", MODE_APPEND).edit();
		editor.putString("consignee_name", text(recipient_information_name));
		editor.putString("consignee_mobile", text(recipient_information_phone));
		editor.putString("consignee_province", province);
		editor.putString("consignee_city", city);
		editor.putString("consignee_county", county);
		editor.putString("consignee_address", text(recipient_information_address));
		editor.putString("chuanzhi", "2");// 不上传收件地址图片
		editor.commit();
		// This page is not finished, so going back from the pickup time page returns here with the
		// form intact.
		startActivity(PickupTimeActivity.class, null);
	}

	private String text(TextView view) {
		// Returns trimmed text, so entries made only of spaces count as empty in the Next checks.
		return view.getText().toString().trim();
	}

	private class MyAdapter extends BaseAdapter {
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			final Map<String, String> map = getItem(position);
			if (contentView == null) {
				contentView = LayoutInflater.from(RecipientInformationActivity.this).inflate(
						R.layout.item_recipient_information, parent, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			viewHolder.recipient_item_name.setText(map.get("consignee") + "  " + map.get("mobile"));
			viewHolder.recipient_item_address.setText(map.get("province") + map.get("city")
					+ map.get("county") + map.get("address"));
			// The listener is set on every bind, so a recycled row deletes the address it
			// currently shows.
			viewHolder.recipient_item_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog("您确定删除该地址吗？", "", "确认", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete reply reloads the list in onComplete. The cancel button
							// has no listener and only closes the dialog.
							commonAddress.deleteCommonAddress(map.get("com_ad_id"),
									RecipientInformationActivity.this);
						}
					}, null);
				}
			});
			return contentView;
		}

		private class ViewHolder {
			@ViewInject(R.id.recipient_item_name)
			private TextView recipient_item_name;
			@ViewInject(R.id.recipient_item_address)
			private TextView recipient_item_address;
			@ViewInject(R.id.recipient_item_delete)
			private TextView recipient_item_delete;
		}
	}
}
