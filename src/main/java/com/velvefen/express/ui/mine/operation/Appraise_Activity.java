/*
 * Shows a rating summary and a paged list of comments for one member. initialized picks the member
 * id from the "test" preferences and requests page 1. The pull-to-refresh listener set up in
 * onCreate resets or advances the page counter p and requests again. onComplete parses the
 * response, replacing the list when p is 1 and appending to it otherwise, then updates the score,
 * the count and the list. The adapter reads the appraise_list field on every call, so replacing
 * that list in onComplete is enough for the next setAdapter to show it.
 */
package com.velvefen.express.ui.mine.operation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshListView;

import com.fendetra.express.http.Comment;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Appraise_Activity extends BaseAty{
	@ViewInject(R.id.appraise_listview)
	private PullToRefreshListView appraise_listview;
	/**
	 * Created once in initialized and attached to the list again after each response.
	 */
	private Apprai_ListView_Adapter adapter;
	private String m_id;
	@ViewInject(R.id.appraise_grade)
	private TextView appraise_grade;
	@ViewInject(R.id.appraise_item_num)
	private TextView appraise_item_num;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	/**评价类表*/
	private List<Map<String, String>> appraise_list;
	@ViewInject(R.id.appaise_back)
	private ImageView appaise_back;
	private Comment comment;
	/**
	 * Holds only the latest page after the first, until it is appended to appraise_list.
	 */
	private List<Map<String, String>> appraiselist;
	
	private String lat,lng;
	/**
	 * Page number sent with each comment request. It starts at 1, and onComplete uses it to choose
	 * between replacing the list and appending to it.
	 */
	private int p=1;
	private String errors="1";
	@Override
	protected int getLayoutResId() {
		return R.layout.appraise_activity;
	}

	@Override
	protected void initialized() {
				adapter = new Apprai_ListView_Adapter();
				appraise_list = new ArrayList<Map<String, String>>();
				comment = new Comment();
				appraiselist = new ArrayList<Map<String, String>>();
				SharedPreferences sharedPreferences = getSharedPreferences("test",MODE_APPEND);
				String del_or_zg = sharedPreferences.getString("mine", "");
				String m_id2 = sharedPreferences.getString("m_id", "");
				String del_id = sharedPreferences.getString("del_id", "");
				// When the "mine" preference is "1", the m_id preference is used; otherwise del_id
				// is used. A missing key reads as the empty string, so equals never sees null
				// here.
				if (del_or_zg.equals("1")) {
					m_id = m_id2;
				}else{
					m_id = del_id;
				}
				// The progress dialog is shown only for this first load; later loads rely on the
				// pull-to-refresh indicator.
				showProgressDialog();
				comment.commentList(m_id,String.valueOf(p),this);
	}

	@Override
	protected void requestData() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		appraise_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting p to 1 before the request makes onComplete replace the list instead of
				// appending to it.
				p=1;
				comment.commentList(m_id,String.valueOf(p),Appraise_Activity.this);
				errors="2";

			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// p is incremented before the request, so the first pull-up asks for page 2 and
				// its response is appended.
				p++;
				comment.commentList(m_id,String.valueOf(p),Appraise_Activity.this);
				errors="2";
			}
		});
	}

	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// Ends the refresh indicator on a failed request; on success, onComplete does this
		// instead.
		appraise_listview.onRefreshComplete();
		
	}
	@Override
	@OnClick(value={R.id.appaise_back})
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.appaise_back:
			ExitApplication.getInstance().removeActivity(Appraise_Activity.this);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onComplete(String requestUrl,String jsonStr) {
		super.onComplete(requestUrl,jsonStr);
		Map<String, String>map=JSONUtils.parseKeyAndValueToMap(jsonStr);
		// Example: after one pull-up p is 2, so the page-2 rows are added after the page-1 rows.
		// After a pull-down p is 1, and the list is rebuilt from this page alone.
		if (p==1) {
			appraise_list=JSONUtils.parseKeyAndValueToMapList(map.get("comment_list"));
		}else{
			appraiselist=JSONUtils.parseKeyAndValueToMapList(map.get("comment_list"));
			appraise_list.addAll(appraiselist);
		}
		// The score string is parsed as a float for the stars and shown verbatim with the 分
		// suffix. For example, "4.5" gives 4.5 stars and "4.5分".
		ratingBar.setRating(Float.valueOf(map.get("service_score")));
		appraise_grade.setText(map.get("service_score")+"分");
		appraise_item_num.setText(map.get("comment_num"));
		// Setting the adapter again on each response rebinds the list to the current
		// appraise_list.
		appraise_listview.setAdapter(adapter);
		appraise_listview.onRefreshComplete();
		
	}

	private class Apprai_ListView_Adapter extends BaseAdapter{

		private ListView_Holder holder;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> item = getItem(position);
			// New rows are inflated, and their views are injected into a holder that is stored as
			// the view's tag. Recycled rows reuse that holder.
			if (convertView==null) {
				convertView=LayoutInflater.from(Appraise_Activity.this).inflate(R.layout.appraise_listview_item, null);
				holder=new ListView_Holder();
				ViewUtils.inject(holder,convertView);
				convertView.setTag(holder);
			}else{
				holder=(ListView_Holder) convertView.getTag();
			}
			// An is_anonymous value of "1" replaces the account name with the fixed anonymous
			// label.
			if (item.get("is_anonymous").equals("1")) {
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
		class ListView_Holder{
			@ViewInject(R.id.appraise_listview_item_name)
			private TextView appraise_listview_item_name;
			@ViewInject(R.id.appraise_listview_item_appraise_data)
			private TextView appraise_listview_item_appraise_data;
			@ViewInject(R.id.appraise_listview_item_particular_appraise)
			private TextView appraise_listview_item_particular_appraise;
			@ViewInject(R.id.appraise_listview_item_service)
			private TextView appraise_listview_item_service;
			@ViewInject(R.id.appraise_listview_item_speed)
			private TextView appraise_listview_item_speed;
		}
		
	}
	/** Formats a timestamp given in seconds. */
	public String convert(String mill){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		// Multiplies by 1000 because Date expects milliseconds. For example, "1500000000" becomes
		// 1500000000000 ms, which is then formatted as year.month.day hour:minute in the device's
		// default time zone.
		long lcc_time = Long.valueOf(mill);
		return sdf.format(new Date(lcc_time * 1000L));
	}

}
