/*
 * Checks the activity list shown for the subject stores saved in Preferences. It reads screen text
 * and started intents through helpers shared with GiftFundJobsTest and GroupJobsTest. subjects()
 * resets the server, stores the ids, builds the screen and waits until an expected title appears,
 * so each test starts from a loaded list.
 */
package com.zs.bbg.activitys;

import static com.zs.bbg.activitys.GiftFundJobsTest.next;
import static com.zs.bbg.activitys.GiftFundJobsTest.seen;
import static com.zs.bbg.activitys.GiftFundJobsTest.target;
import static com.zs.bbg.activitys.GroupJobsTest.row;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The store activities list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SubjectJobsTest {

	/**
	 * expect must be text that only a finished load can show; otherwise the wait can end before
	 * the list arrives.
	 */
	private static ActivityController<SubjectActivity> subjects(String stores, String expect) {
		StandIn.server();
		Preferences.setSubjectStoreIds(stores);
		ActivityController<SubjectActivity> c = Robolectric.buildActivity(SubjectActivity.class).setup();
		StandIn.idleUntil(() -> seen(c.get()).contains(expect));
		return c;
	}

	/** The activities of my stores with their store and counts; with no stores chosen, the store picker. */
	@Test
	public void browsesActivitiesOfMyStores() {
		StandIn.server();
		SubjectActivity none = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		// With no subject stores saved, the screen sends the user to the store picker.
		assertEquals("StoresActivity", target(next(none)));

		SubjectActivity a = subjects("2", "周末美食节").get();
		String s = seen(a);
		// The list for store 2 must carry the section title, activity and store names, and must
		// not contain 亲子手工课.
		assertTrue(s, s.contains("门店活动") && s.contains("会员抽奖") && s.contains("福田店") && !s.contains("亲子手工课"));
	}

	/** New stores reload the list on return; a row opens its detail, its comment area the comment screen after a login. */
	@Test
	public void changesStoresOpensAndComments() {
		ActivityController<SubjectActivity> c = subjects("2", "周末美食节");
		SubjectActivity a = c.get();
		a.findViewById(R.id.right_view).performClick();
		Intent i = next(a);
		assertEquals("StoresActivity", target(i));
		assertTrue(i.getBooleanExtra("isFromSubject", false));
		GiftFundJobsTest.chooseStore(i, "王府井店");
		// Pausing and resuming is what makes the list reload with the newly chosen store.
		c.pause().resume();
		StandIn.idleUntil(() -> seen(a).contains("冬季服饰秀"));

		ListView list = a.findViewById(R.id.listview_subject);
		// In the reloaded list, row 2 is 冬季服饰秀, whose activity id is 3.
		row(list, 2).performClick();
		i = next(a);
		assertEquals("SubjectDetailActivity", target(i));
		assertEquals("3", i.getStringExtra("id"));
		assertEquals("冬季服饰秀", i.getStringExtra("name"));
		assertTrue(i.getStringExtra("url").endsWith("/wap/pages/activity/detail.aspx?id=3"));
		View comment = row(list, 2).findViewById(R.id.ly_comments_sb);
		comment.performClick();
		assertEquals("LoginActivity", target(next(a)));
		// The same row view is clicked again after logging in, so its listener must check the
		// login at click time.
		StandIn.shopper();
		comment.performClick();
		i = next(a);
		assertEquals("PostSubjectCommentActivity", target(i));
		assertEquals("3", i.getStringExtra("id"));
	}
}
