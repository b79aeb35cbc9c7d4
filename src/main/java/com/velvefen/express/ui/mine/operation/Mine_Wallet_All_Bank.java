/*
 * Bank picker: loads the bank list through Member each time the screen resumes, shows each bank's
 * icon and name, and on a tap records the chosen bank in the "test" preferences and closes.
 * onResume sends bankList, onComplete swaps in the parsed list and attaches the adapter, and
 * onItemClick writes bank_id and bank_name before finish, leaving them in the preferences after
 * the screen is gone.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Member;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.milatec.frame.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Mine_Wallet_All_Bank extends BaseAty {
	//View
	@ViewInject(R.id.all_bank_back)
	private ImageView all_bank_back;
	@ViewInject(R.id.all_bank_listview)
	private ListView all_bank_listview;
	
	//Data
	private int selected_id = -1;
	/**
	 * Replaced wholesale by each response; the adapter reads this field on every call, so it sees
	 * the new list without being rebuilt.
	 */
	private List<Map<String, String>> list_bank;
	
	//Tool
	private All_Bank_Adapter adapter;
	private Member menber;
	private ImageLoader imageLoader;
	
	class All_Bank_Adapter extends BaseAdapter{
		private All_Bank_Holder holder;
		@Override
		public int getCount() {
			return list_bank.size();
		}
		@Override
		public Map<String, String> getItem(int position) {
			return list_bank.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, String> map = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(Mine_Wallet_All_Bank.this).inflate(R.layout.listview_item_mine_wallet_all_bank, null);
				holder = new All_Bank_Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else {
				holder = (All_Bank_Holder) convertView.getTag();
			}
			// Rows are recycled, so the icon, name and check-mark visibility are all set on every
			// bind; setting visibility both ways keeps a reused row from carrying over the
			// previous bank's mark.
			imageLoader.disPlay(holder.my_bank_item_icn, map.get("bank_pic"));
			holder.bank_type.setText(map.get("bank_name"));
			if (selected_id == position) {
				holder.all_bank_selected.setVisibility(View.VISIBLE);
			}else {
				holder.all_bank_selected.setVisibility(View.GONE);
			}
			return convertView;
		}
		class All_Bank_Holder{
			@ViewInject(R.id.my_bank_item_icn)
			public ImageView my_bank_item_icn;
			@ViewInject(R.id.bank_type)
			public TextView bank_type;
			@ViewInject(R.id.all_bank_selected)
			public ImageView all_bank_selected;
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.mine_wallet_all_bank;
	}

	@Override
	protected void initialized() {
		list_bank = new ArrayList<Map<String,String>>();
		// The adapter is created here but only attached in onComplete, so the list stays empty
		// until data arrives.
		adapter = new All_Bank_Adapter();
		menber = new Member();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}
	
	@OnClick({R.id.all_bank_back})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.all_bank_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
		}
	}
	
	@OnItemClick({R.id.all_bank_listview})
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Marking the row and notifying the adapter happens just before finish, so the check mark
		// is visible only briefly.
		selected_id = position;
		adapter.notifyDataSetChanged();
		SharedPreferences sharedPreferences=getSharedPreferences("test",MODE_APPEND);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		// Both values come from the tapped bank's map and are committed synchronously before the
		// screen finishes.
		editor.putString("bank_id", list_bank.get(position).get("bank_id"));
		editor.putString("bank_name", list_bank.get(position).get("bank_name"));
		editor.commit();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requested on every resume, so the list is reloaded each time the screen comes back to
		// the front.
		menber.bankList(this);
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// Each response replaces the list, and re-attaching the adapter makes the list view redraw
		// from the new data.
		list_bank = JSONUtils.parseKeyAndValueToMapList(jsonStr);
		all_bank_listview.setAdapter(adapter);
	}
}
