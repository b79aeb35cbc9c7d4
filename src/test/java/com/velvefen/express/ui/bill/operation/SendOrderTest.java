/*
 * Walks the send-order flow under Robolectric: a courier's page, the recipient page or the
 * photograph pages, the pickup page, and the reward page, which posts the order to the local API
 * server. The pages pass data through the shared preferences and a few static lists. Each test
 * seeds those keys and lists with what skipped pages would have written, then checks the store and
 * the preferences that the next page reads. Static helpers open an activity, take the next started
 * intent to open the following page, and answer dialogs, spinners and photo requests; PayOrderTest
 * reuses open and next.
 */
package com.velvefen.express.ui.bill.operation;

import static com.velvefen.express.Sender.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.mine.operation.Mine_Bill;
import com.velvefen.express.ui.order.operation.popup.Order_Image_Blow_Up;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import apiserver.ApiServer;
import apiserver.Store;

/** Sending an order: a courier's page, the recipient (typed or photographed), pickup details, posting. */
@RunWith(RobolectricTestRunner.class)
public class SendOrderTest {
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

	/**
	 * Builds the activity with the given intent, or with none when it is null, and brings it to
	 * resumed with setup(). It then calls Api.await(), so the asserts follow the page's startup
	 * work.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		Api.await();
		return activity;
	}

	/**
	 * Sets the text straight on the view, without key events, which is enough for the pages that
	 * read the field when a button is clicked.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static Intent next(Activity activity, Class<?> expected) {
		// Each call consumes one intent the activity started, in the order they were started. It
		// checks the target class and returns the intent, so the caller can open that page with
		// the same extras.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void chooseItem(int which) {
		// Clicks an item in the dialog shown last. Api.await() lets whatever the pick starts
		// finish, so cascaded pickers such as province, city and county can be answered one after
		// another.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Api.await();
	}

	// 拍一张照片：点网格的“添加”，选图页返回文件
	private static File addPhoto(Activity activity, int grid) throws IOException {
		GridView view = (GridView) activity.findViewById(grid);
		// The last grid cell is the add cell. getView builds it on its own, so it can be clicked
		// without a layout pass.
		view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		File file = File.createTempFile("photo", ".png");
		// A temporary file with three bytes is returned as the picked photo, under the extra key
		// file with RESULT_OK. The file is returned so that tests can compare it with the static
		// photo lists.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("file", file));
		return file;
	}

	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// setSelection posts its callback to the main looper, so the looper is idled first.
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is then called directly for the same position, so the dialog reacts even if
		// no callback fired. Idling again runs anything that call posted.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 时间框：day 0 立即 1 今天 2 明天；slot 为 list_right 的下标（37 为 09:00~09:15）
	private static void chooseTime(Activity activity, int layout, int day, int slot) {
		activity.findViewById(layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		select((Spinner) dialog.findViewById(R.id.today_and_tomorry), day);
		select((Spinner) dialog.findViewById(R.id.today_or_tomorry_time), slot);
		dialog.findViewById(R.id.time_queding).performClick();
	}

	@Test
	public void orderingFromOneselfIsRefused() {
		// The logged-in member and the chosen courier are both 3, which is the case the page
		// refuses.
		sp.edit().putString("m_id", "3").putString("del_id", "3").commit();
		TractorMarkiActivity page = open(TractorMarkiActivity.class, null);
		assertEquals("浙C12345", text(page, R.id.tracter_marki_carname));
		ListView comments = (ListView) page.findViewById(R.id.tracter_marki_list);
		assertTrue(text(comments.getAdapter().getView(0, null, comments), R.id.tracter_marki_tv_data)
				.matches("2016\\.08\\.0[45] \\d\\d:\\d\\d"));

		// The refusal is only a toast, and the popup that the order button otherwise opens never
		// appears.
		page.findViewById(R.id.tracter_marki_fbut).performClick();
		assertEquals("自己不能给自己下单", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void recipientsAreTakenFromTheSavedListOrTypedAndSaved() {
		Store.CommonAddress old = new Store.CommonAddress();
		old.com_ad_id = "7";
		old.m_id = "1";
		old.consignee = "钱七";
		server.store.commonAddresses.put("7", old);
		RecipientInformationActivity page = open(RecipientInformationActivity.class, null);
		ListView list = (ListView) page.findViewById(R.id.recipient_information_list);
		// Tapping saved row 0 copies its consignee into the name field.
		list.performItemClick(null, 0, 0);
		assertEquals("钱七", text(page, R.id.recipient_information_name));
		list.getAdapter().getView(0, null, list).findViewById(R.id.recipient_item_delete).performClick();
		// Confirming in the dialog deletes the address on the server and empties the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Api.await();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());

		type(page, R.id.recipient_information_name, "");
		// An empty name is refused with a toast before anything is sent.
		page.findViewById(R.id.recipient_information_fbut).performClick();
		assertEquals("请输入收件人姓名", ShadowToast.getTextOfLatestToast());
		type(page, R.id.recipient_information_name, "赵六");
		type(page, R.id.recipient_information_phone, "13900000009");
		page.findViewById(R.id.recipient_information_area).performClick();
		Api.await();
		// Three dialogs in turn pick the province, the city and the county, which together give
		// the combined text asserted below.
		chooseItem(0);
		chooseItem(1);
		chooseItem(0);
		type(page, R.id.recipient_information_address, "解放街 1 号");
		((CheckBox) page.findViewById(R.id.recipient_information_save)).setChecked(true);
		page.findViewById(R.id.recipient_information_fbut).performClick();
		Api.await();

		// Address 7 was deleted above, so the only address left in the store is the one just
		// saved.
		Store.CommonAddress saved = server.store.commonAddresses.values().iterator().next();
		assertEquals(Arrays.asList("1", "赵六", "13900000009", "浙江省温州市鹿城区", "解放街 1 号"), Arrays.asList(saved.m_id,
				saved.consignee, saved.mobile, saved.province + saved.city + saved.county, saved.address));
		next(page, PickupTimeActivity.class);
		// The city part of the pick is also written to the preferences as consignee_city.
		assertEquals("温州市", sp.getString("consignee_city", ""));
	}

	@Test
	public void aCouriersPageLeadsToTheRecipientByPhoto() throws IOException {
		// With this sender position in the preferences, the page shows a distance of 1.08 km to
		// courier 2.
		sp.edit().putString("del_id", "2").putString("lat", "28.0150").putString("lng", "120.6500").commit();
		GeneralMarkiActivity page = open(GeneralMarkiActivity.class, null);
		assertEquals("李四", text(page, R.id.general_marki_name));
		assertEquals("1.08公里", text(page, R.id.general_marki_tv_distance));
		// Courier 2 has two comments in the store before any test adds more.
		assertEquals(2, ((ListView) page.findViewById(R.id.general_marki_list)).getAdapter().getCount());

		// The order button opens a popup. Its photo entry starts PhotographOrderActivity and
		// stores consignee_addr_type 2, zhidingpsy 1 and or_type 1.
		page.findViewById(R.id.general_marki_fbut).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.select_add_photo).performClick();
		PhotographOrderActivity intro = open(PhotographOrderActivity.class, next(page, PhotographOrderActivity.class));
		assertEquals(Arrays.asList("2", "1", "1"), Arrays.asList(sp.getString("consignee_addr_type", ""),
				sp.getString("zhidingpsy", ""), sp.getString("or_type", "")));
		((CheckBox) intro.findViewById(R.id.photograph_order_check)).setChecked(true);
		// With the box ticked, going on stores tiaoguo as 1.
		intro.findViewById(R.id.photograph_order_tv_photo).performClick();
		assertEquals("1", sp.getString("tiaoguo", ""));

		TakePhotoActivity photos = open(TakePhotoActivity.class, next(intro, TakePhotoActivity.class));
		photos.findViewById(R.id.take_photo_fbut).performClick();
		// Going on without any photo is refused with a toast.
		assertEquals("请拍摄收件地址照片", ShadowToast.getTextOfLatestToast());
		File photo = addPhoto(photos, R.id.take_photo_gridview);
		photos.findViewById(R.id.take_photo_fbut).performClick();
		next(photos, PickupTimeActivity.class);
		assertEquals("1", sp.getString("chuanzhi", ""));
		// The photo ends up in the static consignee_addr_pic list, which the reward page posts as
		// the address pictures.
		assertEquals(Arrays.asList(photo), TakePhotoActivity.consignee_addr_pic);
	}

	@Test
	public void pickupDetailsAreTakenAndLeadToTheReward() throws IOException {
		// This is a second address for member 1, picked later from the address book.
		Store.Address other = new Store.Address();
		other.address_id = "2";
		other.m_id = "1";
		other.address = "江滨路 8 号";
		server.store.addresses.put("2", other);
		PickupTimeActivity page = open(PickupTimeActivity.class, null);
		assertEquals("人民路 100 号", text(page, R.id.pickup_time_textaddress));
		assertEquals("文件", text(page, R.id.pickup_time_text_type));
		// 送达不晚于取货
		chooseTime(page, R.id.pickup_time_layouttime, 2, 37);
		// Pickup and delivery get the same day and slot, so the button refuses with a toast and
		// starts nothing.
		chooseTime(page, R.id.pickup_time_layouttime2, 2, 37);
		page.findViewById(R.id.pickup_time_fbut).performClick();
		assertEquals("送达时间要大于取货时间", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());

		page.findViewById(R.id.pickup_time_img).performClick();
		WhyTrafficActivity why = open(WhyTrafficActivity.class, next(page, WhyTrafficActivity.class));
		// The help page shows the store's trafficMatters article, loaded into the WebView as data.
		assertEquals(server.store.articles.get("trafficMatters"),
				shadowOf((WebView) why.findViewById(R.id.userules)).getLastLoadDataWithBaseURL().data);

		page.findViewById(R.id.pickup_time_layouttype).performClick();
		// The second item of the goods-type dialog becomes the type_name asserted at the end.
		chooseItem(1);
		page.findViewById(R.id.pickup_time_layoutaddress).performClick();
		// The address book is started for a result. The test opens it with that intent, taps row
		// 1, answers the dialog that follows with its third item, and hands the result back.
		ShadowActivity.IntentForResult book = shadowOf(page).getNextStartedActivityForResult();
		Activity addresses = open(com.velvefen.express.ui.mine.operation.Commonly_Used_Address_Activity.class, book.intent);
		((ListView) addresses.findViewById(R.id.address_listview)).performItemClick(null, 1, 1);
		chooseItem(2);
		shadowOf(page).receiveResult(book.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("江滨路 8 号", text(page, R.id.pickup_time_textaddress));

		fillPickup(page);

		next(page, OrderRewardActivity.class);
		assertEquals("江滨路 8 号", sp.getString("sender_address", ""));
		assertEquals("食品", sp.getString("type_name", ""));
		// collect_time_start comes from slot 37 on the day after today.
		assertEquals("09:00", sp.getString("collect_time_start", ""));
	}

	// 明天 09:00 取、10:00 送，电瓶车，一张物品照片，备注，发布
	private static void fillPickup(PickupTimeActivity page) throws IOException {
		// Slot 37 is 09:00 and slot 41 is four quarter hours later, 10:00, so delivery follows
		// pickup and the page moves on.
		chooseTime(page, R.id.pickup_time_layouttime, 2, 37);
		chooseTime(page, R.id.pickup_time_layouttime2, 2, 41);
		page.findViewById(R.id.pickup_time_relayout_type).performClick();
		// The first item of the transport dialog.
		chooseItem(0);
		// One goods photo, later posted as the order's goods_picture.
		addPhoto(page, R.id.pickup_time_gridview);
		type(page, R.id.beizhu, "轻拿轻放");
		page.findViewById(R.id.pickup_time_fbut).performClick();
	}

	private static OrderRewardActivity reward() throws IOException {
		// Opens a fresh pickup page, fills it, and returns the reward page opened with the intent
		// that the pickup page started.
		PickupTimeActivity page = open(PickupTimeActivity.class, null);
		fillPickup(page);
		return open(OrderRewardActivity.class, next(page, OrderRewardActivity.class));
	}

	private void post(OrderRewardActivity page, String price) {
		type(page, R.id.order_reward_edit, price);
		((CheckBox) page.findViewById(R.id.order_reward_checkbox)).setChecked(true);
		// Api.await() after the click lets the post reach the store before the tests read it.
		page.findViewById(R.id.order_reward_fbut).performClick();
		Api.await();
	}

	@Test
	public void anOrderForAChosenCourierNeedsARewardAndGoesToPaymentAtAFixedPrice() throws IOException {
		// 配送员页“填写地址”后，收件人页写下的
		sp.edit().putString("del_id", "2").putString("jtgj", "1").putString("or_type", "1").putString("zhidingpsy", "1")
				.putString("consignee_addr_type", "1").putString("consignee_name", "赵六").putString("chuanzhi", "2").commit();
		OrderRewardActivity page = reward();
		// With del_id 2 and zhidingpsy 1, the page toasts at once that bargaining is not allowed
		// and preselects check2.
		assertEquals("指定配送员不能议价", ShadowToast.getTextOfLatestToast());
		assertTrue(((RadioButton) page.findViewById(R.id.order_reward_check2)).isChecked());
		assertEquals("浙江省温州市鹿城区人民路 100 号3 楼", text(page, R.id.order_reward_addresses));
		// An empty amount is refused, and no order reaches the store.
		post(page, "");
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.orders.isEmpty());
		post(page, "20");

		Store.Order order = server.store.orders.values().iterator().next();
		// A fixed-price order for courier 2 is stored with status 0 and is_bargain 0. The remark
		// and the goods photo come from fillPickup.
		assertEquals(Arrays.asList("1", "2", "0", "20.00", "0", "1", "赵六", "人民路 100 号", "轻拿轻放", "0"),
				Arrays.asList(order.m_id, order.del_id, order.status, order.order_price, order.is_bargain, order.m_type,
						order.consignee_name, order.sender_address, order.remark, order.collect_time_flag));
		assertEquals(1, order.goods_picture.size());
		// The new or_id and the raw price 20 are left in the preferences for Bill_ZhiFu, which is
		// the next page started.
		assertEquals(Arrays.asList(order.or_id, "20"), Arrays.asList(sp.getString("or_id", ""), sp.getString("order_price", "")));
		next(page, Bill_ZhiFu.class);
	}

	@Test
	public void aNegotiableOrderWithAddressPhotosIsPostedAndListed() throws IOException {
		File photo = File.createTempFile("addr", ".png");
		// The static list is filled directly, as the photo page would leave it.
		TakePhotoActivity.consignee_addr_pic = new ArrayList<File>(Arrays.asList(photo));
		// An empty del_id with zhidingpsy 2 means no courier is chosen, and the order is posted as
		// negotiable.
		sp.edit().putString("consignee_addr_type", "2").putString("del_id", "").putString("or_type", "2")
				.putString("zhidingpsy", "2").putString("chuanzhi", "1").commit();
		OrderRewardActivity page = reward();
		page.findViewById(R.id.order_reward_tv_img).performClick();
		next(page, Order_Image_Blow_Up.class);
		page.findViewById(R.id.order_reward_why).performClick();
		// Both links open UseRulesActivity, told apart by the chooes extra, 1 or 2.
		assertEquals("1", next(page, UseRulesActivity.class).getStringExtra("chooes"));
		page.findViewById(R.id.pingtai_guize).performClick();
		assertEquals("2", next(page, UseRulesActivity.class).getStringExtra("chooes"));
		post(page, "30");

		Store.Order order = server.store.orders.values().iterator().next();
		// A negotiable order is stored with status 1 and goes to no payment. Instead, the success
		// dialog's button leads to Mine_Bill.
		assertEquals(Arrays.asList("1", "1", "2"), Arrays.asList(order.status, order.is_bargain, order.consignee_addr_type));
		assertEquals(1, order.consignee_addr_pic.size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发单成功", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the dialog button posts before the started page is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		next(page, Mine_Bill.class);
	}

	@Test
	public void anOrderWithoutGoodsPhotosIsPostedOnTheRewardScreenRestoredAfterARestart() {
		// 进程重启后系统直接恢复酬劳页：取件页的物品照片表还没建
		PickupTimeActivity.picture = null;
		sp.edit().putString("del_id", "2").putString("or_type", "1").putString("zhidingpsy", "1")
				.putString("consignee_addr_type", "1").putString("chuanzhi", "2").putString("sender_address", "人民路 100 号")
				.putString("transportation", "电瓶车/摩托车").commit();
		// The reward page is opened straight away with the preferences seeded, without going
		// through the pickup page.
		OrderRewardActivity page = open(OrderRewardActivity.class, null);
		post(page, "20");

		Store.Order order = server.store.orders.values().iterator().next();
		assertEquals(Arrays.asList("1", "2", "20.00", "人民路 100 号"),
				Arrays.asList(order.m_id, order.del_id, order.order_price, order.sender_address));
		// With no goods list built, the order is still posted, with an empty goods_picture.
		assertTrue(order.goods_picture.isEmpty());
	}

	// 每个配送员都有五条评价：页面只列前四条，每行都有内容
	@Test
	public void aCouriersPageListsItsFirstFourCommentsInFull() {
		// Worked example: i from 0 to 2 adds 3 comments for courier 2, and i from 3 to 6 adds 4
		// for courier 3. With the comments already in the store, each courier has five, one more
		// than a page lists.
		for (int i = 0; i < 7; i++) {
			Store.Comment comment = new Store.Comment();
			comment.comment_id = server.store.nextId(server.store.comments);
			comment.del_id = i < 3 ? "2" : "3";
			comment.content = "好评" + i;
			comment.ctime = "1470400000";
			server.store.comments.put(comment.comment_id, comment);
		}
		sp.edit().putString("del_id", "2").commit();
		ListView general = (ListView) open(GeneralMarkiActivity.class, null).findViewById(R.id.general_marki_list);
		sp.edit().putString("del_id", "3").commit();
		ListView tractor = (ListView) open(TractorMarkiActivity.class, null).findViewById(R.id.tracter_marki_list);
		for (ListView list : Arrays.asList(general, tractor)) {
			assertEquals(4, list.getAdapter().getCount());
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// The general page's rows use the same tracter_marki_tv_assess view as the tractor
				// page's rows.
				assertTrue(text(list.getAdapter().getView(i, null, list), R.id.tracter_marki_tv_assess).length() > 0);
			}
		}
	}

	// 选了不议价，看过平台规则回来：仍按不议价发单，去付款
	@Test
	public void theNoBargainChoiceStaysAfterReadingTheRules() throws IOException {
		sp.edit().putString("consignee_addr_type", "1").putString("del_id", "").putString("or_type", "2")
				.putString("zhidingpsy", "2").putString("chuanzhi", "2").commit();
		PickupTimeActivity pickup = open(PickupTimeActivity.class, null);
		fillPickup(pickup);
		ActivityController<OrderRewardActivity> controller = Robolectric
				.buildActivity(OrderRewardActivity.class, next(pickup, OrderRewardActivity.class)).setup();
		OrderRewardActivity page = controller.get();
		// check2 is the no-bargain choice. After the rules page is started, the activity goes
		// through stop and restart, as it would when the user comes back.
		page.findViewById(R.id.order_reward_check2).performClick();
		page.findViewById(R.id.pingtai_guize).performClick();
		next(page, UseRulesActivity.class);
		controller.pause().stop().restart().start().resume();
		assertTrue(((RadioButton) page.findViewById(R.id.order_reward_check2)).isChecked());
		post(page, "20");

		// The order is posted at a fixed price, so is_bargain is 0 and payment follows.
		assertEquals("0", server.store.orders.values().iterator().next().is_bargain);
		next(page, Bill_ZhiFu.class);
	}
}
