/*
 * Robolectric tests of MainActivity's Home tab against a local ApiServer that is started and
 * stopped for each test. setUp writes a member id to the "test" preferences. Each test builds
 * MainActivity and calls Api.await before asserting on views filled from the server. Location is
 * injected through the amap.* system properties. tearDown clears them so a location set by one
 * test never reaches the next one, such as the test without a location. The last test finds
 * banner-timer threads by comparing the live thread set before and after setup.
 */
package com.velvefen.express.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.MainActivity;
import com.velvefen.express.ui.index.operation.Invitation_Diliveryman;
import com.velvefen.express.ui.index.operation.Invite_friends;
import com.velvefen.express.ui.index.operation.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import apiserver.Store;

/** The Home tab: banner, located district and its entries. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	/**
	 * Started fresh in setUp and stopped in tearDown. Assertions compare views against its store.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", Store.SENDER_ID).commit();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("amap.lat");
		System.clearProperty("amap.lng");
		System.clearProperty("amap.district");
	}

	/**
	 * Builds and sets up MainActivity, then calls Api.await before returning, so callers assert
	 * only after it.
	 */
	private MainActivity open() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Api.await();
		return activity;
	}

	private static String next(MainActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void homeShowsBannersAndDistrictAndOpensItsEntries() {
		// Location read during setup. The district must show in the label, and lat and address
		// must be written back to preferences.
		System.setProperty("amap.lat", "28.0");
		System.setProperty("amap.lng", "120.6");
		System.setProperty("amap.district", "鹿城区");
		MainActivity activity = open();

		// There must be one pager page and one indicator dot for each banner in the store.
		assertEquals(server.store.banners.size(),
				((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(server.store.banners.size(), ((ViewGroup) activity.findViewById(R.id.dotview)).getChildCount());
		assertEquals("鹿城区", ((TextView) activity.findViewById(R.id.homp_page_gprs)).getText().toString());
		SharedPreferences sp = activity.getSharedPreferences("test", Context.MODE_PRIVATE);
		assertEquals("28.0", sp.getString("lat", ""));
		assertEquals("鹿城区", sp.getString("address", ""));

		// Each click starts one activity and next() removes it, so each assertion sees only its
		// own click.
		activity.findViewById(R.id.home_page_message).performClick();
		assertEquals(Message.class.getName(), next(activity));
		activity.findViewById(R.id.home_page_share_and_gift).performClick();
		assertEquals(Invite_friends.class.getName(), next(activity));
		activity.findViewById(R.id.home_page_apply_for_deliver_goods).performClick();
		assertEquals(Invitation_Diliveryman.class.getName(), next(activity));
	}

	@Test
	public void withoutAFixHomeSaysItIsLocating() {
		// No amap properties are set here, so the label must keep the locating text.
		MainActivity activity = open();

		assertEquals("定位中...", ((TextView) activity.findViewById(R.id.homp_page_gprs)).getText().toString());
	}

	@Test
	public void leavingHomeStopsTheBannerTimer() throws InterruptedException {
		// Snapshot taken before setup, so only threads created by the activity are counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		Api.await();
		List<Thread> timers = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// ScheduledThreadPoolExecutor workers block on its DelayedWorkQueue, so a stack that
			// mentions it marks a scheduled-timer thread.
			if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains("DelayedWorkQueue")) {
				timers.add(thread.getKey());
			}
		}
		// Without this check, finding no timer would let the join loop below pass while checking
		// nothing.
		assertFalse(timers.isEmpty());

		// Runs the whole lifecycle down to destroy. Each timer thread then gets up to 2000 ms to
		// exit before it is checked.
		home.pause().stop().destroy();
		for (Thread timer : timers) {
			timer.join(2000);
			assertFalse(timer.isAlive());
		}
	}
}
