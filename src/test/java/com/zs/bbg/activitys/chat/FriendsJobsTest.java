/*
 * Provides shared helpers and tests for the friend screens. The helpers register users and make
 * REST calls on the StandIn server as if from other devices, write friendships straight into the
 * server State, open activities through Robolectric and read back what lists draw; ChatJobsTest
 * imports several of them. Each test logs this device in as a new user, seeds the server, and
 * opens one screen. It then waits with StandIn.idleUntil for the server's answers to reach the
 * views, and checks the views, the server State and, where it matters, the app's local chat
 * database. Reads and writes of State records and lists are made under its lock because the server
 * thread changes them too.
 */
package com.zs.bbg.activitys.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.PersonalNewZoneActivity;
import com.zs.bbg.global.GlobalApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;

/** The friend list, friend requests, finding and adding friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
	/**
	 * A counter appended to every generated name, so users made in the same run never share a name
	 * even when the time part repeats. It is static and never reset, so it keeps counting across
	 * tests.
	 */
	private static int seq;

	/** A new user at the stand-in with the given nickname (registered from another device). */
	public static String user(String nick) {
		// The name is "fc", then the nano time modulo 10^8, then the counter. For example, time
		// part 12345678 and counter 0 give fc123456780. The same string also serves as the
		// password.
		String name = "fc" + (System.nanoTime() % 100000000L) + (seq++);
		// Registration goes through the REST API with no user attached, as a new device would. The
		// nickname is then written straight into the user's State record.
		call(null, "method=User.add&Platform=0&Password=" + name + "&UserName=" + name);
		synchronized (StandIn.server().state) {
			StandIn.server().state.user(name).s("NickName", nick);
		}
		return name;
	}

	/** Sends a REST query to the stand-in as user who (from that user's own device); answers the XML. */
	public static String call(String who, String query) {
		// Every call carries the fixed appkey and asks for XML. Query values are appended as
		// given, so callers must encode text that needs it, as enc does for request messages.
		String url = StandIn.server().state.base + "/rest?appkey=bbgapp&format=xml&" + query;
		if (who != null) {
			synchronized (StandIn.server().state) {
				// When a user is given, the AccessToken the server holds for that user is added.
				// This authenticates the call as that user without logging in on this device.
				url += "&UserName=" + who + "&AccessToken=" + StandIn.server().state.user(who).g("AccessToken");
			}
		}
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// I/O failures become AssertionError, so the test fails at the call instead of going
			// on with no reply.
			throw new AssertionError(e);
		}
	}

	public static void befriend(String a, String b) {
		// Friendship is written both ways directly into State, without any request or acceptance
		// step.
		State st = StandIn.server().state;
		synchronized (st) {
			st.friendsOf(a).add(b);
			st.friendsOf(b).add(a);
		}
	}

	static boolean friends(String a, String b) {
		synchronized (StandIn.server().state) {
			return StandIn.server().state.isFriend(a, b);
		}
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible, so its start-up
		// loads begin before the test looks at it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity from) {
		// Takes the next started intent off the shadow's queue, so each call returns a later one;
		// it returns null when nothing more was started.
		return shadowOf(from).getNextStartedActivity();
	}

	static String texts(Activity a) {
		// Joins the visible texts of the whole activity with '|'. The friend-list test uses it to
		// check that the title bar reads in order.
		return String.join("|", StandIn.texts(a));
	}

	/** The texts of every row of a list (headers included), as the adapter draws them. */
	public static String rows(ListView list) {
		// Rows are built through the adapter rather than taken from the screen, so rows outside
		// the visible area are included too. Rows are joined with '|' and the texts inside a row
		// with spaces; a row drawing a section letter A and the name Anna gives "A Anna".
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(String.join(" ", texts(row)));
		}
		return String.join("|", out);
	}

	/** The row at a list position as laid out on screen. */
	public static View row(ListView list, int pos) {
		// setSelection only asks for a scroll and layout happens later, so the child is polled
		// until it exists. The child index is the list position minus the first visible position.
		list.setSelection(pos);
		StandIn.idleUntil(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A hidden view skips itself and everything under it, and empty text views add nothing.
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** A finger put down and lifted at x, y of the screen's window. */
	static void tap(Activity screen, int x, int y) {
		// Down and up happen at the same moment and place. They are dispatched through the
		// activity, so the event reaches whichever view lies under that window point.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static MyFriendsActivity myFriends() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MyFriendsActivity.class).putExtra("friendsType", 1);
		return open(MyFriendsActivity.class, it);
	}

	@Test
	public void myFriendsInPinyinOrderWithRequestBadgeAndSearch() {
		// Four friends and one pending request. The list is expected in pinyin order of nicknames,
		// with the non-letter name first, and a badge counting the one request.
		String me = StandIn.chatLogin(user("我")).getUserName();
		String li = user("李明"), anna = user("Anna"), zoe = user("Zoe"), asker = user("王五");
		befriend(me, li);
		befriend(me, anna);
		befriend(me, zoe);
		befriend(me, user("~阿"));
		call(asker, "method=User.friends.request.add&FriendUserName=" + me + "&RequestContent=hi");
		MyFriendsActivity screen = myFriends();
		ListView list = screen.findViewById(R.id.listview_myfriends);
		StandIn.idleUntil(() -> rows(list).contains("Zoe"));
		String shown = rows(list);
		assertTrue(shown, shown.indexOf("Anna") < shown.indexOf("李明") && shown.indexOf("李明") < shown.indexOf("Zoe"));
		assertTrue(shown, shown.contains("# ~阿") && shown.indexOf("~阿") < shown.indexOf("Anna")); // a name not led by a letter: under '#', ahead of the letters
		assertTrue(texts(screen).startsWith("返回|我的好友"));
		TextView badge = screen.findViewById(R.id.tv_newfriends_newsize);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// Waits until all four friends are saved locally before searching.
		StandIn.idleUntil(() -> app.chatDataBase.getFrienData(me).size() == 4);
		((TextView) screen.findViewById(R.id.et_myfriends_search)).setText("lm");
		StandIn.settle();
		shown = rows(list);
		assertTrue(shown, shown.contains("李明") && !shown.contains("Anna") && !shown.contains("Zoe"));
	}

	@Test
	public void rowOpensChatAvatarOpensZoneHeadersOpenRequestsAndAdd() {
		String me = StandIn.chatLogin(user("我")).getUserName();
		String anna = user("Anna"), zoe = user("Zoe");
		befriend(me, anna);
		befriend(me, zoe);
		MyFriendsActivity screen = myFriends();
		ListView list = screen.findViewById(R.id.listview_myfriends);
		StandIn.idleUntil(() -> rows(list).contains("Zoe"));
		// Positions count the list's own header rows, so with two friends, position 2 draws the
		// first friend's row and position 3 the second's.
		list.performItemClick(null, 3, 3);
		Intent chat = next(screen);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(zoe, chat.getStringExtra("userName"));
		assertEquals("Zoe", chat.getStringExtra("title"));
		// The avatar inside a row opens the friend's zone instead of the chat, with the name
		// passed as user_name.
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_myfriends_head).performClick();
		Intent zone = next(screen);
		assertEquals(PersonalNewZoneActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals(anna, zone.getStringExtra("user_name"));
		screen.findViewById(R.id.ly_myfriends_to_newfriends).performClick();
		assertEquals(NewFriendsActivity.class.getName(), next(screen).getComponent().getClassName());
		screen.findViewById(R.id.ly_myfriends_to_addfriends).performClick();
		assertEquals(AddFriendsActivity.class.getName(), next(screen).getComponent().getClassName());
		// the list's own header is no row: a finger beside its words opens nothing, its words open as those above
		View word = screen.findViewById(R.id.tv_head_newfriends);
		int[] at = new int[2];
		((View) word.getParent()).getLocationInWindow(at);
		tap(screen, at[0] + 2, at[1] + 2);
		StandIn.settle();
		// next returns null here because every earlier started intent was already taken off the
		// queue.
		assertNull(next(screen));
		word.performClick();
		assertEquals(NewFriendsActivity.class.getName(), next(screen).getComponent().getClassName());
		screen.findViewById(R.id.tv_head_add_newfriends).performClick();
		assertEquals(AddFriendsActivity.class.getName(), next(screen).getComponent().getClassName());
		// the only match of a search is the friend tapped
		((TextView) screen.findViewById(R.id.et_myfriends_search)).setText("zo");
		StandIn.settle();
		// Only data rows are counted: the adapter count minus the header views.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(zoe, next(screen).getStringExtra("userName"));
	}

	@Test
	public void longPressRemovesFriendAtServerListAndLocalDb() {
		String me = StandIn.chatLogin(user("我")).getUserName();
		String anna = user("Anna"), zoe = user("Zoe");
		befriend(me, anna);
		befriend(me, zoe);
		MyFriendsActivity screen = myFriends();
		ListView list = screen.findViewById(R.id.listview_myfriends);
		StandIn.idleUntil(() -> rows(list).contains("Zoe"));
		// The same index is passed as both the position and the id.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2)); // taken: the row's tap does not open the chat too
		AlertDialog ask = dialog();
		assertEquals("您确定要解除好友关系吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Success is seen through the toast. Then the server, the list and the local database are
		// checked, and only the long-pressed friend is gone from each.
		StandIn.idleUntil(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(friends(me, anna));
		assertTrue(friends(me, zoe));
		assertFalse(rows(list).contains("Anna"));
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		assertFalse(app.chatDataBase.isFriend(me, anna));
		assertTrue(app.chatDataBase.isFriend(me, zoe));
	}

	@Test
	public void acceptIgnoreAndClearFriendRequests() {
		String me = StandIn.chatLogin(user("我")).getUserName();
		String li = user("李明"), wang = user("王五"), zhao = user("赵六");
		// The first request text is URL-encoded because call appends values as given; the other
		// two are plain ASCII letters.
		call(li, "method=User.friends.request.add&FriendUserName=" + me + "&RequestContent=" + enc("我是李明"));
		call(wang, "method=User.friends.request.add&FriendUserName=" + me + "&RequestContent=wang");
		call(zhao, "method=User.friends.request.add&FriendUserName=" + me + "&RequestContent=zhao");
		NewFriendsActivity screen = open(NewFriendsActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.listview_newfriends);
		StandIn.idleUntil(() -> rows(list).contains("赵六"));
		assertTrue(rows(list), rows(list).contains("李明 我是李明"));
		// 通过
		list.getAdapter().getView(1, null, list).findViewById(R.id.bt_newfriends_through).performClick();
		StandIn.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(friends(me, li));
		assertFalse(rows(list).contains("李明"));
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// The local friend table changes after the server replies, so it is polled.
		StandIn.idleUntil(() -> app.chatDataBase.isFriend(me, li));
		// long-press → 忽略
		ShadowToast.reset();
		// row lays the list out and returns the on-screen child, so the long press goes to the row
		// as laid out.
		row(list, 1).performLongClick();
		assertEquals("是否要忽略?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(friends(me, wang));
		// Removes everything up to the first '|', which is the header, leaving only the remaining
		// request with its accept label.
		assertEquals("赵六 zhao 通过验证", rows(list).replaceFirst("^[^|]*\\|", ""));
		// 清空
		ShadowToast.reset();
		screen.findViewById(R.id.right_view).performClick();
		assertEquals("是否要清空?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(friends(me, zhao));
		synchronized (StandIn.server().state) {
			assertTrue(StandIn.server().state.requests.stream().noneMatch(r -> r.g("To").equals(me)));
		}
		// With no requests left, the clear button is hidden.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.right_view).getVisibility());
	}

	static String enc(String s) {
		// Form encoding in UTF-8, so a space becomes '+' and '&' becomes %26.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** The phone's contacts: name and number rows, as the contacts provider answers Phone.CONTENT_URI. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is a name and then a number. Tests set the rows before the provider is created,
		 * and they are read again on every query.
		 */
		static String[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row fills exactly two values, so the projection the caller asks for must name
			// exactly two columns or addRow rejects the row.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows)
				c.addRow(new Object[] { r[0], r[1] });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void phone(String name, String contract) {
		synchronized (StandIn.server().state) {
			// Stores the number in the user's Contract field in State.
			StandIn.server().state.user(name).s("Contract", contract);
		}
	}

	@Test
	public void contactsShowMembersToAddFriendsToChatAndOthersToInviteBySms() {
		String me = StandIn.chatLogin(user("我")).getUserName();
		// Produces an 11-digit number from 13000000000 to 13899999999. The member gets n, the
		// friend n + 1, and n + 2 belongs to no user.
		long n = 13000000000L + System.nanoTime() % 900000000L;
		String member = user("member"), friend = user("friend");
		phone(member, String.valueOf(n));
		phone(friend, String.valueOf(n + 1));
		befriend(me, friend);
		// The first number is written with a +86 prefix and separators: 13012345678 becomes "+86
		// 130-1234 5678". The expected phoneNubs below shows that the prefix and separators are
		// removed and that the landline entry is left out.
		Contacts.rows = new String[][] { { "张三", ("+86 " + n).replaceAll("(\\d{3})(\\d{4})", "$1-$2 ") }, { "李四", String.valueOf(n + 1) },
				{ "王五", String.valueOf(n + 2) }, { "座机", "0755-1234" } };
		// Registering the provider under the contacts authority makes the screen's contacts query
		// answer these rows.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		AddFriendsActivity add = open(AddFriendsActivity.class, new Intent());
		add.findViewById(R.id.ly_addfriends_search).performClick();
		assertEquals(SearchFriendsActivity.class.getName(), next(add).getComponent().getClassName());
		add.findViewById(R.id.ly_addfriends_search_contacts).performClick();
		Intent it = next(add);
		// The contacts search passes type 3, and phoneNubs carries the cleaned numbers in contact
		// order, joined by commas.
		assertEquals(3, it.getIntExtra("type", 0));
		List<String> numbers = List.of(it.getStringExtra("phoneNubs").split(","));
		assertEquals(List.of(String.valueOf(n), String.valueOf(n + 1), String.valueOf(n + 2)), numbers);
		SearchFriendsRequestActivity found = open(SearchFriendsRequestActivity.class, it);
		ListView list = found.findViewById(R.id.listview_searchfriends_request);
		StandIn.idleUntil(() -> rows(list).contains("王五"));
		assertEquals("通讯录好友", ((TextView) found.findViewById(R.id.center_view)).getText().toString());
		// Each contact is drawn with a button suited to it: add for a member who is not yet a
		// friend, invite for a number with no user, and an added label for an existing friend.
		assertTrue(rows(list), rows(list).endsWith("|Z 添 加 张三 男 " + n + "|W 邀 请 王五 " + (n + 2) + "|L 已添加 李四 男 " + (n + 1) + "|"));
		int first = list.getHeaderViewsCount();
		// the letter strip (27 bands below the title and status bars): a finger on L scrolls the list down to 李四's row, the last
		int top = found.findViewById(R.id.ly_tyitle).getHeight() + (int) ReflectionHelpers.getField(found, "statusBarHeight");
		// The strip height is the screen height minus the title bar and status bar, split into 27
		// bands. For example, on a 1920-pixel screen with a top of 100, a band is 67 pixels and
		// the tap lands at y 838.
		int band = (found.getResources().getDisplayMetrics().heightPixels - top) / 27;
		tap(found, found.findViewById(R.id.ly_addfriends_index).getLeft() + 4, top + band * 11 + 1);
		StandIn.settle();
		// The tap is expected to scroll the list until its first visible position is first + 1.
		assertEquals(first + 1, list.getFirstVisiblePosition());
		// first + 1 is the invite row. Its button starts an SMS intent to that number whose body
		// holds the download text.
		row(list, first + 1).findViewById(R.id.bt_searchfriends_state).performClick();
		Intent sms = next(found);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + (n + 2), sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("下载地址"));
		// first + 2 is the existing friend, and tapping the row itself opens a chat with that
		// friend.
		row(list, first + 2).performClick();
		Intent chat = next(found);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend, chat.getStringExtra("userName"));
	}

	@Test
	public void searchByKeywordAndSendFriendRequest() {
		// A base-36 time tag keeps the keyword search limited to this test's users, even though
		// other tests leave users on the same server.
		String tag = "猕猴桃" + Long.toString(System.nanoTime() % 100000000L, 36);
		String me = StandIn.chatLogin(user(tag + "我")).getUserName();
		String other = user(tag + "甲"), friend = user(tag + "乙");
		befriend(me, friend);
		SearchFriendsActivity search = open(SearchFriendsActivity.class, new Intent().putExtra("type", 0));
		((TextView) search.findViewById(R.id.et_searchfriends)).setText(tag);
		search.findViewById(R.id.bt_search).performClick();
		Intent it = next(search);
		assertEquals(SearchFriendsRequestActivity.class.getName(), it.getComponent().getClassName());
		SearchFriendsRequestActivity found = open(SearchFriendsRequestActivity.class, it);
		ListView list = found.findViewById(R.id.listview_searchfriends_request);
		StandIn.idleUntil(() -> rows(list).contains(tag + "乙"));
		String shown = rows(list);
		// The searcher's own account is never listed. The non-friend gets the add button and the
		// friend the added label.
		assertTrue(shown, shown.contains("添 加 " + tag + "甲") && shown.contains("已添加 " + tag + "乙") && !shown.contains(tag + "我"));
		// The non-friend's position depends on which of the two comes first in the joined rows.
		int pos = list.getHeaderViewsCount() + (shown.indexOf("甲") < shown.indexOf("乙") ? 0 : 1);
		row(list, pos).findViewById(R.id.bt_searchfriends_state).performClick();
		AlertDialog ask = dialog();
		assertEquals("请输入好友验证信息", shadowOf(ask).getTitle().toString());
		((TextView) ask.findViewById(R.id.request_content)).setText("我是小明 hi&交个朋友");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> "发送添加好友请求成功。".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (StandIn.server().state) {
			assertTrue(StandIn.server().state.requests.stream().anyMatch(r -> r.g("From").equals(me) && r.g("To").equals(other)
					&& r.g("RequestContent").equals("我是小明 hi&交个朋友")));
		}
		// nothing found: the empty-result image
		SearchFriendsRequestActivity none = open(SearchFriendsRequestActivity.class,
				new Intent().putExtra("type", 0).putExtra("keyWords", tag + "无此人"));
		StandIn.idleUntil(() -> none.findViewById(R.id.iv_search_null_data).getVisibility() == View.VISIBLE);
	}
}
