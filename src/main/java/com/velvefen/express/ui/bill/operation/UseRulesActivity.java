/*
 * Shows one of two HTML texts in a WebView, chosen by the "chooes" intent extra: "1" requests the
 * price explanation and "2" the service rules through Article. onComplete tells the two responses
 * apart by a substring of the request URL and loads each one's "content" field as HTML. Only the
 * price explanation response also sets the title.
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
 * 用户须知
 *
 */
public class UseRulesActivity extends BaseAty {
	@ViewInject(R.id.userules)
	private WebView userules;

	private Article article;
	
	private String chooes, chooes2;
	/**
	 * Title
	 */
	@ViewInject(R.id.use_rules_tv_title)
	private TextView use_rules_tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with "chooes"; without extras getExtras() returns null, and
		// any value other than "1" or "2" sends no request.
		chooes = getIntent().getExtras().getString("chooes");
		System.out.println("==================="+chooes);
		if (chooes.equals("1")) {
			article.priceExplain(this);
		} else if (chooes.equals("2")) {
			article.serviceRule(this);
		}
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
		if(requestUrl.contains("priceExplain")){
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// With a null base URL, the content is rendered as UTF-8 HTML that has no base for
			// relative links.
			userules.loadDataWithBaseURL(null, map.get("content"), "text/html", "utf-8", null);
			use_rules_tv_title.setText("发单酬劳");
		}
		if(requestUrl.contains("serviceRule")){
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			userules.loadDataWithBaseURL(null, map.get("content"), "text/html", "utf-8", null);
		}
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
