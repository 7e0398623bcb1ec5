/*
 * Drives SubjectDetailActivity, a WebView page for one activity with follow, share, comment,
 * invite and followers buttons, and also InviteFriendsActivity. detail() opens the screen from the
 * server's activity record. page() plays the page's script by calling methods of the JavaScript
 * interface registered as "bbg". Activity 4 acts as the forbidden one, where every action gives a
 * "disabled" toast. Logged-out checks come first in each test, before a shopper is made.
 */
package com.zs.bbg.activitys.subject;

import static com.zs.bbg.activitys.GiftFundJobsTest.next;
import static com.zs.bbg.activitys.GiftFundJobsTest.seen;
import static com.zs.bbg.activitys.GiftFundJobsTest.target;
import static com.zs.bbg.activitys.GroupJobsTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.MyFriendsVo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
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

import stub.server.State;

/** An activity's page, follow, share, comment, invite, followers, and picking friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SubjectDetailJobsTest {

	private static SubjectDetailActivity detail(String id) {
		// Starts the server first, so the seeded activity record exists to supply the title and
		// detail URL.
		StandIn.server();
		State.Rec act = StandIn.server().state.find("activity", "ActivityId", id);
		Intent i = new Intent().putExtra("id", id).putExtra("name", act.g("Title")).putExtra("url", act.g("DetailPage"));
		return Robolectric.buildActivity(SubjectDetailActivity.class, i).setup().get();
	}

	private static WebView web(Activity a) {
		return a.findViewById(R.id.view_webview);
	}

	/** The page's script calling window.bbg.name(args). */
	private static void page(Activity a, String name, String... args) throws Exception {
		// Finds the method by name, taking no parameter or one String. setAccessible lets invoke
		// succeed even when the bridge's class is not public. The settle afterwards runs whatever
		// the call posted.
		Object bridge = shadowOf(web(a)).getJavascriptInterface("bbg");
		Method m = bridge.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
		StandIn.settle();
	}

	private static void toast(String text) {
		StandIn.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Set<String> followers(String id) {
		synchronized (StandIn.server().state) {
			// computeIfAbsent stores an empty set for an unknown id, so the result is never null.
			// Callers read the returned set after the lock is released.
			return StandIn.server().state.follows.computeIfAbsent(id, k -> new java.util.LinkedHashSet<String>());
		}
	}

	/** The page is loaded; it sets the title and follow state, and its voice clip is downloaded to the SD card. */
	@Test
	public void readsActivityPage() throws Exception {
		StandIn.server();
		Intent i = new Intent().putExtra("id", "1").putExtra("url", StandIn.server().state.base + "/wap/pages/activity/detail.aspx?id=1");
		// Only create() has run here, so the URL is loaded during creation, before start and
		// resume.
		ActivityController<SubjectDetailActivity> c = Robolectric.buildActivity(SubjectDetailActivity.class, i).create();
		SubjectDetailActivity a = c.get();
		assertEquals(i.getStringExtra("url"), shadowOf(web(a)).getLastLoadedUrl());
		c.start().resume().visible();
		page(a, "SetTitle", "周末美食节");
		assertEquals("周末美食节", ((TextView) a.findViewById(R.id.center_view)).getText().toString());
		// "hadFollow" sets the screen's followed flag.
		page(a, "SetAttentionStatus", "hadFollow");
		assertTrue(a.isFollowed);
		// A unique name under /Upload/Audio/ with six bytes stored on the server. PlayAmr saves
		// the file under IM/DownloadFile with the part after that 14-character prefix, and the
		// wait ends when the file holds the six bytes and the progress bar is gone.
		String clip = "/Upload/Audio/te" + System.nanoTime() + ".amr";
		synchronized (StandIn.server().state) {
			StandIn.server().state.files.put(clip, new byte[] { 35, 33, 65, 77, 82, 10 });
		}
		page(a, "PlayAmr", StandIn.server().state.base + clip);
		File saved = new File(Environment.getExternalStorageDirectory() + "/IM/DownloadFile/" + clip.substring(14));
		StandIn.idleUntil(() -> saved.length() == 6 && a.downloadProgressBar.getVisibility() == View.GONE);
	}

	/** Follow, unfollow after a confirmation; not on a forbidden activity; logged out, a login. */
	@Test
	public void followsAndUnfollows() {
		SubjectDetailActivity out = detail("1");
		// The logged-out tap sends the user to login.
		out.findViewById(R.id.img_follow).performClick();
		assertEquals("LoginActivity", target(next(out)));

		String me = StandIn.shopper();
		SubjectDetailActivity a = detail("2");
		a.findViewById(R.id.img_follow).performClick();
		toast("关注成功");
		assertTrue(followers("2").contains(me));
		// A second tap on a followed activity asks for confirmation before unfollowing.
		a.findViewById(R.id.img_follow).performClick();
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("确定取消关注吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("取消关注成功");
		assertFalse(followers("2").contains(me));

		SubjectDetailActivity banned = detail("4");
		// Activity 4 refuses the follow, and the follower set stays without the user.
		banned.findViewById(R.id.img_follow).performClick();
		toast("该活动已被禁用，关注失败");
		assertFalse(followers("4").contains(me));
	}

	private static GoSharesDialog share(SubjectDetailActivity a) {
		a.findViewById(R.id.img_share).performClick();
		// Waits until the latest dialog is a GoSharesDialog that is showing.
		StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GoSharesDialog && ShadowDialog.getLatestDialog().isShowing());
		return (GoSharesDialog) ShadowDialog.getLatestDialog();
	}

	/** Share opens the share dialog with what the page gave; without it, or on a forbidden activity, a message. */
	@Test
	public void sharesActivity() throws Exception {
		SubjectDetailActivity a = detail("1");
		// Before the page supplies share content, tapping share gives only a toast.
		a.findViewById(R.id.img_share).performClick();
		toast("未获取分享信息。");
		// The content is the text and the picture URL joined by five ampersands.
		page(a, "SetShareContent", "周末美食节&&&&&" + StandIn.server().state.base + "/Img/seed/act1.png");
		assertTrue(share(a).isShowing());

		SubjectDetailActivity banned = detail("4");
		// Even with share content, activity 4 refuses the share.
		page(banned, "SetShareContent", "会员抽奖&&&&&x");
		banned.findViewById(R.id.img_share).performClick();
		toast("该活动已被禁用，分享失败");
	}

	/** Weibo tiles open the share editor; WeChat tiles offer the download when WeChat is absent; QQ空间 only closes. */
	@Test
	public void sharesToWeiboAndWeChat() throws Exception {
		SubjectDetailActivity a = detail("1");
		String pic = StandIn.server().state.base + "/Img/seed/act1.png";
		page(a, "SetShareContent", "美食节快来&&&&&" + pic);
		String[] weibo = { "sina 分享到新浪微博", "tencent 分享到腾讯微博" };
		int[] tiles = { R.id.ll_go_shoares_xlwb, R.id.ll_go_shoares_txwb };
		for (int k = 0; k < 2; k++) {
			share(a).findViewById(tiles[k]).performClick();
			StandIn.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
			Intent i = next(a);
			// Each weibo tile starts ShareEditActivity with its own target and title. The content
			// and picUrl come from the page.
			assertEquals("ShareEditActivity " + weibo[k] + " 美食节快来 " + pic, target(i) + " " + i.getStringExtra("target") + " "
					+ i.getStringExtra("title") + " " + i.getStringExtra("content") + " " + i.getStringExtra("picUrl"));
		}
		// On the test device, the WeChat tiles close the share dialog and ask whether to download
		// WeChat. The negative button declines.
		for (int tile : new int[] { R.id.ll_go_shoares_wx, R.id.ll_go_shoares_friend }) {
			GoSharesDialog d = share(a);
			d.findViewById(tile).performClick();
			assertFalse(d.isShowing());
			assertEquals("是否下载微信？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		GoSharesDialog d = share(a);
		// The QQ空间 tile only closes the dialog and starts nothing.
		d.findViewById(R.id.ll_go_shoares_qqkj).performClick();
		StandIn.settle();
		assertFalse(d.isShowing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	/** Comment opens the comment screen; the page reloads after a comment; forbidden or logged out stops it. */
	@Test
	public void commentsOnActivity() {
		SubjectDetailActivity out = detail("1");
		out.findViewById(R.id.img_comment).performClick();
		assertEquals("LoginActivity", target(next(out)));

		StandIn.shopper();
		SubjectDetailActivity a = detail("1");
		a.findViewById(R.id.img_comment).performClick();
		StandIn.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a);
		assertEquals("PostSubjectCommentActivity", target(i));
		assertEquals("1", i.getStringExtra("id"));
		// A RESULT_OK with no data makes the page run WebInit with from set to Comment.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals("javascript:WebInit('{\"from\":\"Comment\"}')", shadowOf(web(a)).getLastLoadedUrl());

		SubjectDetailActivity banned = detail("4");
		banned.findViewById(R.id.img_comment).performClick();
		toast("该活动已被禁用，评论失败");
	}

	/** Invite notifies the picked friends; none picked sends nothing; forbidden or logged out stops it. */
	@Test
	public void invitesFriends() {
		SubjectDetailActivity out = detail("1");
		out.findViewById(R.id.img_invite).performClick();
		assertEquals("LoginActivity", target(next(out)));

		// Two shoppers are made. The first one's user name is the friend who is invited.
		String friend = StandIn.shopper();
		StandIn.shopper();
		SubjectDetailActivity a = detail("2");
		a.findViewById(R.id.img_invite).performClick();
		StandIn.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pick = next(a);
		assertEquals("InviteFriendsActivity", target(pick));
		// An empty FriendIds sends nothing and shows no toast. The friend's name then gives 邀请成功！
		// and a message whose body ends with the activity's title.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("FriendIds", ""));
		StandIn.settle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("FriendIds", friend));
		toast("邀请成功！");
		synchronized (StandIn.server().state) {
			List<State.Rec> msgs = StandIn.server().state.msgs;
			State.Rec m = msgs.get(msgs.size() - 1);
			assertEquals(friend, m.g("To"));
			assertTrue(m.g("Body"), m.g("Body").endsWith("邀请您参加活动:亲子手工课"));
		}

		SubjectDetailActivity banned = detail("4");
		banned.findViewById(R.id.img_invite).performClick();
		// Activity 4 refuses the invite.
		toast("该活动已被禁用，邀请失败");
	}

	/** The title button opens the followers page. */
	@Test
	public void opensFollowers() {
		SubjectDetailActivity a = detail("1");
		// The title bar's right button reads 粉丝 and opens the followers page, with the id and
		// activity name in the URL.
		assertEquals("粉丝", ((TextView) a.findViewById(R.id.right_view)).getText().toString());
		a.findViewById(R.id.right_view).performClick();
		Intent i = next(a);
		assertEquals("CommonWebViewActivity", target(i));
		assertTrue(i.getStringExtra("url").endsWith("/wap/pages/activity/follow.aspx?id=1&activityName=周末美食节"));
	}

	private static MyFriendsVo friend(String name, String nick) {
		// Only the user name and the nick name are set on the friend.
		MyFriendsVo f = new MyFriendsVo();
		f.setUserName(name);
		f.setNikeName(nick);
		return f;
	}

	/** My friends from the local list, sorted by pinyin, searchable; ticked ones go back on 确定. */
	@Test
	public void picksFriendsToInvite() {
		String me = StandIn.shopper();
		// With no local friends, the empty image shows and the 确定 button is invisible.
		InviteFriendsActivity none = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		StandIn.idleUntil(() -> none.findViewById(R.id.iv_invitefriends_null_data).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, none.findViewById(R.id.right_view).getVisibility());

		List<MyFriendsVo> friends = new ArrayList<MyFriendsVo>();
		friends.add(friend("zs01", "张三"));
		friends.add(friend("al01", "Alice"));
		friends.add(friend("ls01", "李四"));
		((GlobalApplication) RuntimeEnvironment.getApplication()).chatDataBase.insertFriendData(friends, me, 0);
		InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		StandIn.idleUntil(() -> seen(a).contains("张三"));
		String s = seen(a);
		// The seen text puts a section letter before each name: A, L, Z.
		assertTrue(s, s.contains("|A|Alice|L|李四|Z|张三|"));
		ListView list = a.findViewById(R.id.listview_invitefriends);
		// Ticks row 3 and row 1, and ticks row 2 then clears it. The returned FriendIds keeps the
		// tick order, zs01 before al01.
		row(list, 3).performClick();
		row(list, 1).performClick();
		row(list, 2).performClick();
		row(list, 2).performClick();
		// Tapping a head opens that friend's profile with user_name, and the ticks stay as they
		// were.
		row(list, 1).findViewById(R.id.iv_invitefriends_head).performClick();
		assertEquals("al01", next(a).getStringExtra("user_name"));
		((TextView) a.findViewById(R.id.et_invitefriends_search)).setText("z");
		StandIn.settle();
		s = seen(a);
		assertTrue(s, s.contains("张三") && !s.contains("李四") && !s.contains("Alice"));
		a.findViewById(R.id.right_view).performClick();
		assertEquals("zs01,al01", shadowOf(a).getResultIntent().getStringExtra("FriendIds"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
