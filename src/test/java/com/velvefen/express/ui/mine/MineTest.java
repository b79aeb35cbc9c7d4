/*
 * Robolectric tests of MainActivity's Mine tab against a local ApiServer that is started and
 * stopped for each test. openMine writes the member id, builds MainActivity, waits, taps the mine
 * tab and waits again before returning. One test compares the header with the store's member, then
 * taps each entry in turn and matches the started screen by index in two parallel arrays. The
 * other test uses id "99" and expects Login to be started.
 */
package com.velvefen.express.ui.mine;

import static com.velvefen.express.Sender.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.Login;
import com.velvefen.express.ui.MainActivity;
import com.velvefen.express.ui.index.operation.Message;
import com.velvefen.express.ui.mine.operation.Apply_For_Deliver_Goods_One;
import com.velvefen.express.ui.mine.operation.Appraise_Activity;
import com.velvefen.express.ui.mine.operation.Mine_Bill;
import com.velvefen.express.ui.mine.operation.Mine_Fee_Scale;
import com.velvefen.express.ui.mine.operation.Mine_Help;
import com.velvefen.express.ui.mine.operation.Mine_Information;
import com.velvefen.express.ui.mine.operation.Mine_Order;
import com.velvefen.express.ui.mine.operation.Mine_Setting;
import com.velvefen.express.ui.mine.operation.Mine_Suggest_Retroaction;
import com.velvefen.express.ui.mine.operation.Mine_Wallet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import apiserver.Store;

/** The Mine tab: the member from the server and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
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
	 * Two waits: one after setup, and one after the tab click, so values loaded for the tab are in
	 * place before asserts.
	 */
	private MainActivity openMine(String m_id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", m_id).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Api.await();
		activity.findViewById(R.id.mine).performClick();
		Api.await();
		return activity;
	}

	@Test
	public void mineShowsTheMemberAndOpensEachEntry() {
		MainActivity activity = openMine(Store.COURIER_ID);
		Store.Member me = server.store.member(Store.COURIER_ID);
		assertEquals(me.m_account, text(activity, R.id.mine_user_name));
		// The courier member shows this type label and must also write member_type "1" into
		// preferences.
		assertEquals("普通配送员", text(activity, R.id.member_type));
		assertEquals("工号：" + me.work_num, text(activity, R.id.mine_user_job_number));
		assertEquals(me.receive_order_num, text(activity, R.id.mine_order_text_times));
		assertEquals(me.service_score, text(activity, R.id.mine_text_appraise));
		// The message icon must be visible for this member.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.message_img).getVisibility());
		assertEquals("1", activity.getSharedPreferences("test", Context.MODE_PRIVATE).getString("member_type", ""));

		// entries[i] must start screens[i]. Both arrays hold 11 items and must stay in step when
		// an entry is added.
		int[] entries = { R.id.mine_relative, R.id.mine_appraise, R.id.message_text, R.id.mine_order, R.id.mine_bill,
				R.id.mine_wallet, R.id.mine_fee_scale, R.id.mine_suggest_retroaction, R.id.mine_help,
				R.id.mine_setting, R.id.mine_apply_for_deliver_goods };
		Class<?>[] screens = { Mine_Information.class, Appraise_Activity.class, Message.class, Mine_Order.class,
				Mine_Bill.class, Mine_Wallet.class, Mine_Fee_Scale.class, Mine_Suggest_Retroaction.class,
				Mine_Help.class, Mine_Setting.class, Apply_For_Deliver_Goods_One.class };
		for (int i = 0; i < entries.length; i++) {
			// getNextStartedActivity removes the intent, so each pass reads only the activity its
			// own click started.
			activity.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void withoutAValidMemberMineGoesToLogin() {
		// Id "99" is used as the member the Mine tab must reject, which leads to Login.
		MainActivity activity = openMine("99");

		assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
