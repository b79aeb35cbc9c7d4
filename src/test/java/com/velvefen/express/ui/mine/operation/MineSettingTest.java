/*
 * Drives the settings screen under Robolectric against an ApiServer that is started before each
 * test and stopped after it. The open helper commits the member id and type to the "test" shared
 * preferences, builds the activity and calls Api.await, so the views hold server data before any
 * click. Each click is then checked through the Intent recorded by the shadow activity, the latest
 * alert dialog or the latest toast.
 */
package com.velvefen.express.ui.mine.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import apiserver.Store;

/** Settings: service phone, deposit, copyright, about us, logout and exit. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingTest {
	/**
	 * Assigned from Api.start before each test and stopped in tearDown; tests read server.store to
	 * get the values the screen should show.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Mine_Setting open(String m_id, String member_type) {
		// The preferences are committed before buildActivity, so they are already set when setup
		// runs the lifecycle. The logout check later expects this "success" to be replaced by
		// "false".
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", m_id).putString("member_type", member_type).putString("login_type", "success")
				.commit();
		Mine_Setting activity = Robolectric.buildActivity(Mine_Setting.class).setup().get();
		Api.await();
		return activity;
	}

	/**
	 * getNextStartedActivity takes the Intent off the shadow's queue, so each call must come after
	 * the click that started it, in click order.
	 */
	private static String next(Mine_Setting activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsCallServiceOpenPagesLogOutAndExit() {
		// Member type "1" is the courier case: here the deposit row opens BaoZhengJingFanhuan,
		// while the sender test with "0" gets a refusal toast.
		Mine_Setting activity = open(Store.COURIER_ID, "1");
		String phone = server.store.site.get("service_phone");
		assertEquals(phone,
				((TextView) activity.findViewById(R.id.mine_setting_service_phone_number)).getText().toString());

		activity.findViewById(R.id.mine_setting_service_phone).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm button's work is posted to the main looper; idling the looper runs it before
		// the call Intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialed URI is the service phone with every "-" removed, so a number such as
		// "400-800" would be expected as "tel:400800".
		assertEquals("tel:" + phone.replace("-", ""), call.getDataString());

		activity.findViewById(R.id.mine_setting_cash_deposit).performClick();
		assertEquals(BaoZhengJingFanhuan.class.getName(), next(activity));
		activity.findViewById(R.id.mine_setting_copyright).performClick();
		assertEquals(Mine_Setting_Copyright.class.getName(), next(activity));
		activity.findViewById(R.id.mine_setting_about_us).performClick();
		assertEquals(Mine_Setting_About_Us.class.getName(), next(activity));

		activity.findViewById(R.id.mine_setting_logout).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// The flags are compared exactly, so Login must be started with NEW_TASK and CLEAR_TASK
		// and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertEquals("false",
				activity.getSharedPreferences("test", Context.MODE_PRIVATE).getString("login_type", ""));

		activity.findViewById(R.id.mine_setting_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming exit finishes the screen instead of starting another activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSenderCannotTakeOutADeposit() {
		// SENDER_ID with member type "0": the deposit click must only toast, so no Intent is
		// queued and the next started activity is null.
		Mine_Setting activity = open(Store.SENDER_ID, "0");

		activity.findViewById(R.id.mine_setting_cash_deposit).performClick();
		assertEquals("您不是配送员，无法提取保证金", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
