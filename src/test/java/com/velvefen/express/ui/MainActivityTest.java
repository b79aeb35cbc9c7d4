/*
 * Drives the main screen under Robolectric against a local API server that each test starts and
 * stops. open() seeds the shared preferences with an m_id and a logged-in state, then builds the
 * activity. shown() taps a tab and reports which one of five tab fragments is visible. The tests
 * check the tab fragments for m_id 1 and m_id 2, and that two back presses close the screen.
 */
package com.velvefen.express.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.bill.Bill;
import com.velvefen.express.ui.index.Home_page;
import com.velvefen.express.ui.mine.Mine;
import com.velvefen.express.ui.order.Order_Receiving;
import com.velvefen.express.ui.order.Order_Receiving_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The main screen's four tabs and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MainActivity open(String m_id) {
		// The preferences are committed before the activity is built, so they are in place when it
		// starts; only m_id varies between tests.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", m_id).putString("login_type", "success").putString("isRun", "NO").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Api.await();
		return activity;
	}

	/** the tab fragment now shown, the others hidden */
	private Class<?> shown(MainActivity activity, int tab) {
		// Api.await() follows the tap so that whatever the tab switch starts has run before
		// visibility is checked.
		activity.findViewById(tab).performClick();
		Api.await();
		Class<?> visible = null;
		for (Class<?> cls : new Class<?>[] { Home_page.class, Bill.class, Order_Receiving.class,
				Order_Receiving_2.class, Mine.class }) {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
			if (fragment != null && fragment.isVisible()) {
				// This fails the test if a second fragment is also visible, so the result names
				// the one shown tab, or is null when none of the five is visible.
				assertEquals(null, visible);
				visible = cls;
			}
		}
		return visible;
	}

	@Test
	public void aMemberOpensOnHomeAndSwitchesToBillOrderAndMine() {
		MainActivity activity = open("1");

		assertEquals(Home_page.class, shown(activity, R.id.home_page));
		assertEquals(Bill.class, shown(activity, R.id.bill));
		// With m_id 1 the order tab shows Order_Receiving_2. The courier test below gets
		// Order_Receiving instead.
		assertEquals(Order_Receiving_2.class, shown(activity, R.id.order_receiving));
		assertEquals(Mine.class, shown(activity, R.id.mine));
		assertEquals(Home_page.class, shown(activity, R.id.home_page));
	}

	@Test
	public void aCourierGetsTheOrderTaking() {
		MainActivity activity = open("2");

		// With m_id 2 the order button brings up Order_Receiving rather than the member's
		// Order_Receiving_2.
		assertEquals(Order_Receiving.class, shown(activity, R.id.linear_button_order));
	}

	@Test
	public void backTwiceWithinASecondLeavesTheApp() {
		MainActivity activity = open("1");

		// The first press only shows the toast and keeps the activity open; the second press,
		// right after it, finishes the activity.
		activity.onBackPressed();
		assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
