/*
 * Reuses the new-address form to edit an existing address. onCreate fetches the member's whole
 * address list, and onComplete takes the entry at the intent's "position" to fill the fields and
 * remember address_id, is_default and the coordinates. save() is overridden to send an edit
 * request with these kept values instead of creating an address. A "success" reply closes the
 * screen.
 */
package com.velvefen.express.ui.mine.operation;

import android.os.Bundle;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.velvefen.express.R;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

/**
 * 编辑收件地址（与新增地址同一页面）
 */
public class Mine_Address_Edit extends My_Address_New {
	@ViewInject(R.id.address_new_title)
	private TextView address_new_title;

	private int position; // 地址列表里的位置
	private String address_id, is_default;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "position" must index the same list order the server returns here. It is read through
		// getExtras(), so the starting intent must carry extras.
		position = getIntent().getExtras().getInt("position");
		address_new_title.setText("编辑地址");
		address.addressList(m_id, this);
	}

	/** 保存：修改这条地址 */
	@Override
	protected void save(String consignee, String mobile, String addressa, String supplement_address) {
		// province, city, county, county_id, lat and lng are the inherited fields, loaded from the
		// list or changed in the parent form. address_id and is_default are passed back exactly as
		// loaded.
		address.editAddress(m_id, address_id, consignee, mobile, province, city, county, county_id,
				addressa, is_default, lat, lng, supplement_address, this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("addressList")) {
			List<Map<String, String>> mylist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			Map<String, String> item = mylist.get(position);
			address_id = item.get("address_id");
			is_default = item.get("is_default");
			lat = item.get("lat");
			lng = item.get("lng");
			province = item.get("province");
			city = item.get("city");
			county = item.get("county");
			county_id = item.get("county_id");
			address_new_consignee.setText(item.get("consignee"));
			address_new_mobile.setText(item.get("mobile"));
			address_new_area.setText(province + city + county);
			address_new_address.setText(item.get("address"));
			address_new_supplement.setText(item.get("supplement_address"));
		} else if (requestUrl.contains("editAddress")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// Any flag other than "success" leaves the screen open with no message.
			if (map.get("flag").equals("success")) {
				ToastUtils.show(this, "修改成功");
				ExitApplication.getInstance().removeActivity(this);
				finish();
			}
		}
	}
}
