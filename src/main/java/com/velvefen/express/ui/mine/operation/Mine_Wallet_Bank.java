/*
 * Shows a bank-card list screen filled with placeholder rows. onCreate puts seven references to
 * one map into a list and binds an adapter that draws every row with the same fixed icon, bank
 * name and card-tail label. The back button unregisters the activity from ExitApplication and
 * closes it, and the add button opens AddBankCardActivity. No data is requested from a server.
 */
package com.velvefen.express.ui.mine.operation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mine_Wallet_Bank extends BaseAty
{
	@ViewInject(R.id.my_bank_back)
	private ImageView			my_bank_back;
	@ViewInject(R.id.my_bank_add)
	private ImageView			my_bank_add;
	@ViewInject(R.id.my_bank_listview)
	private ListView			my_bank_listview;
	/**
	 * Adapter, list and map are created in initialized(), not where they are declared, so they
	 * stay null until that method has run.
	 */
	private My_Bank_Adapter		adapter;
	private List<Map<String, String>>	bank_list;
	private Map<String, String>	map;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Needs bank_list and map already created by initialized(). The same map object is added
		// seven times, so the list holds seven references to one entry and getCount() returns 7.
		map.put("1", "1");
		bank_list.add(map);
		bank_list.add(map);
		bank_list.add(map);
		bank_list.add(map);
		bank_list.add(map);
		bank_list.add(map);
		bank_list.add(map);
		my_bank_listview.setAdapter(adapter);
	}

	@Override
	@OnClick({R.id.my_bank_back, R.id.my_bank_add })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.my_bank_back:
				// Undoes the addActivity call made in onCreate before the screen closes.
				ExitApplication.getInstance().removeActivity(this);
				finish();
				break;
			case R.id.my_bank_add:
				// Passes null as the extras, so the add screen starts without a bundle.
				startActivity(AddBankCardActivity.class, null);
				break;
			default:
				break;
		}
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.mine_wallet_bank;
	}

	@Override
	protected void initialized()
	{
		bank_list = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		adapter = new My_Bank_Adapter();
	}

	@Override
	protected void requestData()
	{
	}

	class My_Bank_Adapter extends BaseAdapter
	{
		private My_Bank_Holder holder;

		@Override
		public int getCount()
		{
			return bank_list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return bank_list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			if (convertView == null)
			{
				// A row is inflated only when the ListView offers no recycled view. The holder
				// with its injected child views is kept in the tag, so recycled rows skip the view
				// lookup.
				convertView = LayoutInflater.from(Mine_Wallet_Bank.this).inflate(R.layout.my_bank_item, null);
				holder = new My_Bank_Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (My_Bank_Holder) convertView.getTag();
			}
			// Row content ignores both position and the list entry, so every row gets the same
			// drawable and text.
			holder.my_bank_item_icn.setImageResource(R.drawable.jiaotong_bank);
			holder.bank_type.setText("交通银行");
			holder.my_bank_id.setText("尾号8888储蓄卡");
			return convertView;
		}

		class My_Bank_Holder
		{
			@ViewInject(R.id.my_bank_item_icn)
			public ImageView	my_bank_item_icn;
			@ViewInject(R.id.bank_type)
			public TextView	bank_type;
			@ViewInject(R.id.my_bank_id)
			public TextView	my_bank_id;

		}
	}
}
