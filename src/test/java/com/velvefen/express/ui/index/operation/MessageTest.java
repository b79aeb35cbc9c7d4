/*
 * Robolectric tests of the Message mailbox and Message_Details against a local ApiServer. open()
 * writes an m_id to preferences, builds the screen and waits on Api.await. The list is the inner
 * ListView of a PullToRefreshListView and has a header row, so every expected count is 1 plus the
 * letters, and the newest letter is at position 1. Row actions go through the row dialog: item 0
 * opens details and item 1 deletes. Sender.pull drives the pull-to-refresh gesture. One test
 * points the api.server property at an unused port to make a pull fail.
 */
package com.velvefen.express.ui.index.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvefen.express.Api;
import com.velvefen.express.R;
import com.velvefen.express.Sender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;
import apiserver.Store;
import cn.elbelor.android.common.view.pulltorefresh.PullToRefreshListView;

/** The mailbox: letters from the server, delete, details, clear and the empty state. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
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
	 * Each call writes a new m_id and builds a new instance, so one test can open two mailboxes in
	 * turn.
	 */
	private Message open(String m_id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("m_id", m_id).commit();
		Message activity = Robolectric.buildActivity(Message.class).setup().get();
		Api.await();
		return activity;
	}

	private static ListView list(Message activity) {
		// Child 1 of the pull-to-refresh view is taken as the list. Child 0 holds the header text
		// that the failed-pull test reads.
		return (ListView) ((PullToRefreshListView) activity.findViewById(R.id.message_listview)).getChildAt(1);
	}

	/** title shown in row `row` (the list has a header row first) */
	private static String title(ListView list, int row) {
		// Renders the row straight from the adapter, without a layout pass.
		View item = list.getAdapter().getView(row, null, list);
		return ((TextView) item.findViewById(R.id.message_listview_item_message_title)).getText().toString();
	}

	@Test
	public void lettersAreListedRefreshedDeletedAndOpened() {
		Message activity = open(Store.SENDER_ID);
		ListView list = list(activity);
		// One header row plus three letters for this member.
		assertEquals(1 + 3, list.getAdapter().getCount());
		assertEquals("服务时间调整", title(list, 1));

		// 新来一封，下拉刷新
		server.store.addLetter(Store.SENDER_ID, "订单已送达", "您的快件已签收。");
		// The pull reloads the list. The added letter comes first, giving 1 + 4 rows.
		Sender.pull(activity.findViewById(R.id.message_listview), true);
		assertEquals(1 + 4, list.getAdapter().getCount());
		assertEquals("订单已送达", title(list, 1));

		// 删除最新的一封：服务器删掉，列表重新加载
		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Api.await();
		// The letter added above is expected under key 5 in the store.
		assertFalse(server.store.letters.containsKey("5"));
		assertEquals(1 + 3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Api.await();
		// A second delete removes the next-newest letter, leaving two, with the asserted title now
		// on top.
		assertEquals(1 + 2, list.getAdapter().getCount());
		assertEquals("邀请好友有奖", title(list, 1));

		// 查看详情
		list.performItemClick(null, 1, 1);
		// Dialog item 0 opens details instead of deleting.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Message_Details.class.getName(), next.getComponent().getClassName());
		Message_Details details = Robolectric.buildActivity(Message_Details.class, next).setup().get();
		Api.await();
		assertEquals("邀请好友有奖", ((TextView) details.findViewById(R.id.message_details_title_text)).getText().toString());
		assertEquals(server.store.letters.get("2").content,
				((TextView) details.findViewById(R.id.message_details_details_text)).getText().toString());
		// Opening the details screen must mark letter 2 as read in the store.
		assertEquals("1", server.store.letters.get("2").is_read);
	}

	@Test
	public void clearingTheMailboxLeavesTheEmptyState() {
		// TRUCK_ID has no letters, so the no-message text shows and the list is gone.
		Message empty = open(Store.TRUCK_ID);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.message_no_message_text).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.message_listview).getVisibility());

		Message activity = open(Store.SENDER_ID);
		assertEquals(View.GONE, activity.findViewById(R.id.message_no_message_text).getVisibility());
		activity.findViewById(R.id.message_clear_empty).performClick();
		// The positive button confirms the clear request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Api.await();
		// Clearing removes only this member's letters: letter 4, which belongs to another member,
		// must remain.
		for (Store.Letter l : server.store.letters.values()) {
			assertFalse(l.m_id.equals(Store.SENDER_ID));
		}
		assertTrue(server.store.letters.containsKey("4"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.message_no_message_text).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.message_listview).getVisibility());
	}

	@Test
	public void aFailedPullDownStopsRefreshing() {
		// The first pull here must return the header to its idle text.
		Message activity = open("99");
		View pull = activity.findViewById(R.id.message_listview);
		Sender.pull(pull, true);
		assertEquals("下拉刷新", ((TextView) ((ViewGroup) pull).getChildAt(0)).getText().toString());
		// The pull is sent to port 1 on loopback, where nothing listens, so it fails. The property
		// is set back at once so later requests and tearDown reach the real server.
		System.setProperty("api.server", "http://127.0.0.1:1");// no server there: this pull fails
		Sender.pull(pull, true);
		System.setProperty("api.server", server.url());
		// After the failure the header must be back to the idle text and not stuck refreshing.
		assertEquals("下拉刷新", ((TextView) ((ViewGroup) pull).getChildAt(0)).getText().toString());
	}
}
