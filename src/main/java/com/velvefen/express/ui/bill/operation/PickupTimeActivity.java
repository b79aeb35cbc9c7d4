/*
 * Collects the details of a pickup order (pickup and delivery time windows, goods type, vehicle,
 * sender address and a remark), checks them, writes them to the "test" SharedPreferences and opens
 * OrderRewardActivity. onCreate starts two requests, for the default address and the goods-type
 * list, and onComplete routes each reply by its URL to fill the address fields and the goods-type
 * choices. Choosing another address goes through Commonly_Used_Address_Activity, whose result is
 * read back from the same preferences in onActivityResult. Image files returned to this screen are
 * kept in two static lists, and the files in list are deleted from disk in onDestroy.
 */
package com.velvefen.express.ui.bill.operation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.fendetra.express.http.Address;
import com.fendetra.express.http.GoodsType;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.index.operation.My_Dialog_Time;
import com.velvefen.express.ui.mine.operation.Commonly_Used_Address_Activity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.view.AddImageGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PickupTimeActivity extends BaseAty {

	@ViewInject(R.id.pickup_time_img_back)
	private ImageView pickup_time_img_back;// 返回键

	@ViewInject(R.id.pickup_time_layouttime_time4)
	private TextView pickup_time_layouttime_time4;// 取货时间的Text

	@ViewInject(R.id.pickup_time_layouttime_time3)
	private TextView pickup_time_layouttime_time3;// 送达时间的Text

	@ViewInject(R.id.pickup_time_textaddress)
	private TextView pickup_time_textaddress;// 地址的Text

	@ViewInject(R.id.pickup_time_text_type)
	private TextView pickup_time_text_type;// 物品类型

	@ViewInject(R.id.pickup_time_type_traffic)
	private TextView pickup_time_type_traffic;// 交通工具显示的Text

	@ViewInject(R.id.pickup_time_layouttype)
	private TextView pickup_time_layouttype;// 类型的弹出框

	@ViewInject(R.id.pickup_time_gridview)
	private AddImageGridView pickup_time_gridview;

	@ViewInject(R.id.beizhu)
	private EditText beizhu;


	/**
	 * Matched in onActivityResult so that only the address picker's result refreshes the sender
	 * fields.
	 */
	private final int REQUSE_ADDRESS = 564;// 地址请求码

	// 声明原始数据
	private String m_id;
	private String mobile;


	@Override
	@OnClick({ R.id.pickup_time_img_back, R.id.pickup_time_layoutaddress, R.id.pickup_time_layouttype,
			R.id.pickup_time_layouttime2, R.id.pickup_time_layoutaddress, R.id.pickup_time_relayout_type,
			R.id.pickup_time_fbut, R.id.pickup_time_layouttime, R.id.pickup_time_img })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回
		case R.id.pickup_time_img_back:
			finish();
			break;

		case R.id.pickup_time_layouttime:// 选取时间弹出框
			// timeChoice records which picker was opened last: 1 for pickup, 2 for delivery.
			new My_Dialog_Time().poptime(this, pickup_time_layouttime_time4);
			timeChoice = 1;
			break;

		case R.id.pickup_time_layouttime2:// 送达时间
			new My_Dialog_Time().poptime2(this, pickup_time_layouttime_time3);
			// This comparison runs right after the dialog is shown, so it sees the texts as they
			// were before the user picks anything in it.
			if (pickup_time_layouttime_time3.getText().toString()
					.equals(pickup_time_layouttime_time4.getText().toString())) {
				ToastUtils.show(this, "送达时间要大于取货时间");
			}
			timeChoice = 2;
			break;
		case R.id.pickup_time_layouttype:// 选择货物类型
			showItemsDialog("请选择", item1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// item1 is filled only in onComplete from the goods-type list reply, so the
					// choices offered here are the server's type names.
					pickup_time_text_type.setText(item1[which]);
				}
			});
			break;
		case R.id.pickup_time_relayout_type:// 选择交通工具
			final CharSequence[] item = { "电瓶车/摩托车", "四轮货运车" };
			showItemsDialog("请选择",item,new DialogInterface.OnClickListener() {
				private String or_type;
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//判断用户类型
					SharedPreferences sp_test = getSharedPreferences("test",MODE_APPEND);
					or_type = sp_test.getString("or_type", "");
			        // For or_type "1" with jtgj "1" the vehicle is always set to the two-wheeler
			        // entry, whatever row was tapped; every other user gets the tapped row.
			        if (or_type.equals("1")) {
			        	
			        	String jtgj = sp_test.getString("jtgj", "");
			        	
			        	if (jtgj.equals("1")) {
			        		pickup_time_type_traffic.setText("电瓶车/摩托车");
			        	}else {
							pickup_time_type_traffic.setText(item[which]);
						}
					}else {
						pickup_time_type_traffic.setText(item[which]);
					}
				}
			});

			break;
		case R.id.pickup_time_img:// 有问必答
			startActivity(WhyTrafficActivity.class, null);
			break;
		case R.id.pickup_time_layoutaddress:// 选择地址
			Bundle bundle=new Bundle();
			// Tells the picker to run with address_type "2"; the chosen address comes back through
			// onActivityResult under REQUSE_ADDRESS.
			bundle.putString("address_type", "2");
			startActivityForResult(Commonly_Used_Address_Activity.class, bundle,REQUSE_ADDRESS);
			break;
		case R.id.pickup_time_fbut:// 发布
			SharedPreferences sp_test = getSharedPreferences("test",MODE_APPEND);
			SharedPreferences.Editor edit = sp_test.edit();
			//校验时间
			if (!pickup_time_layouttime_time4.getText().toString().equals("请选择时间")) {
				// "立即取货" means pickup now: the flag becomes "1" and the window is blanked, and
				// data keeps whatever value it had before.
				if (!pickup_time_layouttime_time4.getText().toString().equals("立即取货")&&!pickup_time_layouttime_time4.getText().toString().equals("请选择时间")) {
					if (!pickup_time_layouttime_time4.getText().toString().contains("选择时间")) {
						collect_time_flag="0";
							// The text is read as day-start~end; for example "今天-09:00~10:00"
							// gives data "今天", then "09:00~10:00" splits on "~" into start "09:00"
							// and end "10:00".
							String[] split = pickup_time_layouttime_time4.getText().toString().split("-");
						data= split[0];
						String[] split2 = split[1].split("~");
						collect_time_start = split2[0];
						collect_time_end = split2[1];
					}else {
						ToastUtils.show(this, "请选择取货时间");
						break;
					}
				}else {
					collect_time_flag="1";
					collect_time_start = "";
					collect_time_end = "";
				}
				
				// Delivery text is parsed the same way into data2 and the delivery window; "立即送达"
				// sets delivery_time_flag to "1" with an empty window.
				if (!pickup_time_layouttime_time3.getText().toString().equals("请选择时间")&&!pickup_time_layouttime_time3.getText().toString().contains("选择时间")) {
					if (!pickup_time_layouttime_time3.getText().toString().equals("立即送达")&&!pickup_time_layouttime_time3.getText().toString().equals("请选择时间")) {
						delivery_time_flag="0";
						String[] split = pickup_time_layouttime_time3.getText().toString().split("-");
						data2= split[0];
						String[] split2 = split[1].split("~");
						delivery_time_start = split2[0];
						delivery_time_end = split2[1];
					}else {
						delivery_time_flag="1";
						delivery_time_start = "";
						delivery_time_end = "";
					}
					
					// Identical pickup and delivery texts are rejected, and so is a delivery "今天"
					// after a pickup "明天"; other orderings are not compared.
					if (!pickup_time_layouttime_time3.getText().toString().equals(pickup_time_layouttime_time4.getText().toString())) {
						if (pickup_time_layouttime_time4.getText().toString().contains("明天")&&pickup_time_layouttime_time3.getText().toString().contains("今天")) {
							ToastUtils.show(this, "送达时间要大于取货时间");
						}else {
							if (!pickup_time_text_type.getText().toString().equals("请选择物品类型")) {
								type_name = pickup_time_text_type.getText().toString();
								if (!pickup_time_type_traffic.getText().toString().equals("请选择交通工具")) {
									transportation = pickup_time_type_traffic.getText().toString();
									// The sender fields are copied from whichever address was
									// loaded last, either the default address reply or the picker
									// result.
									if (!pickup_time_textaddress.getText().toString().equals("选择地址")) {
										sender_province = province;
										sender_city = city;
										sender_county = county;
										sender_address = address;
										sender_county_id = county_id;
										sender_name = consignee;
										sender_mobile = mobile_2;
										// If the remark still reads "您有什么要吩咐的", this branch does
										// not run and nothing is saved or opened.
										if (!beizhu.getText().toString().equals("您有什么要吩咐的")) {
											
											remark = beizhu.getText().toString();
											// Every value goes into "test" under the same name as
											// its field, and commit writes it synchronously before
											// OrderRewardActivity starts.
											edit.putString("data", data);
											edit.putString("data2", data2);
											edit.putString("collect_time_flag", collect_time_flag);
											edit.putString("collect_time_start", collect_time_start);
											edit.putString("collect_time_end", collect_time_end);
											edit.putString("delivery_time_flag", delivery_time_flag);
											edit.putString("delivery_time_start", delivery_time_start);
											edit.putString("delivery_time_end", delivery_time_end);
											edit.putString("type_name", type_name);
											edit.putString("transportation", transportation);
											edit.putString("sender_province", sender_province);
											edit.putString("sender_city", sender_city);
											edit.putString("sender_county", sender_county);
											edit.putString("sender_address", sender_address);
											edit.putString("remark", remark);
											edit.putString("sender_county_id", sender_county_id);
											edit.putString("sender_mobile", sender_mobile);
											edit.putString("sender_name", sender_name);
											edit.putString("lng", lng);
											edit.putString("lat", lat);
											edit.putString("supplement_address", supplement_address);
											edit.commit();
											startActivity(OrderRewardActivity.class, null);
										}
									}else {
										ToastUtils.show(this, "请选择发单信息");
									}
								}else {
									ToastUtils.show(this, "请选择交通工具");
									}
							}else {
								ToastUtils.show(this, "请选择物品类型");
								}
						}
					}else {
						ToastUtils.show(this, "送达时间要大于取货时间");
						}
				}else {
					ToastUtils.show(this, "请选择送达时间");
					}
			}else {
				ToastUtils.show(this, "请选择取货时间");
				}
			break;
		default:
			break;
		}
	}

	/**
	 * These hold the order values assembled in the publish branch; each is stored under its own
	 * name in the "test" preferences.
	 */
	private String data;
	private String data2;
	private String collect_time_flag;
	private String collect_time_start;
	private String collect_time_end;
	private String delivery_time_flag;
	private String delivery_time_start;
	private String delivery_time_end;
	private String type_name;
	private String transportation;
	private String sender_province;
	private String sender_city;
	private String sender_county;
	private String sender_address;
	private String remark;
	private String sender_county_id;
	private String sender_mobile;
	private String sender_name;
	private String lng;// 经度
	private String lat;// 纬度
	private String supplement_address;
	/**
	 * Goods-type names in server order; this stays null until the goods-type list reply has
	 * arrived.
	 */
	CharSequence[] item1;
	private String countys_id;
	private String cities_name;
	private String countries_name;
	private String ccities_name;
	private String zhuangtai;
	private String day;
	private String time;
	private int timeChoice = 0;// 最近选择的是取货时间(1)还是送达时间(2)
	private Address add_list;
	private List<Map<String, String>>list_goods;
	private GoodsType goodsType;
	/**
	 * add_list and goodsType must be non-null here; they are assigned in initialized(). Both
	 * replies come back through onComplete or onError.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		showProgressDialog();
		m_id = sp.getString("m_id", "");
		add_list.getDefaultAddress(m_id,this);
		goodsType.goodsTypeList(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_pickup_time;
	}

	@Override
	protected void initialized() {
		// list and picture are static, so each creation of this activity replaces the lists that
		// any earlier instance held.
		list = new ArrayList<>();
		picture = new ArrayList<>();
		goodsType = new GoodsType();
		add_list = new Address();
		list_goods = new ArrayList<Map<String,String>>();
	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onError(Map<String, String> errors) {
		super.onError(errors);
		// A failed request leaves the address label at its prompt text.
		pickup_time_textaddress.setText("请选择地址");
	}
	private Map<String,String>list_add;
	private String address;
	private String county_id;
	private String consignee;
	private String mobile_2;
	private String province;
	private String city;
	private String county;
	private String addresss;
	@Override
	public void onComplete(String url, String json) {
		super.onComplete(url, json);
		// Both requests report back to this method, and the URL substring decides which reply is
		// being handled.
		if (url.contains("goodsTypeList")) {
			//获取物品类型列表
			list_goods = JSONUtils.parseKeyAndValueToMapList(json);
			// The array is sized to the reply, so an empty list leaves item1 empty and the type
			// label unchanged.
			item1 = new CharSequence[list_goods.size()];
			for (int i = 0; i < list_goods.size(); i++) {
				item1[i] = list_goods.get(i).get("type_name");
			}
			if (item1.length > 0) {
				pickup_time_text_type.setText(item1[0]);
			}
		}
		if (url.contains("getDefaultAddress")) {
			list_add = JSONUtils.parseKeyAndValueToMap(json);
			// A null map means the default-address reply parsed to nothing; the label falls back
			// to its prompt and the previous field values stay.
			if (list_add==null) {
				pickup_time_textaddress.setText("请选择地址");
			}else {
				pickup_time_textaddress.setText(list_add.get("address"));
				//重新赋值
				province = list_add.get("province");
				city = list_add.get("city");
				county = list_add.get("county");
				address = list_add.get("address");
				county_id = list_add.get("county_id");
				consignee = list_add.get("consignee");
				mobile_2 = list_add.get("mobile");
				
				lat = list_add.get("lat");
				lng = list_add.get("lng");
				supplement_address = list_add.get("supplement_address");
				
			}
		}
        
	}


	// 获取图片回调
	public static List<File> list;
	public static List<File> picture;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the current address and image lists stay as they were.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case REQUSE_ADDRESS:
				System.out.println("addresss=======================================");
				if (data!=null) {
					// The picker's Intent carries only the flag; the address itself is read from
					// the "test" preferences under the same key names that onComplete uses for the
					// JSON reply.
					if (data.getBooleanExtra("flag", false)) {
						SharedPreferences sp_test = getSharedPreferences("test", MODE_PRIVATE);
						county_id = sp_test.getString("county_id", "");
						address = sp_test.getString("address", "");
						county = sp_test.getString("county", "");
						city = sp_test.getString("city", "");
						province = sp_test.getString("province", "");
						consignee = sp_test.getString("consignee", "");
						mobile_2 = sp_test.getString("mobile", "");
						lat = sp_test.getString("lat", "");
						lng = sp_test.getString("lng", "");
						supplement_address = sp_test.getString("supplement_address", "");
						// 地址
						pickup_time_textaddress.setText(address);
						// 重新给自己要上传的数据赋值
						sender_province = province;
						sender_city = city;
						sender_county = county;
						sender_address = addresss;
						sender_county_id = county_id;
						sender_name = consignee;
						sender_mobile = mobile_2;
					}
				}
				break;
			// 2083 is the request code for an image result; the File extra is appended to both
			// static lists, and the grid redraws from list.
			case 2083:// 获取图片回调
				if (data!=null) {
					list.add((File) data.getSerializableExtra("file"));
					picture.add((File) data.getSerializableExtra("file"));
					pickup_time_gridview.getAdapter().display(list);
				}
				break;

			default:
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 删除图片缓存
		for (File file : list) {
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
