/*
 * Tests a courier's order screens as member "2" against a local server started per test. They
 * cover the Mine_Order pager whose pages list orders by status, the order detail screen, the
 * draggable call button on three screens, and paging of the waiting list. Orders are seeded
 * through the Sender helpers, and the tests act through row buttons, confirmation dialogs and pull
 * gestures. Outcomes are read straight from the server's store. The pages() and details() helpers
 * build a fresh activity on each call.
 */
package com.velvefen.express.ui.mine.operation;

import static com.velvefen.express.Sender.confirm;
import static com.velvefen.express.Sender.page;
import static com.velvefen.express.Sender.prefs;
import static com.velvefen.express.Sender.rows;
import static com.velvefen.express.Sender.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import apiserver.ApiServer;
import apiserver.Store;

/** A courier's deliveries: the Mine_Order pages by status and the order's detail page. */
@RunWith(RobolectricTestRunner.class)
public class DeliveriesTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
		prefs("m_id", "2");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds and sets up a new Mine_Order, awaits its loads, and returns the pager, whose pages
	 * are then taken by index through Sender.page.
	 */
	private static ViewPager pages() {
		Mine_Order activity = Robolectric.buildActivity(Mine_Order.class).setup().get();
		Api.await();
		return (ViewPager) activity.findViewById(R.id.mine_order_viewpager);
	}

	/**
	 * Looks up the page's list view and passes it to Sender.rows for its adapter.
	 */
	private static ListAdapter rows(View page) {
		return Sender.rows(page.findViewById(R.id.mineorder_fgt_lv));
	}

	/**
	 * Inflates row 0 afresh, with no convertView or parent, and returns one of its views; only a
	 * page's first row is ever acted on.
	 */
	private static View button(View page, int id) {
		return rows(page).getView(0, null, null).findViewById(id);
	}

	@Test
	public void theStatusPagesListMyDeliveriesAndMoveThemOn() {
		// Seeds two orders: one created with member ids "1" and "2", and one handed to courier "2"
		// through Sender.courier with 3. Page 0 is expected to list both, with the handed-over
		// order first.
		String mine = Sender.order(server, "1", "2", null);
		String taken = Sender.order(server);
		Sender.courier(taken, "2", 3);
		ViewPager pager = pages();

		ListAdapter all = rows(page(pager, 0));
		assertEquals(2, all.getCount());
		assertEquals("待取件", text(all.getView(0, null, null), R.id.mineorder_fgt_tv_states));
		assertEquals("待接单", text(all.getView(1, null, null), R.id.mineorder_fgt_tv_states));

		// Each move is made from the page that shows it. The row button on page 2 takes the order
		// to "4", and the one on page 3 takes it to "5" and raises member 2's receive_order_num to
		// "13". Afterwards page 4 holds one row, and the first order is still at "1".
		button(page(pager, 2), R.id.mineorder_fgt_lv_item_bt_ok).performClick();
		confirm("前往取件");
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("4", server.store.orders.get(taken).status);

		button(page(pager, 3), R.id.mineorder_fgt_lv_item_bt_ok).performClick();
		confirm("我已取件");
		assertEquals("5", server.store.orders.get(taken).status);
		assertEquals("13", server.store.members.get("2").receive_order_num);

		assertEquals(1, rows(page(pager, 4)).getCount());
		assertEquals("1", server.store.orders.get(mine).status);
	}

	@Test
	public void anOrderMadeOutToMeIsRefusedFromItsPageAndANewOneShowsOnPull() {
		String mine = Sender.order(server, "1", "2", null);
		View waiting = page(pages(), 1);

		// Refusing from page 1 sets the order to "8" in the store; with the list now empty, the
		// page's empty image shows.
		button(waiting, R.id.mineorder_fgt_lv_item_bt_ok).performClick();
		Api.await();
		assertEquals("8", server.store.orders.get(mine).status);
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.mineorder_fgt_img).getVisibility());

		String next = Sender.order(server, "1", "2", null);
		// After a pull with true, the newly seeded order is the only row, the list is visible
		// again and the empty image is gone.
		Sender.pull(waiting.findViewById(R.id.mineorder_fgt_lv), true);
		assertEquals(1, rows(waiting).getCount());
		assertEquals(next, ((Map<?, ?>) rows(waiting).getItem(0)).get("or_id"));
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.mineorder_fgt_lv).getVisibility());
		assertEquals(View.GONE, waiting.findViewById(R.id.mineorder_fgt_img).getVisibility());
	}

	/**
	 * No intent extra is passed, so the detail screen must take the order id from the or_id
	 * preference written just before it is built.
	 */
	private MineOrderXiangqingActivity details(String orId) {
		prefs("or_id", orId);
		MineOrderXiangqingActivity activity = Robolectric.buildActivity(MineOrderXiangqingActivity.class).setup()
				.get();
		Api.await();
		return activity;
	}

	@Test
	public void theDetailPageTakesPicksUpAndDeliversAnOrderMadeOutToMe() {
		String orId = Sender.order(server, "1", "2", null);
		// The collection window is given in epoch seconds. The pattern below accepts either of two
		// days and any clock times, so the check does not depend on the machine's time zone.
		server.store.orders.get(orId).collect_time_flag = "0";
		server.store.orders.get(orId).collect_time_start = "1908003600";
		server.store.orders.get(orId).collect_time_end = "1908012600";

		MineOrderXiangqingActivity activity = details(orId);
		assertEquals("待接单", text(activity, R.id.mine_order_xiangqing_tv_states));
		assertTrue(text(activity, R.id.mine_order_xiangqing_tv_time)
				.matches("取货时间：2030\\.06\\.1[78]  \\d\\d:\\d\\d~\\d\\d:\\d\\d"));
		// The first tap takes the order (status "3") and closes the screen. Each later step
		// reopens the screen through details() before tapping the same button.
		activity.findViewById(R.id.mine_order_againfind).performClick();
		Api.await();
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals("3", server.store.orders.get(orId).status);

		activity = details(orId);
		assertEquals("确认取件", text(activity, R.id.mine_order_againfind));
		activity.findViewById(R.id.mine_order_againfind).performClick();
		confirm("前往取件");
		assertEquals("取件成功", ShadowToast.getTextOfLatestToast());
		assertEquals("4", server.store.orders.get(orId).status);

		details(orId).findViewById(R.id.mine_order_againfind).performClick();
		confirm("我已取件");
		assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", server.store.orders.get(orId).status);
	}

	@Test
	public void theDetailPageTakesTapsBeforeTheOrderArrivesAndOnADeliveredOrder() {
		String orId = Sender.order(server, "1", "2", null);
		prefs("or_id", orId);
		MineOrderXiangqingActivity activity;
		// Both taps run while the test holds the store's monitor. The test relies on the server's
		// reply being held back until the block ends, so the taps land before the order is loaded;
		// neither may start a screen or change the status.
		synchronized (server.store) { // 订单详情还没回来
			activity = Robolectric.buildActivity(MineOrderXiangqingActivity.class).setup().get();
			activity.findViewById(R.id.mine_order_xiangqing_tv_address).performClick();
			activity.findViewById(R.id.mine_order_againfind).performClick();
		}
		Api.await();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("1", server.store.orders.get(orId).status);

		// After Sender.courier moves the order to 5, tapping the button must leave the status at
		// "5".
		Sender.courier(orId, "2", 5);
		details(orId).findViewById(R.id.mine_order_againfind).performClick();
		Api.await();
		assertEquals("5", server.store.orders.get(orId).status);
	}

	/**
	 * The event is created at the raw screen position given. setLocation then sets only its local
	 * position to (5,5), inside the button, while the raw coordinates stay as given. Idling the
	 * main looper runs whatever the touch posted.
	 */
	private static void touch(View button, int action, int rawX, int rawY) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
		event.setLocation(5, 5);
		button.dispatchTouchEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a drag moves the call button and asks nothing; a tap asks to call */
	private static void dragThenTap(Activity activity, int id) {
		View button = activity.findViewById(id);
		// The drag moves 200 px across and 300 px down and must open no dialog. The following tap
		// moves 1 px each way, small enough to count as a tap, and must open the call dialog.
		touch(button, MotionEvent.ACTION_DOWN, 100, 100);
		touch(button, MotionEvent.ACTION_MOVE, 300, 400);
		touch(button, MotionEvent.ACTION_UP, 300, 400);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(dialog != null && dialog.isShowing());
		touch(button, MotionEvent.ACTION_DOWN, 300, 400);
		touch(button, MotionEvent.ACTION_UP, 301, 401);
		assertEquals("拨打电话？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void theCallButtonIsDraggedWithoutCallingAndTappedToCall() {
		// The same check runs on three screens, each with its own call button id.
		dragThenTap(details(Sender.order(server)), R.id.tousu_phone_2);
		dragThenTap(Robolectric.buildActivity(MineWaitingDeliveryActivity.class).setup().get(), R.id.tousu_tel);
		dragThenTap(Robolectric.buildActivity(MyObligationActivity.class).setup().get(), R.id.tousu_phone);
	}

	@Test
	public void theWaitingPageKeepsItsPlaceAfterAFailedPullUpAndReloadsItsFirstPageAfterARefusal() {
		// Seeds PAGE_SIZE + 2 orders at status "1", so the waiting list needs a second page.
		for (int i = 0; i < Store.PAGE_SIZE + 2; i++) {
			server.store.orders.get(Sender.post(server, "1", "0", "2", null)).status = "1";
		}
		View waiting = page(pages(), 1);
		View list = waiting.findViewById(R.id.mineorder_fgt_lv);
		// Child 1 of the pull list is taken as the inner ListView that scrolls.
		ListView rows = (ListView) ((ViewGroup) list).getChildAt(1);
		// Scrolls to row PAGE_SIZE so that a reset to the top would show in
		// getFirstVisiblePosition.
		rows.setSelection(Store.PAGE_SIZE);
		shadowOf(Looper.getMainLooper()).idle();

		System.setProperty("api.server", "http://127.0.0.1:1");// no server there: this pull fails
		Sender.pull(list, false);
		System.setProperty("api.server", server.url());
		// After the failed pull, a second pull against the real server must load the rest:
		// PAGE_SIZE + 2 rows, still scrolled away from the top.
		Sender.pull(list, false);
		assertEquals(Store.PAGE_SIZE + 2, rows(waiting).getCount());
		assertTrue(rows.getFirstVisiblePosition() > 0);

		// The refusal leaves PAGE_SIZE + 1 orders, but only the first page is reloaded, so the
		// list drops to PAGE_SIZE rows.
		button(waiting, R.id.mineorder_fgt_lv_item_bt_ok).performClick();
		Api.await();
		assertEquals(Store.PAGE_SIZE, rows(waiting).getCount());
	}
}
