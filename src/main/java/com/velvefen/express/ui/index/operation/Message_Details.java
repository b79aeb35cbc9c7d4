/*
 * Shows one message's title, date and content, fetched by the letter_id passed in the starting
 * intent's extras. onCreate sends a letterInfo request through Letter, and onComplete fills the
 * three text views from the reply. The Letter instance is created in initialized, so initialized
 * must have run before onCreate reaches its request line.
 */
package com.velvefen.express.ui.index.operation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Letter;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 消息详情界面
 *
 */

public class Message_Details  extends BaseAty {

	@ViewInject(R.id.message_details_back)
	private  ImageView message_details_back;// 返回
	@ViewInject(R.id.message_details_title_text)
	private  TextView message_details_title_text;// 消息标题
	@ViewInject(R.id.message_details_time)
	private  TextView message_details_time;// 消息时间
	@ViewInject(R.id.message_details_details_text)
	private  TextView message_details_details_text;// 消息详情
	
	private List<Map<String,String>> list;
	
	private String letter_id;
	
	private Letter letter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);

		// getExtras returns null when the intent has no extras, so callers must put letter_id in a
		// Bundle, as Message does.
		letter_id = getIntent().getExtras().getString("letter_id");
		letter.letterInfo(letter_id, Message_Details.this);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.message_details;
	}

	@Override
	protected void initialized() {
		list = new ArrayList<Map<String,String>>();
		letter = new Letter();
		
	}

	@Override
	protected void requestData() {
		

	}
	@OnClick({R.id.message_details_back})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.message_details_back:		
			ExitApplication.getInstance().removeActivity(this);
			finish();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every reply is treated as the letterInfo response, since that is the only request this
	 * screen sends. A missing "ctime" makes convert throw.
	 */
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map;
		map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		message_details_title_text.setText(map.get("title"));
		message_details_time.setText(convert(map.get("ctime")));
		message_details_details_text.setText(map.get("content"));


	}
	
	/**
	 * The value is taken as seconds, scaled to milliseconds and shown as yyyy.MM.dd in the device
	 * time zone. Example: "0" gives 1970.01.01 in UTC.
	 */
	public String convert(String mill){
	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	   long lcc_time = Long.valueOf(mill);
	   return sdf.format(new Date(lcc_time * 1000));
	}
}
