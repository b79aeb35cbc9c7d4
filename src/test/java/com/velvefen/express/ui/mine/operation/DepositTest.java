/*
 * Tests the deposit refund screen for a courier with a deposit, a sender, and the same courier
 * with the bond set to "0.00". The refund case shows the amount, zeroes the bond, finishes the
 * screen and starts the success popup. The other two cases get a refusal toast and stay open.
 * Member id and type are written to preferences before each screen is built.
 */
package com.velvefen.express.ui.mine.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.mine.operation.popup.BaozhengjinFanHuanChengGong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The courier's deposit: shown, asked back, refused for senders and couriers without one. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes m_id and member_type to the "test" preferences, then builds the screen and awaits its
	 * load. The member is chosen only through these preferences.
	 */
	private BaoZhengJingFanhuan open(String m_id, String member_type) {
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", m_id).putString("member_type", member_type).commit();
		BaoZhengJingFanhuan activity = Robolectric.buildActivity(BaoZhengJingFanhuan.class).setup().get();
		Api.await();
		return activity;
	}

	@Test
	public void theCourierGetsTheDepositBack() {
		BaoZhengJingFanhuan activity = open("2", "1");
		// The seeded courier's deposit is shown with this exact label spacing.
		assertEquals("￥  200.00", ((TextView) activity.findViewById(R.id.baozhengjine)).getText().toString());

		activity.findViewById(R.id.sure_fanhuan).performClick();
		Api.await();
		assertEquals("0.00", server.store.member("2").bond);
		assertEquals("保证金返还成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The refund also starts the success popup, which is built from that intent and closes on
		// its OK button.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaozhengjinFanHuanChengGong.class.getName(), next.getComponent().getClassName());

		Activity popup = Robolectric.buildActivity(BaozhengjinFanHuanChengGong.class, next).setup().get();
		popup.findViewById(R.id.baozhengjin_chenggong_ok).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void senderAndCourierWithoutDepositAreRefused() {
		BaoZhengJingFanhuan sender = open("1", "0");
		sender.findViewById(R.id.sure_fanhuan).performClick();
		Api.await();
		assertEquals("您不是配送员，无法提取保证金", ShadowToast.getTextOfLatestToast());
		// After a refusal the screen must stay open.
		assertFalse(sender.isFinishing());

		// With the bond at "0.00", the expected label differs from the refund case by a trailing
		// space, and the check requires that exact text.
		server.store.member("2").bond = "0.00";
		BaoZhengJingFanhuan courier = open("2", "1");
		assertEquals("￥  0.00 ", ((TextView) courier.findViewById(R.id.baozhengjine)).getText().toString());
		courier.findViewById(R.id.sure_fanhuan).performClick();
		Api.await();
		assertEquals("您暂时还没有保证金", ShadowToast.getTextOfLatestToast());
		assertFalse(courier.isFinishing());
	}
}
