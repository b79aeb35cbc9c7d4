/*
 * Exercises the sender's order list (Mine_Bill) and the order detail screens against an ApiServer
 * started for each test, acting as member "1". Orders are first put into the wanted state with the
 * Sender helpers (post, order, courier, refuse) or the http clients, and only then is a screen
 * built. This way the screen's first load sees that state, and Api.await is called after every
 * build or click that sends a request. Results are checked in the views and directly in
 * server.store (status, is_pay, balances, comments). Pausing and resuming an ActivityController
 * makes a screen load again. Preferences such as or_id, del_id and add carry values into the
 * screens.
 */
package com.velvefen.express.ui.mine.operation;

import static com.velvefen.express.Sender.confirm;
import static com.velvefen.express.Sender.page;
import static com.velvefen.express.Sender.prefs;
import static com.velvefen.express.Sender.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.fendetra.express.http.Order;
import com.velvefen.express.Api;
import com.velvefen.express.OrderAdderssActivity;
import com.velvefen.express.R;
import com.velvefen.express.Sender;
import com.velvefen.express.ui.bill.operation.PeiSongYan_PingFen;
import com.velvefen.express.ui.bill.operation.popup.Paisy_PopWindow;
import com.velvefen.express.ui.index.operation.MineOrderAbolishActivity;
import com.velvefen.express.ui.order.operation.popup.Order_Image_Blow_Up;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;
import apiserver.Store;

