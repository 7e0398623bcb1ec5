/*
 * Robolectric tests of the brand-store screens: a store group's list, a store's home, its paged
 * and sorted product list, and the product page with its choice popup, cart, checkout, call and
 * picture viewer. Each test opens activities through open() with string extras, waits with
 * StandIn.idleUntil until the data from the StandIn stub server is on screen, acts on views, and
 * checks the next started activity with next(). store() adds stores and products of a known shape
 * to the stub's shared State under its lock, so paging, sorting and stock cases can be checked
 * with computed numbers. The helpers read texts from adapter views built on demand, so rows need
 * not be on screen.
 */
package com.zs.bbg.activitys.brand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.activitys.photo.PhotoViewPagerActivity;
import com.zs.bbg.activitys.shoppingcart.ShoppingChargeActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;
import stub.server.State.Rec;

/** Store groups, a brand store's home, its product list, the product page with its popup. */
@RunWith(RobolectricTestRunner.class)
public class BrandJobsTest {
	/**
	 * Opaque mid grey (0xff808080). The popup shows options that can't be chosen in this colour,
	 * and the tests compare getCurrentTextColor with it.
	 */
	private static final int GRAY = 0xff808080;
	/**
	 * Counter that, together with nanoTime, keeps the ids from store() distinct within a run.
	 */
	private static int seq;

	/** A store group lists its stores; a row opens the store's home. */
	@Test
	public void storeGroupListsItsStores() {
		StandIn.server();
		// Extras are passed as name/value pairs, and the list is expected to reach three stores.
		EBBrandTypeListActivity group = open(EBBrandTypeListActivity.class, "title", "数码家电馆", "typeId", "1");
		ListView list = (ListView) group.findViewById(R.id.eb_main_list);
		StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("数码家电馆", ((TextView) group.findViewById(R.id.center_view)).getText().toString());
		// Position 2 is the third store, whose id is "3".
		list.performItemClick(null, 2, 0);
		assertEquals("3", next(group, EBBrandMainActivity.class).getStringExtra("storeId"));
	}

