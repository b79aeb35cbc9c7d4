package com.velvefen.express.ui.mine.operation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Article;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.ExitApplication;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;

import java.util.Map;

public class Mine_Setting_About_Us extends BaseAty {
	@ViewInject(R.id.imageView1)
	private ImageView imageView1;
	@ViewInject(R.id.mine_setting_about_us_text3)
	private TextView mine_setting_about_us_text3;
	@ViewInject(R.id.mine_setting_about_us_text4)
	private TextView mine_setting_about_us_text4;
	
	//Tool
	private Article article;
	private ImageLoader imageLoader;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.mine_setting_about_us;
	}

	@Override
	protected void initialized() {
		article = new Article();
		// Created in initialized alongside article, since onCreate and onComplete both use these
		// two.
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// The response arrives in onComplete, with this activity as the callback target.
		article.aboutUs(this);
	}
	
	@OnClick({R.id.mine_setting_about_us_back})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mine_setting_about_us_back:
			ExitApplication.getInstance().removeActivity(this);
			finish();
			break;
		}
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		imageLoader.disPlay(imageView1, map.get("site_logo"));
		mine_setting_about_us_text4.setText(map.get("comp_name"));
		mine_setting_about_us_text3.setText("copyright©"+map.get("year")+map.get("copyright")); 
	}
}
