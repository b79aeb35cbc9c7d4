package com.velvefen.express;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendetra.express.http.Order;
import com.milatec.frame.web.ApiListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import apiserver.Store;

/** Orders put on the server through the app's own calls (sender "1" posts and pays), and the order tests' looks. */
public class Sender {
	/** a call whose answer nobody reads; a refusal fails the test */
	public static final ApiListener QUIET = new ApiListener() {
		@Override
		public void onComplete(String requestUrl, String jsonStr) {
		}

		@Override
		public void onError(Map<String, String> error) {
			// Callbacks run during Api.await on the test thread, so this failure reaches the test.
			throw new AssertionError(error.get("message"));
		}

		@Override
		public void onException(Exception e) {
			throw new AssertionError(e);
		}
	};

	/** an open e-bike order at 20.00, paid from the balance: status 1 */
	public static String order(ApiServer server) {
		// mType "1" is the e-bike type. An empty delId leaves the order open to any courier.
		return order(server, "1", "", null);
	}

	/** as post(), at a fixed price and paid from the balance: status 1 */
	public static String order(ApiServer server, String mType, String delId, File photo) {
		// The "0" passed here is isBargain, so the price stays fixed.
		String orId = post(server, mType, "0", delId, photo);
		new Order().confirmOrder(orId, "1", "0", null, "1", QUIET);
		Api.await();
		return orId;
	}

	/** posts an order of 20.00, unpaid; delId names the courier ("" open); photo: address photo and goods picture */
	public static String post(ApiServer server, String mType, String isBargain, String delId, File photo) {
		List<File> pics = new ArrayList<File>();
		if (photo != null) {
			pics.add(photo);
		}
		// With a photo, every consignee field is empty and the photo stands in for the address.
		String[] to = photo == null ? new String[] { "李四", "13900000009", "浙江省", "温州市", "鹿城区", "百货大厦" }
				: new String[] { "", "", "", "", "", "" };
		// A named courier sends "1", the value the order screen tests in or_type. Without a
		// courier it sends "2".
		new Order().addOrder(Store.SENDER_ID, photo == null ? "1" : "2", delId.isEmpty() ? "2" : "1", delId, to[0],
				to[1], to[2], to[3], to[4], to[5], pics, "文件", mType.equals("1") ? "电瓶车/摩托车" : "四轮货运车", mType,
				"张三", "13800000001", "浙江省", "温州市", "鹿城区", "392", "颐高数码广场", "轻放", pics, "20.00", isBargain,
				"120.70", "28.00", "1", "", "", "1", "", "", "", QUIET);
		Api.await();
		// Relies on the new order's id being the number of orders stored.
		return String.valueOf(server.store.orders.size());
	}

	/** the courier takes the order (status 3), picks it up (4) and delivers it (5), as far as toStatus */
	public static void courier(String orId, String courier, int toStatus) {
		new Order().confirmAcceptOrder(orId, courier, QUIET);
		Api.await();
		// Below 4 the order stays accepted, at status 3.
		if (toStatus >= 4) {
			new Order().confirmGetGoods(orId, QUIET);
			Api.await();
		}
		if (toStatus >= 5) {
			new Order().signForOrder(orId, QUIET);
			Api.await();
		}
	}

	/** the designated courier refuses the order: status 8 */
	public static void refuse(String orId) {
		new Order().refuseOrder(orId, QUIET);
		Api.await();
	}

	/** SharedPreferences "test" as the app writes them: key, value, ... */
	public static void prefs(String... keyValues) {
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("test", Context.MODE_PRIVATE).edit();
		// Pairs of key and value. An odd count throws on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			editor.putString(keyValues[i], keyValues[i + 1]);
		}
		editor.commit();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** the latest dialog has this title; its positive button is pressed */
	public static void confirm(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		// Idling runs the button's listener. The await then waits out the request it sent.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Api.await();
	}

	/** the pager's page after switching to it, as its tab does */
	public static View page(ViewPager pager, int position) {
		// Switching pages makes the fragment visible, which reloads its page 1. Idle and await let
		// that finish.
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		Api.await();
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** the rows of a pull-to-refresh list (its list view has a header) */
	public static ListAdapter rows(View list) {
		// Child 0 is the pull-to-refresh header, and the list's header wraps its adapter.
		return ((HeaderViewListAdapter) ((ListView) ((ViewGroup) list).getChildAt(1)).getAdapter()).getWrappedAdapter();
	}

	/** the user pulls the list down (refresh) or up (next page) */
	public static void pull(View list, boolean down) {
		long now = SystemClock.uptimeMillis();
		// Down drags from y 10 to y 600, up the reverse. All three events share one timestamp.
		int from = down ? 10 : 600, to = down ? 600 : 10;
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
		Api.await();
	}
}
