/*
 * Shows the signed-in member's personal center. Each time the fragment resumes, it reads the
 * member id from the "test" preferences, shows a progress view and calls Member.memberCenter for
 * the profile, passing itself as the callback. The reply arrives in onComplete, which fills the
 * header, counters, member level, sex icon and message badge, and copies member_type and m_account
 * back into the same preferences. A failed request lands in onError, which clears the progress
 * views and opens Login. onClick routes each tap to its related screen.
 */
package com.velvefen.express.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.Login;
import com.velvefen.express.ui.index.operation.Message;
import com.velvefen.express.ui.mine.operation.Apply_For_Deliver_Goods_One;
import com.velvefen.express.ui.mine.operation.Appraise_Activity;
import com.velvefen.express.ui.mine.operation.Mine_Bill;
import com.velvefen.express.ui.mine.operation.Mine_Fee_Scale;
import com.velvefen.express.ui.mine.operation.Mine_Help;
import com.velvefen.express.ui.mine.operation.Mine_Information;
import com.velvefen.express.ui.mine.operation.Mine_Order;
import com.velvefen.express.ui.mine.operation.Mine_Setting;
import com.velvefen.express.ui.mine.operation.Mine_Suggest_Retroaction;
import com.velvefen.express.ui.mine.operation.Mine_Wallet;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.liu.frame.circularimg.CircularImage;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;

import java.util.Map;

/**
 * 个人中心
 * 
 */

public class Mine extends BaseFragment {

	/**
	 * Request helper created in initialized; memberCenter reports back through this fragment's
	 * onComplete or onError.
	 */
	private Member member;
	/**
	 * Both are read again from the "test" preferences on every onResume; an empty string is used
	 * when no m_id has been stored.
	 */
	private String m_id, del_id;
	@ViewInject(R.id.message_text)
	private TextView message_text; // 信息
	@ViewInject(R.id.message_img)
	private ImageView message_img; // 信息

	@ViewInject(R.id.mine_user_sex)
	private ImageView mine_user_sex; // 用户性别

	@ViewInject(R.id.mine_user_name)
	private TextView mine_user_name; // 用户名

	@ViewInject(R.id.member_type)
	private TextView member_type; // 用户等级

	@ViewInject(R.id.mine_user_job_number)
	private TextView mine_user_job_number; // 用户工号

	@ViewInject(R.id.mine_user_manage)
	private TextView mine_user_manage; // 管理按钮

	@ViewInject(R.id.mine_apply_for_deliver_goods)
	private TextView mine_apply_for_deliver_goods; // 我要发货

	@ViewInject(R.id.mine_bill_text_times)
	private TextView mine_bill_text_times; // 账单报单数

	@ViewInject(R.id.mine_text_appraise)
	private TextView mine_text_appraise; // 平均评价

	@ViewInject(R.id.mine_order_text_times)
	private TextView mine_order_text_times; // 账单接单数

	@ViewInject(R.id.mine_bill)
	private TextView mine_bill; // 我的账单

	@ViewInject(R.id.mine_order)
	private TextView mine_order; // 我的订单

	@ViewInject(R.id.mine_wallet)
	private TextView mine_wallet; // 我的钱包

	@ViewInject(R.id.mine_fee_scale)
	private TextView mine_fee_scale; // 我的佣金比例

	@ViewInject(R.id.mine_suggest_retroaction)
	private TextView mine_suggest_retroaction; // 意见反馈

	@ViewInject(R.id.mine_help)
	private TextView mine_help; // 帮助

	@ViewInject(R.id.mine_setting)
	private TextView mine_setting; // 设置

	@ViewInject(R.id.mine_user_head)
	private CircularImage mine_user_head; // 用户头像

	@ViewInject(R.id.mine_bill_times)
	private LinearLayout mine_bill_times; // 账单个数

	@ViewInject(R.id.mine_order_times)
	private LinearLayout mine_order_times; // 接单个数

	@ViewInject(R.id.mine_appraise)
	private LinearLayout mine_appraise; // 平均评价

	@ViewInject(R.id.mine_relative)
	private RelativeLayout mine_relative; // 跳转到详情

	/**
	 * Loads the avatar URL from the profile reply into mine_user_head; created in initialized with
	 * the host activity.
	 */
	private ImageLoader imageLoader;

	@Override
	protected int getLayoutResId() {
		return R.layout.mine;
	}

	@Override
	protected void initialized() {
		member = new Member();
		imageLoader = new ImageLoader(getActivity());
	}

