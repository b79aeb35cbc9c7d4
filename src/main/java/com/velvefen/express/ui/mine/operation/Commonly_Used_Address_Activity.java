/*
 * Lists the member's saved addresses and lets the user add, edit, delete, set a default or pick
 * one. The address_type intent extra decides the item menu. With "2" the menu offers edit, delete
 * and choose, and choosing copies the row into the "test" preferences and returns RESULT_OK. With
 * "1" the menu offers set-default, edit and delete. onResume requests the list each time the
 * screen comes back, so changes made on the add or edit screens appear on return. onComplete tells
 * the list, delete and edit responses apart by URL, and after a successful delete or edit it
 * clears the list and requests it again.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Address;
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

public class Commonly_Used_Address_Activity extends BaseAty {

	@ViewInject(R.id.add_address)
	private FButton add_address;
	@ViewInject(R.id.address_listview)
	private ListView address_list;
	@ViewInject(R.id.address_back)
	private ImageView address_back;
	@ViewInject(R.id.no_address)
	private LinearLayout no_address;
	/**
	 * Request helper. This activity is passed to each call and handles the responses in
	 * onComplete.
	 */
	private Address address;
	private Boolean chesked = true;
	/**
	 * Replaced by each list response, and read by position in both the adapter and the item menus.
	 */
	private List<Map<String, String>> mylist;
	private String m_id;
	private List_Adapter adapter;
	private int select_id = 0;
	private String address_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the starting intent carries no extras, so starters must
		// supply address_type.
		address_type = extras.getString("address_type");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.commonly_used_address_activity;
	}

	@Override
	protected void initialized() {
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				MODE_PRIVATE);
		// Read once here; the same id is used for every list and edit request.
		m_id = sharedPreferences.getString("m_id", "");
		mylist = new ArrayList<Map<String, String>>();
		address = new Address();
		adapter = new List_Adapter();
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on each return, for example after My_Address_New or
		// Mine_Address_Edit finishes, so the list is reloaded without a result callback.
		address.addressList(m_id, this);
	}

	@Override
	@OnClick(value = { R.id.add_address, R.id.address_back })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.address_back:
			ExitApplication.getInstance().removeActivity(
					Commonly_Used_Address_Activity.this);
			finish();
			break;
		case R.id.add_address:
			startActivity(My_Address_New.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	@OnItemClick(value = { R.id.address_listview })
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Any address_type other than "1" or "2" leaves item taps without a menu.
		if (address_type.equals("2")) {
			showItemsDialog("请选择",
					new String[] { "编辑", "删除", "选择该地址" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent intent = new Intent(
										Commonly_Used_Address_Activity.this,
										Mine_Address_Edit.class);
								Bundle bundle = new Bundle();
								// Only the row position is passed to the edit screen, not the
								// row's data.
								bundle.putInt("position", position);
								intent.putExtras(bundle);
								startActivity(intent);
							} else if (which == 1) {
								// Deletion is by address_id. The result arrives in onComplete,
								// which reloads the list.
								String addressid = mylist.get(position).get(
										"address_id");
								address.deleteAddress(addressid,
										Commonly_Used_Address_Activity.this);
							} else if (which == 2) {
								SharedPreferences mySharedPreferences = getSharedPreferences(
										"test", MODE_PRIVATE);
								SharedPreferences.Editor editor = mySharedPreferences
										.edit();
								// Copies the chosen row into the shared "test" preferences field
								// by field, including lat and lng. commit writes them before the
								// result is set and the screen closes.
								editor.putString("province", mylist
										.get(position).get("province"));
								editor.putString("consignee", mylist
										.get(position).get("consignee"));
								editor.putString("city", mylist.get(position)
										.get("city"));
								editor.putString("county", mylist.get(position)
										.get("county"));
								editor.putString("address", mylist.get(position)
										.get("address"));
								editor.putString("county_id",
										mylist.get(position).get("county_id"));
								editor.putString("mobile", mylist.get(position)
										.get("mobile"));
								editor.putString("lat", mylist.get(position).get("lat"));
								editor.putString("lng", mylist.get(position).get("lng"));
								editor.commit();
								// Reuses the starting intent as the result data, with flag set to
								// true.
								Intent intent = getIntent();
								intent.putExtra("flag", true);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
		} else if (address_type.equals("1")) {
			showItemsDialog("请选择", new String[] { "设为默认地址", "编辑", "删除" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								String is_default = mylist.get(position).get(
										"is_default");
								// A request is sent only for a non-default row (is_default "0"); a
								// row that is already the default just shows a toast.
								if (is_default.equals("0")) {
									String address_id = mylist.get(position)
											.get("address_id");
									String consignee = mylist.get(position)
											.get("consignee");
									String mobile = mylist.get(position).get(
											"mobile");
									String province = mylist.get(position).get(
											"province");
									String city = mylist.get(position)
											.get("city");
									String county = mylist.get(position).get(
											"county");
									String county_id = mylist.get(position).get(
											"county_id");
									String addressa = mylist.get(position).get(
											"address");
									String lat = mylist.get(position).get("lat");
									String lng = mylist.get(position).get("lng");
									String supplement_address = mylist
											.get(position).get(
													"supplement_address");
									// Resends every field of the row unchanged, together with the
									// literal "1", so the request carries a full address record
									// rather than a single flag.
									address.editAddress(m_id, address_id,
											consignee, mobile, province, city,
											county, county_id, addressa, "1",
											lat, lng, supplement_address, Commonly_Used_Address_Activity.this);
								} else {
									ToastUtils.show(
											Commonly_Used_Address_Activity.this,
											"已经是默认地址");
								}
							} else if (which == 1) {
								Intent intent = new Intent(
										Commonly_Used_Address_Activity.this,
										Mine_Address_Edit.class);
								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								intent.putExtras(bundle);
								startActivity(intent);
							} else if (which == 2) {
								String addressid = mylist.get(position).get(
										"address_id");
								address.deleteAddress(addressid,
										Commonly_Used_Address_Activity.this);
							}
						}
					});
		}

	}

	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// A failed request of any kind shows the empty view and hides the list.
		no_address.setVisibility(View.VISIBLE);
		address_list.setVisibility(View.GONE);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		if (requestUrl.contains("addressList")) {
			// An empty response switches to the no_address view. Otherwise the adapter is attached
			// again so that it reads the new mylist.
			mylist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			if (mylist.isEmpty()) {
				no_address.setVisibility(View.VISIBLE);
				address_list.setVisibility(View.GONE);
			} else {
				no_address.setVisibility(View.GONE);
				address_list.setVisibility(View.VISIBLE);
				address_list.setAdapter(adapter);
			}
		}
		if (requestUrl.contains("deleteAddress")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			String flag = map.get("flag");
			if (flag.equals("success")) {
				ToastUtils.show(Commonly_Used_Address_Activity.this, "删除成功");
				if (mylist != null) {
					// Clearing and notifying first empties the visible list, and the new
					// addressList response then refills it.
					mylist.clear();
					adapter.notifyDataSetChanged();
					address.addressList(m_id, this);
				}

			}
		}
		if (requestUrl.contains("editAddress")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			String flag = map.get("flag");
			if (flag.equals("success")) {
				ToastUtils.show(Commonly_Used_Address_Activity.this, "设置成功");
				if (mylist != null) {
					mylist.clear();
					adapter.notifyDataSetChanged();
					address.addressList(m_id, this);
				}
			}
		}
	}

	private class List_Adapter extends BaseAdapter {
		private Holder_List holder;

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return mylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> item = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(
						Commonly_Used_Address_Activity.this).inflate(
						R.layout.commonly_used_address_activity_item, null);
				holder = new Holder_List();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder_List) convertView.getTag();
			}
			holder.address_item_name.setText(item.get("consignee"));
			holder.address_item_phone.setText(item.get("mobile"));
			// The full address line is province, city, county, address and supplement_address
			// joined with no separators.
			holder.address_item_address_xiangxi.setText(item.get("province")
					+ item.get("city") + item.get("county")
					+ item.get("address") + item.get("supplement_address"));
			System.out.println("1111111111111======================"+item.get("is_default"));
			// For is_default values "1" and "0", both branches set the marker, the background and
			// all three text colours. A recycled row therefore does not keep the previous row's
			// highlighting.
			if (item.get("is_default").equals("1")) {
				holder.address_item_seleck.setVisibility(View.VISIBLE);
				holder.select_address.setBackgroundColor(Color.parseColor("#7B84B1"));
				holder.address_item_name.setTextColor(Color.parseColor("#FFFFFF"));
				holder.address_item_phone.setTextColor(Color.parseColor("#FFFFFF"));
				holder.address_item_address_xiangxi.setTextColor(Color.parseColor("#FFFFFF"));
			}else if(item.get("is_default").equals("0")){
				holder.address_item_seleck.setVisibility(View.GONE);
				holder.select_address.setBackgroundColor(Color.parseColor("#FFFFFF"));
				holder.address_item_name.setTextColor(Color.parseColor("#343232"));
				holder.address_item_phone.setTextColor(Color.parseColor("#343232"));
				holder.address_item_address_xiangxi.setTextColor(Color.parseColor("#343232"));
			}
			return convertView;
		}

		/**
		 * Holds the views of one row, filled by ViewUtils.inject from the row layout and stored as
		 * the row's tag.
		 */
		class Holder_List {
			@ViewInject(R.id.address_item_name)
			public TextView address_item_name;
			@ViewInject(R.id.address_item_phone)
			public TextView address_item_phone;
			@ViewInject(R.id.address_item_address_xiangxi)
			public TextView address_item_address_xiangxi;
			@ViewInject(R.id.address_item_seleck)
			public ImageView address_item_seleck;
			@ViewInject(R.id.select_address)
			private RelativeLayout select_address;
		}
	}

}
