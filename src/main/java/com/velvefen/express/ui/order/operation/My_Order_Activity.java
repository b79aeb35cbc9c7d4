/*
 * Shows one order's details and lets the current member accept it or bid a price on it. Each
 * onResume reads the order id and member id from the "test" preferences, then sends a memberCenter
 * and an orderInfo request. Both replies come back through onComplete, which branches on the
 * request URL, stores the member type, the order's type and the order owner's id in fields, and
 * fills the views. Clicks then compare those fields and the button texts to choose between
 * confirmAcceptOrder, an addBargain amount dialog, or a refusal toast.
 */
package com.velvefen.express.ui.order.operation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;

import com.fendetra.express.http.Bargain;
import com.fendetra.express.http.Member;
import com.fendetra.express.http.Order;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.order.operation.popup.Order_Image_Blow_Up;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tianxund.widget.LineBreakLayout;
import com.milatec.frame.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的订单详情activity
 * 
 */
public class My_Order_Activity extends BaseAty {
	/**
	 * Created in initialized; sends both the orderInfo and the confirmAcceptOrder requests.
	 */
	private Order order;
	@ViewInject(R.id.my_order_back)
	private ImageView my_order_back;// 返回
	@ViewInject(R.id.my_order_quhuoshijian)
	private TextView my_order_quhuoshijian;// 取件时间
	@ViewInject(R.id.my_order_songdashijian)
	private TextView my_order_songdashijian;// 送达时间
	@ViewInject(R.id.my_order_qudandizhi)
	private TextView my_order_qudandizhi;// 取单地址
	@ViewInject(R.id.my_order_songhuodizhi_text)
	private TextView my_order_songhuodizhi_text;// 送货地址
	@ViewInject(R.id.my_order_songhuo_xingming)
	private TextView my_order_songhuo_xingming;// 送货联系人
	@ViewInject(R.id.my_order_leixing)
	private TextView my_order_leixing;// 类型
	@ViewInject(R.id.my_order_jiaotonggongju)
	private TextView my_order_jiaotonggongju;// 交通工具
	@ViewInject(R.id.my_order_beizhu)
	private TextView my_order_beizhu;// 备注
	@ViewInject(R.id.my_order_dianhua)
	private TextView my_order_dianhua;// 电话
	@ViewInject(R.id.my_order_xingming)
	private TextView my_order_xingming;// 名字
	@ViewInject(R.id.my_order_songhuo_dianhua)
	private TextView my_order_songhuo_dianhua;// 送货电话
	@ViewInject(R.id.my_order_choujin)
	private TextView my_order_choujin;// 酬金
	@ViewInject(R.id.my_order_yijia)
	private TextView my_order_yijia;// 议价
	@ViewInject(R.id.my_order_jiedan_ok)
	private FButton my_order_jiedan_ok;// 确认接单

	private Bargain bargain;
	@ViewInject(R.id.order_reward_image_layout)
	private LineBreakLayout order_reward_image_layout;

	@ViewInject(R.id.my_order_undertitle)
	private TextView my_order_undertitle;

	@ViewInject(R.id.my_order_songhuodizhi_layout)
	private LinearLayout my_order_songhuodizhi_layout;// 到门

	@ViewInject(R.id.my_order_songhuodizhi_layout_2)
	private LinearLayout my_order_songhuodizhi_layout_2;// 图片

	@ViewInject(R.id.my_order_songhuodizhi_img)
	private ImageView my_order_songhuodizhi_img;

	@ViewInject(R.id.my_order_songhuodizhi_img_chakan)
	private TextView my_order_songhuodizhi_img_chakan;

	@ViewInject(R.id.my_order_yuding)
	private ImageView my_order_yuding;

	/**
	 * Reassigned on each pass of switchSearchKey, so it ends up holding the last inflated picture
	 * view.
	 */
	private ImageView image;
	private ImageLoader imageLoader;
	/**
	 * Public static and replaced on every orderInfo reply with the parsed consignee_addr_pic list.
	 */
	public static List<Map<String, String>> list_pic;
	/**
	 * Replaced on every orderInfo reply with the parsed goods_picture list; it drives the reward
	 * picture strip.
	 */
	public static List<Map<String, String>> list_pic_2;
	@ViewInject(R.id.fadan_tel_img)
	private ImageView fadan_tel_img;
	@ViewInject(R.id.fadan_tel_img_2)
	private ImageView fadan_tel_img_2;

	private Member member;
	/**
	 * Current member id from preferences; compared with psy_id to stop members acting on their own
	 * orders.
	 */
	private String m_id;
	/**
	 * The m_type value from the orderInfo reply; the accept and bargain paths check it for "2"
	 * when the member's own type is not "2".
	 */
	private String m_type;
	/**
	 * The m_type value from the memberCenter reply, meaning the logged-in member's type.
	 */
	private String m_type2;
	private String or_id;
	/**
	 * Id of the member who posted the order, taken from the orderInfo reply's m_id.
	 */
	private String psy_id;

