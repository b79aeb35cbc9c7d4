/*
 * Checks the feedback, about-us and rules screens against an ApiServer started before each test
 * and stopped after it. Each screen is built with Robolectric and awaited with Api.await, then its
 * views, toasts or finishing state are compared with what server.store holds or received.
 */
package com.velvefen.express.ui.mine.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.bill.operation.UseRulesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Feedback, about us and the rules pages against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	/**
	 * Started before each test and stopped after it; its store holds the site fields, articles and
	 * received suggestions that the tests compare.
	 */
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
	 * Fills in the contact and the opinion, submits them and waits for the request. The activity
	 * is returned so a test can check whether it finished.
	 */
	private Mine_Suggest_Retroaction sendFeedback(String contact, String opinion) {
		Mine_Suggest_Retroaction activity = Robolectric.buildActivity(Mine_Suggest_Retroaction.class).setup().get();
		((EditText) activity.findViewById(R.id.mine_suggest_retroaction_contact_way)).setText(contact);
		((EditText) activity.findViewById(R.id.mine_suggest_retroaction_suggest)).setText(opinion);
		activity.findViewById(R.id.mine_suggest_retroaction_submit).performClick();
		Api.await();
		return activity;
	}

	@Test
	public void feedbackIsStoredAndTheScreenCloses() {
		Mine_Suggest_Retroaction activity = sendFeedback("13800000001", "取件很准时");

		// Exactly one suggestion is stored, with the opinion as content and the contact as phone.
		assertEquals(1, server.store.suggestions.size());
		assertEquals("取件很准时", server.store.suggestions.get(0).content);
		assertEquals("13800000001", server.store.suggestions.get(0).phone);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anEmptyOpinionIsRefusedWithTheServersMessage() {
		// An empty opinion is sent to the server and refused there. The toast shows the server's
		// message, nothing is stored and the screen stays open.
		Mine_Suggest_Retroaction activity = sendFeedback("13800000001", "");

		assertTrue(server.store.suggestions.isEmpty());
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aboutUsShowsTheCompanyTheServerHolds() {
		Mine_Setting_About_Us activity = Robolectric.buildActivity(Mine_Setting_About_Us.class).setup().get();
		Api.await();

		assertEquals(server.store.site.get("comp_name"),
				((TextView) activity.findViewById(R.id.mine_setting_about_us_text4)).getText().toString());
		assertEquals("copyright©" + server.store.site.get("year") + server.store.site.get("copyright"),
				((TextView) activity.findViewById(R.id.mine_setting_about_us_text3)).getText().toString());
	}

	private UseRulesActivity openRules(String chooes) {
		// The "chooes" extra selects the article: "1" gives the price explanation with its title,
		// and "2" gives the service rules.
		Intent intent = new Intent().putExtra("chooes", chooes);
		UseRulesActivity activity = Robolectric.buildActivity(UseRulesActivity.class, intent).setup().get();
		Api.await();
		return activity;
	}

	@Test
	public void rulesPagesLoadTheServersArticles() {
		UseRulesActivity price = openRules("1");
		assertEquals("发单酬劳", ((TextView) price.findViewById(R.id.use_rules_tv_title)).getText().toString());
		// The WebView shadow records the last loadDataWithBaseURL call, and its data must equal
		// the stored article unchanged.
		assertEquals(server.store.articles.get("priceExplain"),
				shadowOf((WebView) price.findViewById(R.id.userules)).getLastLoadDataWithBaseURL().data);

		UseRulesActivity service = openRules("2");
		assertEquals("平台服务使用规则", ((TextView) service.findViewById(R.id.use_rules_tv_title)).getText().toString());
		assertEquals(server.store.articles.get("serviceRule"),
				shadowOf((WebView) service.findViewById(R.id.userules)).getLastLoadDataWithBaseURL().data);
	}
}
