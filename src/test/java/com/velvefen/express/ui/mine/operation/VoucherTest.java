/*
 * Tests VoucherActivity's two modes, chosen by the shiyong_zt preference. Each test commits m_id
 * and shiyong_zt, builds the activity and waits for its coupon load. It then checks either that a
 * tap leaves the screen open or that the empty state replaces the list.
 */
package com.velvefen.express.ui.mine.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.velvefen.express.Api;
import com.velvefen.express.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** The coupon list: picked for payment (shiyong_zt "1") or only shown (shiyong_zt "2"). */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private VoucherActivity open(String m_id, String shiyong_zt) {
		// Committed before the build so the activity's first load uses this member and mode.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", m_id).putString("shiyong_zt", shiyong_zt).commit();
		VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class).setup().get();
		Api.await();
		return activity;
	}

	/** taps the first coupon and returns the row tapped */
	private static View tapFirst(VoucherActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.voucher_listview);
		// The row is built with the list as parent, and performItemClick runs the list's item
		// click listener as a tap would.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		return row;
	}

	@Test
	public void fromTheWalletCouponsAreOnlyListed() {
		VoucherActivity activity = open("1", "2");
		tapFirst(activity);
		// In mode "2" a tap must not finish the screen; nothing is handed back for payment.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void usedCouponsAndMembersWithoutCouponsShowTheEmptyState() {
		// Setting coupon "1" to status "1" leaves member 1 with no usable coupon. The screen must
		// then show voucher_no and hide the list.
		server.store.coupons.get("1").status = "1";
		VoucherActivity used = open("1", "1");
		assertEquals(View.VISIBLE, used.findViewById(R.id.voucher_no).getVisibility());
		assertEquals(View.GONE, used.findViewById(R.id.voucher_listview).getVisibility());
	}
}
