/*
 * Exercises the Bill tab's map under Robolectric, with the position, district and street supplied
 * through amap.* system properties and member 1 logged in through the shared preferences. The tab
 * is reached by tapping its button in MainActivity, or by adding Bill.newInstance() to a bare
 * FragmentActivity. Markers are counted by reading AMap's private marker list, and the courier
 * kind filter is driven through its popup list. A marker tap fills a courier panel, and clicking
 * that panel opens the courier's page. Separate tests cover onMapLoaded arriving before any fix,
 * and a second host activity that must locate again.
 */
package com.velvefen.express.ui.bill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.ui.MainActivity;
import com.velvefen.express.ui.bill.operation.TractorMarkiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import apiserver.ApiServer;

/** The Bill tab: couriers near the sender on the map, filtered by kind, a marker tap shows the courier. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = Api.start();
		// These values are the fix the tab reports and shows, as the asserts on the member's lat
		// and on bill_gprs confirm. tearDown clears them so no later test inherits a fix.
		System.setProperty("amap.lat", "28.016");
		System.setProperty("amap.lng", "120.651");
		System.setProperty("amap.district", "鹿城区");
		System.setProperty("amap.street", "人民路");
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", "1").putString("login_type", "success").commit();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("amap.lat");
		System.clearProperty("amap.lng");
		System.clearProperty("amap.district");
		System.clearProperty("amap.street");
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(AMap map) throws Exception {
		// The private markers field is read by reflection so the test can count what the map
		// draws. getDeclaredField throws if AMap has no such field.
		Field field = AMap.class.getDeclaredField("markers");
		field.setAccessible(true);
		return (List<Marker>) field.get(map);
	}

	@Test
	public void nearbyCouriersAreFilteredAndATapShowsTheCourier() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Api.await();
		main.findViewById(R.id.linear_button_bill).performClick();
		Api.await(); // 碎片建好、定位、发出请求
		Api.await();
		Bill bill = (Bill) main.getSupportFragmentManager().findFragmentByTag(Bill.class.getName());
		View view = bill.getView();
		AMap map = ((MapView) view.findViewById(R.id.bill_map)).getMap();

		// 位置已上报，地图上是自己和两个配送员
		assertEquals("28.016", server.store.member("1").lat);
		// The district from the amap.district property is what the tab writes into bill_gprs.
		assertEquals("鹿城区", ((TextView) view.findViewById(R.id.bill_gprs)).getText().toString());
		view.findViewById(R.id.bill_changing_over).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView kinds = (ListView) popup.findViewById(R.id.bill_listview);
		// Worked example: row 0 leaves both nearby couriers on the map and row 1 keeps only the
		// truck courier, so the count drops from 2 to 1.
		kinds.performItemClick(null, 0, 0); // 全部
		assertEquals(2, markers(map).size());
		kinds.performItemClick(null, 1, 1); // 货车配送员
		assertEquals(1, markers(map).size());

		// After filtering, the one remaining marker is courier 3. The panel shows that member's
		// score as stored on the server, and an order count of 30.
		bill.onMarkerClick(markers(map).get(0));
		assertEquals(View.VISIBLE, view.findViewById(R.id.markilayout).getVisibility());
		assertEquals("王五", ((TextView) view.findViewById(R.id.bill_psy_name)).getText().toString());
		assertEquals(server.store.member("3").score,
				((TextView) view.findViewById(R.id.bill_psy_pingfen)).getText().toString());
		assertEquals("30", ((TextView) view.findViewById(R.id.bill_jiedanshuliang)).getText().toString());
		assertEquals("货车配送员", ((TextView) view.findViewById(R.id.bill_psy_leixing)).getText().toString());

		// Tapping the panel starts TractorMarkiActivity and stores the courier's id 3 as del_id in
		// the preferences.
		view.findViewById(R.id.markilayout).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TractorMarkiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", main.getSharedPreferences("test", Context.MODE_PRIVATE).getString("del_id", ""));
	}

	@Test
	public void theMapLoadedBeforeTheFirstFixDoesNotStopTheTab() {
		// Only amap.lat is cleared, so district and street are still set while no position exists.
		System.clearProperty("amap.lat"); // 首次启动：没有存下的坐标，也还没有定位
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Api.await();
		main.findViewById(R.id.linear_button_bill).performClick();
		Api.await();
		Bill bill = (Bill) main.getSupportFragmentManager().findFragmentByTag(Bill.class.getName());
		// onMapLoaded is called directly, as the map would call it, before any fix. The tab's
		// layout must still be visible afterwards.
		bill.onMapLoaded();
		assertEquals(View.VISIBLE, bill.getView().findViewById(R.id.linearLayout1).getVisibility());
	}

	// 单例碎片换到新页面里：地图重建，重新定位
	@Test
	public void theTabShownAgainInANewActivityLocatesAnew() {
		ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
		// executePendingTransactions runs the commit now, so the fragment's views exist before
		// findViewById looks them up.
		first.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, Bill.newInstance()).commit();
		first.get().getSupportFragmentManager().executePendingTransactions();
		Api.await();
		assertEquals("鹿城区", ((TextView) first.get().findViewById(R.id.bill_gprs)).getText().toString());
		first.pause().stop().destroy();

		// The second host gets a different district. Seeing it in bill_gprs shows that the fresh
		// Bill located again instead of keeping the first result.
		System.setProperty("amap.district", "瓯海区");
		FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		second.getSupportFragmentManager().beginTransaction().add(android.R.id.content, Bill.newInstance()).commit();
		second.getSupportFragmentManager().executePendingTransactions();
		Api.await();
		assertEquals("瓯海区", ((TextView) second.findViewById(R.id.bill_gprs)).getText().toString());
	}
}
