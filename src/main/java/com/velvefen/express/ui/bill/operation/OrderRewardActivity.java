/*
 * Builds and submits a reward order from a draft that earlier screens saved in the "test"
 * SharedPreferences. onResume reloads the draft every time the screen is shown and fills the
 * sender, recipient, goods type, vehicle, time and remark views. When the stored time slots are
 * not immediate, it prefixes them with today's or tomorrow's date. The submit button checks the
 * price and the rules checkbox, then passes every field to Order.addOrder with this activity as
 * the callback. onComplete stores the returned order id and opens the order list, the home screen
 * or the payment screen, depending on bargain_choice.
 */
package com.velvefen.express.ui.bill.operation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.fendetra.express.http.Order;
import com.fendetra.express.http.Test;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.MainActivity;
import com.velvefen.express.ui.mine.operation.Mine_Bill;
import com.velvefen.express.ui.order.operation.popup.Order_Image_Blow_Up;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tianxund.widget.LineBreakLayout;
import com.milatec.frame.image.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 赏金下单
 *
 */
public class OrderRewardActivity extends BaseAty  implements RadioGroup.OnCheckedChangeListener{
           	
			/**
			 * This activity is the group's listener, so every check() call here or by the user
			 * updates bargain_choice through onCheckedChanged.
			 */
			@ViewInject(R.id.order_reward_radiogroup)
			private RadioGroup order_reward_radiogroup;
			/**
			 * Read in onResume. The value "1" locks the group on the second option and makes the
			 * first option unclickable.
			 */
			private String or_type;
			private String is_bargain;
			
			private String del_id;
			//地址
			private String consignee_name;
			private String consignee_mobile;
			private String consignee_province;
			private String consignee_city;
			private String consignee_county;
			private String consignee_address;
			private String consignee_addr_type;
			/**
			 * Recipient address photos. initialized() replaces this list with
			 * TakePhotoActivity.consignee_addr_pic when chuanzhi is "1".
			 */
			private List<File> consignee_addr_pic;
			
			//物品分类 运输工具
			private String type_name,transportation;
			
			//取货时间
			private String collect_time_flag,collect_time_start,collect_time_end;
			//送达时间
			private String delivery_time_flag,delivery_time_start,delivery_time_end;
			
			//寄件人姓名 电话
			private String sender_mobile;
			private String sender_name;
			//省市县地址
			private String sender_province;
			private String sender_city;
			private String sender_county;
			private String sender_county_id;
			//寄件人详细地址
			private String sender_address;
			private String supplement_address;
			private String add_xiangxi;
			//备注
			private String remark;
			/**
			 * Assigned in initialized() to the same list object as PickupTimeActivity.picture, so
			 * both names refer to one list.
			 */
			private List<File> goods_picture;	
			//价格
			private String order_price;
			//经度和维度
			private String lat;
			private String m_id;
			private String m_type;
			private String lng;
			private GeocodeSearch geocoderSearch;
			LatLonPoint latlng;
			
			@ViewInject(R.id.order_reward_edit)private EditText order_reward_edit;	
			@ViewInject(R.id.trific_type)private TextView trific_type;
			@ViewInject(R.id.good_type)private TextView good_type;
			@ViewInject(R.id.order_reward_timer)private TextView order_reward_timer;
			@ViewInject(R.id.order_reward_shoujiantimer)private TextView order_reward_shoujiantimer;
			@ViewInject(R.id.order_reward_image_layout)private  LineBreakLayout order_reward_image_layout;
			@ViewInject(R.id.order_reward_addresses)private TextView order_reward_addresses;//地址
			@ViewInject(R.id.order_reward_names)private TextView order_reward_names;//姓名
			@ViewInject(R.id.order_reward_phone)private TextView order_reward_phone;//电话
			@ViewInject(R.id.order_reward_checkbox)private CheckBox order_reward_checkbox;//勾选项
			
