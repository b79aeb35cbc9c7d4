/*
 * Robolectric tests of the two invitation screens against a local ApiServer that is started and
 * stopped for each test. Each test stores a member id with Sender.prefs, builds the screen and
 * waits with Api.await. It then compares shown text, clipboard contents, toasts and started
 * intents with the server's store. The friends test also builds the Code_Share and Invite_Explain
 * screens from the intents the first screen started. The couriers test switches tabs on one
 * activity and waits again after each switch.
 */
package com.velvefen.express.ui.index.operation;

import static com.velvefen.express.Sender.prefs;
import static com.velvefen.express.Sender.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.index.operation.popup.Code_Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import apiserver.Store;

/** Invite friends (code, share popup, rules) and invite couriers (my invitation, ranking, rules). */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	private ApiServer server;

	@Before
	public void setUp() {
		// Each test gets its own server, so store changes made by one test are gone in the next.
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Text currently held by the application's ClipboardManager. The copy-button checks read it.
	 */
	private static String clipboard() {
		return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.getText().toString();
	}

	@Test
	public void inviteFriendsShowsTheCodeSharesItAndExplainsTheRules() {
		prefs("m_id", Store.SENDER_ID);
		Invite_friends activity = Robolectric.buildActivity(Invite_friends.class).setup().get();
		Api.await();
		// The expected code comes from the store member with the same id written to prefs above.
		String code = server.store.member(Store.SENDER_ID).invitation_code;
		assertEquals(code, text(activity, R.id.invitation_code));

		activity.findViewById(R.id.invite_copy).performClick();
		// The copy button must put exactly the code on the clipboard and show a toast that ends
		// with it.
		assertEquals(code, clipboard());
		assertEquals("成功复制" + code, ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.invite_shear).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Code_Share.class.getName(), share.getComponent().getClassName());
		assertEquals(code, share.getStringExtra("Code_invitation_code"));
		// The logo extra is the server base URL followed by the store's share_logo path.
		assertEquals(server.url() + server.store.site.get("share_logo"), share.getStringExtra("logo"));
		// The popup is built from the intent the screen started, so it receives the same extras.
		Code_Share popup = Robolectric.buildActivity(Code_Share.class, share).setup().get();
		// This share target only shows a not-available toast and closes the popup.
		popup.findViewById(R.id.share_weixin).performClick();
		assertEquals("暂未开通此服务", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isFinishing());

		activity.findViewById(R.id.invite_explain).performClick();
		Intent explain = shadowOf(activity).getNextStartedActivity();
		Invite_Explain rules = Robolectric.buildActivity(Invite_Explain.class, explain).setup().get();
		// The rules list must have exactly five rows.
		assertEquals(5, ((ListView) rules.findViewById(R.id.invite_explain_listview)).getAdapter().getCount());
	}

	@Test
	public void inviteCouriersSwitchesBetweenMyInvitationRankingAndRules() {
		// Courier member id. The ranking below expects this member in the first row.
		prefs("m_id", Store.COURIER_ID);
		Invitation_Diliveryman activity = Robolectric.buildActivity(Invitation_Diliveryman.class).setup().get();
		Api.await();
		Store.Member me = server.store.member(Store.COURIER_ID);
		assertEquals(me.invite_num, text(activity, R.id.invitation_num));
		assertEquals(me.invitation_code, text(activity, R.id.invitation_code1));
		// The courier's own rank must read 1.
		assertEquals("1", text(activity, R.id.invitation_paihang));
		activity.findViewById(R.id.invitation_copy).performClick();
		assertEquals(me.invitation_code, clipboard());

		// 排行榜：邀请多的在前
		activity.findViewById(R.id.invitation_paihangbang).performClick();
		// The ranking loads after the tab click, so the test waits again before reading it.
		Api.await();
		// Switching to the ranking hides the my-invitation count.
		assertFalse(activity.findViewById(R.id.invitation_num).isShown());
		ListView ranking = (ListView) activity.findViewById(R.id.invitation_listview);
		assertTrue(ranking.isShown());
		assertEquals(2, ranking.getAdapter().getCount());
		// Row 0 is rendered straight from the adapter, without a layout pass.
		View first = ranking.getAdapter().getView(0, null, ranking);
		assertEquals(me.really_name, ((TextView) first.findViewById(R.id.item_user_name)).getText().toString());
		// The friend count text wraps the member's invite_num.
		assertEquals("已邀请好友" + me.invite_num + "位",
				((TextView) first.findViewById(R.id.item_friends_num)).getText().toString());

		// 规则
		activity.findViewById(R.id.invitation_guize).performClick();
		// The rules tab also loads from the server, so the test waits again after this click.
		Api.await();
		assertTrue(activity.findViewById(R.id.invitation_diliveryman_text1).isShown());
		// Reward lines are built from the store's rewards map: one_reward for first place,
		// sixt_twe_reward for places 16 to 20.
		assertEquals("第1名：奖励" + server.store.rewards.get("one_reward") + "元",
				text(activity, R.id.invitation_diliveryman_text1));
		assertEquals("第16~20名：奖励" + server.store.rewards.get("sixt_twe_reward") + "元",
				text(activity, R.id.invitation_diliveryman_type4));
		// The rules tab shows the member's invitation code as well.
		assertEquals(me.invitation_code, text(activity, R.id.invitation_code_3));
	}
}
