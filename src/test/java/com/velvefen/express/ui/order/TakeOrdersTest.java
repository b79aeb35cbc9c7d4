/*
 * Exercises the courier's order-taking screens under Robolectric against an in-process ApiServer.
 * setUp starts the server, sets the amap.lat and amap.lng system properties, and seeds two orders
 * whose ids are kept in bike and truck; tearDown clears those properties and stops the server.
 * Each test follows the same steps: it sets the member id with prefs, builds a screen (the
 * Order_Receiving fragment in a bare FragmentActivity, Order_Receiving_List, or
 * My_Order_Activity), and waits with Api.await for requests to be answered. It then asserts on
 * views, the or_id preference, the next started activity, the latest toast or the server's store.
 */
package com.velvefen.express.ui.order;

import static com.velvefen.express.Sender.prefs;
import static com.velvefen.express.Sender.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.model.Marker;
import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.Sender;
import com.velvefen.express.ui.mine.operation.Apply_For_Deliver_Goods_One;
import com.velvefen.express.ui.order.operation.My_Order_Activity;
import com.velvefen.express.ui.order.operation.My_Order_Scrape;
import com.velvefen.express.ui.order.operation.popup.Order_Image_Blow_Up;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import apiserver.ApiServer;

/** A courier finds the waiting orders near them (the Order tab's map and list), opens one, takes it or bids. */
@RunWith(RobolectricTestRunner.class)
public class TakeOrdersTest {
	/**
	 * Recreated for each test; its store is read directly to check what a take or a bid changed on
	 * the server side.
	 */
	private ApiServer server;
	/**
	 * The tests expect this order to be the only marker or row under the default vehicle and to
	 * show as "(不议价)".
	 */
	private String bike;
	/**
	 * The tests expect this order to appear only after switching to the truck layout and to show
	 * as "(议价)".
	 */
	private String truck;

	@Before
	public void setUp() {
		// The server must be running before the Sender calls below, because they take it as their
		// target.
		server = Api.start();
		System.setProperty("amap.lat", "28.01");
		System.setProperty("amap.lng", "120.70");
		bike = Sender.order(server);
		truck = Sender.post(server, "2", "1", "", null);
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide and outlive the test, so they are cleared here to keep
		// later tests from inheriting the position.
		System.clearProperty("amap.lat");
		System.clearProperty("amap.lng");
		server.stop();
	}

