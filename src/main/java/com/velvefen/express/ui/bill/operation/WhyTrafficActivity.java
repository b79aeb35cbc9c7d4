/*
 * Shows a titled HTML article fetched from the server. onCreate sets the title and asks the
 * Article helper to send a request, and onComplete parses the JSON reply and loads its "content"
 * value into the WebView. Subclasses override requestArticle to change the title and which Article
 * request is sent; the rest of the flow is shared.
 */
package com.velvefen.express.ui.bill.operation;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.elbelor.android.common.util.JSONUtils;

import com.fendetra.express.http.Article;
import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 出行须知（有问必答）
 *
 */
public class WhyTrafficActivity extends BaseAty {
	@ViewInject(R.id.userules)
	private WebView userules;

	private Article article;
	/**
	 * Title
	 */
	@ViewInject(R.id.use_rules_tv_title)
	private TextView use_rules_tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This needs article to have been created by initialized() and the title view to be
		// injected before this call, since both are used directly.
		requestArticle(use_rules_tv_title, article);
	}

	/** 标题和要显示的文章（帮助中心、收费标准、版权声明同样显示） */
	protected void requestArticle(TextView title, Article article) {
		title.setText("出行须知");
		article.trafficMatters(this);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_use_rules;
	}

	@Override
	protected void initialized() {
		article = new Article();
	}

	@Override
	protected void requestData() {
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		super.onComplete(requestUrl, jsonStr);
		// Any reply reaching this activity is treated as the article: its "content" string is
		// loaded as UTF-8 HTML with no base URL.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		userules.loadDataWithBaseURL(null, map.get("content"), "text/html", "utf-8", null);
	}
	
	@Override
	@OnClick({R.id.use_rules_img_back})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.use_rules_img_back:
			finish();
			break;
		}
	}
	
}