	@Override
	protected int getLayoutResId() {
		return R.layout.my_order_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this); // 添加进Activity栈内
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sh1 = getSharedPreferences("test",
				Context.MODE_APPEND);
		// Both ids default to an empty string when no value was stored under the key.
		or_id = sh1.getString("or_id", "");
		m_id = sh1.getString("m_id", "");
		showProgressDialog();
		// The two requests are independent; onComplete handles each reply by matching its URL.
		member.memberCenter(m_id, this);
		order.orderInfo(or_id, this);
	}

	@Override
	protected void initialized() {
		order = new Order();
		list_pic = new ArrayList<Map<String, String>>();
		list_pic_2 = new ArrayList<Map<String, String>>();
		imageLoader = new ImageLoader(this);
		bargain = new Bargain();
		member = new Member();
	}

	@Override
	protected void requestData() {
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// The URL checks are not exclusive, so each block runs for any URL containing its keyword.
		if (requestUrl.contains("memberCenter")) {
			Map<String, String> objectMap3 = JSONUtils
					.parseKeyAndValueToMap(jsonStr);
			m_type2 = objectMap3.get("m_type");
			System.out.println("===============m_type2====" + m_type2);
		}
		if (requestUrl.contains("orderInfo")) {
			Map<String, String> resultMap = JSONUtils
					.parseKeyAndValueToMap(jsonStr);

			list_pic = JSONUtils.parseKeyAndValueToMapList(resultMap
					.get("consignee_addr_pic"));
			list_pic_2 = JSONUtils.parseKeyAndValueToMapList(resultMap
					.get("goods_picture"));
			m_type = resultMap.get("m_type");
			System.out.println("===============m_type====" + m_type);
			my_order_leixing.setText(resultMap.get("type_name"));
			my_order_jiaotonggongju.setText(resultMap.get("transportation"));
			my_order_beizhu.setText(resultMap.get("remark"));
			psy_id = resultMap.get("m_id");
			
			// Motorcycle transport gets a green title band; any other transport value gets orange.
			if (resultMap.get("transportation").equals("电瓶车/摩托车")) {
				my_order_undertitle.setBackgroundColor(Color
						.parseColor("#A6D4AF"));
			} else {
				my_order_undertitle.setBackgroundColor(Color
						.parseColor("#F7AE45"));
			}
			// Flag "0" means a booked window: the start is shown in full and only the text after
			// the first space of the end is kept, e.g. "yyyy.MM.dd 09:00" and "… 18:30" become
			// "yyyy.MM.dd 09:00-18:30".
			if (resultMap.get("collect_time_flag").equals("0")) {
				String time1 = convert(resultMap.get("collect_time_start"));
				String time2 = convert(resultMap.get("collect_time_end"));
				time2 = time2.substring(time2.indexOf(" ") + 1);
				my_order_quhuoshijian.setText(time1 + "-" + time2);
				// The booking marker is visible only when a pickup window is set.
				my_order_yuding.setVisibility(View.VISIBLE);
			} else {
				my_order_quhuoshijian.setText("尽快取货");
				my_order_yuding.setVisibility(View.GONE);
			}
			if (resultMap.get("delivery_time_flag").equals("0")) {
				String time3 = convert(resultMap.get("delivery_time_start"));
				String time4 = convert(resultMap.get("delivery_time_end"));
				time4 = time4.substring(time4.indexOf(" ") + 1);
				my_order_songdashijian.setText(time3 + "-" + time4);
			} else {
				my_order_songdashijian.setText("尽快送达");
			}
			my_order_qudandizhi
					.setText(resultMap.get("sender_province")
							+ resultMap.get("sender_city")
							+ resultMap.get("sender_county")
							+ resultMap.get("sender_address"));
			my_order_xingming.setText(resultMap.get("sender_name"));
			my_order_dianhua.setText(resultMap.get("sender_mobile"));
			my_order_choujin.setText("酬金：" + resultMap.get("order_price")
					+ "元");
			// Type "1" shows the typed consignee address and its call icon; any other type shows
			// the address-image row, which opens the image viewer on tap.
			if (resultMap.get("consignee_addr_type").equals("1")) {
				my_order_songhuodizhi_layout.setVisibility(View.VISIBLE);
				my_order_songhuodizhi_layout_2.setVisibility(View.GONE);
				fadan_tel_img_2.setVisibility(View.VISIBLE);
				my_order_songhuodizhi_text.setText(resultMap
						.get("consignee_province")
						+ resultMap.get("consignee_city")
						+ resultMap.get("consignee_county")
						+ resultMap.get("consignee_address"));
				my_order_songhuo_xingming.setText(resultMap
						.get("consignee_name"));
				my_order_songhuo_dianhua.setText(resultMap
						.get("consignee_mobile"));

			} else {
				my_order_songhuodizhi_layout.setVisibility(View.GONE);
				my_order_songhuodizhi_layout_2.setVisibility(View.VISIBLE);
				fadan_tel_img_2.setVisibility(View.GONE);
			}
			// The button text set here decides the onClick path: "确认接单" accepts, anything else
			// bargains. Values other than "0" and "1" leave both texts unchanged.
			if (resultMap.get("is_bargain").equals("0")) {
				my_order_yijia.setText("不议价");
				my_order_jiedan_ok.setText("确认接单");
			} else if (resultMap.get("is_bargain").equals("1")) {
				my_order_yijia.setText("议价");
				my_order_yijia.setBackgroundResource(R.drawable.text_style_34);
				my_order_yijia.setTextColor(Color.RED);
				my_order_jiedan_ok.setText("参与议价");
			}
			// When there are no goods pictures, the strip is hidden instead of being filled.
			if (list_pic_2.size() > 0) {
				switchSearchKey(list_pic_2);
			} else {
				order_reward_image_layout.setVisibility(View.GONE);
			}
		}
		if (requestUrl.contains("confirmAcceptOrder")) {
			Map<String, String> objectMap = JSONUtils
					.parseKeyAndValueToMap(jsonStr);
			// A successful accept opens My_Order_Scrape; a failed one shows nothing here.
			if (objectMap.get("flag").equals("success")) {
				ToastUtils.show(this, "抢单成功");
				startActivity(My_Order_Scrape.class, null);
			}
		}
		if (requestUrl.contains("addBargain")) {
			Map<String, String> resultMap4 = JSONUtils
					.parseKeyAndValueToMap(jsonStr);
			if (resultMap4.get("flag").equals("success")) {
				ToastUtils.show(this, "议价成功");
				// Closes the screen one second after the toast; finish is called on the Timer's
				// background thread.
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						My_Order_Activity.this.finish();
					}
				};
				timer.schedule(task, 1000);
			}
		}
	}

	/**
	 * Clears the strip first, so a later orderInfo reply (after each onResume) does not stack
	 * duplicate pictures. It then inflates one item_order_reward per map and loads that map's
	 * goods_picture into it.
	 */
	private void switchSearchKey(List<Map<String, String>> keys) {
		order_reward_image_layout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < keys.size(); i++) {
			RelativeLayout parent = (RelativeLayout) inflater.inflate(
					R.layout.item_order_reward, null);
			image = (ImageView) parent.findViewById(R.id.order_reward_img1);
			imageLoader.disPlay(image, keys.get(i).get("goods_picture"));
			order_reward_image_layout.addView(parent);
		}

	}

	@Override
	@OnClick({ R.id.my_order_back, R.id.my_order_jiedan_ok, R.id.fadan_tel_img,
			R.id.my_order_songhuodizhi_layout_2,
			R.id.my_order_songhuodizhi_img,
			R.id.my_order_songhuodizhi_img_chakan, R.id.my_order_yijia,
			R.id.fadan_tel_img_2 })
	public void onClick(View v) {
		super.onClick(v);
		// The editor is only used by the three address-image cases.
		SharedPreferences sh1 = getSharedPreferences("test",
				Context.MODE_APPEND);
		SharedPreferences.Editor ed1 = sh1.edit();
		switch (v.getId()) {
		case R.id.my_order_back:
			ExitApplication.getInstance().removeActivity(this); // 将自己从Activity栈里移除
			finish();
			break;
		case R.id.fadan_tel_img:
			final String num = my_order_dianhua.getText().toString();
			// Dashes are stripped before dialing, e.g. "12-34-56" becomes "123456".
			final String number = remove(num, '-');
			showDialog("拨打电话？", number, "确定", "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// ACTION_CALL places the call directly once the dialog is confirmed.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + number));
							startActivity(intent);
						}
					}, null);

			break;
		case R.id.fadan_tel_img_2:
			final String num_2 = my_order_songhuo_dianhua.getText().toString();
			final String number_2 = remove(num_2, '-');
			showDialog("拨打电话？", number_2, "确定", "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + number_2));
							startActivity(intent);
						}
					}, null);

			break;
		case R.id.my_order_songhuodizhi_layout_2:
			ed1.putString("chakan", "3");
			// commit writes synchronously, so "chakan" is already stored as "3" when the image
			// screen is launched.
			ed1.commit();
			startActivity(Order_Image_Blow_Up.class, null);
			break;
		case R.id.my_order_songhuodizhi_img:
			ed1.putString("chakan", "3");
			ed1.commit();
			startActivity(Order_Image_Blow_Up.class, null);
			break;
		case R.id.my_order_songhuodizhi_img_chakan:
			ed1.putString("chakan", "3");
			ed1.commit();
			startActivity(Order_Image_Blow_Up.class, null);
			break;
		case R.id.my_order_yijia:
			// This path only runs when the label reads "议价", which onComplete sets for is_bargain
			// "1".
			if (my_order_yijia.getText().equals("议价")) {
				if (m_id.equals(psy_id)) {
					ToastUtils.show(My_Order_Activity.this, "自己的单子不能参与议价");
				} else {
					final EditText inputServer = new EditText(this);

					// This dialog accepts whole numbers only; the button's bargain dialogs also
					// allow decimals.
					inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("请输入金额")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(inputServer)
							.setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									bargain.addBargain(m_id, or_id, inputServer
											.getText().toString(),
											My_Order_Activity.this);
									// The button is hidden as soon as the bid is sent, before the
									// addBargain reply arrives.
									my_order_jiedan_ok
											.setVisibility(View.GONE);
								}

							});
					builder.show();
				}

			}
			break;
		case R.id.my_order_jiedan_ok:
			if (my_order_jiedan_ok.getText().toString().equals("确认接单")) {
				// A member of type "2" skips the order-type check; any other member is refused
				// when the order's m_type is "2".
				if ("2".equals(m_type2)) {
					if (m_id.equals(psy_id)) {
						ToastUtils.show(My_Order_Activity.this, "您不能抢自己的单子");
						finish();
					} else {
						order.confirmAcceptOrder(or_id, m_id,
								My_Order_Activity.this);
					}

				} else {
					if (m_id.equals(psy_id)) {
						ToastUtils.show(My_Order_Activity.this, "您不能抢自己的单子");
						finish();
					} else {
						if (m_type.equals("2")) {
							showToast("您不能接货车配送员的单子");
							finish();
						} else {
							order.confirmAcceptOrder(or_id, m_id,
									My_Order_Activity.this);
						}

					}
				}

			} else {
				// Same split as the accept branch: members of type "2" only get the own-order
				// check before the amount dialog.
				if ("2".equals(m_type2)) {
					if (m_id.equals(psy_id)) {
						ToastUtils.show(My_Order_Activity.this, "自己的单子不能参与议价");
						finish();
					} else {
						final EditText inputServer = new EditText(this);

						inputServer.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle("请输入金额")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setView(inputServer)
								.setNegativeButton("取消", null);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										bargain.addBargain(m_id, or_id,
												inputServer.getText()
														.toString(),
												My_Order_Activity.this);
										my_order_jiedan_ok
												.setVisibility(View.GONE);
									}
								});
						builder.show();
					}

				} else {
					if (m_id.equals(psy_id)) {
						ToastUtils.show(My_Order_Activity.this, "自己的单子不能参与议价");
						finish();
					} else {
						// Members that are not type "2" cannot bid on an order whose m_type is
						// "2"; the screen closes after the toast.
						if (m_type.equals("2")) {
							showToast("您不是货车配送员不能参与议价");
							finish();
						} else {

							final EditText inputServer = new EditText(this);

							inputServer
									.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle("请输入金额")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setView(inputServer)
									.setNegativeButton("取消", null);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											bargain.addBargain(
													m_id,
													or_id,
													inputServer.getText()
															.toString(),
													My_Order_Activity.this);
											my_order_jiedan_ok
													.setVisibility(View.GONE);
										}
									});
							builder.show();
						}
					}

				}
			}

			break;
		}
	}

	/**
	 * Treats the input as seconds since the epoch and multiplies by 1000 for Date, e.g. "60"
	 * becomes 60000 ms. The result is formatted in the device's default time zone. Non-numeric
	 * input makes Long.valueOf throw NumberFormatException.
	 */
	public String convert(String mill) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		long lcc_time = Long.valueOf(mill);
		return sdf.format(new Date(lcc_time * 1000L));
	}

	/**
	 * Copies every character except ch, in order; an empty string gives an empty result, and a
	 * string made only of ch also gives an empty one.
	 */
	public String remove(String resource, char ch) {
		StringBuffer buffer = new StringBuffer();
		int position = 0;
		char currentChar;
		while (position < resource.length()) {
			currentChar = resource.charAt(position++);
			if (currentChar != ch)
				buffer.append(currentChar);
		}
		return buffer.toString();
	}

	@Override
	public void onError(Map<String, String> resultMap) {
		super.onError(resultMap);

		// After the base error handling, the screen closes one second later on a Timer thread, as
		// on a successful bid.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				My_Order_Activity.this.finish();
			}
		};
		timer.schedule(task, 1000);
	}
}
