/*
 * Drives the wallet's bank card screens against a local server started per test: choosing a bank
 * from the server's list and adding a card, refusing incomplete input, deleting a stored card from
 * the card list, and reusing a bank list row. Each step to a new screen takes the intent the
 * previous screen started from the Robolectric shadow and builds the next activity from it.
 * Results are checked both in the UI (toasts, finishing, list counts) and in the server's store.
 */
package com.velvefen.express.ui.mine.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

/** Adding a bank card (bank chosen from the server's list) and deleting it from the card list. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
		// Member "1" goes into the "test" preferences before any screen is built; the added card
		// is later expected to carry this m_id.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", "1").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The tests use bank_type "2" for the screen that offers adding a card and "1" for the screen
	 * whose list rows can be deleted.
	 */
	private static Intent bankSelect(String bankType) {
		return new Intent(RuntimeEnvironment.getApplication(), Mine_Wallet_Bank_Select.class).putExtra("bank_type",
				bankType);
	}

	@Test
	public void aCardIsAddedWithTheChosenBank() {
		Mine_Wallet_Bank_Select select = Robolectric.buildActivity(Mine_Wallet_Bank_Select.class, bankSelect("2"))
				.setup().get();
		Api.await();
		select.findViewById(R.id.my_bank_add).performClick();
		Intent next = shadowOf(select).getNextStartedActivity();
		ActivityController<AddBankCardActivity> controller = Robolectric.buildActivity(AddBankCardActivity.class, next)
				.setup();
		AddBankCardActivity add = controller.get();
		// Before a bank is chosen, the field shows its placeholder text.
		assertEquals("银行选择", ((TextView) add.findViewById(R.id.add_bank_card_chooesbank)).getText().toString());

		add.findViewById(R.id.add_bank_card_chooesbank).performClick();
		Mine_Wallet_All_Bank banks = Robolectric
				.buildActivity(Mine_Wallet_All_Bank.class, shadowOf(add).getNextStartedActivity()).setup().get();
		Api.await();
		ListView list = (ListView) banks.findViewById(R.id.all_bank_listview);
		// Asks the adapter for position 1 directly; the test expects the second bank in the
		// server's list there.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("中国建设银行", ((TextView) row.findViewById(R.id.bank_type)).getText().toString());
		// Tapping a bank finishes the list screen, and no result is delivered to the add screen
		// afterwards. Only pause then resume is driven, so the add screen must show the choice on
		// resume.
		list.performItemClick(row, 1, 1);
		assertTrue(banks.isFinishing());

		controller.pause().resume();
		assertEquals("中国建设银行", ((TextView) add.findViewById(R.id.add_bank_card_chooesbank)).getText().toString());
		((EditText) add.findViewById(R.id.chikaren_name)).setText("张三");
		((EditText) add.findViewById(R.id.yinhangkahao)).setText("6217000010001234");
		add.findViewById(R.id.add_bank_card_fbut).performClick();
		Api.await();

		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertEquals(1, server.store.cards.size());
		// The store keeps the holder's name in bank_name and the chosen bank in bank_company.
		Store.Card card = server.store.cards.values().iterator().next();
		assertEquals("1", card.m_id);
		assertEquals("张三", card.bank_name);
		assertEquals("6217000010001234", card.bank_number);
		assertEquals("中国建设银行", card.bank_company);
	}

	@Test
	public void aCardWithoutHolderOrNumberOrBankIsRefused() {
		// The first tap, with both fields empty, gives the empty-field toast. The second tap has a
		// holder and number but no bank chosen, so it gives the bank toast and nothing is stored.
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
		add.findViewById(R.id.add_bank_card_fbut).performClick();
		assertEquals("持卡人或卡号为空", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.chikaren_name)).setText("张三");
		((EditText) add.findViewById(R.id.yinhangkahao)).setText("6217000010001234");
		add.findViewById(R.id.add_bank_card_fbut).performClick();
		Api.await();
		assertEquals("请选择开户行", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.cards.isEmpty());
	}

	@Test
	public void aCardIsDeletedFromTheCardList() {
		// Seeds one card directly into the store, keyed by m_b_id and owned by member "1", so the
		// card list shows exactly one row.
		Store.Card card = new Store.Card();
		card.m_b_id = "3";
		card.m_id = "1";
		card.bank_number = "6217000010001234";
		card.bank_company = "中国建设银行";
		server.store.cards.put(card.m_b_id, card);
		Mine_Wallet_Bank_Select select = Robolectric.buildActivity(Mine_Wallet_Bank_Select.class, bankSelect("1"))
				.setup().get();
		Api.await();
		ListView list = (ListView) select.findViewById(R.id.bank_select_listview_list);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the dialog opened by the row tap is the one that deletes the card.
		shadowOf(dialog).clickOnItem(0);
		Api.await();

		assertTrue(server.store.cards.isEmpty());
		// The row must leave the adapter as well as the store.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aBankRowReusedForABankWithoutALogoShowsNoLogo() throws InterruptedException {
		// Clears the logo of the bank at index 1, the same bank the reused row is given below.
		server.store.banks.get(1).bank_pic = "";
		Mine_Wallet_All_Bank banks = Robolectric.buildActivity(Mine_Wallet_All_Bank.class).setup().get();
		Api.await();
		ListView list = (ListView) banks.findViewById(R.id.all_bank_listview);
		View row = list.getAdapter().getView(0, null, list);
		// Waits up to 10 s for each thread named ImageLoader, then idles the main looper so the
		// logo loaded for row 0 is set on its ImageView.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("ImageLoader")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		ImageView logo = (ImageView) row.findViewById(R.id.my_bank_item_icn);
		assertNotNull(logo.getDrawable());

		// 滚动后这一行给了没有图标的银行
		assertSame(row, list.getAdapter().getView(1, row, list));
		assertEquals("中国建设银行", ((TextView) row.findViewById(R.id.bank_type)).getText().toString());
		// Position 1 reuses row 0's views, so unless the adapter clears the logo, row 0's image
		// would still show.
		assertNull(logo.getDrawable());
	}
}
