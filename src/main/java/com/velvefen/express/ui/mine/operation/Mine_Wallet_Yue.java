/*
 * Shows the member's wallet balance and a paged list of transaction records, with buttons that
 * open bank-card selection, withdrawal and recharge screens. Each onResume reads the member ID
 * from shared preferences, shows a progress dialog and asks Member.myBalance for page 1. Pulling
 * down reloads page 1, and pulling up asks for the next page. Responses arrive in onComplete,
 * which replaces the rows for page 1 or appends them for later pages, updates the balance text and
 * ends the pull-to-refresh. The page counter p is shared between the refresh callbacks and
 * onComplete, so each response is handled by whatever value p holds when it arrives.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshListView;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.liu.frame.circularimg.CircularImage;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 余额(充值、提现)
 *
 */
public class Mine_Wallet_Yue extends BaseAty {

	@ViewInject(R.id.wallet_yue_back)
	private ImageView wallet_yue_back;
	@ViewInject(R.id.wallet_tixian)
	private TextView wallet_tixian;
	@ViewInject(R.id.wallet_chongzhi)
	private TextView wallet_chongzhi;
	@ViewInject(R.id.waller_yue)
	private TextView waller_yue;
	@ViewInject(R.id.mine_yue_list)
	private PullToRefreshListView mine_yue_list;
	@ViewInject(R.id.mine_wallet_bank)
	private ImageView mine_wallet_bank;

	private List<Map<String, String>> list_jiaoyi;
	private Yue_Adapter adapter;

	private ImageLoader imageLoader;

	private Member member;
	/**
	 * Page number sent to myBalance. A value of 1 makes onComplete replace the list, and any
	 * larger value makes it append.
	 */
	private int p = 1;
	private String m_id; // 会员ID

	/**
	 * Holds "1" until the first pull gesture and "2" from then on. onError ends the refresh
	 * animation only when it is "2".
	 */
	private String errors = "1";

	@Override
	protected int getLayoutResId() {
		return R.layout.mine_wallet_yue;
	}