/** A sender follows their orders (Mine_Bill pages, detail pages), changes them and rates the courier. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
		// All tests start as member "1"; the rating test switches to courier "2" near its end.
		prefs("m_id", "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ViewPager pages() {
		// Waits for the pager's first loads, then returns the ViewPager whose ten pages each list
		// orders of one status.
		Mine_Bill activity = Robolectric.buildActivity(Mine_Bill.class).setup().get();
		Api.await();
		return (ViewPager) activity.findViewById(R.id.mine_bill_viewpager);
	}

	private static ListAdapter rows(View page) {
		// Sender.rows takes the adapter from the pull-to-refresh list container with this id.
		return Sender.rows(page.findViewById(R.id.myorder_fgt_lv));
	}

	private static View row(View page, int position) {
		// Builds a row with no recycled view, so it shows the adapter's data at the moment of the
		// call.
		return rows(page).getView(position, null, null);
	}

	@Test
	public void theTenPagesListMyOrdersByStatusEachWithItsActions() {
		// Four orders in different states are created before the pager is built: an unpaid post, a
		// waiting order, one delivered by courier "2" and one refused after assignment.
		String unpaid = Sender.post(server, "1", "0", "", null);
		Sender.order(server);
		String delivered = Sender.order(server);
		Sender.courier(delivered, "2", 5);
		String refused = Sender.order(server, "1", "2", null);
		Sender.refuse(refused);
		ViewPager pager = pages();

		View all = page(pager, 0);
		assertEquals(4, rows(all).getCount());
		// Expected buttons for the rows of the "all" page, newest order first: refused, delivered,
		// waiting, unpaid. An entry with one label means the cancel button must be GONE.
		String[][] actions = { { "我要亲自送", "继续帮我找" }, { "立即评价", "完成订单" }, { "取消订单" },
				{ "立即付款", "取消订单" } };
		for (int i = 0; i < actions.length; i++) {
			View row = row(all, i);
			assertEquals(actions[i][0], text(row, R.id.myorder_fgt_lv_item_bt_ok));
			assertEquals(actions[i].length > 1 ? View.VISIBLE : View.GONE,
					row.findViewById(R.id.myorder_fgt_lv_item_bt_cancel).getVisibility());
		}
		// Expected row counts for pages 0 to 9. The loop starts at page 1 because page 0 is
		// checked above. An empty page is not asked for rows; it must show the empty image
		// instead.
		int[] counts = { 4, 1, 1, 0, 0, 0, 1, 0, 0, 1 };
		for (int i = 1; i < counts.length; i++) {
			View page = page(pager, i);
			assertEquals("page " + i, counts[i], counts[i] == 0 ? 0 : rows(page).getCount());
			assertEquals("page " + i, counts[i] == 0, page.findViewById(R.id.myorder_fgt_img).isShown());
		}

		// Page 1 holds the unpaid order, and its cancel button moves the order to status "7".
		row(page(pager, 1), 0).findViewById(R.id.myorder_fgt_lv_item_bt_cancel).performClick();
		Api.await();
		assertEquals("7", server.store.orders.get(unpaid).status);

		row(page(pager, 6), 0).findViewById(R.id.myorder_fgt_lv_item_bt_cancel).performClick();
		// On page 6 the delivered order's second button asks for a completion confirm. Completing
		// marks it paid and leaves courier "2" with a balance of 70.00.
		confirm("订单完成");
		assertEquals("1", server.store.orders.get(delivered).is_pay);
		assertEquals("70.00", server.store.members.get("2").balance);

		View refusedPage = page(pager, 9);
		// On page 9 the refused order's button sends it back to status "1" with del_id cleared, so
		// the page reloads empty.
		row(refusedPage, 0).findViewById(R.id.myorder_fgt_lv_item_bt_cancel).performClick();
		Api.await();
		assertEquals("1", server.store.orders.get(refused).status);
		assertEquals("", server.store.orders.get(refused).del_id);
		assertEquals(0, rows(refusedPage).getCount());
	}

	@Test
	public void aSecondPageIsAddedOnPullUp() {
		// PAGE_SIZE + 1 orders: the first load fills exactly one page and leaves one order for the
		// pull-up.
		for (int i = 0; i <= Store.PAGE_SIZE; i++) {
			Sender.post(server, "1", "0", "", null);
		}
		View all = page(pages(), 0);
		assertEquals(Store.PAGE_SIZE, rows(all).getCount());

		View list = all.findViewById(R.id.myorder_fgt_lv);
		((ListView) ((ViewGroup) list).getChildAt(1)).setSelection(Store.PAGE_SIZE);
		shadowOf(Looper.getMainLooper()).idle();
		Sender.pull(list, false);
		assertEquals(Store.PAGE_SIZE + 1, rows(all).getCount());
	}

	private <T extends Activity> T details(Class<T> cls, String orId) {
		// or_id is written before the build so the detail screen loads that order.
		prefs("or_id", orId);
		T activity = Robolectric.buildActivity(cls).setup().get();
		Api.await();
		return activity;
	}

	@Test
	public void theDetailPagesCancelPayPostAgainOrTakeBackAnOrder() throws Exception {
		// A three-byte temporary file becomes the order's address photo; the enlarged view's pager
		// must then have exactly one page.
		File photo = File.createTempFile("address", ".png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		String waiting = Sender.order(server, "1", "", photo);
		MyObligationActivity bike = details(MyObligationActivity.class, waiting);
		bike.findViewById(R.id.my_obligation_layout).performClick();
		Order_Image_Blow_Up blowUp = Robolectric
				.buildActivity(Order_Image_Blow_Up.class, shadowOf(bike).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ViewPager) blowUp.findViewById(R.id.address_yulan)).getAdapter().getCount());

		// Cancelling the waiting order after its confirm dialog sets status "7" and brings member
		// 1 back to 100.00.
		bike.findViewById(R.id.my_obligation_again_ok).performClick();
		confirm("您确定取消订单吗？");
		assertEquals("成功取消订单", ShadowToast.getTextOfLatestToast());
		assertEquals("7", server.store.orders.get(waiting).status);
		assertEquals("100.00", server.store.members.get("1").balance);

		String refused = Sender.order(server, "2", "3", null);
		Sender.refuse(refused);
		MineWaitingDeliveryActivity truck = details(MineWaitingDeliveryActivity.class, refused);
		// "Again find" on a refused order resubmits it: the order is back in status "1" and a
		// MyToastActivity shows the message.
		truck.findViewById(R.id.mine_waiting_delivery_againfind).performClick();
		Api.await();
		MyToastActivity shown = Robolectric
				.buildActivity(MyToastActivity.class, shadowOf(truck).getNextStartedActivity()).setup().get();
		assertEquals("重新提交订单，寻找合适配送员！", text(shown, R.id.my_toast_text));
		assertEquals("1", server.store.orders.get(refused).status);

		String self = Sender.order(server, "2", "3", null);
		Sender.refuse(self);
		truck = details(MineWaitingDeliveryActivity.class, self);
		// The other button on a refused order cancels it: the screen finishes, the order reaches
		// status "7" and the balance is expected at 80.00.
		truck.findViewById(R.id.mine_waiting_delivery_again_ok).performClick();
		Api.await();
		assertTrue(truck.isFinishing());
		assertEquals("7", server.store.orders.get(self).status);
		assertEquals("80.00", server.store.members.get("1").balance);

		String picked = Sender.order(server);
		Sender.courier(picked, "2", 4);
		MyObligationActivity inDelivery = details(MyObligationActivity.class, picked);
		assertEquals("配送员工号:PS0002", text(inDelivery, R.id.my_obligation_psy_no));
		// For an order a courier has reached, this button confirms payment: the server reports
		// success and sets is_pay to "1".
		inDelivery.findViewById(R.id.my_obligation_quxiao).performClick();
		Api.await();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.store.orders.get(picked).is_pay);
	}

	@Test
	public void actionsTheStatusNoLongerAllowsAreRefusedWithTheServersMessage() {
		String picked = Sender.order(server);
		Sender.courier(picked, "2", 4);
		// Payment is confirmed through the http client with Sender.QUIET before the screen is
		// built. The cancel tap then meets a status the server refuses, and the toast repeats the
		// server's text.
		new Order().confirmPay(picked, Sender.QUIET);
		Api.await();
		details(MyObligationActivity.class, picked).findViewById(R.id.my_obligation_again_ok).performClick();
		Api.await();
		assertEquals("订单当前状态不能取消", ShadowToast.getTextOfLatestToast());
		assertEquals("4", server.store.orders.get(picked).status);
	}

	@Test
	public void theSenderRatesTheCourierOnceAndBothSeeTheComment() {
		String orId = Sender.order(server);
		Sender.courier(orId, "2", 5);
		prefs("del_id", "2");
		MyObligationActivity details = details(MyObligationActivity.class, orId);
		details.findViewById(R.id.my_obligation_again_ok).performClick();
		// The rating screen is built from the Intent the detail screen started, so it receives
		// whatever extras that Intent carries.
		ActivityController<PeiSongYan_PingFen> controller = Robolectric
				.buildActivity(PeiSongYan_PingFen.class, shadowOf(details).getNextStartedActivity()).setup();
		PeiSongYan_PingFen rating = controller.get();
		Api.await();
		// 4.5 is the grade courier "2" has from the comments already in the store, before this
		// rating.
		assertEquals("4.5分", text(rating, R.id.peisongyuan_grade));

		rating.findViewById(R.id.psy_pj_next).performClick();
		Paisy_PopWindow popup = Robolectric
				.buildActivity(Paisy_PopWindow.class, shadowOf(rating).getNextStartedActivity()).setup().get();
		((RatingBar) popup.findViewById(R.id.peisongsud_ratingBar)).setRating(5);
		// The popup checks its fields in order: service rating first, then the comment text; the
		// third submit passes and finishes the popup.
		popup.findViewById(R.id.tijiaopingjia).performClick();
		assertEquals("请给服务评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) popup.findViewById(R.id.fuwutd_ratingBar)).setRating(3);
		popup.findViewById(R.id.tijiaopingjia).performClick();
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.pinglun_content)).setText("很准时");
		((CheckBox) popup.findViewById(R.id.niming_checkBox)).setChecked(true);
		popup.findViewById(R.id.tijiaopingjia).performClick();
		assertTrue(popup.isFinishing());
		// The success toast, the stored comment (id "4", status "6" on the order) and the new 4.0
		// grade are only checked after the rating screen is paused, resumed and awaited.
		controller.pause().resume();
		Api.await();

		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("6", server.store.orders.get(orId).status);
		assertEquals("很准时", server.store.comments.get("4").content);
		assertEquals("4.0分", text(rating, R.id.peisongyuan_grade));
		ListAdapter comments = Sender.rows(rating.findViewById(R.id.psy_appraise_listview));
		assertEquals(3, comments.getCount());
		// The anonymous checkbox makes the newest row show "匿名" instead of a name.
		assertEquals("匿名", text(comments.getView(0, null, null), R.id.appraise_listview_item_name));
		// 同一订单再评一次：服务器拒绝
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putBoolean("add", true).commit();
		// With add set to true, this resume submits the same rating again; the server refuses it,
		// so the store still holds four comments.
		controller.pause().resume();
		Api.await();
		assertEquals(4, server.store.comments.size());

		// 配送员在“我的”里看自己的评价
		prefs("m_id", "2", "mine", "1");
		// As courier "2" with mine "1", the appraise page shows the same grade and the same three
		// comments that the sender saw.
		Appraise_Activity mine = Robolectric.buildActivity(Appraise_Activity.class).setup().get();
		Api.await();
		assertEquals("4.0分", text(mine, R.id.appraise_grade));
		assertEquals(3, Sender.rows(mine.findViewById(R.id.appraise_listview)).getCount());
	}

	@Test
	public void theOrderAbolishPageOpensTheOrdersAddresses() {
		// The abolish page opens OrderAdderssActivity. Its consignee line joins the address, then
		// a newline, then the name, two spaces and the phone.
		MineOrderAbolishActivity abolish = details(MineOrderAbolishActivity.class, Sender.order(server));
		abolish.findViewById(R.id.mine_order_abolish_layout).performClick();
		OrderAdderssActivity addresses = Robolectric
				.buildActivity(OrderAdderssActivity.class, shadowOf(abolish).getNextStartedActivity()).setup().get();
		Api.await();
		assertEquals("浙江省温州市鹿城区百货大厦\n李四  13900000009", text(addresses, R.id.order_adderss_consignee));
	}

	@Test
	public void theDetailPagesTakeTapsBeforeTheOrderArrives() {
		String orId = Sender.order(server);
		prefs("or_id", orId);
		// Every tap below happens while the test holds the store's monitor. None of them may start
		// an activity, and after release and Api.await the order must still be in status "1".
		synchronized (server.store) { // 订单详情还没回来
			for (Activity details : new Activity[] { Robolectric.buildActivity(MyObligationActivity.class).setup().get(),
					Robolectric.buildActivity(MineWaitingDeliveryActivity.class).setup().get() }) {
				// The ids of both layouts are tried on each screen; an id missing from that screen
				// returns null and is skipped.
				for (int id : new int[] { R.id.my_obligation_layout, R.id.my_obligation_again_ok, R.id.my_obligation_quxiao,
						R.id.mine_waiting_delivery_layout, R.id.mine_waiting_delivery_again_ok,
						R.id.mine_waiting_delivery_againfind }) {
					if (details.findViewById(id) != null) {
						details.findViewById(id).performClick();
					}
				}
				assertNull(shadowOf(details).getNextStartedActivity());
			}
		}
		Api.await();
		assertEquals("1", server.store.orders.get(orId).status);
	}

	@Test
	public void aCompletedOrderOffersNoSecondCompletion() {
		String picked = Sender.order(server);
		Sender.courier(picked, "2", 4);
		// Once payment is confirmed, both detail screens must hide their completion buttons.
		new Order().confirmPay(picked, Sender.QUIET);
		Api.await();
		assertEquals(View.GONE, details(MyObligationActivity.class, picked).findViewById(R.id.my_obligation_quxiao).getVisibility());
		assertEquals(View.GONE, details(MineWaitingDeliveryActivity.class, picked)
				.findViewById(R.id.mine_waiting_delivery_againfind).getVisibility());
	}

	@Test
	public void anEmptyListShowsTheOrdersPostedLaterWithTheirOwnLabels() {
		// The controller is kept so a resume can reload the list: first it is empty and shows the
		// image, then a delivered order and a bargained post appear.
		ActivityController<Mine_Bill> controller = Robolectric.buildActivity(Mine_Bill.class).setup();
		Api.await();
		View all = page((ViewPager) controller.get().findViewById(R.id.mine_bill_viewpager), 0);
		assertTrue(all.findViewById(R.id.myorder_fgt_img).isShown());

		Sender.courier(Sender.order(server), "2", 5);
		String bargained = Sender.post(server, "1", "1", "", null);
		// Courier "2" bids "18" on the posted order through the Bargain http client, which changes
		// the label that order's row shows.
		new com.fendetra.express.http.Bargain().addBargain("2", bargained, "18", Sender.QUIET);
		controller.pause().resume();
		Api.await();
		assertTrue(all.findViewById(R.id.myorder_fgt_lv).isShown());
		assertEquals(View.GONE, all.findViewById(R.id.myorder_fgt_img).getVisibility());
		// 滑动时议价的一行复用了“完成订单”那一行
		View reused = rows(all).getView(0, row(all, 1), null);
		assertEquals("取消订单", text(reused, R.id.myorder_fgt_lv_item_bt_cancel));
	}

	@Test
	public void pullUpKeepsThePlaceAfterAFailedPullUpAndFinishingAnOrderReloadsTheFirstPage() {
		// PAGE_SIZE + 1 posts plus one delivered order make PAGE_SIZE + 2 orders. The delivered
		// order is newest, so it is row 0.
		for (int i = 0; i <= Store.PAGE_SIZE; i++) {
			Sender.post(server, "1", "0", "", null);
		}
		String delivered = Sender.order(server);
		Sender.courier(delivered, "2", 5);
		View all = page(pages(), 0);
		View list = all.findViewById(R.id.myorder_fgt_lv);
		ListView listView = (ListView) ((ViewGroup) list).getChildAt(1);
		listView.setSelection(Store.PAGE_SIZE);
		shadowOf(Looper.getMainLooper()).idle();
		// Port 1 on localhost accepts no connection, so the first pull fails. The property is
		// restored to server.url() before the second pull, which must then add the remaining rows
		// without jumping back to the top.
		System.setProperty("api.server", "http://127.0.0.1:1");// no server there: this pull fails
		Sender.pull(list, false);
		System.setProperty("api.server", server.url());
		Sender.pull(list, false);
		assertEquals(Store.PAGE_SIZE + 2, rows(all).getCount());
		assertTrue(listView.getFirstVisiblePosition() > 0);

		// Completing the delivered order marks it paid and reloads from the first page, so the
		// list shrinks back to PAGE_SIZE rows.
		row(all, 0).findViewById(R.id.myorder_fgt_lv_item_bt_cancel).performClick();
		Api.await();
		assertEquals("1", server.store.orders.get(delivered).is_pay);
		assertEquals(Store.PAGE_SIZE, rows(all).getCount());
	}

	// 滚到底再上拉
	private static void pullUp(View list) {
		((ListView) ((ViewGroup) list).getChildAt(1)).setSelection(Store.PAGE_SIZE);
		shadowOf(Looper.getMainLooper()).idle();
		Sender.pull(list, false);
	}

	// 翻到第二页后回到评价页、评价成功后：都从第一页重新列出，不重复
	@Test
	public void theRatingPageListsItsFirstPageAgainOnReturnAndAfterRating() {
		// Ten extra comments for courier "2". With the two already stored that makes twelve: ten
		// on the first page and two after a pull-up.
		for (int i = 0; i < 10; i++) {
			Store.Comment comment = new Store.Comment();
			comment.comment_id = server.store.nextId(server.store.comments);
			comment.del_id = "2";
			comment.ctime = "1470400000";
			server.store.comments.put(comment.comment_id, comment);
		}
		String orId = Sender.order(server);
		Sender.courier(orId, "2", 5);
		// These preferences hold the rating the screen submits when add is true. is_anonymous "2"
		// is passed as it stands.
		prefs("del_id", "2", "or_id", orId, "service_score", "4.0", "speed_score", "5.0", "content", "好", "is_anonymous", "2");
		android.content.SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
		// add is false, so building and resuming the screen only loads the comments.
		sp.edit().putBoolean("add", false).commit();
		ActivityController<PeiSongYan_PingFen> controller = Robolectric.buildActivity(PeiSongYan_PingFen.class).setup();
		Api.await();
		View list = controller.get().findViewById(R.id.psy_appraise_listview);
		pullUp(list);
		assertEquals(12, Sender.rows(list).getCount());
		// Resuming lists the first page again instead of adding it to the twelve rows: ten rows.
		controller.pause().resume();
		Api.await();
		assertEquals(10, Sender.rows(list).getCount());

		pullUp(list);
		// With add set to true, the next resume submits the stored rating. The list then starts
		// again from the first page, with the new "好" comment on top and still ten rows.
		sp.edit().putBoolean("add", true).commit();
		controller.pause().resume();
		Api.await();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("好", text(Sender.rows(list).getView(0, null, null), R.id.appraise_listview_item_particular_appraise));
		assertEquals(10, Sender.rows(list).getCount());
	}
}