	private static String orId() {
		// The default "" is what aPlainMemberIsAskedToApply… compares against to prove that a tap
		// stored no order.
		return RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).getString("or_id", "");
	}

	/** the order markers the tab put on its map */
	private static Marker[] markers(Order_Receiving tab) throws Exception {
		// The tab's private "marker" array is read by reflection, so renaming that field or
		// changing its type fails these tests at run time.
		Field field = Order_Receiving.class.getDeclaredField("marker");
		field.setAccessible(true);
		return (Marker[]) field.get(tab);
	}

	private static String started(Activity activity) {
		// Robolectric removes the intent from the started-activity queue, so consecutive calls see
		// successive starts; if nothing was started, getComponent throws a NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMapShowsTheWaitingOrdersByVehicleAndOpensOne() throws Exception {
		prefs("m_id", "2");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Order_Receiving tab = new Order_Receiving();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		// Running the pending transaction now makes the fragment's view exist before getView is
		// called below.
		host.getSupportFragmentManager().executePendingTransactions();
		Api.await();
		View root = tab.getView();

		assertEquals(1, markers(tab).length);
		// The marker click is invoked directly because the map itself isn't clicked in this test.
		tab.onMarkerClick(markers(tab)[0]);
		assertEquals("(不议价)", text(root, R.id.order_yijiafou));
		assertEquals(bike, orId());
		root.findViewById(R.id.order_lijijiedian).performClick();
		assertEquals(My_Order_Activity.class.getName(), started(host));

		// Switching the vehicle sends a new request, so the test waits again and re-reads the
		// marker array, which now holds the truck order's marker.
		root.findViewById(R.id.order_receiving_car_layout).performClick();
		Api.await();
		assertEquals(1, markers(tab).length);
		tab.onMarkerClick(markers(tab)[0]);
		assertEquals("(议价)", text(root, R.id.order_yijiafou));
		assertEquals(truck, orId());

		root.findViewById(R.id.order_receiving_changing_over).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bill_listview)).performItemClick(null, 0, 0);
		assertEquals(Order_Receiving_List.class.getName(), started(host));
	}

	@Test
	public void theListShowsTheOrdersOfEachVehicleAndOpensOne() {
		prefs("m_id", "2");
		Order_Receiving_List list = Robolectric.buildActivity(Order_Receiving_List.class).setup().get();
		Api.await();
		ListView rows = (ListView) list.findViewById(R.id.order_list_listview);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("浙江省温州市鹿城区颐高数码广场",
				text(rows.getAdapter().getView(0, null, rows), R.id.list_item_qudan_address));

		list.findViewById(R.id.orader_list_huoche_layout).performClick();
		Api.await();
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		assertEquals(truck, orId());
		assertEquals(My_Order_Activity.class.getName(), started(list));
	}

	@Test
	public void aPlainMemberIsAskedToApplyInsteadOfTakingAnOrder() {
		// With member "1" the tap opens a dialog instead of storing an order, which is why or_id
		// is still "" below.
		prefs("m_id", "1");
		Order_Receiving_List list = Robolectric.buildActivity(Order_Receiving_List.class).setup().get();
		Api.await();
		((ListView) list.findViewById(R.id.order_list_listview)).performItemClick(null, 0, 0);

		assertEquals("", orId());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks that the button click posted to the main looper; the started activity is
		// checked only after that.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Apply_For_Deliver_Goods_One.class.getName(), started(list));
	}

	private My_Order_Activity open(String orId, String courier) {
		// Both values must be stored before the activity is built, because it loads the order
		// during setup.
		prefs("m_id", courier, "or_id", orId);
		My_Order_Activity activity = Robolectric.buildActivity(My_Order_Activity.class).setup().get();
		Api.await();
		return activity;
	}

	@Test
	public void aCourierSeesTheOrderWithItsPhotosAndTakesIt() throws Exception {
		// A three-byte temp file is enough, because the test only checks that one photo reaches
		// the order, not what the photo shows.
		File photo = File.createTempFile("address", ".png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		String orId = Sender.order(server, "1", "", photo);
		My_Order_Activity activity = open(orId, "2");

		assertEquals("酬金：20.00元", text(activity, R.id.my_order_choujin));
		// One child view matches the single photo attached when the order was created.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.order_reward_image_layout)).getChildCount());
		activity.findViewById(R.id.my_order_songhuodizhi_img_chakan).performClick();
		Order_Image_Blow_Up blowUp = Robolectric
				.buildActivity(Order_Image_Blow_Up.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ViewPager) blowUp.findViewById(R.id.address_yulan)).getAdapter().getCount());

		assertEquals("确认接单", text(activity, R.id.my_order_jiedan_ok));
		activity.findViewById(R.id.my_order_jiedan_ok).performClick();
		Api.await();
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(My_Order_Scrape.class.getName(), started(activity));
		// The take is checked in the server's store as well as in the UI: the status changes and
		// del_id becomes the courier "2".
		assertEquals("3", server.store.orders.get(orId).status);
		assertEquals("2", server.store.orders.get(orId).del_id);
	}

	@Test
	public void anOrderAlreadyTakenIsRefused() {
		// The order is assigned to member "3" before courier "2" tries to take it; the final
		// assertion shows that the refused attempt leaves that assignment unchanged.
		Sender.courier(bike, "3", 3);
		open(bike, "2").findViewById(R.id.my_order_jiedan_ok).performClick();
		Api.await();

		assertEquals("订单已被接", ShadowToast.getTextOfLatestToast());
		assertEquals("3", server.store.orders.get(bike).del_id);
	}

	@Test
	public void aTruckCourierBidsAPriceOnANegotiableOrder() {
		My_Order_Activity activity = open(truck, "3");
		assertEquals("参与议价", text(activity, R.id.my_order_jiedan_ok));
		activity.findViewById(R.id.my_order_jiedan_ok).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("18");
		// Masking with TYPE_MASK_CLASS compares only the class bits, so flags do not affect the
		// check: TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL still masks to TYPE_CLASS_NUMBER.
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) shadowOf(dialog).getView()).getInputType() & InputType.TYPE_MASK_CLASS);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is idled before Api.await so that the bid request posted by the click has
		// actually been sent.
		shadowOf(Looper.getMainLooper()).idle();
		Api.await();

		assertEquals("议价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", server.store.orders.get(truck).status);
		assertEquals("3", server.store.bargains.get("1").m_id);
		// The entered "18" is stored with two decimals as "18.00"; "1" is the id of the first
		// bargain in this test's store.
		assertEquals("18.00", server.store.bargains.get("1").price);
	}

	@Test
	public void aCourierBidsOnANegotiableEBikeOrderWithTheNumberKeyboard() {
		String orId = Sender.post(server, "1", "1", "", null);
		open(orId, "2").findViewById(R.id.my_order_jiedan_ok).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText amount = (EditText) shadowOf(dialog).getView();
		assertEquals(InputType.TYPE_CLASS_NUMBER, amount.getInputType() & InputType.TYPE_MASK_CLASS);
		amount.setText("15.5");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Api.await();
		// A fractional bid keeps its value and is padded to two decimals: "15.5" becomes "15.50".
		assertEquals("15.50", server.store.bargains.get("1").price);
	}

	// 首次启动：没有存下的坐标，请求还没有应答
	@Test
	public void beforeAFixOrAnyAnswerTheMapAndOwnMarkerCanBeTouched() throws Exception {
		prefs("m_id", "2");
		// This property is set before the host is built, so the tab's order requests go to
		// loopback port 1 and the test expects them to fail.
		System.setProperty("api.server", "http://127.0.0.1:1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Order_Receiving tab = new Order_Receiving();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// onMapLoaded is called by hand because the map's load callback isn't delivered in this
		// test.
		tab.onMapLoaded();
		Api.await(); // 定位到了，订单请求失败
		tab.getView().findViewById(R.id.order_receiving_car_layout).performClick();
		Api.await();
		Field own = Order_Receiving.class.getDeclaredField("my_marker");
		own.setAccessible(true);
		// The tab's own position marker is fetched by reflection; clicking it with no orders
		// loaded must leave the detail panel hidden.
		tab.onMarkerClick((Marker) own.get(tab));
		assertEquals(View.GONE, tab.getView().findViewById(R.id.dingdan_xingqing).getVisibility());
	}

	// 单例碎片换到新页面里：地图重建，重新定位
	@Test
	public void theMapTabShownAgainInANewActivityLocatesAnew() {
		prefs("m_id", "2");
		ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
		first.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, Order_Receiving.newInstance()).commit();
		first.get().getSupportFragmentManager().executePendingTransactions();
		Api.await();
		// Destroying the first host tears down that fragment's view and map before the fragment is
		// shown again.
		first.pause().stop().destroy();

		// The district is changed only after the first host is gone, so the expected "瓯海区" can
		// come only from a new location lookup in the second host.
		System.setProperty("amap.district", "瓯海区");
		FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		second.getSupportFragmentManager().beginTransaction().add(android.R.id.content, Order_Receiving.newInstance()).commit();
		second.getSupportFragmentManager().executePendingTransactions();
		Api.await();
		// The property is cleared before the assertion so that a failing check cannot leak it into
		// later tests.
		System.clearProperty("amap.district");
		assertEquals("瓯海区", text(second, R.id.order_receiving_gprs));
	}

	// 会员中心还没有答出类型（此处未登录）就点了订单
	@Test
	public void anOrderTappedBeforeTheMembersKindIsKnownOpensAndTheServerDecides() {
		// No m_id is stored for this test, so the tap cannot depend on a known member type.
		Order_Receiving_List list = Robolectric.buildActivity(Order_Receiving_List.class).setup().get();
		Api.await();
		((ListView) list.findViewById(R.id.order_list_listview)).performItemClick(null, 0, 0);
		My_Order_Activity order = Robolectric.buildActivity(My_Order_Activity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		Api.await();
		order.findViewById(R.id.my_order_jiedan_ok).performClick();
		Api.await();
		// The refusal toast is expected only after the take request has been answered, not when
		// the order is tapped.
		assertEquals("您不是配送员不能接单", ShadowToast.getTextOfLatestToast());
	}
}
