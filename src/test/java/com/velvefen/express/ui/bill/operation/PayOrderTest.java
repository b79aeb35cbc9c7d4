/*
 * Tests the payment screens Bill_ZhiFu, After_Use_YouHuiQuan and ZhiFu_ChengGong against orders
 * put straight into the local server's store. order() writes or_id and order_price into the shared
 * preferences, where the reward page would have left them. chooseCoupon() makes a round trip
 * through VoucherActivity. Each screen is opened with the intent the previous one started, using
 * open() and next() from SendOrderTest. The asserts then read the store's balance, coupon and
 * order fields; member 1 starts each test at 100.00, as the unchanged-balance asserts show.
 */
package com.velvefen.express.ui.bill.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velvefen.express.ui.bill.operation.SendOrderTest.next;
import static com.velvefen.express.ui.bill.operation.SendOrderTest.open;
import static com.velvefen.express.Sender.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.UncatchOrderActivity;
import com.velvefen.express.ui.mine.operation.Mine_Bill;
import com.velvefen.express.ui.mine.operation.VoucherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import apiserver.ApiServer;
import apiserver.Store;

/** Paying for an order from the balance, with a coupon, and for a chosen bid. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
	private ApiServer server;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		server = Api.start();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
		sp.edit().putString("m_id", "1").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 发单页发出的订单（赏金页写下 or_id 和 order_price）
	private Store.Order order(String price, String isBargain, String status) {
		Store.Order order = new Store.Order();
		// The order takes the next free id in the store's order map. isBargain and status are set
		// as given, so each test picks the order state the screen must handle.
		order.or_id = server.store.nextId(server.store.orders);
		order.m_id = "1";
		// The store holds the price in the form Store.money gives it, while the preferences keep
		// the raw text such as 20.
		order.order_price = Store.money(Store.money(price));
		order.is_bargain = isBargain;
		order.status = status;
		server.store.orders.put(order.or_id, order);
		sp.edit().putString("or_id", order.or_id).putString("order_price", price).commit();
		return order;
	}

	// 在代金券页选第一张
	private static void chooseCoupon(Bill_ZhiFu pay) {
		pay.findViewById(R.id.shiyong_youhuiquan).performClick();
		// The coupon page is started for a result. The test opens it with that same intent, taps
		// its first row, and hands back its result code and data through receiveResult, because
		// Robolectric does not pass results between activities by itself.
		ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
		VoucherActivity vouchers = open(VoucherActivity.class, request.intent);
		((ListView) vouchers.findViewById(R.id.voucher_listview)).performItemClick(null, 0, 0);
		shadowOf(pay).receiveResult(request.intent, shadowOf(vouchers).getResultCode(),
				shadowOf(vouchers).getResultIntent());
	}

	@Test
	public void paysFromTheBalanceLessTheChosenCoupon() {
		Store.Order order = order("20", "0", "0");
		Bill_ZhiFu pay = open(Bill_ZhiFu.class, null);
		pay.findViewById(R.id.yue_zhifu_layout).performClick();
		chooseCoupon(pay);
		assertEquals("您选择的是5.00代金券", text(pay, R.id.shiyong_youhuiquan_tv));
		// Worked example: a price of 20 less the 5.00 coupon leaves 15. The balance goes from
		// 100.00 to 85.00, coupon 1 is marked used, and the order gets status 1, pay_status 1 and
		// pay_money 15.00.
		pay.findViewById(R.id.bill_zhifu_next).performClick();

		After_Use_YouHuiQuan confirm = open(After_Use_YouHuiQuan.class, next(pay, After_Use_YouHuiQuan.class));
		// The confirm page prints the amount as a float, 15.0, followed by two spaces and the
		// unit.
		assertEquals("15.0  元", text(confirm, R.id.after_use_price));
		confirm.findViewById(R.id.after_use_fbut).performClick();
		Api.await();

		assertEquals("85.00", server.store.member("1").balance);
		assertEquals("1", server.store.coupons.get("1").status);
		assertEquals(Arrays.asList("1", "1", "15.00"), Arrays.asList(order.status, order.pay_status, order.pay_money));
		ZhiFu_ChengGong done = open(ZhiFu_ChengGong.class, next(confirm, ZhiFu_ChengGong.class));
		assertEquals("15.0  元", text(done, R.id.dingdanjine));
		done.findViewById(R.id.chakandingdan).performClick();
		next(done, Mine_Bill.class);
	}

	@Test
	public void aCouponCoveringThePricePaysAtOnce() {
		Store.Order order = order("3", "0", "0");
		Bill_ZhiFu pay = open(Bill_ZhiFu.class, null);
		pay.findViewById(R.id.yue_zhifu_layout).performClick();
		chooseCoupon(pay);
		// A 5.00 coupon on a price of 3 covers the whole amount, so payment happens on this tap
		// with no confirm step. pay_money is 0.00 and the balance stays at 100.00.
		pay.findViewById(R.id.bill_zhifu_next).performClick();
		Api.await();

		assertEquals(Arrays.asList("1", "0.00"), Arrays.asList(order.status, order.pay_money));
		assertEquals("1", server.store.coupons.get("1").status);
		assertEquals("100.00", server.store.member("1").balance);
		// Each next() call consumes one started intent, in the order they were started. The
		// success page comes first, then the confirm page, which is opened only to check that it
		// finishes itself at once.
		next(pay, ZhiFu_ChengGong.class);
		// 确认页不再付第二次
		After_Use_YouHuiQuan confirm = open(After_Use_YouHuiQuan.class, next(pay, After_Use_YouHuiQuan.class));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void otherWaysAndATooSmallBalanceAreRefused() {
		Store.Order order = order("200", "0", "0");
		Bill_ZhiFu pay = open(Bill_ZhiFu.class, null);
		// With no way of paying chosen, the button only toasts. Choosing the other payment layout
		// toasts again and starts no page.
		pay.findViewById(R.id.bill_zhifu_next).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.zhifubao_zhifu_layout).performClick();
		pay.findViewById(R.id.bill_zhifu_next).performClick();
		assertEquals("暂未开通此功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());

		pay.findViewById(R.id.yue_zhifu_layout).performClick();
		pay.findViewById(R.id.bill_zhifu_next).performClick();
		After_Use_YouHuiQuan confirm = open(After_Use_YouHuiQuan.class, next(pay, After_Use_YouHuiQuan.class));
		// A price of 200 exceeds the balance of 100.00, so the payment is refused. The order stays
		// at status 0, the balance is untouched and no page follows.
		confirm.findViewById(R.id.after_use_fbut).performClick();
		Api.await();

		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals("0", order.status);
		assertEquals("100.00", server.store.member("1").balance);
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	@Test
	public void acceptingABidPaysItAndAssignsTheCourier() {
		Store.Order order = order("50", "1", "1");
		UncatchOrderActivity bids = open(UncatchOrderActivity.class, null);
		// Before any bid exists, the page shows its empty-list text instead of rows.
		assertEquals(View.VISIBLE, bids.findViewById(R.id.uncatch_order_text).getVisibility());

		Store.Bargain bid = new Store.Bargain();
		bid.bargain_id = "4";
		bid.or_id = order.or_id;
		bid.m_id = "2";
		bid.price = "30.00";
		server.store.bargains.put("4", bid);
		// Bid 4 comes from member 2 at 30.00, below the order's 50. The order is moved to status
		// 2, and the page is opened anew so it loads the bid.
		order.status = "2";
		bids = open(UncatchOrderActivity.class, null);
		ListView list = (ListView) bids.findViewById(R.id.uncatch_order_list);
		assertEquals(View.GONE, bids.findViewById(R.id.uncatch_order_text).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李四", ((TextView) row.findViewById(R.id.uncatch_item_name)).getText().toString());
		assertEquals("￥30.00", ((TextView) row.findViewById(R.id.uncatch_item_price)).getText().toString());
		// Choosing the row starts Bill_ZhiFu for the bid, so the confirm page shows 30.00 rather
		// than the original 50.
		row.findViewById(R.id.uncatch_item_choose).performClick();

		Bill_ZhiFu pay = open(Bill_ZhiFu.class, next(bids, Bill_ZhiFu.class));
		pay.findViewById(R.id.yue_zhifu_layout).performClick();
		pay.findViewById(R.id.bill_zhifu_next).performClick();
		After_Use_YouHuiQuan confirm = open(After_Use_YouHuiQuan.class, next(pay, After_Use_YouHuiQuan.class));
		assertEquals("30.00  元", text(confirm, R.id.after_use_price));
		confirm.findViewById(R.id.after_use_fbut).performClick();
		Api.await();

		// Paying the bid sets del_id to 2, status to 3 and the price to 30.00, and sets the bid's
		// state to 1. 30.00 is taken from 100.00, leaving 70.00.
		assertEquals(Arrays.asList("2", "3", "30.00", "1"), Arrays.asList(order.del_id, order.status, order.order_price, bid.state));
		assertEquals("70.00", server.store.member("1").balance);
		assertEquals("议价成功", ShadowToast.getTextOfLatestToast());
		next(confirm, ZhiFu_ChengGong.class);
	}
}
