/*
 * Shows the signed-in user's messages in a pull-to-refresh list, fetched page by page through
 * Letter with the user id read from the "test" preferences. Each request reports back through
 * onComplete, onError or onException, which tell replies apart by URL. A letterList reply replaces
 * the list on page 1 or is appended on later pages. A deleteLetter reply either reloads page 1 or
 * shows the empty view, depending on message_type set by the action that sent it. The fields p,
 * loadMore and letter_type carry paging and request state between the listeners and those
 * callbacks.
 */
package com.velvefen.express.ui.index.operation;

import android.content.Context;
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
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshListView;

import com.fendetra.express.http.Letter;
import com.google.gson.Gson;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 消息界面
 *
 */
public class Message extends BaseAty {

	@ViewInject(R.id.message_back)
	private ImageView message_back;
	@ViewInject(R.id.message_clear_empty)
	private TextView message_clear_empty;
	@ViewInject(R.id.message_listview)
	private PullToRefreshListView message_listview;
	@ViewInject(R.id.message_no_message)
	private ImageView message_no_message;
	@ViewInject(R.id.message_no_message_text)
	private TextView message_no_message_text;
	
	/**
	 * The adapter reads list_meaasge through the outer field on every call, so reassigning that
	 * field in onComplete takes effect without creating a new adapter.
	 */
	private Message_ListView_Adapter adapter;
	/**
	 * Rows currently shown; replaced by a page-1 reply and extended by later pages.
	 */
	private List<Map<String, String>> list_meaasge;
	/**
	 * Holds only the most recent later page until it is appended to list_meaasge.
	 */
	private ArrayList <Map<String, String>> messagelist;

	private Letter letter;
	
	/**
	 * JSON array of ToJson objects, one per letter_id, sent to deleteLetter.
	 */
	private String letter_id_json;
	
	private String m_id;
	
	/**
	 * Page number sent with the next letterList request, starting at 1.
	 */
	private int p = 1;
	/**
	 * Stays 1 until the first pull gesture, then 2; onError only clears the progress views and the
	 * refresh spinner once it is 2.
	 */
	private int letter_type;
	private boolean loadMore;// 上拉加载的页还没回来
	
