/*
 * Robolectric tests of the Login screen against a fresh in-process API server per test. Every
 * click waits for the requests it sent; the test then reads toasts, the test preferences and the
 * next started activity.
 */
package com.velvefen.express.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.velvefen.express.Api;
import com.velvefen.express.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Logging in with the code the server sends. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private ApiServer server;
	private Login activity;

	@Before
	public void setUp() {
		// Started before the activity is built, so the api.server property already points at it
		// for any request the screen sends.
		server = Api.start();
		activity = Robolectric.buildActivity(Login.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Waits for the requests a click sent and runs their callbacks before the test asserts.
		Api.await();
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("test", Context.MODE_PRIVATE);
	}

	@Test
	public void theServersCodeLogsInAndOpensTheMainScreen() {
		type(R.id.login_phone, "13800000001");
		click(R.id.login_get_verify);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		// Types the code the server stored for this phone.
		type(R.id.login_verify, server.store.verifyCodes.get("13800000001"));
		click(R.id.login_fbut);

		assertEquals("1", prefs().getString("m_id", ""));
		assertEquals("success", prefs().getString("login_type", ""));
		assertEquals("NO", prefs().getString("isRun", ""));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anEmptyPhoneAndAWrongCodeAreRefused() {
		click(R.id.login_get_verify);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// An empty phone is refused before any code is stored on the server.
		assertTrue(server.store.verifyCodes.isEmpty());

		type(R.id.login_phone, "13800000001");
		click(R.id.login_get_verify);
		// Picks a code sure to differ from the stored one: 111111 if it is 000000, else 000000.
		type(R.id.login_verify, "000000".equals(server.store.verifyCodes.get("13800000001")) ? "111111" : "000000");
		click(R.id.login_fbut);

		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A failed login writes no m_id, starts nothing and leaves the screen open.
		assertFalse(prefs().contains("m_id"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
