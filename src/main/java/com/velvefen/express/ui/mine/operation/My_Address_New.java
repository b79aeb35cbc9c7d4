/*
 * A form for adding a delivery address. On save it checks the fields and sends them with the
 * member id and the cached location. The area is picked through a chain of up to three list
 * dialogs. A tap on the area field asks for the top level. Each area response opens a dialog, and
 * each choice asks for the next level down. Responses come back through onComplete and are told
 * apart by a substring of the request URL. A successful addAddress reply closes the screen.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

/**
 * 新增收件地址
 */
public class My_Address_New extends BaseAty {
	@ViewInject(R.id.address_new_back)
	private ImageView address_new_back;
	@ViewInject(R.id.address_new_consignee)
	protected EditText address_new_consignee; // 收件人
	@ViewInject(R.id.address_new_mobile)
	protected EditText address_new_mobile; // 手机号
	@ViewInject(R.id.address_new_area)
	protected TextView address_new_area; // 所在地区
	@ViewInject(R.id.address_new_address)
	protected EditText address_new_address; // 详细地址
	@ViewInject(R.id.address_new_supplement)
	protected EditText address_new_supplement; // 补充地址
	@ViewInject(R.id.address_new_save)
	private FButton address_new_save;

	/**
	 * Created in initialized. It sends both the area lookups and the final addAddress request,
	 * with this activity passed as the callback.
	 */
	protected Address address;
	protected String m_id, lat, lng;
	/**
	 * These start empty and are filled one level at a time by the area dialog. An empty county_id
	 * means the pick did not reach the county level, so save refuses.
	 */
	protected String province = "", city = "", county = "", county_id = "";
	/**
	 * The area response handler reads this to decide which level the chosen item fills. It goes up
	 * by one after each request for a lower level.
	 */
	private int area_level; // 0 省 1 市 2 区县

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.my_address_new;
	}

	@Override
	protected void initialized() {
		// Both values default to "" when the keys are absent. Empty values are sent to the server
		// unchanged.
		SharedPreferences sharedPreferences = getSharedPreferences("test", MODE_PRIVATE);
		m_id = sharedPreferences.getString("m_id", "");
		// 当前定位
		lat = sharedPreferences.getString("lat", "");
		lng = sharedPreferences.getString("lng", "");
		address = new Address();
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick({ R.id.address_new_back, R.id.address_new_area, R.id.address_new_save })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.address_new_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.address_new_area:
			// Each tap restarts the chain at the province level. The top level is asked for with
			// parent id "0", and later levels pass the chosen area_id.
			area_level = 0;
			address.area("0", this);
			break;
		case R.id.address_new_save:
			String consignee = address_new_consignee.getText().toString().trim();
			String mobile = address_new_mobile.getText().toString().trim();
			String addressa = address_new_address.getText().toString().trim();
			String supplement_address = address_new_supplement.getText().toString().trim();
			// The checks run in this order, and only the first missing field is reported. The area
			// is judged by county_id, not by the label, so a province or city alone does not pass.
			if (consignee.equals("")) {
				ToastUtils.show(this, "请输入收件人");
			} else if (mobile.equals("")) {
				ToastUtils.show(this, "请输入手机号");
			} else if (county_id.equals("")) {
				ToastUtils.show(this, "请选择所在地区");
			} else if (addressa.equals("")) {
				ToastUtils.show(this, "请输入详细地址");
			} else {
				save(consignee, mobile, addressa, supplement_address);
			}
			break;
		default:
			break;
		}
	}

	/** 保存：新增地址 */
	protected void save(String consignee, String mobile, String addressa, String supplement_address) {
		// lat and lng are whatever was cached in preferences and may be empty strings.
		address.addAddress(m_id, consignee, mobile, province, city, county, county_id,
				addressa, "0", lat, lng, supplement_address, this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("addAddress")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// Any flag other than success shows nothing and leaves the form open.
			if (map.get("flag").equals("success")) {
				ToastUtils.show(this, "添加成功");
				ExitApplication.getInstance().removeActivity(this);
				finish();
			}
		} else if (requestUrl.contains("area")) {
			final List<Map<String, String>> area_list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// With no children the chain simply stops. For example, if a city has no counties,
			// county_id stays empty and save stays blocked.
			if (area_list.isEmpty()) {
				return;
			}
			String[] names = new String[area_list.size()];
			for (int i = 0; i < area_list.size(); i++) {
				names[i] = area_list.get(i).get("area_name");
			}
			showItemsDialog("请选择", names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String area_name = area_list.get(which).get("area_name");
					String area_id = area_list.get(which).get("area_id");
					// Trace: at level 0 a province is stored and city, county and county_id are
					// cleared, so an earlier full pick cannot survive a new province. Level 1
					// stores the city. Level 2 stores the county and its id.
					if (area_level == 0) {
						province = area_name;
						city = "";
						county = "";
						county_id = "";
					} else if (area_level == 1) {
						city = area_name;
					} else {
						county = area_name;
						county_id = area_id;
					}
					// The label joins the parts with no separator and shows only the levels chosen
					// so far.
					address_new_area.setText(province + city + county);
					// Children are requested only after the province and city picks. The county
					// pick ends the chain.
					if (area_level < 2) {
						area_level++;
						address.area(area_id, My_Address_New.this);
					}
				}
			});
		}
	}
}