	/**
	 * "1" marks a single-message delete and "2" a clear-all, so the deleteLetter reply in
	 * onComplete knows whether to reload or show the empty view.
	 */
	private String message_type;
	/**
	 * Reused for every delete and cleared before each one, so ids from an earlier delete are not
	 * sent again.
	 */
	private List<ToJson> list_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		
		message_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, so the reply replaces the whole list in
				// onComplete.
				p=1;
				String p_str = Integer.toString(p);
				letter.letterList(m_id, p_str, Message.this);
				letter_type = 2;
				}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// p is raised before the request, and onError or onException lower it again on
				// failure so the same page is asked for on the next pull. Example: after page 3, a
				// failed pull-up moves p to 4 and back to 3, and the next pull-up asks for page 4
				// again.
				p++;			
				loadMore = true;
				String p_str = Integer.toString(p);
				letter.letterList(m_id, p_str, Message.this);
				letter_type = 2;
				}
		});
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.message_activity;
	}
	@Override
	protected void initialized() {
		SharedPreferences userInfo = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		m_id = userInfo.getString("m_id", "");
		adapter = new Message_ListView_Adapter();
		letter = new Letter();
		list_meaasge = new ArrayList<Map<String,String>>();
		messagelist = new ArrayList<Map<String,String>>();
		list_id = new ArrayList<ToJson>();
		letter_type = 1;
	}

	@Override
	protected void requestData() {

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 each time the screen comes back to the front, for example after
		// Message_Details closes; letter and m_id must already be set by initialized.
		p = 1;
		String p_str = Integer.toString(p);
		letter.letterList(m_id, p_str, Message.this);
	}
	

	private class Message_ListView_Adapter extends BaseAdapter {

		class Message_ListView_Holder {
			@ViewInject(R.id.message_listview_item_message_source)
			public TextView message_listview_item_message_source;
			@ViewInject(R.id.message_listview_item_message_title)
			public TextView message_listview_item_message_title;
			@ViewInject(R.id.message_listview_item_message_time)
			public TextView message_listview_item_message_time;		
			@ViewInject(R.id.message_list_layout)
			public LinearLayout message_list_layout;
		}

		/**
		 * One holder field is shared by all rows; getView assigns it from the new or recycled view
		 * before each use.
		 */
		private Message_ListView_Holder holder;

		@Override
		public int getCount() {
			return list_meaasge.size();
		}
		@Override
		public Map<String, String> getItem(int position) {
			return list_meaasge.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(Message.this).inflate(
						R.layout.message_listview_item, null);
				// New rows get their views injected once and the holder is kept as the view tag,
				// so recycled rows skip the lookup.
				holder = new Message_ListView_Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Message_ListView_Holder) convertView.getTag();
			}
			String time = convert(map.get("ctime"));
			holder.message_listview_item_message_time.setText(time);
			holder.message_listview_item_message_title.setText(map.get("title"));
			
			// "1" paints the row gray and "0" white; any other value leaves the background that a
			// recycled row already had.
			if(map.get("is_read").equals("1") ){
				holder.message_list_layout.setBackgroundColor(Color.GRAY);
				
			}else if(map.get("is_read").equals("0") ){
				holder.message_list_layout.setBackgroundColor(Color.WHITE);
				
			}
			
			return convertView;
		}
		/**
		 * The value is taken as seconds and multiplied by 1000 for Date, then formatted in the
		 * device time zone. Example: "86400" becomes 86400000 ms, which is 1970.01.02 in UTC. A
		 * non-numeric string makes Long.valueOf throw NumberFormatException.
		 */
		public String convert(String mill){
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		   long lcc_time = Long.valueOf(mill);
		   return sdf.format(new Date(lcc_time * 1000));
		}	
	}

	@OnClick({ R.id.message_clear_empty,R.id.message_back})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.message_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();			
			break;
		case R.id.message_clear_empty:
			showDialog("\u786e\u5b9a\u8981\u6e05\u7a7a\u6d88\u606f\uff1f", "", "\u786e\u5b9a", "\u53d6\u6d88", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Collects the letter_id of every loaded row into one JSON array, including
					// rows scrolled out of view. letter_id_json is rebuilt on each pass and ends
					// up holding all ids. With an empty list the loop does not run and the
					// previous value is sent.
					Gson g = new Gson();
					list_id.clear();
					for(int i=0 ; i<list_meaasge.size(); i++){
						ToJson letterToJson = new ToJson(list_meaasge.get(i).get("letter_id"));
						list_id.add(letterToJson);	
			            letter_id_json = g.toJson(list_id);		
					}
					letter.deleteLetter(letter_id_json, Message.this);
					message_type = "2";
				}
			}, null);
			break;
			
		default:
			break;
		}
	}
	
	@OnItemClick(R.id.message_listview)
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
		super.onItemClick(parent, view, position ,id);
		showItemsDialog("\u8bf7\u9009\u62e9",new String[] { "\u67e5\u770b\u8be6\u60c5", "\u5220\u9664\u6b64\u6d88\u606f" }, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					Intent intent = new Intent(Message.this,Message_Details.class);
					Bundle bundle = new Bundle();
					// The item position is shifted down by one before indexing list_meaasge, so
					// the first data row is expected at position 1.
					bundle.putString("letter_id", list_meaasge.get(position-1).get("letter_id"));
					intent.putExtras(bundle);
					startActivity(intent);
					
				}else if(which ==1){
					// Single delete: onComplete reloads page 1 once the server reports success.
					message_type = "1";
					Gson g = new Gson();
					list_id.clear();
					ToJson letterToJson = new ToJson(list_meaasge.get(position-1).get("letter_id"));
					list_id.add(letterToJson);	
		            letter_id_json = g.toJson(list_id);		
					letter.deleteLetter(letter_id_json,Message.this);		
				}
			}
		});
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		
		// A letterList reply clears loadMore, so the failure handlers no longer roll back p.
		if(requestUrl.contains("letterList")){
			loadMore = false;
			// Page 1 replaces the list and switches between the list and the empty-state views;
			// setting the adapter again makes the list view redraw from the new data.
			if(p == 1){
				list_meaasge = JSONUtils.parseKeyAndValueToMapList(jsonStr);
				if(list_meaasge.isEmpty()){
					message_no_message.setVisibility(View.VISIBLE);
					message_no_message_text.setVisibility(View.VISIBLE);
					message_listview.setVisibility(View.GONE);
					message_clear_empty.setVisibility(View.GONE);
				}else{
					message_no_message.setVisibility(View.GONE);
					message_no_message_text.setVisibility(View.GONE);
					message_listview.setVisibility(View.VISIBLE);
					message_clear_empty.setVisibility(View.VISIBLE);
				}
				message_listview.setAdapter(adapter);
			}else {
				// Later pages are appended and the adapter is notified, leaving the empty-state
				// views as they were.
				messagelist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
				list_meaasge.addAll(messagelist);
				adapter.notifyDataSetChanged();
			}
		}
		
	   // Only a reply whose flag is "success" acts. A single delete then reloads page 1, while a
	   // clear-all shows the empty view without asking the server for the list again.
	   if(requestUrl.contains("deleteLetter")){
		   Map<String, String> jsonMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
		   String flag = jsonMap.get("flag");
		   if(flag.equals("success")){
			   
			if (message_type.equals("1")) {
					p = 1;
					String p_str = Integer.toString(p);
					letter.letterList(m_id, p_str, Message.this);
			} else if (message_type.equals("2")) {
				message_no_message.setVisibility(View.VISIBLE);
				message_no_message_text.setVisibility(View.VISIBLE);
				message_listview.setVisibility(View.GONE);
				message_clear_empty.setVisibility(View.GONE);
			    }			 
		   }
	   }  	  
	   // Runs for every reply, whichever request it answers, so a pull gesture's spinner stops on
	   // success.
	   message_listview.onRefreshComplete();
	}
	
	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// The progress views and spinner are only cleared after a pull gesture has set letter_type
		// to 2.
		if (letter_type == 2) {
			removeProgressContent();
			removeProgressDialog();
			message_listview.onRefreshComplete();
		}
		if (loadMore) {// 没加载到的页，再上拉时重新加载
			p--;
			loadMore = false;
		}
	}

	@Override
	public void onException(Exception e) {
		super.onException(e);
		// Unlike onError, this stops the spinner whatever letter_type is.
		message_listview.onRefreshComplete();
		if (loadMore) {
			p--;
			loadMore = false;
		}
	}
}
