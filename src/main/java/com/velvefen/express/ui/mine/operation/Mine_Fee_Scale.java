/*
 * Reuses the article screen under the fee-scale title and sends the cost-template article request
 * instead of the travel-notes one.
 */
package com.velvefen.express.ui.mine.operation;

import android.widget.TextView;

import com.fendetra.express.http.Article;
import com.velvefen.express.ui.bill.operation.WhyTrafficActivity;

/**
 * 收费标准
 */
public class Mine_Fee_Scale extends WhyTrafficActivity {

	@Override
	protected void requestArticle(TextView title, Article article) {
		title.setText("收费标准");
		article.costTemplate(this);
	}
}
