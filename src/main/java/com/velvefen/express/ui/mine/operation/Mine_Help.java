/*
 * Reuses the article screen under the help-center title and sends the help article request instead
 * of the travel-notes one.
 */
package com.velvefen.express.ui.mine.operation;

import android.widget.TextView;

import com.fendetra.express.http.Article;
import com.velvefen.express.ui.bill.operation.WhyTrafficActivity;

/**
 * 帮助中心
 */
public class Mine_Help extends WhyTrafficActivity {

	@Override
	protected void requestArticle(TextView title, Article article) {
		title.setText("帮助中心");
		article.help(this);
	}
}