			//判断文字是指定还是议价
			private int bargain_choice=1;
			/**
			 * check1 maps to bargain_choice 1 and check2 to 2. Submit turns these into is_bargain
			 * "1" and "0".
			 */
			@ViewInject(R.id.order_reward_check1)private RadioButton order_reward_check1;
			@ViewInject(R.id.order_reward_check2)private RadioButton order_reward_check2;
			private ImageView image;
			@ViewInject(R.id.tupian_linear)private LinearLayout tupian_linear;
			/**
			 * Read once in initialized(). When it is "1", the address photos come from
			 * TakePhotoActivity and submit may blank the text recipient fields.
			 */
			private String chuanzhi;
			@ViewInject(R.id.order_reward_tv_beizhunei)	private TextView order_reward_tv_beizhunei;
			@ViewInject(R.id.order_reward_tv_img)private TextView order_reward_tv_img;
			/**
			 * When it is "1", submit keeps the text recipient fields even if address photos exist.
			 */
			private String zhidingpsy;
			private ImageLoader imageLoader;
			private Order order;
			private Test test;
			/**
			 * Sent to UseRulesActivity as the "chooes" extra: "1" from the why button, "2" from
			 * either rules entry.
			 */
			private String chooes;//规则类型
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				// The listener is registered before check(), so this initial check already runs
				// onCheckedChanged and sets bargain_choice to 1.
				order_reward_radiogroup.setOnCheckedChangeListener(this);
				order_reward_radiogroup.check(R.id.order_reward_check1);
				
				
				// Shows the picture strip only when goods pictures exist. An empty or null list
				// hides it instead.
				if (goods_picture!=null&&!goods_picture.isEmpty()) {
					
					tupian_linear.setVisibility(View.VISIBLE);
					 switchSearchKey(goods_picture);
					 //收件人信息都传空字符串
					 consignee_name="";
						consignee_mobile="";
						 consignee_province="";
						consignee_city="";
					 consignee_county="";
					consignee_address="";
					supplement_address = "";
				}else{
				
					tupian_linear.setVisibility(View.GONE);
				}
			
				
			}
			/**
			 * Every draft value is read again from preferences here, so changes made on other
			 * screens appear when the user comes back.
			 */
			protected void onResume() {
				super.onResume();
				//获得SharedPreferences
				SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_APPEND);
				m_id = sharedPreferences.getString("m_id", "");
				consignee_addr_type = sharedPreferences.getString("consignee_addr_type", "");
				or_type = sharedPreferences.getString("or_type", "");
				 // getString defaults to "", so or_type is never null and equals() cannot throw
				 // here.
				 if (or_type.equals("1")) {
					order_reward_check1.setClickable(false);
					order_reward_radiogroup.check(R.id.order_reward_check2);
					showToast("指定配送员不能议价");
				}else {
					order_reward_check1.setClickable(true);
					// Re-checks the button that matches bargain_choice, so the user's earlier
					// choice survives leaving and returning to the screen.
					order_reward_radiogroup.check(bargain_choice == 2 ? R.id.order_reward_check2 : R.id.order_reward_check1);// 保留用户的选择
				}
				del_id = sharedPreferences.getString("del_id", "");
				consignee_name = sharedPreferences.getString("consignee_name", "");
				consignee_mobile = sharedPreferences.getString("consignee_mobile", "");
				consignee_province = sharedPreferences.getString("consignee_province", "");
				consignee_city = sharedPreferences.getString("consignee_city", "");
				consignee_county = sharedPreferences.getString("consignee_county", "");
				consignee_address = sharedPreferences.getString("consignee_address", "");
				type_name = sharedPreferences.getString("type_name", "");
				transportation = sharedPreferences.getString("transportation", "");
				sender_name = sharedPreferences.getString("sender_name", "");
				sender_mobile = sharedPreferences.getString("sender_mobile", "");
				sender_province = sharedPreferences.getString("sender_province", "");
				sender_city = sharedPreferences.getString("sender_city", "");
				sender_county = sharedPreferences.getString("sender_county", "");
				sender_county_id = sharedPreferences.getString("sender_county_id", "");
				sender_address = sharedPreferences.getString("sender_address", "");
				supplement_address = sharedPreferences.getString("supplement_address", "");
				// Full sender address without supplement_address. The visible address line further
				// down appends supplement_address.
				add_xiangxi=sender_province+sender_city+sender_county+sender_address;
				remark = sharedPreferences.getString("remark", "");
				lng = sharedPreferences.getString("lng", "");//经度
				lat = sharedPreferences.getString("lat", "");//纬度
				System.out.println("======================================="+lat);
				System.out.println("======================================="+lng);
				collect_time_flag = sharedPreferences.getString("collect_time_flag", "");
				collect_time_start = sharedPreferences.getString("collect_time_start", "");
				collect_time_end = sharedPreferences.getString("collect_time_end", "");
				
				delivery_time_flag = sharedPreferences.getString("delivery_time_flag", "");
				delivery_time_start = sharedPreferences.getString("delivery_time_start", "");
			    delivery_time_end = sharedPreferences.getString("delivery_time_end", "");
				good_type.setText(type_name);
				trific_type.setText(transportation);
				//实时取货
				if (collect_time_flag.equals("1")) {
					order_reward_timer.setText("立即取货");
				}else {// 用户自选时间
			    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
				Calendar now = Calendar.getInstance();  
				String getda=sharedPreferences.getString("data", "");
				if ("今天".equals(getda)) {  
					//获取当前时间  
					String time = formatter.format(Calendar.getInstance().getTime());  
					order_reward_timer.setText(time+" "+collect_time_start+"-"+collect_time_end);
					//回传用
					collect_time_start=time+" "+collect_time_start;
					collect_time_end=time+" "+collect_time_end;
				} else { 
					// Adding one day of year on the last day of a year rolls over into the next
					// year, because Calendar is lenient by default.
					now.add(Calendar.DAY_OF_YEAR, 1);  
					//获取明天的时间  
					String time2 = formatter.format(now.getTime());  
					order_reward_timer.setText(time2+" "+collect_time_start+"-"+collect_time_end);
					//回传用
					collect_time_start=time2+" "+collect_time_start;
					collect_time_end=time2+" "+collect_time_end;
				}  
			}
				
			order_reward_addresses.setText(sender_province+sender_city+sender_county+sender_address+supplement_address);
			order_reward_names.setText(sender_name);
			order_reward_phone.setText(sender_mobile);
				//送达时间
			if (delivery_time_flag.equals("1")) {
					order_reward_shoujiantimer.setText("立即送达");
			}else {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
				Calendar now = Calendar.getInstance();  
				String getda=sharedPreferences.getString("data2", "");
				if ("今天".equals(getda)) {  
					//获取当前时间  
					String time = formatter.format(Calendar.getInstance().getTime()); 
					order_reward_shoujiantimer.setText(time+" "+delivery_time_start+"-"+delivery_time_end);
					//回传用
					delivery_time_start=time+" "+delivery_time_start;
					delivery_time_end=time+" "+delivery_time_end;
				} else { 
					now.add(Calendar.DAY_OF_YEAR, 1);  
					//获取明天的时间  
					String time2 = formatter.format(now.getTime());  
					order_reward_shoujiantimer.setText(time2+" "+delivery_time_start+"-"+delivery_time_end);
					//回传用
					delivery_time_start=time2+" "+delivery_time_start;
					delivery_time_end=time2+" "+delivery_time_end;
				} 
			}
			//s收件地址类型：1文字 2图片
			 if (consignee_addr_type.equals("1")) {
				 order_reward_tv_img.setCompoundDrawables(null, null, null, null);
				 order_reward_tv_img.setText("送达地址："+consignee_province+
							consignee_city+consignee_county+consignee_address+"\n姓        名："
							+consignee_name+"\n电        话："+consignee_mobile);
				}
			
			
			order_reward_tv_beizhunei.setText(remark);
				
			}
			//赏金下单图片
			private void switchSearchKey(final List<File> keys){
				// The container is cleared first, so calling this again shows each file once, not
				// twice.
				order_reward_image_layout.removeAllViews();
				
			    LayoutInflater inflaterDl = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					for (int i = 0; i < keys.size(); i++) {
						// Each file gets a freshly inflated item. After the loop, the image field
						// points at the last thumbnail.
						RelativeLayout    flaterView =(RelativeLayout) inflaterDl.inflate(R.layout.item_order_reward, null);
						image = (ImageView) flaterView
								.findViewById(R.id.order_reward_img1);
						// Loads the thumbnail from the file's absolute path through the shared
						// ImageLoader created in initialized().
						imageLoader.disPlay(image, keys.get(i).getAbsolutePath());
						
						order_reward_image_layout.addView(flaterView);
						
					}
			    	    
		
			   }
			
			@Override
			protected int getLayoutResId() {
				return R.layout.activity_order_reward;
			}

			@Override
			protected void initialized() {
				
				// chuanzhi and zhidingpsy are read only here, unlike the draft values that
				// onResume refreshes.
				SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_APPEND);
				chuanzhi = sharedPreferences.getString("chuanzhi", "");
				zhidingpsy = sharedPreferences.getString("zhidingpsy", "");
				order = new Order();
				goods_picture = new ArrayList<File>();
				// This replaces the empty list from the previous line. The field now shares
				// PickupTimeActivity's static list rather than copying it.
				goods_picture = PickupTimeActivity.picture;
				consignee_addr_pic = new ArrayList<File>();
				if (chuanzhi.equals("1")) {
					consignee_addr_pic = TakePhotoActivity.consignee_addr_pic;
				}
				test = new Test();
				imageLoader = new ImageLoader(OrderRewardActivity.this);
			}

			@Override
			protected void requestData(){
				 
			 }

			@Override
			public void onComplete(String requestUrl, String jsonStr) {
					
				super.onComplete(requestUrl, jsonStr);
				// The reply is parsed into a flat map. Only a "flag" of "success" triggers the
				// success handling. On success the returned "or_id" is committed to the shared
				// preferences.
				Map<String, String> result = JSONUtils.parseKeyAndValueToMap(jsonStr);
				if(result.get("flag").equals("success")){
					ToastUtils.show(this, "发单成功");
				SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_APPEND);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("or_id", result.get("or_id"));
				editor.commit();
				// Choice 1 shows a dialog offering the order list or the home screen. Choice 2
				// goes straight to the Bill_ZhiFu screen.
				if(bargain_choice==1){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("发单成功");
					builder.setTitle("提示");
					builder.setPositiveButton("查看订单",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									
									startActivity(Mine_Bill.class, null);
								}
							});
					builder.setNegativeButton("返回首页",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(MainActivity.class,null);
								}
							});
					builder.create().show();
				}else{
					
					startActivity(Bill_ZhiFu.class, null);
					
				}
				
				}
			}
			//注册点击事件
			@OnClick({R.id.order_reward_img_back,R.id.order_reward_why,R.id.order_reward_fbut,R.id.pingtai_guize,R.id.order_reward_layout2,R.id.order_reward_tv_img})
			public void onClick(View v) {
				// An editor is opened on every click. Only the submit and address-image branches
				// commit it.
				SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_APPEND);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				super.onClick(v);
				switch (v.getId()) {
				case R.id.order_reward_why://询问
					chooes="1";
					Intent intent_chechuan = new Intent(OrderRewardActivity.this,UseRulesActivity.class);
					Bundle lambundle = new Bundle();
			        lambundle.putString("chooes", chooes);
			        intent_chechuan.putExtras(lambundle);
					startActivity(intent_chechuan);
					break;
				case R.id.order_reward_layout2:
				case R.id.pingtai_guize: // 平台规则
					chooes="2";
					Intent intent_pingtai = new Intent(OrderRewardActivity.this,UseRulesActivity.class);
					Bundle pingtaibundle = new Bundle();
			        pingtaibundle.putString("chooes", chooes);
			        intent_pingtai.putExtras(pingtaibundle);
					startActivity(intent_pingtai);
					break;
				case R.id.order_reward_fbut://发单
			
					// bargain_choice holds only 1 or 2, so is_bargain is set on every submit.
					if (bargain_choice==1) {
						is_bargain="1";
					}else if (bargain_choice==2) {
						is_bargain="0";
					}
					// m_type comes from the displayed vehicle label. Any other text leaves the
					// previous value, which is null before the first match.
					if (trific_type.getText().toString().equals("电瓶车/摩托车")) {
						//type：1:电瓶车/摩托车 2:四轮货运车
						m_type="1";
					}
					else if (trific_type.getText().toString().equals("四轮货运车")) {
						m_type="2";
					}
					// Rejects an empty field and the placeholder text. A value such as "15" is
					// accepted, saved as "order_price" and flagged with "fadanbiaoji" = "1". This
					// happens before the checkbox test, so the price is stored even if the user
					// has not yet agreed to the rules.
					if ((!order_reward_edit.getText().toString().equals("请输入金额"))&&(!order_reward_edit.getText().toString().equals(""))) {
						
						 order_price = order_reward_edit.getText().toString();
						 
						editor.putString("order_price", order_price);
						editor.putString("fadanbiaoji", "1");
						editor.commit();
						
						
					if (order_reward_checkbox.isChecked()) {
						// The text recipient fields are blanked only when the address came from
						// photos (chuanzhi "1"), the at least one photo exists, and zhidingpsy is
						// not "1".
						if (chuanzhi.equals("1")&&!zhidingpsy.equals("1")&&consignee_addr_pic!=null&&(consignee_addr_pic.isEmpty()==false)&&(consignee_addr_pic.size()>0)) {
							//收件人信息都传空字符串
							 consignee_name="";
								consignee_mobile="";
								 consignee_province="";
								consignee_city="";
							 consignee_county="";
							consignee_address="";
							supplement_address = "";
						 }
						// The progress dialog is shown before the request. The server reply
						// arrives later in onComplete.
						showProgressDialog();
						order.addOrder(m_id, consignee_addr_type, or_type, del_id, consignee_name,
								consignee_mobile, consignee_province, consignee_city, consignee_county, consignee_address,consignee_addr_pic,type_name, transportation, m_type, sender_name, sender_mobile, sender_province, sender_city, sender_county,sender_county_id, sender_address, remark, goods_picture, order_price,is_bargain ,lng,lat,
								collect_time_flag, collect_time_start, collect_time_end, delivery_time_flag, delivery_time_start, delivery_time_end,supplement_address, this);
					}else {
						ToastUtils.show(this, "请同意“平台服务使用规则”");
					}
					}else {
						ToastUtils.show(this, "请输入金额");
					}
				
					break;
				case R.id.order_reward_img_back://退出
					
					finish();
				
					break;
				case R.id.order_reward_tv_img://查看收件地址图片
					// Only image addresses ("2") open the enlarged view. "chakan" = "2" is
					// committed first, so that preference is saved before the viewer opens.
					if (consignee_addr_type.equals("2")) {
					editor.putString("chakan", "2");
					editor.commit();
					startActivity(Order_Image_Blow_Up.class, null);
					}
				break;
			default:
				break;
				}
			}
			/**
			 * @description RadioGroup选中状态改变时调用
			 * @param group
			 * @param checkedId
			 *void 
			 */
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other id leaves bargain_choice unchanged.
			switch (checkedId) {
			case R.id.order_reward_check1: // 议价
				bargain_choice=1;
				break;
			case R.id.order_reward_check2: // 不议价
				bargain_choice=2;
				break;
			default:
				break;
			}
			
			}
			/**
			 * @description 将字符串转为时间
			 * @param dateString
			 * @return
			 *Date 
			 */
			public Date string2Date(String dateString) {  
				// Expects text such as "yyyy-MM-dd HH:mm" with real digits. Text that does not
				// match prints the stack trace and returns null, so callers must handle a null
				// date.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
				Date date = null;  
				try {  
					date = sdf.parse(dateString);  
				} catch (ParseException e) {  
					e.printStackTrace();  
				}  
				return date;  
			}
			
					
}