	/** A brand store's menu and its newest and best-selling products, both reloaded on a pull; each leads on; an unknown store shows the server's error. */
	@Test
	public void brandHomeShowsMenuAndProducts() {
		StandIn.server();
		EBBrandMainActivity home = open(EBBrandMainActivity.class, "storeId", "2");
		ListView list = (ListView) home.findViewById(R.id.brand_list);
		// The home list is expected to have four rows, of which rows 2 (新品) and 3 (热卖) are rebuilt
		// through the adapter here rather than read from the screen.
		StandIn.idleUntil(() -> list.getAdapter().getCount() == 4);
		LinearLayout menu = (LinearLayout) home.findViewById(R.id.menu_layout);
		assertEquals("[全部, 耳机, 音箱]", texts(menu, R.id.menu_label).toString());
		View newest = list.getAdapter().getView(2, null, list), hot = list.getAdapter().getView(3, null, list);
		assertEquals("[新品, 蓝牙音箱, 入耳式耳机]", List.of(text(newest, R.id.item_name), text(newest, R.id.left_name), text(newest, R.id.right_name)).toString());
		assertEquals("[热卖, 入耳式耳机, 蓝牙音箱]", List.of(text(hot, R.id.item_name), text(hot, R.id.left_name), text(hot, R.id.right_name)).toString());
		assertEquals("销量" + StandIn.server().state.find("product", "ProductID", "2").g("Sales") + "笔", text(newest, R.id.left_salesnum));

		// The menu's second entry, 耳机, opens the list for category 21 of store 2. The 热卖 row's
		// more button opens the same list sorted by SaledCount.
		menu.getChildAt(1).performClick();
		Intent cat = next(home, EBListActivity.class);
		assertEquals("21", cat.getStringExtra("categoryCode"));
		assertEquals("耳机", cat.getStringExtra("title"));
		assertEquals("2", cat.getStringExtra("StoreId"));
		hot.findViewById(R.id.item_more).performClick();
		assertEquals("SaledCount", next(home, EBListActivity.class).getStringExtra("SortBy"));
		newest.findViewById(R.id.left_layout).performClick();
		assertEquals("2", next(home, EBBrandListDetailActivity.class).getStringExtra("productId"));
		home.findViewById(R.id.right_view).performClick();
		assertEquals("goshoppingcart", next(home, MainActivity.class).getStringExtra("from"));

		// The new store has two products, and 商品01 is dated a day after 商品00, so it leads 新品.
		// Moving 商品00 to December and pulling must put it first.
		String fresh = store(2, "Y", 1); // a pull-to-refresh reloads 新品 too
		ListView rows = (ListView) open(EBBrandMainActivity.class, "storeId", fresh).findViewById(R.id.brand_list);
		StandIn.idleUntil(() -> rows.getAdapter().getCount() == 4);
		assertEquals("商品01", text(rows.getAdapter().getView(2, null, rows), R.id.left_name));
		synchronized (StandIn.server().state) {
			StandIn.server().state.find("product", "ProductID", fresh + "p0").s("Time", "2014-12-01 10:00:00");
		}
		StandIn.settle(); // past the cached answers
		((MyListView.OnRefreshListener) ReflectionHelpers.getField(rows, "refreshListener")).onRefresh();
		StandIn.idleUntil(() -> "商品00".equals(text(rows.getAdapter().getView(2, null, rows), R.id.left_name)));

		// No store has the id "none", so the screen can only show the server's error text.
		open(EBBrandMainActivity.class, "storeId", "none");
		StandIn.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("该店铺不存在"));
	}

	/** Newest first, 16 a page, more on reaching the end until all are loaded; price sorts down, then up on a second tap; a tab's list holds no page of the tab before. */
	@Test
	public void productListSortsAndPages() {
		// Product i is dated day i+1, so 商品16 is the newest and leads the first page of 16. The
		// second page holds only 商品00, and a further scroll shows the finished-loading footer.
		String store = store(17, "Y", 5);
		EBListActivity eb = open(EBListActivity.class, "StoreId", store, "title", "全部");
		ListView list = (ListView) eb.findViewById(R.id.lv_eblist);
		StandIn.idleUntil(() -> rows(list).size() == 16);
		assertEquals("商品16", rows(list).get(0));
		scrollToEnd(list);
		StandIn.idleUntil(() -> rows(list).size() == 17);
		assertEquals("商品00", rows(list).get(16));
		scrollToEnd(list);
		assertEquals("数据已加载完毕", ((TextView) eb.findViewById(R.id.textview_fotter_text)).getText().toString());

		// Prices (i*7)%17+1 for i=0..16 are 1 to 17, each once, because 7 and 17 share no factor.
		// The first tap sorts high to low, so the top left is 17.00 (i=12).
		eb.findViewById(R.id.ly_eblist_price).performClick();
		StandIn.idleUntil(() -> rows(list).size() == 16);
		assertEquals("17.00", text(row(list, 0), R.id.tv_eblist_item_left_price));
		// The second tap sorts low to high: 1.00 (i=0) and 2.00 (i=5) fill row 0, and row 1 starts
		// with 3.00, which is i=10, hence p10.
		eb.findViewById(R.id.ly_eblist_price).performClick();
		StandIn.idleUntil(() -> rows(list).size() == 16);
		assertEquals("1.00 2.00", text(row(list, 0), R.id.tv_eblist_item_left_price) + " " + text(row(list, 0), R.id.tv_eblist_item_right_price));
		row(list, 1).findViewById(R.id.ly_eblist_left).performClick();
		assertEquals(store + "p10", next(eb, EBBrandListDetailActivity.class).getStringExtra("productId"));

		ListView earlyList;
		synchronized (StandIn.server().state) { // the stand-in answers neither page before the tab is tapped
			EBListActivity early = open(EBListActivity.class, "StoreId", store, "title", "全部");
			earlyList = (ListView) early.findViewById(R.id.lv_eblist);
			early.findViewById(R.id.ly_eblist_price).performClick();
		}
		// Once the lock is released, exactly one page sorted by price must appear. Eight or more
		// rows from the default order would make the count exceed 16.
		StandIn.idleUntil(() -> rows(earlyList).size() >= 16);
		StandIn.settle();
		assertEquals(16, rows(earlyList).size());
		assertEquals("17.00", text(row(earlyList, 0), R.id.tv_eblist_item_left_price));
	}

	/** Price, discount, shipping and the consult button; unsellable states say why and lock the buttons. */
	@Test
	public void productPageShowsItsStateAndLocksUnsellableOnes() {
		StandIn.server();
		// Product 1's discount comes from 99/129 ≈ 0.767, shown as 7.7折. It ships free and has the
		// consult button.
		EBBrandListDetailActivity p1 = product("1");
		assertEquals("[入耳式耳机, ￥99.00, ￥129.00, 7.7折, 快递：包邮]", List.of(text(p1, R.id.product_name), text(p1, R.id.product_price),
				text(p1, R.id.product_old_price), text(p1, R.id.product_discount), text(p1, R.id.ship_cost)).toString());
		assertEquals(View.GONE, p1.findViewById(R.id.product_status).getVisibility());
		assertEquals(View.VISIBLE, p1.findViewById(R.id.right_view).getVisibility());
		assertTrue(p1.findViewById(R.id.tv_eblistdetail_buynow).isClickable());
		EBBrandListDetailActivity p2 = product("2");
		assertEquals("快递：10.00元", text(p2, R.id.ship_cost));
		assertEquals(View.INVISIBLE, p2.findViewById(R.id.right_view).getVisibility());

		// Three single-product stores: one disabled, one with zero stock, one with no stock record
		// at all. Seed product "3" is sold only by phone.
		String off = store(1, "N", 5), empty = store(1, "Y", 0), none = store(1, "Y", -1);
		String[][] states = { { "3", "敬请电话咨询与购买" }, { off + "p0", "此商品已下架" }, { empty + "p0", "此商品缺货" }, { none + "p0", "此商品缺货" } };
		for (String[] s : states) {
			EBBrandListDetailActivity p = product(s[0]);
			assertEquals(s[0], s[1], text(p, R.id.product_status));
			assertEquals(View.VISIBLE, p.findViewById(R.id.product_status).getVisibility());
			// Every unsellable state must lock the add-to-cart, buy-now and option buttons.
			for (int id : new int[] { R.id.tv_eblistdetail_addtoshoppingcart, R.id.tv_eblistdetail_buynow, R.id.bt_eblistdetail_select })
				assertFalse(s[0], p.findViewById(id).isClickable());
		}
	}

	/** A guest is asked to log in; the popup needs a full in-stock choice, keeps the count within the stock, then adds to the cart. */
	@Test
	public void addsToTheCartThroughThePopup() {
		StandIn.server();
		EBBrandListDetailActivity guest = product("4");
		guest.findViewById(R.id.tv_eblistdetail_addtoshoppingcart).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未登录，确定登录吗?", shadowOf(ask).getMessage().toString());
		// The positive button leads on to login. The main looper is idled so the work that follows
		// the click has run before the started intent is read.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("brand", next(guest, LoginActivity.class).getStringExtra("from"));

		String me = StandIn.shopper();
		// Logged in now, the same button opens the choice popup instead of the login question.
		EBBrandListDetailActivity p = product("4");
		p.findViewById(R.id.tv_eblistdetail_addtoshoppingcart).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View confirm = pop.findViewById(R.id.bt_pop_eblistdetail_confirm);
		confirm.performClick();
		assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
		// 白色 alone is not a full in-stock choice, and with it picked 黑色 is greyed. Tapping 白色
		// again before 黑色 moves the colour choice to 黑色, which greys M.
		option(pop, "白色").performClick();
		confirm.performClick();
		assertEquals("请选择现在有库存的商品属性", ShadowToast.getTextOfLatestToast());
		assertEquals(GRAY, option(pop, "黑色").getCurrentTextColor());
		option(pop, "白色").performClick();
		option(pop, "黑色").performClick();
		assertEquals(GRAY, option(pop, "M").getCurrentTextColor());
		option(pop, "M").performClick();
		option(pop, "L").performClick();
		// With 黑色 and L chosen, stock is 6. Seven taps on plus stop at 6, one minus brings the
		// count to 5, and the cart line must read product 4, stock 404, count 5.
		assertEquals("库存:6", text(pop, R.id.tv_pop_stock));
		for (int i = 0; i < 7; i++)
			pop.findViewById(R.id.bt_eblistdetail_pop_size_add).performClick();
		assertEquals("6", text(pop, R.id.tv_pop_count));
		pop.findViewById(R.id.bt_eblistdetail_pop_size_minus).performClick();
		confirm.performClick();
		StandIn.idleUntil(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (StandIn.server().state) {
			// The cart is read under the state lock because server code writes it.
			Rec item = StandIn.server().state.user(me).sub("Cart").get(0);
			assertEquals("4,404,5", item.g("ProductId") + "," + item.g("StockId") + "," + item.g("Count"));
		}
	}

	/** Buy now from the spec row's popup: an out-of-stock option can't be picked; the chosen stock goes to checkout; without options, its one stock. */
	@Test
	public void buysNowThroughThePopup() {
		StandIn.shopper();
		EBBrandListDetailActivity p = product("1");
		p.findViewById(R.id.bt_eblistdetail_select).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, pop.findViewById(R.id.bt_pop_eblistdetail_table).getVisibility());
		// 白色 is out of stock for product 1, so tapping it chooses nothing and buying still asks
		// for a choice.
		assertEquals(GRAY, option(pop, "白色").getCurrentTextColor());
		option(pop, "白色").performClick();
		pop.findViewById(R.id.btn_eblistdetail_buynow).performClick();
		assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
		option(pop, "黑色").performClick();
		// One plus tap raises the count from 1 to 2, so checkout gets product 1, stock 101, count
		// 2.
		pop.findViewById(R.id.bt_eblistdetail_pop_size_add).performClick();
		pop.findViewById(R.id.btn_eblistdetail_buynow).performClick();
		Intent charge = next(p, ShoppingChargeActivity.class);
		assertEquals("[1, 101, 2]", List.of(charge.getStringExtra("ProductId"), charge.getStringExtra("StockID"), charge.getStringExtra("Count")).toString());

		// A product with one stock of 2 and no attributes hides the option row; buy now still
		// opens the popup, and confirming sends its only stock with count 1.
		String plain = store(1, "Y", 2);
		EBBrandListDetailActivity q = product(plain + "p0");
		assertEquals(View.GONE, q.findViewById(R.id.bt_eblistdetail_select_layout).getVisibility());
		q.findViewById(R.id.tv_eblistdetail_buynow).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("库存:2", text(pop, R.id.tv_pop_stock));
		pop.findViewById(R.id.bt_pop_eblistdetail_confirm).performClick();
		charge = next(q, ShoppingChargeActivity.class);
		assertEquals(plain + "s0:1", charge.getStringExtra("StockID") + ":" + charge.getStringExtra("Count"));
	}

	/** 咨询 asks, then calls the product's phone; the main picture opens the picture viewer with all pictures. */
	@Test
	public void callsAboutAProductAndShowsItsPictures() {
		StandIn.server();
		EBBrandListDetailActivity p = product("1");
		p.findViewById(R.id.right_view).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要拨打电话咨询吗?", shadowOf(ask).getMessage().toString());
		// Confirming the question starts an ACTION_CALL intent to the product's number once the
		// main looper has run.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-88881002", call.getDataString());
		p.findViewById(R.id.main_pic).performClick();
		String base = StandIn.server().state.base;
		// The viewer gets three URLs: the main picture first, then the product's pictures.
		assertArrayEquals(new String[] { base + "/Img/seed/p1.png", base + "/Img/seed/p1.png", base + "/Img/seed/p1b.png" },
				next(p, PhotoViewPagerActivity.class).getStringArrayExtra("imagePath"));
	}

	/** A product page that the system restores in a new process shows its description and takes a swipe again. */
	@Test
	public void productPageRestoredInANewProcess() {
		StandIn.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EBBrandListDetailActivity.class).putExtra("productId", "1");
		ActivityController<EBBrandListDetailActivity> first = Robolectric.buildActivity(EBBrandListDetailActivity.class, intent).setup();
		StandIn.idleUntil(() -> text(first.get(), R.id.product_name).length() > 0);
		// The ViewPager inside double_list is reached through its private viewPager field, and its
		// id is recorded before the first activity is stopped.
		ViewPager pages = ReflectionHelpers.getField(first.get().findViewById(R.id.double_list), "viewPager");
		Bundle saved = new Bundle();
		first.saveInstanceState(saved).pause().stop();
		// a new process numbers generated view ids from the start again
		ReflectionHelpers.<AtomicInteger>getStaticField(View.class, "sNextGeneratedId").set(pages.getId());
		// setup(saved) builds a new activity from the saved bundle, like a restore after the
		// process was killed.
		ActivityController<EBBrandListDetailActivity> restored = Robolectric.buildActivity(EBBrandListDetailActivity.class, intent).setup(saved);
		StandIn.idleUntil(() -> text(restored.get(), R.id.product_name).length() > 0);
		StandIn.settle();
		ListView desc = ReflectionHelpers.<ViewPager>getField(restored.get().findViewById(R.id.double_list), "viewPager").findViewById(R.id.list);
		assertEquals("高保真音质,佩戴舒适", text(desc.getAdapter().getView(0, null, desc), R.id.tv_list));
		// A downward drag from y=10 to y=200. Nothing is asserted on it, so the test fails only if
		// dispatching these events throws.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 200, 0);
		desc.dispatchTouchEvent(down);
		desc.dispatchTouchEvent(up);
	}

	// ---- helpers ----

	/**
	 * A brand store of this test's own (listed under no group or home page) with n products "商品00"..,
	 * each newer than the one before, priced (i*7)%17+1, enabled as given, each with one stock of
	 * count stock (none when stock < 0). Product ids are the store id + "p" + i.
	 */
	private static String store(int n, String enabled, int stock) {
		// Builds the store and its products while holding the state's lock, so the server never
		// sees a store without its products.
		State st = StandIn.server().state;
		synchronized (st) {
			// Ids look like "tb3x12345": the seq counter plus nanoTime modulo 100000.
			String id = "tb" + (++seq) + "x" + System.nanoTime() % 100000;
			st.list("ecstore").add(new Rec().s("StoreID", id).s("Name", id).s("isType", "N").s("TypeId", "none").s("isRecomend", "N"));
			for (int i = 0; i < n; i++) {
				// For i=3 the price is (21%17)+1 = "5.00", and the date is the 4th of October.
				// Dates stay valid while n is at most 31.
				st.list("product").add(new Rec().s("ProductID", id + "p" + i).s("StoreID", id).s("CategoryCode", "").s("ProductName", String.format("商品%02d", i))
						.s("MainPic", st.base + "/Img/seed/p1.png").s("Price", String.format("%d.00", (i * 7) % 17 + 1)).s("OldPrice", "20.00").s("Sales", i)
						.s("ShipCosts", "0.00").s("ProductDesc", "").s("ServiceDesc", "").s("CutDown", "").s("TEL", "").s("IsSaleEnabled", "Y")
						.s("IsEnable", enabled).s("Time", String.format("2014-10-%02d 10:00:00", i + 1)).s("Pics", st.base + "/Img/seed/p1.png"));
				// With stock -1 no stock record is added at all, which is the product page's other
				// out-of-stock case.
				if (stock >= 0)
					st.list("stock").add(new Rec().s("ProductID", id + "p" + i).s("StockID", id + "s" + i).s("StockAttributes", "").s("StockCount", stock));
			}
			return id;
		}
	}

	private static EBBrandListDetailActivity product(String id) {
		// Waits for the product name, the sign that the product's data has been shown.
		EBBrandListDetailActivity p = open(EBBrandListDetailActivity.class, "productId", id);
		StandIn.idleUntil(() -> text(p, R.id.product_name).length() > 0);
		return p;
	}

	private static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras go in as name/value pairs; an odd count throws on the missing value.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity from, Class<?> type) {
		// getNextStartedActivity consumes the intent, so each started activity can be checked
		// once; if none was started, reading its component throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches only the activity's window, so popup views are read through the text(View, int)
		// overload instead.
		return text(a.getWindow().getDecorView(), id);
	}

	private static List<String> texts(ViewGroup root, int id) {
		// One text per direct child of root, such as the store home's menu labels in order.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < root.getChildCount(); i++)
			out.add(text(root.getChildAt(i), id));
		return out;
	}

	/** The product names in the list, row by row, left then right. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Unwrapping the HeaderViewListAdapter skips header and footer views, and each row is
		// built fresh through getView.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			out.add(text(row, R.id.tv_eblist_item_left_name));
			// A row holds up to two products; the right one counts only when visible, so 17
			// products still give 17 names.
			if (row.findViewById(R.id.ly_eblist_right).getVisibility() == View.VISIBLE)
				out.add(text(row, R.id.tv_eblist_item_right_name));
		}
		return out;
	}

	private static View row(ListView list, int row) {
		// Index 0 is the first product row, not a header, and the view is newly built, not taken
		// from the screen.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list);
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		StandIn.settle();
		// The list's scroll listener is called directly with SCROLL_STATE_IDLE after the selection
		// moves to the last item, which is what asks for the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The popup's option with this text. */
	private static TextView option(View root, String label) {
		// Depth-first search. Only a TextView with a tag counts, so a plain label with the same
		// text is passed over; null means no such option.
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString()) && root.getTag() != null)
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = option(((ViewGroup) root).getChildAt(i), label);
				if (t != null)
					return t;
			}
		return null;
	}
}
