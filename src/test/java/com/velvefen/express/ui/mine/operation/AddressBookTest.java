/*
 * Robolectric tests of the address book (Commonly_Used_Address_Activity) and its new-address and
 * edit forms against a local ApiServer. setUp writes member id 1 and a lat/lng pair to
 * preferences. The book is opened with an address_type extra: "1" manages addresses and "2" picks
 * one for an order. Row actions go through choose(), which taps a row and then an item of the
 * dialog it opens; the same item index does different things in the two modes. The region is
 * chosen in three successive list dialogs, for province, city and county, so pickArea waits after
 * every pick.
 */
package com.velvefen.express.ui.mine.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;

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

import apiserver.ApiServer;
import apiserver.Store;

/** The address book in both modes, new address with its region, edit address. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
	private ApiServer server;
	/**
	 * The "test" preferences shared with the app. Tests read back what the book and forms write
	 * into them.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		server = Api.start();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("test", 0);
		// The new-address test expects this lat, 28.0100, to be copied onto the added address.
		sp.edit().putString("m_id", "1").putString("lat", "28.0100").putString("lng", "120.6600").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive the lifecycle, for
	 * example pause and resume to reload the list.
	 */
	private ActivityController<Commonly_Used_Address_Activity> openBook(String type) {
		Intent intent = new Intent().putExtra("address_type", type);
		ActivityController<Commonly_Used_Address_Activity> book = Robolectric.buildActivity(Commonly_Used_Address_Activity.class, intent).setup();
		Api.await();
		return book;
	}

	private static ListView list(Activity book) {
		return (ListView) book.findViewById(R.id.address_listview);
	}

	private static String name(Activity book, int row) {
		ListView list = list(book);
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.address_item_name)).getText().toString();
	}

	/** taps a row of the book, then an item of its dialog */
	private static void choose(Activity book, int row, int item) {
		ListView list = list(book);
		// The rendered row view is passed as the clicked view. Both the position and the id are
		// the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Api.await();
	}

	/** picks an item of the region dialog now showing */
	private static void pickArea(int item) {
		// Each pick opens the next level's dialog, so the wait comes before the next call reads
		// the latest dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Api.await();
	}

	private static void fill(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * Puts a second address for member 1 straight into the store before the book loads, so the
	 * list has two rows.
	 */
	private Store.Address secondAddress() {
		Store.Address a = new Store.Address();
		a.address_id = "2";
		a.m_id = "1";
		a.consignee = "王芳";
		a.mobile = "13900000009";
		a.address = "学院路 8 号";
		server.store.addresses.put(a.address_id, a);
		return a;
	}

	@Test
	public void bookSetsTheDefaultAndDeletesDownToTheEmptyState() {
		Store.Address second = secondAddress();
		Commonly_Used_Address_Activity book = openBook("1").get();
		assertEquals(2, list(book).getAdapter().getCount());
		// The added address is expected at row 1.
		assertEquals("王芳", name(book, 1));

		// Mode "1", item 0 sets the default. The server moves the flag from address 1 to address
		// 2.
		choose(book, 1, 0);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", second.is_default);
		assertEquals("0", server.store.addresses.get("1").is_default);
		choose(book, 1, 0);
		// Setting the current default again gives a different toast.
		assertEquals("已经是默认地址", ShadowToast.getTextOfLatestToast());

		// Item 2 deletes. Deleting the default gives the flag back to address 1.
		choose(book, 1, 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.store.addresses.get("1").is_default);
		assertEquals(1, list(book).getAdapter().getCount());
		// Deleting the last row empties the store and swaps the list for the no-address view.
		choose(book, 0, 2);
		assertTrue(server.store.addresses.isEmpty());
		assertEquals(View.VISIBLE, book.findViewById(R.id.no_address).getVisibility());
		assertEquals(View.GONE, list(book).getVisibility());
	}

	@Test
	public void choosingAnAddressWritesItForTheOrder() {
		Commonly_Used_Address_Activity book = openBook("2").get();

		// Mode "2", item 2 copies address 1's fields into preferences, sets RESULT_OK and
		// finishes. Lat 28.0150 replaces the 28.0100 written in setUp.
		choose(book, 0, 2);

		assertEquals("张三", sp.getString("consignee", ""));
		assertEquals("13800000001", sp.getString("mobile", ""));
		assertEquals("浙江省", sp.getString("province", ""));
		assertEquals("鹿城区", sp.getString("county", ""));
		assertEquals("3911", sp.getString("county_id", ""));
		assertEquals("人民路 100 号", sp.getString("address", ""));
		assertEquals("28.0150", sp.getString("lat", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		assertTrue(book.isFinishing());
	}

	@Test
	public void newAddressIsAddedWithItsRegion() {
		ActivityController<Commonly_Used_Address_Activity> book = openBook("1");
		book.get().findViewById(R.id.add_address).performClick();
		// The add button starts My_Address_New, and the form is built from that intent.
		Intent intent = shadowOf(book.get()).getNextStartedActivity();
		My_Address_New form = Robolectric.buildActivity(My_Address_New.class, intent).setup().get();

		fill(form, R.id.address_new_consignee, "王芳");
		fill(form, R.id.address_new_mobile, "13900000009");
		fill(form, R.id.address_new_address, "学院路 8 号");
		form.findViewById(R.id.address_new_area).performClick();
		Api.await();
		// Province item 0, then city item 1, then county item 1. The label joins all three names.
		pickArea(0);
		pickArea(1);
		pickArea(1);
		assertEquals("浙江省温州市龙湾区", ((TextView) form.findViewById(R.id.address_new_area)).getText().toString());
		form.findViewById(R.id.address_new_save).performClick();
		Api.await();

		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// The new address is stored under key 2, takes lat from preferences and is not the
		// default.
		Store.Address added = server.store.addresses.get("2");
		assertEquals("王芳", added.consignee);
		assertEquals("温州市", added.city);
		assertEquals("3912", added.county_id);
		assertEquals("28.0100", added.lat);
		assertEquals("0", added.is_default);

		// Pausing and resuming the book reloads the list, which now has two rows.
		book.pause().resume();
		Api.await();
		assertEquals(2, list(book.get()).getAdapter().getCount());
	}

	@Test
	public void newAddressRefusesEmptyRequiredFields() {
		// Built without an intent. Each save click reports the first missing field, in the order
		// consignee, mobile, region.
		My_Address_New form = Robolectric.buildActivity(My_Address_New.class).setup().get();
		View save = form.findViewById(R.id.address_new_save);

		save.performClick();
		assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.address_new_consignee, "王芳");
		save.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.address_new_mobile, "13900000009");
		fill(form, R.id.address_new_address, "学院路 8 号");
		save.performClick();
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		// The wait lets any request reach the store. The store must still hold one address, and
		// the form must stay open.
		Api.await();

		assertEquals(1, server.store.addresses.size());
		assertFalse(form.isFinishing());
	}

	@Test
	public void editAddressSavesTheChangesAndKeepsTheRest() {
		Commonly_Used_Address_Activity book = openBook("2").get();
		// Mode "2", item 0 opens the edit form, passing the row position as an extra.
		choose(book, 0, 0);
		Intent intent = shadowOf(book).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("position", -1));
		Mine_Address_Edit form = Robolectric.buildActivity(Mine_Address_Edit.class, intent).setup().get();
		Api.await();
		assertEquals("张三", ((EditText) form.findViewById(R.id.address_new_consignee)).getText().toString());

		fill(form, R.id.address_new_consignee, "李雷");
		form.findViewById(R.id.address_new_save).performClick();
		Api.await();

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// Only the consignee was changed. County, supplement and default flag loaded into the form
		// must be saved unchanged.
		Store.Address edited = server.store.addresses.get("1");
		assertEquals("李雷", edited.consignee);
		assertEquals("3911", edited.county_id);
		assertEquals("3 楼", edited.supplement_address);
		assertEquals("1", edited.is_default);
	}
}