	@Override
	protected void initialized() {
		// Starts empty, so the adapter reports zero rows until the first response arrives.
		list_jiaoyi = new ArrayList<Map<String, String>>();
		member = new Member();
		adapter = new Yue_Adapter();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		mine_yue_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to 1 makes onComplete replace the whole list instead of
						// appending to it.
						p = 1;
						String p_str = Integer.toString(p);
						member.myBalance(m_id, p_str, Mine_Wallet_Yue.this);
						errors = "2";
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, after page 1 has loaded, p becomes 2 and that response's
						// rows are appended below the existing ones.
						p++;
						String p_str = Integer.toString(p);
						member.myBalance(m_id, p_str, Mine_Wallet_Yue.this);
						errors = "2";
					}
				});
	}

	@Override
	@OnClick(value = { R.id.wallet_yue_back, R.id.mine_wallet_bank,
			R.id.wallet_tixian, R.id.wallet_chongzhi })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wallet_yue_back:
			// Removed from the ExitApplication registry before finishing, pairing with the
			// addActivity call in onCreate.
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.mine_wallet_bank:
			Bundle bundle = new Bundle();
			bundle.putString("bank_type", "1");
			startActivity(Mine_Wallet_Bank_Select.class, bundle);
			break;
		case R.id.wallet_tixian:
			startActivity(Mine_Wallet_Withdraw.class, null);
			break;
		case R.id.wallet_chongzhi:
			startActivity(Mine_Wallet_Recharge.class, null);
			break;
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		if (errors.equals("2")) {
			mine_yue_list.onRefreshComplete();
		}
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads key "m_id" from the private "test" preference file. If the key was never stored,
		// an empty string is read and still sent.
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		// 读取会员ID
		m_id = sp.getString("m_id", "");
		showProgressDialog();
		// Every return to this screen reloads from page 1, dropping any pages appended earlier.
		p = 1;
		member.myBalance(m_id, String.valueOf(p), this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		if (requestUrl.contains("myBalance")) {
			if (p == 1) {
				// The list field is replaced with a new object. The adapter reads list_jiaoyi
				// through the outer field, so setAdapter makes it show the new rows.
				list_jiaoyi = JSONUtils.parseKeyAndValueToMapList(map.get("pay_log"));
				mine_yue_list.setAdapter(adapter);
			} else {
				// Later pages extend the same list, so only a change notification is needed.
				list_jiaoyi.addAll(JSONUtils.parseKeyAndValueToMapList(map.get("pay_log")));
				adapter.notifyDataSetChanged();
			}
			// For example, a balance of "12.50" is shown as "￥12.50".
			waller_yue.setText("￥" + map.get("balance"));
		}
		// Runs for every response, whatever URL it came from, so the refresh indicator always
		// stops.
		mine_yue_list.onRefreshComplete();
	}

	private class Yue_Adapter extends BaseAdapter {
		/**
		 * One holder field shared by all rows. Each getView call reassigns it before use.
		 */
		private Yue_Holder holder;

		@Override
		public int getCount() {
			return list_jiaoyi.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list_jiaoyi.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(Mine_Wallet_Yue.this).inflate(
						R.layout.list_item_mine_yue, null);
				holder = new Yue_Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Yue_Holder) convertView.getTag();
			}
			// Only the first row gets the lighter colour and the yuye_yi image. Every other row
			// gets the darker colour and yue_er.
			if (position == 0) {
				holder.yue_yi_view.setBackgroundColor(Color
						.parseColor("#E8E8E8"));
				holder.img.setImageResource(R.drawable.yuye_yi);
			} else {
				holder.yue_yi_view.setBackgroundColor(Color
						.parseColor("#B4B4B4"));
				holder.img.setImageResource(R.drawable.yue_er);
			}

			// type (交易类型 0：转账，1：充值，2：转账到银行卡)
			switch (map.get("type")) {
			case "0":
				holder.item_yue_names.setText("跑腿订单交易");
				holder.item_yue_tv_zhuanzhangleixing.setText("转账");
				holder.item_yue_tv_money.setText(map.get("money"));
				break;
			case "1":
				holder.item_yue_names.setText("用户："+map.get("number"));
				holder.item_yue_tv_zhuanzhangleixing.setText("充值");
				holder.item_yue_tv_money.setText(map.get("money"));
				break;
			case "2":
				String cardNumber = map.get("number");
				// Keeps the last four characters, so "6222021234567890" gives "7890". The number
				// must be at least four characters long.
				String showCard = cardNumber.substring(cardNumber.length() - 4);
				holder.item_yue_names.setText("用户：" +"尾号为"+ showCard + "储蓄卡");
				holder.item_yue_tv_zhuanzhangleixing.setText("转账到银行卡");
				holder.item_yue_tv_money.setText(map.get("money"));
				break;
			default:
				break;
			}
			// An empty picture value shows the picture2 drawable. Otherwise the value is handed to
			// the ImageLoader to display.
			if (map.get("picture").equals("")) {
				holder.item_yue_img.setImageResource(R.drawable.picture2);
			} else {
				imageLoader.disPlay(holder.item_yue_img, map.get("picture"));
			}
			return convertView;
		}

		/**
		 * ViewUtils.inject fills these fields from list_item_mine_yue. The holder is stored as the
		 * row's tag, so recycled rows skip the view lookups.
		 */
		class Yue_Holder {

			@ViewInject(R.id.item_yue_img)
			public CircularImage item_yue_img;
			@ViewInject(R.id.item_yue_names)
			private TextView item_yue_names;
			@ViewInject(R.id.item_yue_tv_zhuanzhangleixing)
			private TextView item_yue_tv_zhuanzhangleixing;
			@ViewInject(R.id.item_yue_tv_money)
			private TextView item_yue_tv_money;
			@ViewInject(R.id.yue_yi_view)
			private View yue_yi_view;
			@ViewInject(R.id.img)
			private ImageView img;
			@ViewInject(R.id.yue_item_layout)
			private LinearLayout yue_item_layout;
		}
	}

	private boolean isPhone(String inputText) {
		Pattern p = Pattern
				.compile("^13[0-9]{9}$|14[0-9]{9}|15[0-9]{9}$|18[0-9]{9}|17[0-9]{9}$");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}
}
