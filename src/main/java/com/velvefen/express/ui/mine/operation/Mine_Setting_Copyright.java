package com.velvefen.express.ui.mine.operation;

import android.widget.TextView;

import com.fendetra.express.http.Article;
import com.velvefen.express.ui.bill.operation.WhyTrafficActivity;

/**
 * 版权声明
 */
public class Mine_Setting_Copyright extends WhyTrafficActivity {

	@Override
	protected void requestArticle(TextView title, Article article) {
		title.setText("版权声明");
		article.copyRight(this);
	}
}
