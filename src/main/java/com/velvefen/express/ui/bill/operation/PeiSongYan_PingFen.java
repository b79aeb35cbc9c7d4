/*
 * Shows the comment list and score for the delivery person whose id is stored in the "test"
 * preferences, and submits a pending comment on return from the rating popup. onResume reads the
 * ids and the "add" flag: when it is set, it sends addComment and clears the flag; otherwise it
 * requests page 1 of commentList. onComplete turns a commentList reply into list rows, replacing
 * them on page 1 and appending them on later pages. A successful addComment reply triggers a fresh
 * page 1 load. Pull-to-refresh changes the shared page counter p before each request, so p always
 * names the page the next reply belongs to.
 */
package com.velvefen.express.ui.bill.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.util.ToastUtils;
import cn.elbelor.android.common.view.FButton;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshListView;

import com.fendetra.express.http.Comment;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.velvefen.express.ui.bill.operation.popup.Paisy_PopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeiSongYan_PingFen extends BaseAty {
	/**
	 * Page number of the latest commentList request. onComplete reads it to choose between replace
	 * and append; for example, after one pull-up it is 2 and the reply is appended.
	 */
	private int p=1;
	private String or_id,del_id,service_score,speed_score,is_anonymous;
	private String content = null;
	private String errors = "1";
	private Comment comment;
	@ViewInject(R.id.psy_pj_next)
	private FButton psy_pj_next;// 下一步
	@ViewInject(R.id.psy_appaise_back)
	private ImageView psy_appaise_back;// 返回
	@ViewInject(R.id.peisongyuan_grade)
	private TextView peisongyuan_grade;// 配送员分数
	@ViewInject(R.id.psy_appraise_listview)
	private PullToRefreshListView psy_appraise_listview;
	@ViewInject(R.id.psy_appraise_item_num)
	private TextView psy_appraise_item_num;

	private Appraise_ListView_Adapter adapter;
	 /**
	  * Rows backing the adapter. They are replaced on page 1 and grown on later pages.
	  */
	 private List<Map<String,String>> appraise_list;
	 private ArrayList<Map<String,String>> appraiselist;

	private Map<String,String > map;
	private Map<String,String > map2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);
		
		/**
		 * 下拉刷新列表
		 */
		
		psy_appraise_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts from page 1 so the reply replaces the list instead of
						// adding to it.
						p = 1;
						comment.commentList(del_id,String.valueOf(p), PeiSongYan_PingFen.this);
						errors = "2";
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request so that onComplete sees a value above 1 and
				// appends the reply.
				p +=1;
				comment.commentList(del_id,String.valueOf(p), PeiSongYan_PingFen.this);
				errors = "2";
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.peisongyan_pingfen;
	}

	@Override
	protected void initialized() {
		adapter=new Appraise_ListView_Adapter();
		appraise_list=new ArrayList<Map<String,String>>();
		// comment is built here and used by onResume and the refresh listeners, so it must exist
		// before either of them runs.
		comment = new Comment();
		map = new HashMap<String,String>();
		map2 = new HashMap<String,String>();
	}

	@Override
	public void onError(Map<String, String> errorMap) {
		// Ends the refresh animation so the list can be pulled again after a failed request.
		psy_appraise_listview.onRefreshComplete();
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	protected void requestData() {
		

	}

	@Override
	public void onComplete(String requestUrl, String json) {
		super.onComplete(requestUrl, json);
		// Both branches test substrings of the request URL, so this one callback serves both
		// request types.
		if(requestUrl.contains("commentList")){
			map = JSONUtils.parseKeyAndValueToMap(json);
			if(p==1){
				// Page 1 swaps in a new backing list and sets the adapter again, which redraws all
				// rows from scratch.
				appraise_list = JSONUtils.parseKeyAndValueToMapList(map.get("comment_list"));
				psy_appraise_listview.setAdapter(adapter);
			}else{
					appraiselist = JSONUtils.parseKeyAndValueToMapList(map.get("comment_list"));
					appraise_list.addAll(appraiselist);
					adapter.notifyDataSetChanged();
			}
			// The score and count come from the top level of the reply and are refreshed on every
			// page.
			peisongyuan_grade.setText(map.get("service_score")+"分");
			psy_appraise_item_num.setText(map.get("comment_num"));
			psy_appraise_listview.onRefreshComplete();
		}
		if(requestUrl.contains("addComment")){
			map2 = JSONUtils.parseKeyAndValueToMap(json);
			// Only a "success" flag reloads the list; any other reply leaves the shown rows
			// unchanged.
			if(map2.get("flag").equals("success")){
				ToastUtils.show(PeiSongYan_PingFen.this, "评价成功");
				p = 1;
				comment.commentList(del_id,String.valueOf(p), PeiSongYan_PingFen.this);
			}
		}
	}

	@OnClick({ R.id.psy_pj_next, R.id.psy_appaise_back })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.psy_pj_next:// 下一步
			
			startActivity(Paisy_PopWindow.class, null);
			break;
		case R.id.psy_appaise_back:// 返回
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//获取订单号
		SharedPreferences share = getSharedPreferences("test", Context.MODE_APPEND);
		or_id = share.getString("or_id", "");
		del_id = share.getString("del_id", "");
		System.out.println("==================订单号===="+or_id);
		// add defaults to true, so a first visit with no stored flag also submits a comment. It
		// uses whatever scores are stored, or empty strings if there are none.
		boolean add = share.getBoolean("add", true);
		SharedPreferences.Editor editor = share.edit();
		if(add){
			service_score = share.getString("service_score", "");
			speed_score = share.getString("speed_score", "");
			content = share.getString("content", "");
			is_anonymous = share.getString("is_anonymous", "");
			comment.addComment(or_id,service_score,speed_score,content,is_anonymous,PeiSongYan_PingFen.this);
			// Clearing the flag stops the same comment being sent again on the next resume. In
			// this branch the list reload comes from the addComment success reply.
			editor.putBoolean("add", false);
			editor.commit();
		}else{
			editor.putBoolean("add", false);
			editor.commit();
			p = 1;// 从第一页重新列出
			comment.commentList(del_id,String.valueOf(p), PeiSongYan_PingFen.this);
		}
		
	}
	
	
	
	/**
	 * 适配
	 */
	private class Appraise_ListView_Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return appraise_list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return appraise_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		 class ListView_Holder{
			 @ViewInject(R.id.appraise_listview_item_name) private TextView appraise_listview_item_name;
			 @ViewInject(R.id.appraise_listview_item_appraise_data) private TextView appraise_listview_item_appraise_data;
			 @ViewInject(R.id.appraise_listview_item_particular_appraise) private TextView appraise_listview_item_particular_appraise;
			 @ViewInject(R.id.appraise_listview_item_service) private TextView appraise_listview_item_service;
			 @ViewInject(R.id.appraise_listview_item_speed) private TextView appraise_listview_item_speed;
		 }
		 /**
		  * A single holder field is shared across getView calls and reassigned on each call from
		  * the new or recycled row's tag.
		  */
		 private ListView_Holder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> item=getItem(position);
			if (convertView==null) {
				convertView=LayoutInflater.from(PeiSongYan_PingFen.this).inflate(R.layout.appraise_listview_item, null);
				holder=new ListView_Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder=(ListView_Holder)convertView.getTag();
			}
			// An is_anonymous value of "1" hides the account name behind a fixed label.
			if(item.get("is_anonymous").equals("1")){
				holder.appraise_listview_item_name.setText("匿名");
			}else{
				holder.appraise_listview_item_name.setText(item.get("m_account"));
			}
			holder.appraise_listview_item_appraise_data.setText(convert(item.get("ctime")));
			holder.appraise_listview_item_particular_appraise.setText(item.get("content"));
			holder.appraise_listview_item_service.setText("服务  "+item.get("service_score")+"分");
			holder.appraise_listview_item_speed.setText("速度"+item.get("speed_score")+"分");
			return convertView;
		}
		
	}
	
	/**
	 * Treats time as whole seconds since the epoch and multiplies by 1000 for Date. A non-numeric
	 * string makes Long.valueOf throw NumberFormatException.
	 */
	public String convert(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		long lcc_time = Long.valueOf(time);
		return simpleDateFormat.format(new Date(lcc_time * 1000L));
	}
}
