/*
 * Lists the member's bank cards fetched from the server and handles a tapped row according to the
 * bank_type extra. A value of "1" offers a delete dialog, and "2" returns the chosen card to the
 * caller as an activity result. Each onResume requests the card list through Member.myBank.
 * onComplete tells responses apart by request URL: a myBank reply replaces the list and rebinds
 * the adapter, and a successful deleteBank reply clears the list and fetches it again. The adapter
 * draws the row at index with the selected check mark.
 */
package com.velvefen.express.ui.mine.operation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import cn.elbelor.android.common.util.ToastUtils;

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

public class Mine_Wallet_Bank_Select extends BaseAty
{

	@ViewInject(R.id.wallet_recharge_back)
	private ImageView					wallet_recharge_back;
	@ViewInject(R.id.my_bank_add)
	private ImageView					my_bank_add;
	@ViewInject(R.id.bank_select_listview_list)
	private ListView					bank_select_listView;
	private List_Bank_Adapter			adapter;
	private String						bank_type;
	/**
	 * Position of the row drawn with the selected check. It starts at 0, so the first card shows
	 * as selected until another row is picked.
	 */
	private int							index	= 0;
	/**
	 * Replaced wholesale by each myBank response. The adapter reads this field on every call, so
	 * it always sees the list currently assigned.
	 */
	private List<Map<String, String>>		list_bank_info;
	private Member						member;
	/**
	 * Member id read from the "test" preferences. It is an empty string when none is stored and is
	 * sent as-is to myBank and deleteBank.
	 */
	private String						m_id;
	private ImageLoader					imageLoader;
	/**
	 * Id of the card picked for deletion. getView also overwrites it with the id of the row at
	 * index each time that row is drawn.
	 */
	private String						m_b_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		bank_select_listView.setAdapter(adapter);
		// Callers must attach extras with a bank_type string, because onItemClick calls equals on
		// this value.
		bank_type = getIntent().getExtras().getString("bank_type");
	}

	@Override
	@OnItemClick(R.id.bank_select_listview_list)
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		super.onItemClick(parent, view, position, id);
		// Any bank_type other than "1" or "2" makes a tap do nothing.
		if(bank_type.equals("1"))
		{
			final String[] item = { "删除" };
			showItemsDialog("请选择", item, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					if (item[which].equals("删除"))
					{
						ToastUtils.show(Mine_Wallet_Bank_Select.this, item[which]);
						// The id is read from the tapped row when the dialog item is chosen, and
						// the deleteBank reply is handled in onComplete.
						m_b_id = list_bank_info.get(position).get("m_b_id");
						member.deleteBank(m_b_id, Mine_Wallet_Bank_Select.this);

					}

				}
			});
		}
		else if(bank_type.equals("2"))
		{
			// Moving index and redrawing shifts the check mark to the tapped row before the screen
			// closes.
			index = position;
			adapter.notifyDataSetChanged();
			String weihao=list_bank_info.get(position).get("bank_number");
			// The intent that started this screen is reused as the result, so the caller also gets
			// back the extras it sent, such as bank_type.
			Intent intent = getIntent();
			intent.putExtra("bank_pic", list_bank_info.get(position).get("bank_pic"));
			intent.putExtra("bank_company", list_bank_info.get(position).get("bank_company"));
			intent.putExtra("m_b_id", list_bank_info.get(position).get("m_b_id"));
			// Keeps only the last four characters of the card number. For "6222001234567890",
			// subSequence(12, 16) gives "7890", so the label reads 尾号7890储蓄卡. The number needs at
			// least four characters.
			intent.putExtra("bank_number", "尾号"+weihao.subSequence(weihao.length()-4, weihao.length())+"储蓄卡");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	@OnClick({R.id.wallet_recharge_back, R.id.my_bank_add })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.wallet_recharge_back:
				ExitApplication.getInstance().removeActivity(this);
				finish();
				break;
			case R.id.my_bank_add:
				// Writes bank_name into the same "test" preferences file that holds m_id before
				// opening AddBankCardActivity. A new card shows up when onResume fetches the list
				// again after returning.
				SharedPreferences sharedPreferences = this.getSharedPreferences("test", Context.MODE_APPEND);
				Editor editor = sharedPreferences.edit();
				editor.putString("bank_name", "银行选择");
				editor.commit();
				startActivity(AddBankCardActivity.class, null);
				adapter.notifyDataSetInvalidated();
				break;
			default:
				break;
		}
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.mine_wallet_bank_select;
	}

	@Override
	protected void initialized()
	{
		adapter = new List_Bank_Adapter();
		list_bank_info = new ArrayList<Map<String, String>>();
		member = new Member();
		imageLoader = new ImageLoader(this);
		SharedPreferences sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		m_id = sharedPreferences.getString("m_id", "");
	}

	@Override
	protected void requestData()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetching here rather than in onCreate reloads the list each time the screen comes back
		// to the front, including after AddBankCardActivity closes.
		member.myBank(m_id, this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr)
	{
		super.onComplete(requestUrl, jsonStr);
		// Responses are told apart by a substring of the request URL, and both checks run
		// independently of each other.
		if (requestUrl.contains("myBank"))
		{
			JSONUtils.parseKeyAndValueToMap(jsonStr);
			list_bank_info = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// Setting the adapter again makes the ListView query getCount() against the newly
			// assigned list.
			bank_select_listView.setAdapter(adapter);
		}
		if (requestUrl.contains("deleteBank"))
		{
			Map<String, String> auth_sign_map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// The deleteBank response must contain a flag entry.
			if (auth_sign_map.get("flag").equals("success"))
			{
				// Clearing and redrawing before the refetch removes the old rows at once. If the
				// list is already empty, nothing is cleared and no refetch is sent.
				if (!list_bank_info.isEmpty())
				{
					list_bank_info.clear();
					adapter.notifyDataSetChanged();
					member.myBank(m_id, Mine_Wallet_Bank_Select.this);
				}

			}
		}
	}

	class List_Bank_Adapter extends BaseAdapter
	{
		private Bank_Holder holder;

		@Override
		public int getCount()
		{
			return list_bank_info.size();
		}

		@Override
		public Map<String, String> getItem(int position)
		{
			return list_bank_info.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			Map<String, String> map = getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(Mine_Wallet_Bank_Select.this).inflate(R.layout.mine_wallet_bank_select_item, null);
				holder = new Bank_Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Bank_Holder) convertView.getTag();
			}
			// Builds the same four-character tail label that onItemClick returns to the caller.
			String weihao=map.get("bank_number");
			imageLoader.disPlay(holder.bank_select_item_ico_image, map.get("bank_pic"));
			holder.bank_item_name.setText(map.get("bank_company"));
			holder.bank_item_id.setText("尾号"+weihao.subSequence(weihao.length()-4, weihao.length())+"储蓄卡");
			// Drawing the row at index also records its m_b_id, so m_b_id follows the selected
			// card whenever that row is drawn.
			if (index == position)
			{
				m_b_id = map.get("m_b_id");
				holder.bank_item_select_check.setImageResource(R.drawable.recharge_select);
			}
			else
			{
				holder.bank_item_select_check.setImageResource(R.drawable.recharge_unselect);
			}

			return convertView;
		}

		class Bank_Holder
		{
			@ViewInject(R.id.bank_select_item_ico_image)
			private ImageView bank_select_item_ico_image;
			@ViewInject(R.id.bank_item_name)
			private TextView	bank_item_name;
			@ViewInject(R.id.bank_item_id)
			private TextView	bank_item_id;
			@ViewInject(R.id.bank_item_select_check)
			private ImageView	bank_item_select_check;
		}
	}

}