	@Override
	protected void requestData() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The id is read here rather than in initialized, so a member id stored by another screen
		// is picked up whenever the fragment comes back into view, and the profile is requested
		// again each time.
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("test", Context.MODE_PRIVATE);
		m_id = sharedPreferences.getString("m_id", "");
		del_id = sharedPreferences.getString("m_id", "");
		// The progress view stays up while the request runs; onError removes it together with any
		// progress dialog.
		showProgressContent();
		member.memberCenter(m_id, this);
	}

	@Override
	@OnClick({ R.id.mine_appraise, R.id.mine_relative, R.id.mine_user_head,
			R.id.message_text, R.id.mine_apply_for_deliver_goods,
			R.id.mine_bill, R.id.mine_order, R.id.mine_wallet,
			R.id.mine_fee_scale, R.id.mine_suggest_retroaction,
			R.id.mine_help, R.id.mine_setting })
	public void onClick(View v) {
		super.onClick(v);
		Intent intent_mine_user_manage;
		switch (v.getId()) {

		// 平均评价
		case R.id.mine_appraise:
			// Stores "mine" = "1" in the "test" preferences before opening Appraise_Activity;
			// commit writes synchronously, so the value is already saved when the new screen
			// starts.
			SharedPreferences shapPreferences = getActivity()
					.getSharedPreferences("test", Context.MODE_APPEND);
			SharedPreferences.Editor editor = shapPreferences.edit();
			editor.putString("mine", "1");
			editor.commit();
			Intent intent = new Intent(getActivity(), Appraise_Activity.class);
			startActivity(intent);
			break;
		// The header layout and the avatar both open Mine_Information, so the two cases share one
		// branch.
		case R.id.mine_relative:
		case R.id.mine_user_head:
			// toDetailed
			intent_mine_user_manage = new Intent(getActivity(),
					Mine_Information.class);
			startActivity(intent_mine_user_manage);

			break;

		// 信息
		case R.id.message_text:
			// message_text is the tap target; message_img is only the unread badge set in
			// onComplete and has no click handler here.
			startActivity(Message.class, null);
			break;

		// 我要发单
		case R.id.mine_apply_for_deliver_goods:
			Intent intent2 = new Intent(getActivity(),
					Apply_For_Deliver_Goods_One.class);
			startActivity(intent2);
			break;

		// 我的账单
		case R.id.mine_bill:
			Intent mine_bill_intent = new Intent(getActivity(),
					Mine_Bill.class);
			startActivity(mine_bill_intent);

			break;

		// 我的订单
		case R.id.mine_order:
			Intent mine_order_intent = new Intent(getActivity(),
					Mine_Order.class);
			startActivity(mine_order_intent);
			break;

		// 我的钱包
		case R.id.mine_wallet:
			Intent mine_wallet_intent = new Intent(getActivity(),
					Mine_Wallet.class);
			startActivity(mine_wallet_intent);
			break;

		// 我的佣金比例
		case R.id.mine_fee_scale:
			Intent mine_fee_scale_intent = new Intent(getActivity(),
					Mine_Fee_Scale.class);
			startActivity(mine_fee_scale_intent);
			break;

		// 意见反馈
		case R.id.mine_suggest_retroaction:
			Intent mine_suggest_retroaction_intent = new Intent(getActivity(),
					Mine_Suggest_Retroaction.class);
			startActivity(mine_suggest_retroaction_intent);
			break;

		// 帮助
		case R.id.mine_help:
			Intent mine_help_intent = new Intent(getActivity(), Mine_Help.class);
			startActivity(mine_help_intent);
			break;

		// 设置
		case R.id.mine_setting:
			Intent mine_setting_intent = new Intent(getActivity(),
					Mine_Setting.class);
			startActivity(mine_setting_intent);
			break;
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		// Any failed profile request sends the user to Login after clearing both progress
		// indicators, so neither stays over this fragment.
		removeProgressContent();
		removeProgressDialog();
		startActivity(Login.class, null);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("test", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The reply is read as a flat key-to-string map, and every value below is looked up from
		// it by key.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);

		imageLoader.disPlay(mine_user_head, map.get("m_head"));
		mine_user_name.setText(map.get("m_account"));
		mine_bill_text_times.setText(map.get("send_order_num"));
		mine_order_text_times.setText(map.get("receive_order_num"));
		mine_text_appraise.setText(map.get("service_score"));

		// m_type selects the level label; for example "1" shows 普通配送员. A value other than "0", "1"
		// or "2" leaves the previous text in place.
		switch (map.get("m_type")) {

		case "0":
			member_type.setText("发单人员");
			break;
		case "1":
			member_type.setText("普通配送员");
			break;
		case "2":
			member_type.setText("货车配送员");
			break;

		}

		// The raw m_type code and the account name are written to the "test" preferences, where
		// any later reader of those keys finds the latest profile values.
		editor.putString("member_type", map.get("m_type"));
		editor.putString("m_account", map.get("m_account"));
		editor.commit();

		mine_user_job_number.setText("工号：" + map.get("work_num"));
		// Sex "1" shows the man icon and "0" the woman icon; any other value keeps the icon the
		// view already had.
		if (map.get("sex").equals("1")) {
			mine_user_sex.setImageResource(R.drawable.man_img);
		} else if (map.get("sex").equals("0")) {
			mine_user_sex.setImageResource(R.drawable.woman_img);
		}

		// new_letter "1" shows the unread-message badge; every other value hides it.
		if (map.get("new_letter").equals("1")) {
			message_img.setVisibility(View.VISIBLE);
		} else {
			message_img.setVisibility(View.GONE);
		}

	}
}
