/*
 * Drives MeActivity, PersonalNewZoneActivity and ZoneCardActivity under Robolectric against the
 * StandIn stub server, checking what each screen shows and which screen or web page each tap
 * opens. Each test seeds server State under its lock, builds an activity, and uses
 * StandIn.idleUntil to wait until the network answer has landed and any dialog has closed, then
 * clicks views and reads the next started Intent. next pops the shadow's queue of started
 * activities, so every click that starts something is followed by one next or web call; an unread
 * intent would otherwise be handed to the following check. Logged-out cases clear both the
 * application's user and the saved account name.
 */
package com.zs.bbg.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.zone.ZoneCardActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.MyFriendsVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

/** The 我的 tab (MeActivity), a user's page (PersonalNewZoneActivity) and card (ZoneCardActivity). */
@RunWith(RobolectricTestRunner.class)
public class PersonalZoneJobsTest {
	/**
	 * An order-add call for StandIn.shopper; it is passed three times, so the shopper starts with
	 * three orders.
	 */
	private static final String ORDER = "method=EC.Customer.Orders.Add&ProductId=1&StockID=101&Count=1";

	@Test
	public void meShowsProfileAndOrderCounts() {
		// Of the three orders, the last is marked paid below, which leaves 2 waiting for payment
		// and 1 waiting for shipping, the counts asserted once the screen loads.
		String me = StandIn.shopper("method=EC.Customer.DeliveryAddress.Add&ReceiverName=lan&Contact=13800000000"
				+ "&Address=road1&ProvinceID=3&CityID=4&DistrictID=16", ORDER, ORDER, ORDER);
		State st = StandIn.server().state;
		String paid;
		// State is edited and read under its own monitor, as everywhere in these tests, so the
		// stub server never sees it half-changed.
		synchronized (st) {
			st.user(me).s("NickName", "小蓝").s("Sex", "female").s("Constellation", "天秤座");
			// The ID of the newest order, which is the one paid next.
			paid = st.orders.get(st.orders.size() - 1).g("ID");
		}
		StandIn.server().paid(paid, "支付宝");
		ActivityController<MeActivity> controller = Robolectric.buildActivity(MeActivity.class).setup();
		MeActivity screen = controller.get();
		// Waiting on the shipping count alone could read the views while the loading dialog is
		// still up, so the dialog must be gone too.
		StandIn.idleUntil(() -> "1".equals(text(screen, R.id.wait_product_count)) && !dialogShowing());
		assertEquals("小蓝", text(screen, R.id.name));
		// The server's "female" is shown as 女.
		assertEquals("女", text(screen, R.id.gender));
		assertEquals("天秤座", text(screen, R.id.constellation));
		assertEquals("2", text(screen, R.id.wait_pay_count));
		// With no orders waiting for receipt, the count view is left empty rather than showing 0.
		assertEquals("", text(screen, R.id.wait_receive_product_count));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.top_login_layout).getVisibility());

		// a token the server no longer takes: the login dialog (2102), whose 登录 logs out and opens the login screen
		Preferences.setAccessToken("stale");
		// Without a cached user, the new screen has to ask the server with the stale token, which
		// yields the 2102 dialog.
		app().setUser(null);
		MeActivity stale = Robolectric.buildActivity(MeActivity.class).setup().get();
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("2102"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> shadowOf(stale).peekNextStartedActivity() != null);
		assertEquals("com.zs.bbg.activitys.user.LoginActivity", next(stale).getComponent().getClassName());
		// The positive button also dropped the application's user.
		assertNull(app().getUser_2());

		// logged out (注销 in 设置), back on the tab: the login label and no order counts
		app().setUser(null);
		Preferences.setAccountName("");
		// Pausing and resuming the first screen re-runs its resume logic, which reads the now
		// logged-out state.
		controller.pause().resume();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.top_unlogin_layout).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.top_login_layout).getVisibility());
		// Both counts are empty, so their concatenation is empty as well.
		assertEquals("", text(screen, R.id.wait_pay_count) + text(screen, R.id.wait_product_count));
	}

	@Test
	public void meButtonsOpenTheirScreens() {
		String me = StandIn.shopper();
		MeActivity screen = Robolectric.buildActivity(MeActivity.class).setup().get();
		StandIn.settle();
		// right_view is the title bar's right button.
		screen.findViewById(R.id.right_view).performClick();
		assertEquals("com.zs.bbg.activitys.more.MoreActivity", next(screen).getComponent().getClassName());
		screen.findViewById(R.id.head).performClick();
		// The account page carries the vid, the user name and the current access token.
		web(screen, "我的帐户", "/wap/pages/user/account.aspx?vid=" + app().getVID() + "&username=" + me + "&access_token="
				+ Preferences.getAccessToken());
		// shortcuts and status are parallel arrays: the shortcut at index i must open
		// MyOrdersActivity with status[i].
		int[] shortcuts = { R.id.wait_pay_layout, R.id.wait_product_layout, R.id.wait_receive_product_layout };
		String[] status = { "WaitForPay", "WaitForShipping", "WaitForReceive" };
		for (int i = 0; i < 3; i++) {
			screen.findViewById(shortcuts[i]).performClick();
			Intent orders = next(screen);
			assertEquals("com.zs.bbg.activitys.order.MyOrdersActivity", orders.getComponent().getClassName());
			assertEquals(status[i], orders.getStringExtra("status"));
		}
		screen.findViewById(R.id.login_label).performClick();
		// While logged in, the login label starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// logged out: the label and every order shortcut open the login screen
		app().setUser(null);
		Preferences.setAccountName("");
		ActivityController<MeActivity> controller = Robolectric.buildActivity(MeActivity.class).setup();
		MeActivity out = controller.get();
		assertEquals(View.VISIBLE, out.findViewById(R.id.top_unlogin_layout).getVisibility());
		for (int id : new int[] { R.id.login_label, R.id.wait_pay_layout, R.id.wait_product_layout, R.id.wait_receive_product_layout }) {
			out.findViewById(id).performClick();
			assertEquals("com.zs.bbg.activitys.user.LoginActivity", next(out).getComponent().getClassName());
		}
		// back from logging in, the tab shows the profile
		String other = StandIn.shopper();
		// The new shopper stands in for the login that just happened; resuming reloads the profile
		// under that user.
		controller.pause().resume();
		// Wait until the name view shows the new user's name, since the profile arrives
		// asynchronously.
		StandIn.idleUntil(() -> other.equals(text(out, R.id.name)));
		assertEquals(View.VISIBLE, out.findViewById(R.id.top_login_layout).getVisibility());
		assertEquals(View.INVISIBLE, out.findViewById(R.id.top_unlogin_layout).getVisibility());
	}

	@Test
	public void meGridOpensItsScreensOnlyWhenLoggedIn() {
		String me = StandIn.shopper();
		MeActivity screen = Robolectric.buildActivity(MeActivity.class).setup().get();
		StandIn.settle();
		// The fifteen grid labels in position order; the positions used below index into this
		// list.
		assertEquals("个人资料 我的订单 收货地址 我的会员卡 积分兑礼 旅游基金 我的好友 邀请好友 我的门店 我的圈子 我的观点 签到 日历 天气 节气",
				words(screen, R.id.me_grid));
		// Each pair is a grid position and the activity class it opens, relative to
		// com.zs.bbg.activitys.
		String[][] cells = { { "1", "order.MyOrdersActivity" }, { "2", "address.AddressActivity" },
				{ "6", "chat.MyFriendsActivity" }, { "7", "chat.AddFriendsActivity" }, { "8", "SingleStoresActivity" },
				{ "9", "GroupActivity" } };
		for (String[] cell : cells) {
			// cell clicks the laid-out child view, so the grid must already be laid out, which the
			// settle above allows for.
			cell(screen, R.id.me_grid, Integer.parseInt(cell[0]));
			assertEquals("com.zs.bbg.activitys." + cell[1], next(screen).getComponent().getClassName());
		}
		// Position 9 is clicked again to read the extras of the groups screen.
		cell(screen, R.id.me_grid, 9);
		Intent groups = next(screen);
		assertEquals(me, groups.getStringExtra("user_name"));
		assertEquals("Owner", groups.getStringExtra("orderBy"));
		cell(screen, R.id.me_grid, 0);
		// Only a prefix is checked here, because the rest of the address is verified in
		// meButtonsOpenTheirScreens.
		web(screen, "我的帐户", "/wap/pages/user/account.aspx?vid=");

		app().setUser(null);
		Preferences.setAccountName("");
		MeActivity out = Robolectric.buildActivity(MeActivity.class).setup().get();
		StandIn.settle();
		// Logged out, every one of the fifteen cells leads to login, including those that would
		// open web pages.
		for (int i = 0; i < 15; i++) {
			cell(out, R.id.me_grid, i);
			assertEquals("com.zs.bbg.activitys.user.LoginActivity", next(out).getComponent().getClassName());
		}
	}

	@Test
	public void meGridOpensSignInCalendarOpinionWeatherPages() {
		String me = StandIn.shopper();
		MeActivity screen = Robolectric.buildActivity(MeActivity.class).setup().get();
		StandIn.settle();
		// Positions 11, 12, 10, 13 and 14 are 签到, 日历, 观点, 天气 and 节气 in the label order above; each
		// web call consumes the intent it checks.
		cell(screen, R.id.me_grid, 11);
		web(screen, "今日签到", "/wap/pages/tips/signin.aspx");
		cell(screen, R.id.me_grid, 12);
		web(screen, "日历", "/wap/pages/activity/calendar.aspx?username=" + me);
		cell(screen, R.id.me_grid, 10);
		web(screen, "观点", "/wap/pages/opinion/list.aspx?type=Zoom&username=" + me);
		cell(screen, R.id.me_grid, 13);
		web(screen, "天气", "/wap/pages/tips/weather.aspx");
		cell(screen, R.id.me_grid, 14);
		web(screen, "节气", "/wap/pages/tips/24days.aspx");
	}

	@Test
	public void userPageShowsButtonsAndGridByRelation() {
		// me is created last and is the logged-in user, as the own page's account address with me
		// shows.
		String friend = StandIn.shopper(), stranger = StandIn.shopper(), me = StandIn.shopper();
		befriend(me, friend);

		// No user_name extra means the page shows the visitor's own data.
		PersonalNewZoneActivity own = zone(null);
		assertEquals("我", text(own, R.id.center_view));
		assertEquals("返回", text(own, R.id.left_view));
		// The own page has 13 grid items, against 3 for a friend and 1 for a stranger below.
		assertEquals(13, grid(own).getAdapter().getCount());
		// buttons returns add friend, remove friend and chat, in that order; all are hidden on
		// one's own page.
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), buttons(own));
		// Positions 5 and 7 of the own page's grid open the fund screen and the friend list.
		item(own, 5);
		assertEquals("com.zs.bbg.activitys.FundActivity", next(own).getComponent().getClassName());
		item(own, 7);
		assertEquals("com.zs.bbg.activitys.chat.MyFriendsActivity", next(own).getComponent().getClassName());
		own.findViewById(R.id.title_right).performClick();
		web(own, "我的帐户", "/wap/pages/user/account.aspx?vid=" + app().getVID() + "&username=" + me);

		PersonalNewZoneActivity theirs = zone(friend);
		assertEquals("TA", text(theirs, R.id.center_view));
		assertEquals("日历 圈子 观点", words(theirs, R.id.personal_new_zone_app));
		// For a friend only remove and chat are offered.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE), buttons(theirs));
		// the pages open the shown user's data, not the visitor's
		item(theirs, 0);
		web(theirs, "日历", "/wap/pages/activity/calendar.aspx?username=" + friend);
		item(theirs, 1);
		// The 圈子 item passes the shown user's name, not the visitor's.
		assertEquals(friend, next(theirs).getStringExtra("user_name"));
		item(theirs, 2);
		web(theirs, "观点", "/wap/pages/opinion/list.aspx?type=Zoom&username=" + friend);

		PersonalNewZoneActivity visit = zone(stranger);
		assertEquals("日历", words(visit, R.id.personal_new_zone_app));
		// For a stranger only add friend is offered.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), buttons(visit));
		visit.findViewById(R.id.left_view).performClick();
		// 返回 on the left finishes the page.
		assertTrue(visit.isFinishing());
	}

	@Test
	public void sendAFriendRequestFromAStrangersPage() {
		String stranger = StandIn.shopper(), me = StandIn.shopper();
		PersonalNewZoneActivity visit = zone(stranger);
		// add_friend asks for a verification message before anything is sent.
		visit.findViewById(R.id.add_friend).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入好友验证信息", shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.request_content)).setText("你好,我是小蓝&交个朋友");
		// The positive button sends the request with the text typed into request_content.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The success toast is the signal that the server answered.
		StandIn.idleUntil(() -> "发送添加好友请求成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShowing());
		State st = StandIn.server().state;
		synchronized (st) {
			State.Rec request = st.requests.get(st.requests.size() - 1);
			// The newest server request must run from me to the stranger and keep the text
			// exactly; the ampersand in it checks that the text arrives whole.
			assertEquals(me + ">" + stranger + ":你好,我是小蓝&交个朋友", request.g("From") + ">" + request.g("To") + ":" + request.g("RequestContent"));
		}

		// a logged-out visitor: the page offers the request, which leads to the login screen
		app().setUser(null);
		Preferences.setAccountName("");
		PersonalNewZoneActivity guest = zone(stranger);
		// A logged-out visitor still sees the add button.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), buttons(guest));
		guest.findViewById(R.id.add_friend).performClick();
		assertEquals("com.zs.bbg.activitys.user.LoginActivity", next(guest).getComponent().getClassName());
		// Logged out, the tap goes straight to login with no verification dialog.
		assertFalse(dialogShowing());
	}

	@Test
	public void removeAFriendOrChatWithThem() {
		String friend = StandIn.shopper(), me = StandIn.shopper();
		befriend(me, friend);
		// A row in the local chat database, so that the removal can be seen to clear the local
		// friendship as well.
		MyFriendsVo row = new MyFriendsVo();
		row.setUserName(friend);
		row.setNikeName(friend);
		app().chatDataBase.insertFriendData(Arrays.asList(row), me, 1);
		PersonalNewZoneActivity theirs = zone(friend);
		// add_chat opens ChatActivity for the shown user.
		theirs.findViewById(R.id.add_chat).performClick();
		Intent chat = next(theirs);
		assertEquals("com.zs.bbg.activitys.chat.ChatActivity", chat.getComponent().getClassName());
		assertEquals(friend, chat.getStringExtra("userName"));
		// The title is the row's nickname, set above equal to the user name.
		assertEquals(friend, chat.getStringExtra("title"));

		// Removal is confirmed first through a dialog.
		theirs.findViewById(R.id.del_friend).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要解除好友关系吗？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> "解除好友请求成功。".equals(ShadowToast.getTextOfLatestToast()));
		// After removal the page switches to the stranger layout without being rebuilt.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), buttons(theirs));
		// The friendship is gone both on the server and in the local chat database.
		assertFalse(StandIn.server().state.isFriend(me, friend));
		assertFalse(app().chatDataBase.isFriend(me, friend));
	}

	@Test
	public void zoneCardFollowLogsInFirstAndOnOwnCardThenHidesItsButtons() {
		String owner = StandIn.shopper();
		// A second shopper becomes the logged-in user, so the owner's card is someone else's card.
		StandIn.shopper();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoneCardActivity.class).putExtra("user_name", owner);
		// Holding the State lock keeps the stub server from answering the card's info request, so
		// 访问空间 is tapped before that info arrives and must still pass the user name from the
		// intent.
		synchronized (StandIn.server().state) { // 访问空间 before the card's info has come
			ZoneCardActivity early = Robolectric.buildActivity(ZoneCardActivity.class, intent).setup().get();
			early.findViewById(R.id.img_visit_zone).performClick();
			assertEquals(owner, shadowOf(early).getNextStartedActivity().getStringExtra("user_name"));
		}
		ZoneCardActivity card = Robolectric.buildActivity(ZoneCardActivity.class, intent).setup().get();
		// Waiting for both the user name and the closed dialog ensures the card's info has been
		// applied.
		StandIn.idleUntil(() -> owner.equals(text(card, R.id.tv_userName)) && !dialogShowing());
		assertEquals(View.VISIBLE, card.findViewById(R.id.img_follow).getVisibility());
		// logged out meanwhile: 关注 asks to log in first, and the card's own user logs in there
		app().setUser(null);
		Preferences.setAccountName("");
		card.findViewById(R.id.img_follow).performClick();
		// Logged out, 关注 starts login for a result instead of following.
		Intent login = shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals("com.zs.bbg.activitys.user.LoginActivity", login.getComponent().getClassName());
		// Logging in as the card's own user turns it into the viewer's own card, so after
		// RESULT_OK both the follow and visit buttons are hidden.
		Preferences.setAccountName(owner);
		shadowOf(card).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE),
				Arrays.asList(card.findViewById(R.id.img_follow).getVisibility(), card.findViewById(R.id.img_visit_zone).getVisibility()));
	}

	/**
	 * The test application is the app's GlobalApplication, which holds the user and the chat
	 * database.
	 */
	private static GlobalApplication app() {
		return (GlobalApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Adds the friendship in both directions in the server state only; the local chat database is
	 * untouched.
	 */
	private static void befriend(String a, String b) {
		State st = StandIn.server().state;
		synchronized (st) {
			st.friendsOf(a).add(b);
			st.friendsOf(b).add(a);
		}
	}

	/**
	 * A null user leaves out the user_name extra, which opens the viewer's own page.
	 */
	private static PersonalNewZoneActivity zone(String user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalNewZoneActivity.class);
		if (user != null) {
			intent.putExtra("user_name", user);
		}
		PersonalNewZoneActivity screen = Robolectric.buildActivity(PersonalNewZoneActivity.class, intent).setup().get();
		// The page is ready once its grid has an adapter and no dialog is showing.
		StandIn.idleUntil(() -> grid(screen).getAdapter() != null && !dialogShowing());
		return screen;
	}

	private static GridView grid(PersonalNewZoneActivity screen) {
		return (GridView) screen.findViewById(R.id.personal_new_zone_app);
	}

	/**
	 * Goes through the grid's item-click listener with no view, so, unlike cell, it works whether
	 * or not the grid has laid out its children.
	 */
	private static void item(PersonalNewZoneActivity screen, int position) {
		grid(screen).performItemClick(null, position, 0);
	}

	/**
	 * Visibilities of add friend, remove friend and chat, in that order.
	 */
	private static List<Integer> buttons(Activity screen) {
		return Arrays.asList(screen.findViewById(R.id.add_friend).getVisibility(),
				screen.findViewById(R.id.del_friend).getVisibility(), screen.findViewById(R.id.add_chat).getVisibility());
	}

	/**
	 * getChildAt returns only laid-out children, so an unlaid position fails with a null pointer.
	 */
	private static void cell(Activity screen, int grid, int position) {
		((GridView) screen.findViewById(grid)).getChildAt(position).performClick();
	}

	/** The word under each cell of a grid. */
	private static String words(Activity screen, int grid) {
		// Reads the app_name text of each laid-out child in order, joined by single spaces.
		GridView cells = (GridView) screen.findViewById(grid);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < cells.getChildCount(); i++)
			out.add(text(cells.getChildAt(i), R.id.app_name));
		return String.join(" ", out);
	}

	/**
	 * True if any dialog shown so far is still on screen.
	 */
	private static boolean dialogShowing() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
	}

	private static String text(Activity screen, int id) {
		// Searches from the decor view so that views in the title bar are found too.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity screen) {
		// Pops the started intent, or returns null when nothing was started.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The web page the screen just opened: its title on screen and the address its web view loads. */
	private static void web(Activity from, String title, String path) {
		// Builds the web page from the intent just started, so the intent is consumed.
		Intent intent = next(from);
		CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
		assertEquals(title, text(page, R.id.center_view));
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl();
		// A prefix check: the page must load the local stub server's address starting with the
		// given path, and anything after it is not checked.
		assertTrue(url, url.startsWith("http://127.0.0.1" + path));
	}
}
