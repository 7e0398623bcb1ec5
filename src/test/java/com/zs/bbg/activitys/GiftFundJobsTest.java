/*
 * Tests the gift-for-points and travel-fund screens and the Me grid's shortcut tiles against the
 * StandIn server's state. The public static helpers seen, next, target, atEnd and chooseStore are
 * reused by the other screen tests. Each screen builder stores the store ids in Preferences before
 * building the screen, then waits on visible text rather than on timing. Tests that change server
 * records do so inside synchronized(state).
 */
package com.zs.bbg.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;
import stub.server.State.Rec;

/** Gifts for points, the travel fund and the member-card shortcuts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GiftFundJobsTest {

	/**
	 * Joins every visible text with "|". An assert such as "您还未登录|登录" therefore also checks that
	 * the two texts come one after the other.
	 */
	public static String seen(Activity a) {
		return String.join("|", StandIn.texts(a));
	}

	public static Intent next(Activity a) {
		// Consumes the next started Intent, so calling it twice returns a later one, or null when
		// none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	public static String target(Intent i) {
		// The regex removes everything up to the last dot.
		// "com.zs.bbg.activitys.user.LoginActivity" and ".activitys.user.LoginActivity" both
		// become "LoginActivity".
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** What the screen shows once the list is scrolled to its end. */
	public static String atEnd(Activity a, int list) {
		ListView l = a.findViewById(list);
		// Selecting the last row makes the list lay out its end rows, so seen() then includes
		// them. On an empty list, getCount() - 1 is -1.
		l.setSelection(l.getCount() - 1);
		StandIn.settle();
		return seen(a);
	}

	private static ActivityController<GiftExchangeActivity> giftScreen(String stores) {
		StandIn.server();
		// The store ids are saved before setup, so the screen's first load uses them.
		Preferences.setGiftStoreIds(stores);
		ActivityController<GiftExchangeActivity> c = Robolectric.buildActivity(GiftExchangeActivity.class).setup();
		// Waits until the points text has appeared, then settles so the rest of the list is
		// rendered too.
		StandIn.idleUntil(() -> seen(c.get()).contains("积分"));
		StandIn.settle();
		return c;
	}

	private static GiftExchangeActivity gifts(String stores) {
		return giftScreen(stores).get();
	}

	/** The gifts of the chosen stores, all categories at first, and the end-of-list hint. */
	@Test
	public void browsesGiftsOfMyStores() {
		GiftExchangeActivity a = gifts("2");
		String s = seen(a);
		// Store 2 shows these gifts; 移动电源 appears only once 王府井店 is chosen in
		// changesStoresAndFiltersByCategory.
		assertTrue(s, s.contains("全部") && s.contains("保温杯") && s.contains("500积分") && s.contains("环保购物袋"));
		assertFalse(s, s.contains("移动电源"));
		assertTrue(s, atEnd(a, R.id.gift_list).contains("切换门店，查看更多内容"));
	}

	/** In the store picker started by intent, ticks the store named store and saves. */
	public static void chooseStore(Intent intent, String store) {
		// The picker is built from the caller's Intent, so its isFrom extra reaches it.
		StoresActivity picker = Robolectric.buildActivity(StoresActivity.class, intent).setup().get();
		ExpandableListView list = picker.findViewById(R.id.layoutExListView);
		StandIn.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter stores = list.getExpandableListAdapter();
		for (int g = 0; g < stores.getGroupCount(); g++)
			for (int c = 0; c < stores.getChildrenCount(g); c++) {
				// Inflates a fresh child view (null convertView) only to read its name. Every
				// match is clicked, so a name found in two groups is ticked twice.
				View v = stores.getChildView(g, c, false, null, list);
				if (((TextView) v.findViewById(R.id.tv_stores_item_child_name)).getText().toString().equals(store)) {
					// The group is expanded first so the child has a flat position to click.
					list.expandGroup(g);
					list.performItemClick(v, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
				}
			}
		// The right button saves the choice, and the picker finishes, as the next line asserts.
		picker.findViewById(R.id.right_view).performClick();
		assertTrue(picker.isFinishing());
	}

	/** New stores reload the list on return; the category popup filters it. */
	@Test
	public void changesStoresAndFiltersByCategory() {
		ActivityController<GiftExchangeActivity> c = giftScreen("2");
		GiftExchangeActivity a = c.get();
		a.findViewById(R.id.right_view).performClick();
		Intent i = next(a);
		assertEquals("fromGift", i.getStringExtra("isFrom"));
		chooseStore(i, "王府井店");
		// Pause then resume stands for returning from the picker; the resumed screen reloads with
		// the new stores.
		c.pause().resume();
		StandIn.idleUntil(() -> seen(a).contains("移动电源"));
		a.findViewById(R.id.gift_type_select).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cats = popup.getContentView().findViewById(R.id.main_swithshop_list);
		// The popup holds two categories; position 1 (id 1) is the second, and clicking it filters
		// the list.
		assertEquals(2, cats.getCount());
		cats.performItemClick(null, 1, 1);
		// 保温杯 leaving the list shows the category filter has been applied.
		StandIn.idleUntil(() -> !seen(a).contains("保温杯"));
		String s = seen(a);
		assertTrue(s, s.contains("数码产品") && s.contains("移动电源"));
	}

	/** The points header: logged out, no card bound, and a bound card with its points. */
	@Test
	public void showsPointsAndBindsCard() {
		GiftExchangeActivity a = gifts("2");
		assertTrue(seen(a).contains("您还未登录|登录"));
		a.findViewById(R.id.bind_member_card).performClick();
		assertEquals("LoginActivity", target(next(a)));

		// Logs in a new shopper and returns the name, whose server record is changed below.
		String name = StandIn.shopper();
		GiftExchangeActivity b = gifts("2");
		StandIn.idleUntil(() -> seen(b).contains("您还未绑定会员卡"));
		b.findViewById(R.id.bind_member_card).performClick();
		assertTrue(next(b).getStringExtra("url").endsWith("/wap/pages/user/BindNewMemCard.aspx"));

		// The card number and points are set on the server record, so a freshly built screen reads
		// them; 1200 shows as "剩1200积分".
		StandIn.server().state.user(name).s("CardNum", "880000000001").s("Points", 1200);
		GiftExchangeActivity c = gifts("2");
		StandIn.idleUntil(() -> seen(c).contains("剩1200积分"));
		c.findViewById(R.id.bind_member_card).performClick();
		Intent i = next(c);
		assertEquals("兑换记录", i.getStringExtra("title"));
		assertTrue(i.getStringExtra("url").endsWith("/wap/pages/gift/exchangeHis.aspx"));
	}

	/** A gift row opens its detail page, or the login screen when logged out. */
	@Test
	public void opensGiftDetail() {
		GiftExchangeActivity a = gifts("2");
		ListView list = a.findViewById(R.id.gift_list);
		// Logged out, a row opens the login screen. Logged in, position 2 opens GiftId=2 in the
		// seeded data.
		list.performItemClick(null, 1, 0);
		assertEquals("LoginActivity", target(next(a)));
		StandIn.shopper();
		list.performItemClick(null, 2, 0);
		Intent i = next(a);
		assertEquals("CommonWebViewActivity", target(i));
		assertTrue(i.getStringExtra("url"), i.getStringExtra("url").endsWith("/wap/pages/gift/detail.aspx?GiftId=2"));
	}

	private static FundActivity fund(String stores) {
		StandIn.server();
		Preferences.setFundStoreIds(stores);
		FundActivity a = Robolectric.buildActivity(FundActivity.class).setup().get();
		StandIn.idleUntil(() -> seen(a).contains("海南三日游"));
		return a;
	}

	/** The funds of my stores; at the end of the list the store hint. */
	@Test
	public void browsesFunds() {
		FundActivity a = fund("4");
		String s = seen(a);
		assertTrue(s, s.contains("桂林山水游") && !s.contains("云南五日游"));
		ListView list = a.findViewById(R.id.fund_list_view);
		// The list's private scroll listener is read by reflection because setSelection does not
		// report scroll states. Calling onScrollStateChanged with 0 (SCROLL_STATE_IDLE) at the end
		// runs the screen's end-of-list check.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		atEnd(a, R.id.fund_list_view);
		l.onScrollStateChanged(list, 0);
		// With no further page to load, the end-of-list hint appears.
		assertTrue(atEnd(a, R.id.fund_list_view).contains("切换门店，查看更多内容"));
	}

	/** At the end of a full page the next page loads, down to the last of 21 rows. */
	@Test
	public void loadTheNextPageAtTheEnd() {
		State st = StandIn.server().state;
		// The lock keeps this seeding from racing the server's reads. The GiftId 901 check seeds
		// only once per State, so repeated runs do not add duplicates. It adds gifts 901–920 and
		// funds 901–919, all in store 99 only.
		synchronized (st) {
			if (st.find("gift", "GiftId", "901") == null) {
				for (int i = 1; i <= 20; i++) {
					st.list("gift").add(new Rec().s("GiftId", 900 + i).s("Name", "礼品" + i).s("Point", 10).s("Pic", st.base + "/Img/seed/g1.png").s("CategoryId", 1).s("StoreIds", "99"));
				}
				for (int i = 1; i <= 19; i++) {
					st.list("fund").add(new Rec().s("FundId", 900 + i).s("Name", "基金" + i).s("FundValue", 10).s("Pic", st.base + "/Img/seed/f1.png").s("StoreIds", "99"));
				}
			}
		}
		GiftExchangeActivity g = gifts("99");
		scrollToEnd(g, R.id.gift_list);
		// "礼品20" can appear only after the end-of-list load has added rows past the first ones.
		StandIn.idleUntil(() -> atEnd(g, R.id.gift_list).contains("礼品20"));
		FundActivity f = fund("99");
		scrollToEnd(f, R.id.fund_list_view);
		StandIn.idleUntil(() -> atEnd(f, R.id.fund_list_view).contains("基金19"));
	}

	private static void scrollToEnd(Activity a, int id) {
		ListView list = a.findViewById(id);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		atEnd(a, id);
		// Same reflected listener as in browsesFunds, sent SCROLL_STATE_IDLE once the list sits at
		// its end.
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The balance header: a login link when logged out, my fund value and history when logged in. */
	@Test
	public void showsFundBalance() {
		FundActivity a = fund("2");
		assertEquals(View.VISIBLE, a.findViewById(R.id.fund_balance_no_login_layout).getVisibility());
		a.findViewById(R.id.fund_title_to_login).performClick();
		assertEquals("LoginActivity", target(next(a)));

		String name = StandIn.shopper();
		StandIn.server().state.user(name).s("FundValue", "150.00");
		FundActivity b = fund("2");
		// Waits for the server's "150.00" to reach the balance text before checking which header
		// layout is shown.
		StandIn.idleUntil(() -> "150.00".equals(((TextView) b.findViewById(R.id.fund_balance_text)).getText().toString()));
		assertEquals(View.VISIBLE, b.findViewById(R.id.fund_balance_layout).getVisibility());
		b.findViewById(R.id.fund_see_the_profile).performClick();
		assertTrue(next(b).getStringExtra("url").endsWith("/wap/pages/fund/history.aspx"));
	}

	/** A fund row opens its page (with my token when logged in); the title button picks stores. */
	@Test
	public void opensFundAndChangesStores() {
		FundActivity a = fund("2");
		ListView list = a.findViewById(R.id.fund_list_view);
		list.performItemClick(null, 1, 0);
		String url = next(a).getStringExtra("url");
		// Logged out, the fund URL carries FundId but no Access_Token.
		assertTrue(url, url.contains("/wap/pages/fund/profile.aspx?") && url.contains("&FundId=1") && !url.contains("Access_Token"));
		String name = StandIn.shopper();
		FundActivity b = fund("2");
		((ListView) b.findViewById(R.id.fund_list_view)).performItemClick(null, 2, 0);
		url = next(b).getStringExtra("url");
		// Logged in, the token follows FundId, and the user name ends the URL.
		assertTrue(url, url.contains("&FundId=2&Access_Token=") && url.endsWith("&UserName=" + name));
		b.findViewById(R.id.right_view).performClick();
		Intent i = next(b);
		assertEquals("StoresActivity", target(i));
		assertEquals("fromFund", i.getStringExtra("isFrom"));
	}

	/** The Me grid's card, gift and fund tiles open their pages; logged out, a login. */
	@Test
	public void openCardGiftAndFundPages() {
		StandIn.server();
		MeActivity out = Robolectric.buildActivity(MeActivity.class).setup().get();
		android.widget.GridView grid = out.findViewById(R.id.me_grid);
		// getView(3, ...) builds the fourth tile afresh; clicking it runs that tile's listener.
		// Logged out, it opens the login screen.
		grid.getAdapter().getView(3, null, grid).performClick();
		assertEquals("LoginActivity", target(next(out)));

		StandIn.shopper();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		grid = me.findViewById(R.id.me_grid);
		String[] tiles = { "会员卡 /wap/pages/user/vipcard.aspx", "积分兑礼 /wap/pages/gift/exchange.aspx", "我的基金 /wap/pages/fund/history.aspx" };
		for (int k = 0; k < 3; k++) {
			// Tiles 3, 4 and 5 are matched in order with the card, gift and fund entries of tiles.
			grid.getAdapter().getView(3 + k, null, grid).performClick();
			Intent i = next(me);
			// The server base is stripped, so each check compares the title and path only.
			assertEquals(tiles[k], i.getStringExtra("title") + " " + i.getStringExtra("url").replace(StandIn.server().state.base, ""));
		}
	}
}
