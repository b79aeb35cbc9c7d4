package com.velvefen.express.ui.mine.operation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Help, fee scale and copyright pages show the server's articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePagesTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * After Api.await, reads the data of the WebView's last loadDataWithBaseURL call, as recorded
	 * by the Robolectric shadow, and compares it with the store's text for the given key.
	 */
	private void assertArticle(Activity page, String title, String article) {
		Api.await();
		assertEquals(title, ((TextView) page.findViewById(R.id.use_rules_tv_title)).getText().toString());
		assertEquals(server.store.articles.get(article),
				shadowOf((WebView) page.findViewById(R.id.userules)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void articlePagesShowTheServersTexts() {
		assertArticle(Robolectric.buildActivity(Mine_Help.class).setup().get(), "帮助中心", "help");
		assertArticle(Robolectric.buildActivity(Mine_Fee_Scale.class).setup().get(), "收费标准", "costTemplate");
		assertArticle(Robolectric.buildActivity(Mine_Setting_Copyright.class).setup().get(), "版权声明", "copyRight");
	}
}
