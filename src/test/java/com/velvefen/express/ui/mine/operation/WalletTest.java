/*
 * Tests the wallet, balance, recharge and withdraw screens for member 1 (account 13800000001)
 * against an ApiServer started for each test. Recharge goes through PayTask, whose answer is set
 * with answerPaid. It runs off the main thread, so awaitPayment polls the latest toast. Withdraw
 * first picks a card through Mine_Wallet_Bank_Select, whose result is passed back by hand.
 * Balances and payment logs are checked in the views and in server.store.
 */
package com.velvefen.express.ui.mine.operation;

import static com.velvefen.express.Sender.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.Sender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import apiserver.Store;

import com.alipay.sdk.app.PayTask;

import java.security.KeyPairGenerator;

/** Wallet, balance, recharge and withdraw of the seeded sender (m_id 1, balance 100.00). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * Started before each test and stopped in tearDown; tests change its store (logs, cards) and
	 * check balances and payment logs in it.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
		// m_account is the name the recharge log row shows as "用户：13800000001".
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", "1").putString("m_account", "13800000001").commit();
	}

	@After
	public void tearDown() {
		server.stop();
		// Resets the PayTask answer to unpaid and removes the key property, so the next test
		// starts with neither.
		PayTask.answerPaid(false);
		System.clearProperty("config.PRIVATE");
	}

	/** the test's own merchant key (none ships with the app) */
	private static void useOwnMerchantKey() throws Exception {
		// A new 1024-bit RSA pair; its private key in encoded form is put as Base64 without line
		// breaks into the config.PRIVATE system property.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		System.setProperty("config.PRIVATE", android.util.Base64.encodeToString(
				generator.generateKeyPair().getPrivate().getEncoded(), android.util.Base64.NO_WRAP));
	}

	/** recharge pays through Alipay on its own thread first: wait until the screen has answered */
	private static void awaitPayment(String... answers) throws InterruptedException {
		// Polls at most 250 times, 20 ms apart (about 5 s), draining Api requests on each pass
		// until the latest toast is one of the answers. On timeout it returns without failing, so
		// the caller's assertion reports the wrong toast.
		for (int i = 0; i < 250 && !java.util.Arrays.asList(answers).contains(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			Api.await();
		}
	}

	/** the row of the payment log at position (after the list's header row) */
	private static View logRow(Mine_Wallet_Yue activity, int position) {
		// Position 0 is the first log row; the header row is not counted.
		return Sender.rows(activity.findViewById(R.id.mine_yue_list)).getView(position, null, null);
	}

	@Test
	public void walletShowsTheBalanceAndOpensBalanceAndCoupons() {
		Mine_Wallet wallet = Robolectric.buildActivity(Mine_Wallet.class).setup().get();
		Api.await();
		// The wallet shows the balance after "￥" and two spaces, while the balance screen shows it
		// with no space.
		assertEquals("￥  100.00", text(wallet, R.id.wallet_yuer));

		wallet.findViewById(R.id.yuer_layout).performClick();
		assertEquals(Mine_Wallet_Yue.class.getName(),
				shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		wallet.findViewById(R.id.daijinquan_layout).performClick();
		assertEquals(VoucherActivity.class.getName(),
				shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		// Opening coupons from the wallet stores shiyong_zt "2", the mode in which coupons are
		// only listed.
		assertEquals("2", wallet.getSharedPreferences("test", Context.MODE_PRIVATE).getString("shiyong_zt", ""));
	}

	@Test
	public void balanceShowsThePaymentLogNewestFirst() {
		// The withdrawal (type "2") is added last and shown first. Its card number is shortened to
		// the last four digits, "4567", and the type "0" row is labelled as an order transaction.
		server.store.addPayLog("1", "0", "-12.00", "", "");
		server.store.addPayLog("1", "2", "-20.00", "6222020200001234567", "");
		Mine_Wallet_Yue yue = Robolectric.buildActivity(Mine_Wallet_Yue.class).setup().get();
		Api.await();

		assertEquals("￥100.00", text(yue, R.id.waller_yue));
		View first = logRow(yue, 0);
		assertEquals("用户：尾号为4567储蓄卡", text(first, R.id.item_yue_names));
		assertEquals("转账到银行卡", text(first, R.id.item_yue_tv_zhuanzhangleixing));
		assertEquals("-20.00", text(first, R.id.item_yue_tv_money));
		assertEquals("跑腿订单交易", text(logRow(yue, 1), R.id.item_yue_names));
	}

	@Test
	public void rechargeRaisesTheBalanceTheBalanceScreenShows() throws Exception {
		useOwnMerchantKey();
		PayTask.answerPaid(true);
		ActivityController<Mine_Wallet_Yue> controller = Robolectric.buildActivity(Mine_Wallet_Yue.class).setup();
		Mine_Wallet_Yue yue = controller.get();
		Api.await();
		yue.findViewById(R.id.wallet_chongzhi).performClick();
		Intent next = shadowOf(yue).getNextStartedActivity();
		assertEquals(Mine_Wallet_Recharge.class.getName(), next.getComponent().getClassName());
		// The balance screen is paused while recharging, so the later resume reloads the balance
		// and the log.
		controller.pause();

		Mine_Wallet_Recharge recharge = Robolectric.buildActivity(Mine_Wallet_Recharge.class, next).setup().get();
		((EditText) recharge.findViewById(R.id.recharge_jine)).setText("50");
		recharge.findViewById(R.id.recharge_ok).performClick();
		// The balance becomes 100.00 + 50 = 150.00 once the success toast has appeared.
		awaitPayment("充值成功");
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertTrue(recharge.isFinishing());
		assertEquals("150.00", server.store.member("1").balance);

		controller.resume();
		Api.await();
		assertEquals("￥150.00", text(yue, R.id.waller_yue));
		View row = logRow(yue, 0);
		assertEquals("充值", text(row, R.id.item_yue_tv_zhuanzhangleixing));
		assertEquals("用户：13800000001", text(row, R.id.item_yue_names));
		assertEquals("+50.00", text(row, R.id.item_yue_tv_money));
	}

	@Test
	public void anEmptyZeroOrUnpaidRechargeIsRefused() throws Exception {
		// "0" is refused before any payment with the amount prompt. The next attempt with 50 gets
		// the default unpaid answer, so the balance stays 100.00 and no log is added.
		Mine_Wallet_Recharge recharge = Robolectric.buildActivity(Mine_Wallet_Recharge.class).setup().get();
		((EditText) recharge.findViewById(R.id.recharge_jine)).setText("0");
		recharge.findViewById(R.id.recharge_ok).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		// the Alipay stand-in answers unpaid: nothing is credited
		((EditText) recharge.findViewById(R.id.recharge_jine)).setText("50");
		recharge.findViewById(R.id.recharge_ok).performClick();
		awaitPayment("支付失败");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(recharge.isFinishing());
		assertEquals("100.00", server.store.member("1").balance);
		assertTrue(server.store.payLogs.isEmpty());
	}

	/** the withdraw screen with the member's only card chosen in Mine_Wallet_Bank_Select */
	private Mine_Wallet_Withdraw withdrawToChosenCard() {
		// The member's only card, id "7", is put straight into the store; the select screen lists
		// it by its last four digits.
		Store.Card card = new Store.Card();
		card.m_b_id = "7";
		card.m_id = "1";
		card.bank_name = "张三";
		card.bank_number = "6222020200001234567";
		card.bank_company = "中国工商银行";
		server.store.cards.put(card.m_b_id, card);

		Mine_Wallet_Withdraw withdraw = Robolectric.buildActivity(Mine_Wallet_Withdraw.class).setup().get();
		withdraw.findViewById(R.id.withdraw_bank).performClick();
		// The withdraw screen's for-result Intent builds the select screen. The select screen's
		// result code and Intent are then delivered back with receiveResult, and the withdraw
		// screen shows the chosen bank.
		ShadowActivity.IntentForResult forResult = shadowOf(withdraw).getNextStartedActivityForResult();
		Mine_Wallet_Bank_Select select = Robolectric.buildActivity(Mine_Wallet_Bank_Select.class, forResult.intent)
				.setup().get();
		Api.await();
		ListView list = (ListView) select.findViewById(R.id.bank_select_listview_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("尾号4567储蓄卡", text(row, R.id.bank_item_id));
		list.performItemClick(row, 0, 0);
		assertTrue(select.isFinishing());
		shadowOf(withdraw).receiveResult(forResult.intent, shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		assertEquals("中国工商银行", text(withdraw, R.id.bank_name));
		return withdraw;
	}

	@Test
	public void withdrawToAChosenCardLowersTheBalance() {
		Mine_Wallet_Withdraw withdraw = withdrawToChosenCard();
		((EditText) withdraw.findViewById(R.id.withdraw_jine)).setText("30");
		withdraw.findViewById(R.id.withdraw_ok).performClick();
		Api.await();

		assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
		assertTrue(withdraw.isFinishing());
		// 100.00 − 30 = 70.00, and the single log has type "2", money "-30.00" and the card
		// number.
		assertEquals("70.00", server.store.member("1").balance);
		Store.PayLog log = server.store.payLogs.values().iterator().next();
		assertEquals("2", log.type);
		assertEquals("-30.00", log.money);
		assertEquals("6222020200001234567", log.number);
	}

	@Test
	public void withdrawingMoreThanTheBalanceIsRefused() {
		Mine_Wallet_Withdraw withdraw = withdrawToChosenCard();
		((EditText) withdraw.findViewById(R.id.withdraw_jine)).setText("100.01");
		withdraw.findViewById(R.id.withdraw_ok).performClick();
		Api.await();

		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertFalse(withdraw.isFinishing());
		assertEquals("100.00", server.store.member("1").balance);
		assertTrue(server.store.payLogs.isEmpty());
	}

	@Test
	public void pullingUpAddsTheNextPageOfThePaymentLog() {
		// PAGE_SIZE + 1 logs: a full first page plus one row for the pull-up.
		for (int i = 0; i <= Store.PAGE_SIZE; i++) {
			server.store.addPayLog("1", "0", "-1.00", "", "");
		}
		ActivityController<Mine_Wallet_Yue> controller = Robolectric.buildActivity(Mine_Wallet_Yue.class).setup();
		Api.await();
		View list = controller.get().findViewById(R.id.mine_yue_list);
		((ListView) ((android.view.ViewGroup) list).getChildAt(1)).setSelection(Store.PAGE_SIZE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Sender.pull(list, false);
		assertEquals(Store.PAGE_SIZE + 1, Sender.rows(list).getCount());
		// 回到余额页：从第一页重新看起
		controller.pause().resume();
		Api.await();
		assertEquals(Store.PAGE_SIZE, Sender.rows(list).getCount());
	}
}
