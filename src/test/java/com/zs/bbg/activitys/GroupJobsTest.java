/*
 * Robolectric tests of the topics screen (GroupTopicActivity) and the group list (GroupActivity),
 * run against the StandIn stub server. Each test seeds or changes the stub's shared State while
 * holding that object's lock, then clicks views and checks the resulting intents, dialogs, toasts,
 * row texts and server records. Screen loads and server replies arrive asynchronously, so every
 * action that reaches the server is followed by StandIn.idleUntil on a visible condition, or by
 * StandIn.settle, before anything is asserted. The statics imported from GiftFundJobsTest read
 * screen text and the next started intent. Row lookups count the pull-to-refresh header as
 * position 0.
 */
package com.zs.bbg.activitys;

import static com.zs.bbg.activitys.GiftFundJobsTest.atEnd;
import static com.zs.bbg.activitys.GiftFundJobsTest.next;
import static com.zs.bbg.activitys.GiftFundJobsTest.seen;
import static com.zs.bbg.activitys.GiftFundJobsTest.target;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.subject.PostCommentJobsTest;
import com.zs.bbg.activitys.subject.PostSubjectCommentActivity;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.widgets.MyListView;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;

/** The topics tab, the group list, joining and leaving groups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupJobsTest {

	/** Adds a topic by user in group to the stand-in, as Group.topic.Add would leave it. */
	static State.Rec topic(String user, String group, String content, String time, String... pics) {
		// The whole record is built and added while holding the state's lock, so server code that
		// locks the same object never sees a half-filled topic.
		State st = StandIn.server().state;
		synchronized (st) {
			// The id is "7" followed by nanoTime modulo 10^9, with no zero padding: a remainder of
			// 42 gives "742". LikeCount starts at 3, and opensTopicGroupAndPictures expects 4
			// after one visit.
			State.Rec t = new State.Rec().s("TopicId", "7" + System.nanoTime() % 1000000000L).s("GroupId", group).s("UserName", user)
					.s("Content", content).s("ReplyCount", 0).s("LikeCount", 3).s("Time", time).s("Permission", "");
			// Each picture path is prefixed with st.base, so "/Img/seed/p1.png" becomes the stub's
			// base plus that path, and that is the URL the picture viewer test compares against.
			for (String p : pics)
				t.sub("PicList").add(new State.Rec().s("url", st.base + p));
			st.topics.add(t);
			return t;
		}
	}

	/**
	 * The current local time moved by plusSeconds and formatted as "yyyy-MM-dd HH:mm:ss". now(2)
	 * dates a topic two seconds ahead, so it counts as newer than anything already loaded.
	 */
	static String now(int plusSeconds) {
		return LocalDateTime.now().plusSeconds(plusSeconds).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Only the lookup is done under the lock; joinsAndLeavesGroups then reads, adds to and removes
	 * from the returned set outside it.
	 */
	static Set<String> members(String group) {
		synchronized (StandIn.server().state) {
			return StandIn.server().state.members.get(group);
		}
	}

	/**
	 * Clears the application's user and empties the stored account name, so the next action that
	 * needs a login starts LoginActivity instead (repliesToTopic relies on this).
	 */
	static void logOut() {
		((GlobalApplication) RuntimeEnvironment.getApplication()).setUser(null);
		Preferences.setAccountName("");
	}

	/** The row view at list position pos (the pull-to-refresh header is position 0). */
	public static View row(ListView l, int pos) {
		// getChildAt indexes only the children currently laid out, so the list position is shifted
		// by the first visible one. Position 3 with first visible 1 gives child 2, and a row that
		// is off screen gives null.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/**
	 * Builds and fully sets up the topics screen, then blocks until the expected text is shown,
	 * because topics load asynchronously after setup.
	 */
	private static ActivityController<GroupTopicActivity> topics(String expect) {
		ActivityController<GroupTopicActivity> c = Robolectric.buildActivity(GroupTopicActivity.class).setup();
		StandIn.idleUntil(() -> seen(c.get()).contains(expect));
		return c;
	}

	/**
	 * The newest topics of my groups, a second page on scrolling to the end, then the store hint; another store
	 * shows only the topics of groups there (宝贝成长 at 南山店, 美食天地 not).
	 */
	@Test
	public void readsLatestTopicsPageByPage() {
		// The shopper is created with join requests for groups 2 and 1, and the returned name is
		// used both as the topic author and as the source of the tag.
		String me = StandIn.shopper("method=User.group.add&GroupId=2", "method=User.group.add&GroupId=1");
		// Six characters of the user name (indexes 2 to 7) mark this run's topics so they can't
		// match topics left by other tests. The name needs at least 8 characters.
		String tag = me.substring(2, 8);
		// Sixteen topics in group 2 plus one in group 1 make 17, one more than the first page
		// holds. 话题16 is the last added and is awaited first, and 话题1 only arrives with the second
		// page.
		for (int i = 1; i <= 16; i++)
			topic(me, "2", "话题" + i + "-" + tag, now(0));
		topic(me, "1", "福田-" + tag, now(0));
		ActivityController<GroupTopicActivity> c = topics("话题16-" + tag);
		GroupTopicActivity a = c.get();
		assertTrue(seen(a).contains("宝贝成长") && seen(a).contains("福田-" + tag));
		ListView list = a.findViewById(R.id.group_topic_listview);
		assertFalse(atEnd(a, R.id.group_topic_listview).contains("话题1-" + tag));
		// 0 is AbsListView's SCROLL_STATE_IDLE. An idle scroll state at the end of the list asks
		// for the next page.
		a.onScrollStateChanged(list, 0);
		StandIn.idleUntil(() -> atEnd(a, R.id.group_topic_listview).contains("话题1-" + tag));
		// A second idle scroll, once every topic is loaded, shows the store hint instead of
		// loading more.
		a.onScrollStateChanged(list, 0);
		assertTrue(atEnd(a, R.id.group_topic_listview).contains("切换门店，查看更多内容"));
		// right_view opens the store picker tagged "fromGroup". After 南山店 is chosen, the pause and
		// resume make the screen reload for that store.
		a.findViewById(R.id.right_view).performClick();
		Intent i = next(a);
		assertEquals("fromGroup", i.getStringExtra("isFrom"));
		GiftFundJobsTest.chooseStore(i, "南山店");
		c.pause().resume();
		StandIn.settle();
		// ListView.getCount counts header and footer views as well as topic rows.
		assertEquals(17, list.getCount());
		String end = atEnd(a, R.id.group_topic_listview);
		assertTrue(end, end.contains("话题2-" + tag) && !end.contains("话题1-" + tag));
		// 福田 was the last topic added, so it would sit at the very top. Scrolling back to position
		// 0 checks that it is absent for the new store.
		list.setSelection(0);
		StandIn.settle();
		assertFalse(seen(a).contains("福田-" + tag));
	}

	/** A topic opens its page (one more like on return), its group avatar the group page, a picture the viewer. */
	@Test
	public void opensTopicGroupAndPictures() {
		String me = StandIn.shopper("method=User.group.add&GroupId=3");
		// The topic carries two pictures, so the second-image view of its row has a picture to
		// open.
		State.Rec t = topic(me, "3", "看图-" + me, now(0), "/Img/seed/p1.png", "/Img/seed/p2.png");
		ActivityController<GroupTopicActivity> c = topics("看图-" + me);
		GroupTopicActivity a = c.get();
		ListView list = a.findViewById(R.id.group_topic_listview);
		// Row 1 is the first topic, because the header is position 0.
		list.performItemClick(row(list, 1), 1, 0);
		Intent i = next(a);
		assertEquals("话题详情", i.getStringExtra("title"));
		assertTrue(i.getStringExtra("url"), i.getStringExtra("url").endsWith("/wap/pages/group/topic.aspx?GroupId=3&TopicId=" + t.g("TopicId")));
		// Returning from the topic page reloads the list, and the seeded like count of 3 should
		// then show as 4.
		c.pause().resume();
		StandIn.settle();
		assertEquals("4", ((TextView) row(list, 1).findViewById(R.id.group_topic_like)).getText().toString());
		row(list, 1).findViewById(R.id.group_topic_head).performClick();
		i = next(a);
		assertEquals("圈子详情", i.getStringExtra("title"));
		assertTrue(i.getStringExtra("url").matches(".*/wap/pages/group/detail.aspx\\?vid=.*&GroupId=3"));
		// The second picture opens the viewer at index 1, with that picture's absolute URL at
		// index 1 of imagePath.
		row(list, 1).findViewById(R.id.group_topic_second_img).performClick();
		i = next(a);
		assertEquals("PhotoViewPagerActivity", target(i));
		assertEquals(1, i.getIntExtra("pagePosition", -1));
		assertEquals(t.sub("PicList").get(1).g("url"), i.getStringArrayExtra("imagePath")[1]);
	}

	/** The comment count opens the reply screen (login first when logged out), and the reply reaches the topic. */
	@Test
	public void repliesToTopic() {
		String me = StandIn.shopper("method=User.group.add&GroupId=1");
		// The topic is seeded before logOut, so it exists while the first comment click still
		// finds nobody logged in.
		State.Rec t = topic(me, "1", "回复我-" + me, now(0));
		logOut();
		ActivityController<GroupTopicActivity> c = topics("回复我-" + me);
		GroupTopicActivity a = c.get();
		ListView list = a.findViewById(R.id.group_topic_listview);
		assertEquals("回复我-" + me, ((TextView) row(list, 1).findViewById(R.id.group_topic_content)).getText().toString());
		View count = row(list, 1).findViewById(R.id.group_topic_comment);
		count.performClick();
		assertEquals("LoginActivity", target(next(a)));
		// Logs a shopper in again (with no joins) so the second click on the same count view opens
		// the reply screen.
		StandIn.shopper();
		count.performClick();
		Intent i = next(a);
		assertEquals(t.g("TopicId"), i.getStringExtra("topicId"));
		PostSubjectCommentActivity post = Robolectric.buildActivity(PostSubjectCommentActivity.class, i).setup().get();
		((TextView) post.findViewById(R.id.edt_comment)).setText("同意");
		// send and sent come from PostCommentJobsTest and drive the reply screen's posting of
		// "同意".
		PostCommentJobsTest.send(post);
		PostCommentJobsTest.sent(post);
		// The record is read under the lock because server code writes to it; ReplyCount was
		// seeded as the int 0 and is compared here as "1".
		synchronized (StandIn.server().state) {
			assertEquals("1", t.g("ReplyCount"));
			assertEquals("同意", t.sub("Comments").get(0).g("Body"));
		}
	}

	/** The title button opens all groups (the store picker is {@link #readsLatestTopicsPageByPage}'s). */
	@Test
	public void opensAllGroups() {
		// Called before the activity is built, for its effect on the stub server.
		StandIn.server();
		GroupTopicActivity a = Robolectric.buildActivity(GroupTopicActivity.class).setup().get();
		a.findViewById(R.id.left_view).performClick();
		Intent i = next(a);
		assertEquals("GroupActivity", target(i));
		assertEquals("Recommand", i.getStringExtra("orderBy"));
	}

	/**
	 * Shared setup for the group list: it waits until either a known group name is shown or the
	 * no-data layout is visible, then settles so later loads don't land mid-assertion.
	 */
	private static ActivityController<GroupActivity> groupScreen(String orderBy) {
		StandIn.server();
		ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("orderBy", orderBy)).setup();
		GroupActivity a = c.get();
		StandIn.idleUntil(() -> seen(a).contains("美食天地") || a.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
		StandIn.settle();
		return c;
	}

	private static GroupActivity groups(String orderBy) {
		return groupScreen(orderBy).get();
	}

	/** Picks entry pos of the title drop-down (所有圈子, 我的圈子, then the categories). */
	private static void pick(GroupActivity a, int pos) {
		// center_view opens a popup window. The newest popup's list is fetched from the shadow
		// application and clicked with a null view, using the position as the id.
		a.findViewById(R.id.center_view).performClick();
		ListView l = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.main_swithshop_list);
		l.performItemClick(null, pos, pos);
		StandIn.settle();
	}

	/** All groups, one category, and my groups (a login first; none joined shows the no-data layout). */
	@Test
	public void browsesGroups() {
		// Position 3 is the second category after 所有圈子 and 我的圈子. Picking 1 (我的圈子) while logged out
		// leads to the login screen first.
		ActivityController<GroupActivity> c = groupScreen("Recommand");
		GroupActivity a = c.get();
		String s = seen(a);
		assertTrue(s, s.contains("所有圈子") && s.contains("美食天地") && s.contains("宝贝成长") && s.contains("潮流搭配"));
		pick(a, 3);
		s = seen(a);
		assertTrue(s, s.contains("亲子") && s.contains("宝贝成长") && !s.contains("美食天地"));
		pick(a, 1);
		assertEquals("LoginActivity", target(next(a)));
		StandIn.shopper("method=User.group.add&GroupId=2");
		// After the shopper joins group 2, the pause and resume reload 我的圈子. The wait ends once
		// the unjoined 潮流搭配 is gone.
		c.pause().resume();
		StandIn.idleUntil(() -> !seen(a).contains("潮流搭配"));
		s = seen(a);
		assertTrue(s, s.contains("我的圈子") && s.contains("宝贝成长") && !s.contains("美食天地"));

		// A new shopper who joined nothing, on a fresh screen, gets the no-data layout under the
		// 我的圈子 title.
		StandIn.shopper();
		GroupActivity b = groups("Recommand");
		pick(b, 1);
		assertEquals("我的圈子", ((TextView) b.findViewById(R.id.center_view)).getText().toString());
		assertEquals(View.VISIBLE, b.findViewById(R.id.layout_nodata).getVisibility());
	}

	/** A group row opens the group page and clears its new-topic mark. */
	@Test
	public void opensGroupAndClearsNewTopics() {
		String me = StandIn.shopper("method=User.group.add&GroupId=1");
		// The screen is opened with orderBy "Owner". The topic that follows is dated two seconds
		// ahead, so after the pull-to-refresh it counts as one new topic for group 1.
		GroupActivity a = groups("Owner");
		ListView list = a.findViewById(R.id.listview_group);
		StandIn.settle();
		topic(me, "1", "新话题-" + me, now(2));
		refresh(list);
		TextView mark = row(list, 1).findViewById(R.id.group_item_new_topic);
		StandIn.idleUntil(() -> mark.getVisibility() == View.VISIBLE);
		assertEquals("1", mark.getText().toString());
		// Opening the row must hide the mark and leave the new-topic count for group 1 at 0 in the
		// application's dbHelp.
		list.performItemClick(row(list, 1), 1, 0);
		Intent i = next(a);
		assertEquals("圈子详情", i.getStringExtra("title"));
		assertTrue(i.getStringExtra("url").matches(".*&username=" + me + "&access_token=.*&GroupId=1"));
		StandIn.settle();
		assertEquals(View.INVISIBLE, ((View) row(list, 1).findViewById(R.id.group_item_new_topic)).getVisibility());
		assertEquals(0, ((GlobalApplication) RuntimeEnvironment.getApplication()).dbHelp.getNewTopic(a, "1"));
	}

	/** Join and leave a group from its row; a refused join stays unjoined; 3208 when the server already knows otherwise; a login when logged out. */
	@Test
	public void joinsAndLeavesGroups() {
		// A join tap from a screen with no logged-in shopper must go to the login screen.
		GroupActivity out = groups("Recommand");
		ListView list = out.findViewById(R.id.listview_group);
		row(list, 1).findViewById(R.id.group_item_enter_and_exit).performClick();
		assertEquals("LoginActivity", target(next(out)));

		String me = StandIn.shopper();
		GroupActivity a = groups("Recommand");
		list = a.findViewById(R.id.listview_group);
		assertEquals("加入", join(list).getText().toString());
		join(list).performClick();
		// The join is confirmed by waiting on the stub's member set for group 3, the group behind
		// the watched row, before the dialog and button text are checked.
		StandIn.idleUntil(() -> members("3").contains(me));
		StandIn.settle();
		assertEquals("成功加入圈子", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("退出", join(list).getText().toString());
		join(list).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出该圈子吗?", shadowOf(ask).getMessage().toString());
		// Leaving asks first; only the positive button sends the request.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> "退出圈子成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(members("3").contains(me));

		// The group record is taken out of the stub's list under its lock and later put back at
		// the same index, so the stub refuses the join in between and the button must stay 加入.
		State st = StandIn.server().state; // a join the server refuses otherwise leaves the row unjoined
		State.Rec group = st.find("group", "ID", "3");
		int at = st.list("group").indexOf(group);
		synchronized (st) {
			st.list("group").remove(at);
		}
		join(list).performClick();
		StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("加入", join(list).getText().toString());
		synchronized (st) {
			st.list("group").add(at, group);
		}

		// The stub is told directly that the shopper is a member, so a join is answered as already
		// joined and the row turns to 退出. Removing the member again makes the next leave fail.
		members("3").add(me);
		join(list).performClick();
		StandIn.idleUntil(() -> "您已在圈子中，请不要重复加入".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("退出", join(list).getText().toString());
		members("3").remove(me);
		join(list).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> "退出失败，您不在该圈子中".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The join/leave button of the third group's row. */
	private static TextView join(ListView l) {
		// Position 3 counts the header as 0, so this is the third group in the list.
		return row(l, 3).findViewById(R.id.group_item_enter_and_exit);
	}

	/** A pull-to-refresh, as MyListView hands it to its listener. */
	static void refresh(ListView l) {
		((MyListView.OnRefreshListener) ReflectionHelpers.getField(l, "refreshListener")).onRefresh();
	}
}
