/*
 * Robolectric tests of the Guidance intro screen. Each test builds the activity, drives its pager
 * and buttons, and reads the next started activity from the shadow to see where it navigated. The
 * second test writes shared preferences before building, so they are already present during setup,
 * and the activity sends a returning member to MainActivity instead of paging.
 */
package com.velvefen.express.ui.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velvefen.express.R;
import com.velvefen.express.ui.Login;
import com.velvefen.express.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The intro pages: paging, skip, the last page's button, and a returning member. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {

	/**
	 * Class name of the newest intent the activity started. getNextStartedActivity removes that
	 * intent from the shadow's queue, so each call sees only activities started after the previous
	 * call.
	 */
	private String next(Guidance activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void threePagesThenTheLastPagesButtonOrSkipGoesToLogin() {
		Guidance activity = Robolectric.buildActivity(Guidance.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guidance_viewpager);
		View skip = activity.findViewById(R.id.guidance_skip);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, skip.getVisibility());

		// Skip is visible on page 0; moving to page 1 must hide it.
		pager.setCurrentItem(1);
		assertEquals(View.GONE, skip.getVisibility());
		pager.setCurrentItem(2);
		activity.findViewById(R.id.guidance_go).performClick();
		assertEquals(Login.class.getName(), next(activity));
		assertTrue(activity.isFinishing());

		// A second instance is needed because the first one is already finishing. This one stays
		// on page 0, where skip is visible.
		Guidance again = Robolectric.buildActivity(Guidance.class).setup().get();
		again.findViewById(R.id.guidance_skip).performClick();
		assertEquals(Login.class.getName(), next(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void aReturningMemberGoesStraightToTheMainScreen() {
		// These three values stand for a returning member. They are written into the same "test"
		// file before the build.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("isRun", "NO").putString("login_type", "success").putString("m_id", "1").commit();
		Guidance activity = Robolectric.buildActivity(Guidance.class).setup().get();

		assertEquals(MainActivity.class.getName(), next(activity));
		assertTrue(activity.isFinishing());
	}
}
