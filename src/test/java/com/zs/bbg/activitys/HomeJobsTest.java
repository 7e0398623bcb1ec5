/*
 * Tests the main screen and the home list: tab dots, the resume-time refresh of device, location,
 * version and friends, the message poll, the notification entry, the exit prompt, and
 * EBMainActivity's stores, banner and tiles. setUp keeps the StandIn server state and the
 * application for each test. rest() sends signed GETs as another user, so server data changes
 * between screen steps. Every read or write of state happens inside synchronized(state).
 */
package com.zs.bbg.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.brand.EBBrandMainActivity;
import com.zs.bbg.activitys.brand.EBBrandTypeListActivity;
import com.zs.bbg.activitys.chat.ChatActivity;
import com.zs.bbg.activitys.shoppingcart.ShoppingCartActivity;
import com.zs.bbg.activitys.subject.SubjectDetailActivity;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.ConversationVo;
import com.zs.bbg.vo.MyFriendsVo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stub.server.State;
import stub.server.State.Rec;

/** The main screen's tabs, dots, polling and notification entry, and the home list. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * chatDataBase and dbHelp on this application are where the screens save friends,
	 * conversations and messages.
	 */
	private GlobalApplication app;
	private State state;

	@Before
	public void setUp() {
		state = StandIn.server().state;
		app = (GlobalApplication) RuntimeEnvironment.getApplication();
	}

	/** The new-topic and message dots show until their tab is opened. */
	@Test
	public void tabDotsShowUntilTheirTabIsOpened() {
		// The count is stored before the screen is built so the group dot shows at start.
		Preferences.setGroupNewTopicNum("2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View topics = main.findViewById(R.id.btn_bottom_group_have), msgs = main.findViewById(R.id.message_have);
		assertEquals(View.VISIBLE, topics.getVisibility());
		main.findViewById(R.id.btn_bottom_group).performClick();
		assertEquals(View.GONE, topics.getVisibility());
		// Opening the tab resets the stored count to "0" as well as hiding the dot.
		assertEquals("0", Preferences.getGroupNewTopicNum());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof GroupTopicActivity);

		// This broadcast action turns the message dot on; settle lets the receiver run.
		main.sendBroadcast(new Intent("bbg_msg_broad_cast"));
		StandIn.settle();
		assertEquals(View.VISIBLE, msgs.getVisibility());
		main.findViewById(R.id.btn_bottom_message).performClick();
		// Any state other than VISIBLE passes, whether GONE or INVISIBLE.
		assertNotEquals(View.VISIBLE, msgs.getVisibility());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyMessageActivity);
	}

	/** The unpaid-order and cart dots follow what the server holds, on each resume. */
	@Test
	public void unpaidOrderAndCartDotsFollowTheServer() {
		// The shopper adds an address, an order for product 5 (stock 501) and a cart item for
		// product 1 (stock 101), in that order.
		String me = StandIn.shopper("method=EC.Customer.DeliveryAddress.Add&ReceiverName=tb&Contact=13800000000&Address=x&isDefault=Y",
				"method=EC.Customer.Orders.Add&ProductId=5&StockID=501&Count=1",
				"method=EC.Customer.ShoppingCar.Item.Add&ProductId=1&StockID=101&Count=1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View orders = c.get().findViewById(R.id.iv_bottom_orders_have), cart = c.get().findViewById(R.id.iv_bottom_shoppingcart_have);
		StandIn.idleUntil(() -> orders.getVisibility() == View.VISIBLE && cart.getVisibility() == View.VISIBLE);

		String order, item;
		synchronized (state) {
			// findFirst().get() throws if the shopper has no order, which fails the test.
			order = state.orders.stream().filter(o -> o.g("UserName").equals(me)).findFirst().get().g("ID");
			item = state.user(me).sub("Cart").get(0).g("ItemID");
		}
		// The order and cart item are deleted on the server as the shopper, without the screen
		// knowing.
		rest("/rest?appkey=bbgapp&format=xml&method=EC.Customer.Order.Delete&OrderId=" + order, me);
		rest("/rest?appkey=bbgapp&format=xml&method=EC.Customer.ShoppingCar.Item.Delete&ItemIds=" + item, me);
		StandIn.settle(); // past the 1 s these answers are cached for
		StandIn.settle();
		// Resuming fetches the counts again, and both dots go.
		c.pause().resume();
		StandIn.idleUntil(() -> orders.getVisibility() == View.GONE && cart.getVisibility() == View.GONE);
	}

	/**
	 * Waiting messages are fetched, saved with their conversations and reported received;
	 * AddNewFriend and DeleteFriend events change the local friend table; a notification is shown.
	 */
	@Test
	public void pollSavesWaitingMessagesAndFriendEvents() {
		// b, c and d are created before a, whose call string sends b a friend request.
		String c = StandIn.shopper(), b = StandIn.shopper(), d = StandIn.shopper();
		String a = StandIn.shopper("method=User.friends.request.add&RequestContent=hi&FriendUserName=" + b);
		String id;
		synchronized (state) {
			id = state.requests.stream().filter(r -> r.g("From").equals(a)).findFirst().get().g("FriendShipID");
			// a and d are made friends on the server and in the local table, so d's delete has a
			// local row to remove.
			state.friendsOf(a).add(d);
			state.friendsOf(d).add(a);
		}
		MyFriendsVo old = new MyFriendsVo();
		old.setUserName(d);
		app.chatDataBase.insertFriendData(List.of(old), a, 1);
		// b accepts a's request, c asks a to be friends, and d ends the friendship. Three messages
		// for a, as counted below.
		rest("/rest?appkey=bbgapp&format=xml&method=User.friends.request.update&op=Allow&FriendShipIDs=" + id, b);
		rest("/rest?appkey=bbgapp&format=xml&method=User.friends.request.add&RequestContent=hello&FriendUserName=" + a, c);
		rest("/rest?appkey=bbgapp&format=xml&method=User.friends.relation.delete&FriendUserName=" + a, d);
		Preferences.setIsLogin(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		StandIn.idleUntil(() -> app.chatDataBase.isFriend(a, b) && !app.chatDataBase.isFriend(a, d));
		List<String> saved = new ArrayList<String>();
		try (Cursor cs = app.dbHelp.queryData("select M_Msg from tblMsgHistory where M_To=?", new String[] { a })) {
			while (cs.moveToNext())
				saved.add(cs.getString(0));
		}
		assertEquals(3, saved.size());
		// The acceptance is saved first and c's request second.
		assertTrue(saved.toString(), saved.get(0).startsWith("我已通过你的好友请求") && saved.get(1).contains("请求加您为好友:hello"));
		List<ConversationVo> talks = app.chatDataBase.getConversationData(a);
		// The first conversation is with b, with one unread message.
		assertEquals(b + ":1", talks.get(0).getFriendName() + ":" + talks.get(0).getUnreadMsgCount());
		assertEquals(2, app.chatDataBase.getSystemUnreadCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_have).getVisibility());
		StandIn.idleUntil(() -> {
			synchronized (state) {
				// Each waiting message for a must carry Received, meaning the app reported it on
				// the server.
				return state.msgs.stream().filter(m -> m.g("To").equals(a)).allMatch(m -> m.containsKey("Received"));
			}
		});
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("解除了与您的好友关系"));
	}

	/** Opened from a system notice: message tab, 系统消息 chat with its unread count cleared; then to the cart. */
	@Test
	public void opensFromANotificationAndToTheCart() {
		StandIn.shopper();
		Preferences.setSubjectStoreIds("2");
		ConversationVo system = new ConversationVo();
		// A conversation for "@" with 3 unread stands for the system chat, whose count must be
		// cleared to 0 on opening.
		system.setUserName("@");
		system.setFriendName("@");
		system.setUnreadMsgCount(3);
		app.chatDataBase.insertConversationData(system);
		Intent from = new Intent(app, MainActivity.class).putExtra("from", "notification").putExtra("isSystem", true);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, from).setup();
		MainActivity main = c.get();

		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("系统消息", chat.getStringExtra("title"));
		assertTrue(chat.getBooleanExtra("isSystem", false));
		assertEquals(0, app.chatDataBase.getSystemUnreadCount());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyMessageActivity);

		main.findViewById(R.id.btn_bottom_subject).performClick();
		// A new Intent with from=goshoppingcart switches the already-open main screen to the cart
		// tab.
		c.newIntent(new Intent(app, MainActivity.class).putExtra("from", "goshoppingcart"));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ShoppingCartActivity);
	}

	/**
	 * On resume after an hour: Device.update, the located place (Device.Geo.update), the version check with its
	 * dialog (not again within 6 h), and after a login the friend list.
	 */
	@Test
	public void refreshesDeviceVersionAndFriends() {
		String friend = StandIn.shopper(), me = StandIn.shopper();
		Rec version;
		String number;
		synchronized (state) {
			state.friendsOf(me).add(friend);
			state.friendsOf(friend).add(me);
			version = state.list("version").get(0);
			number = version.g("Number");
			// The server's version is raised to 1.1 so an update dialog appears. The finally block
			// puts back the old number for the other tests.
			version.s("Number", "1.1");
		}
		StandIn.locate(28.23, 112.94);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// The wait ends when the friend is saved, exactly one update dialog is shown and the
			// location is stored.
			StandIn.idleUntil(() -> app.chatDataBase.getIsFriendData(me, friend) > 0 && updateDialogs() == 1 && !geo().isEmpty());
			// Resetting the last update time makes the second screen check again. The count stays
			// 1, so that check shows no new dialog.
			Preferences.setLastUpdateTime(0);
			Robolectric.buildActivity(MainActivity.class).setup();
			StandIn.idleUntil(() -> Preferences.getLastUpdateTime() > 0);
			StandIn.settle();
			assertEquals(1, updateDialogs());
		} finally {
			synchronized (state) {
				version.s("Number", number);
			}
		}
		assertFalse(Preferences.getIsLogin());
		assertTrue(Preferences.getLastUpdateTime() > 0);
		synchronized (state) {
			assertEquals("android", state.devices.get(app.getVID()).g("OS"));
		}
		assertEquals("28.23 112.94 湖南省 长沙市 岳麓区", geo());
	}

	private String geo() {
		synchronized (state) {
			Rec d = state.devices.get(app.getVID());
			// Gives "" when the device is missing or has no Province yet. Otherwise "lat lon
			// Province City District", as in "28.23 112.94 湖南省 长沙市 岳麓区".
			return d == null || d.g("Province").isEmpty() ? "" : String.join(" ", d.g("latitude"), d.g("longitude"), d.g("Province"), d.g("City"), d.g("District"));
		}
	}

	/** Back asks "确定要退出程序吗?"; 取消 stays, 确定 exits. */
	@Test
	public void backAsksBeforeExiting() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序吗?", shadowOf(ask).getMessage().toString());
		// 取消 keeps the screen; 确定 below finishes it and kills the process.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StandIn.settle();
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.settle();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** The featured stores, in their order; a store group opens its list, a store its home. */
	@Test
	public void listsFeaturedStoresAndOpensThem() {
		Preferences.setSubjectStoreIds("2");
		EBMainActivity home = Robolectric.buildActivity(EBMainActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.eb_main_list);
		// The adapter is waited on as well as the count, since the list has no adapter until its
		// data arrives.
		StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

		list.performItemClick(null, 1, 0); // the banner and tiles row
		assertNull(shadowOf(home).getNextStartedActivity());
		// Position 2 is a store group (typeId "1"), and position 4 is a single store (storeId
		// "4").
		list.performItemClick(null, 2, 0);
		Intent group = shadowOf(home).getNextStartedActivity();
		assertEquals(EBBrandTypeListActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("数码家电馆", group.getStringExtra("title"));
		assertEquals("1", group.getStringExtra("typeId"));
		list.performItemClick(null, 4, 0);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(EBBrandMainActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("4", store.getStringExtra("storeId"));
	}

	/** The banner shows my stores' promoted activities with a dot each and turns, one page a turn after a resume; a tap opens one. Without a store, StoresActivity opens. */
	@Test
	public void bannerShowsPromotedActivitiesAndOpensThem() {
		Preferences.setSubjectStoreIds("2,3");
		EBMainActivity home = Robolectric.buildActivity(EBMainActivity.class).setup().pause().resume().get(); // 首页 tapped again
		android.widget.LinearLayout dots = (android.widget.LinearLayout) home.findViewById(R.id.pager_layout);
		// Two dots for stores 2 and 3, plus a shown picture, before the pager is checked.
		StandIn.idleUntil(() -> dots.getChildCount() == 2 && home.findViewById(R.id.pic) != null);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.ad_view);
		StandIn.idleUntil(() -> pager.getCurrentItem() == 1);
		StandIn.settle();
		// After an extra settle, the pager is still on item 1, so it moved one page and no more.
		assertEquals("one page a turn", 1, pager.getCurrentItem());
		home.findViewById(R.id.pic).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(SubjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("周末美食节", detail.getStringExtra("name"));
		assertTrue(detail.getStringExtra("url").endsWith("/wap/pages/activity/detail.aspx?id=1"));

		Preferences.setSubjectStoreIds("");
		EBMainActivity none = Robolectric.buildActivity(EBMainActivity.class).setup().get();
		// peek does not consume the Intent, so the get below still finds it.
		StandIn.idleUntil(() -> shadowOf(none).peekNextStartedActivity() != null);
		assertEquals(StoresActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
	}

	/** The four tiles. */
	@Test
	public void tilesOpenTheirScreens() {
		Preferences.setSubjectStoreIds("2");
		EBMainActivity home = Robolectric.buildActivity(EBMainActivity.class).setup().get();
		// tiles and screens are parallel arrays. Only the group tile (index 1) also carries
		// orderBy.
		int[] tiles = { R.id.to_active, R.id.to_circle, R.id.to_gift, R.id.to_fund };
		Class<?>[] screens = { SubjectActivity.class, GroupActivity.class, GiftExchangeActivity.class, FundActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 1)
				assertEquals("Recommand", next.getStringExtra("orderBy"));
		}
		// Each click started exactly one screen, so no Intent is left.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static long updateDialogs() {
		// Counts every AlertDialog shown in the test whose title is "有可用新版本1.1", including
		// dismissed ones.
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && "有可用新版本1.1".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}

	/** Sends a GET to the stand-in as user (whose token it adds). */
	static String rest(String path, String user) {
		String token;
		synchronized (StandIn.server().state) {
			// The token is read under the lock. The path must already hold a query string, because
			// UserName and AccessToken are appended with "&".
			token = StandIn.server().state.user(user).g("AccessToken");
		}
		try (InputStream in = new URL("http://127.0.0.1" + path + "&UserName=" + user + "&AccessToken=" + token).openStream()) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// A reply containing error_response fails the test, showing the reply; an IOException
			// fails it as well.
			assertFalse(xml, xml.contains("error_response"));
			return xml;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
