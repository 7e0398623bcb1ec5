/*
 * Drives the shopping-cart screen under Robolectric against the StandIn server. Each test seeds a
 * shopper whose cart is filled from add(...) request strings, opens ShoppingCartActivity through
 * open(), clicks views found by all(...), and then checks the screen, the started intents and the
 * server's cart records. open() waits for the first load and then settles, so a later reload in
 * the same test is not answered from the app's cache. all(), walk() and dialog() are shared
 * helpers that ChargeJobsTest also imports. Server records are read while holding the lock on the
 * server's state object.
 */
package com.zs.bbg.activitys.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.brand.EBBrandListDetailActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State.Rec;

/** The cart. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
	/** A screen tall enough to show every row of these lists. */
	@Before
	public void tallScreen() {
		// A tall screen lets every group and child row be laid out. Off-screen rows would be
		// missing from all(), and the index lookups below, such as get(2), assume that all three
		// items are present.
		RuntimeEnvironment.setQualifiers("+h1500dp");
	}

	/** The cart by store with totals and stock notes; ticking; checkout and product page. */
	@Test
	public void viewsTicksAndChecksOutTheCart() {
		// Three items from three stores, with quantities 2, 1 and 1; u is the shopper's user name,
		// used later to read the cart records back.
		String u = StandIn.shopper(add(1, 101, 2), add(4, 402, 1), add(3, 301, 1));
		ShoppingCartActivity cart = open();
		List<String> t = StandIn.texts(cart);
		assertTrue(t.toString(), t.containsAll(List.of("示例数码", "示例服饰", "示例厨电", "入耳式耳机", "商品已下架", "库存紧张，加紧抢货")));
		// Only the tickable items count: one of the three is off the shelf, and its child checkbox
		// at index 2 is disabled. So the settle count is 2 + 1 = 3 units, not 4.
		assertEquals("合计：￥257.0", text(cart, R.id.tv_shoping_cart_total));
		assertEquals("结算(3)", text(cart, R.id.bt_shoping_cart_settling_charge));
		assertFalse(all(cart, R.id.cb_shopping_item_child).get(2).isEnabled());

		// After loading, every enabled item is ticked, so one click on check-all clears them all
		// and the settle button becomes disabled.
		cart.findViewById(R.id.bt_shoping_cart_check_all).performClick();
		assertEquals("结算(0)", text(cart, R.id.bt_shoping_cart_settling_charge));
		assertFalse(cart.findViewById(R.id.bt_shoping_cart_settling_charge).isEnabled());
		// onClick is called directly because performClick on a disabled button does nothing. This
		// shows that the handler itself starts no activity when nothing is ticked.
		cart.onClick(cart.findViewById(R.id.bt_shoping_cart_settling_charge));
		assertNull(shadowOf(cart).getNextStartedActivity());

		// Ticking only the first child (quantity 2) gives 198.0 and a count of 2, so the count is
		// in units and the other tickable item makes up the remaining 59.0 of 257.0.
		all(cart, R.id.cb_shopping_item_child).get(0).performClick();
		assertEquals("合计：￥198.0", text(cart, R.id.tv_shoping_cart_total));
		assertEquals("结算(2)", text(cart, R.id.bt_shoping_cart_settling_charge));
		// Ticking the second store's group adds its one unit: 2 + 1 = 3. The off-shelf item in the
		// other group stays out.
		all(cart, R.id.cb_shopping_cart_item_grouo).get(1).performClick();
		assertEquals("结算(3)", text(cart, R.id.bt_shoping_cart_settling_charge));
		cart.findViewById(R.id.bt_shoping_cart_settling_charge).performClick();
		Intent charge = shadowOf(cart).getNextStartedActivity();
		assertEquals(ShoppingChargeActivity.class.getName(), charge.getComponent().getClassName());
		// The extra is the ticked items' ItemIDs joined by commas, in the order of the server's
		// cart records.
		assertEquals(item(u, 0) + "," + item(u, 1), charge.getStringExtra("shoppingCarItemIds"));

		// Climbs from the name label up to the whole row, the view whose parent is the
		// ExpandableListView, and clicks that row.
		View row = all(cart, R.id.tv_shopping_cart_item_child_name).get(0);
		while (!(row.getParent() instanceof ExpandableListView))
			row = (View) row.getParent();
		row.performClick();
		Intent detail = shadowOf(cart).getNextStartedActivity();
		assertEquals(EBBrandListDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first row is product 1, so the detail screen receives "1" as a string extra.
		assertEquals("1", detail.getStringExtra("productId"));
	}

	/** The quantity dialog keeps the count between 1 and the stock; OK saves it. */
	@Test
	public void changesAQuantityWithinTheStock() {
		// The upper bound comes from the server's stock record, so the test follows whatever stock
		// the seed holds for product 2, stock 201.
		String u = StandIn.shopper(add(2, 201, 1));
		ShoppingCartActivity cart = open();
		// The group's edit button puts its children into edit mode, which shows the quantity
		// button clicked next.
		all(cart, R.id.bt_shopping_cart_item_grouo_editor).get(0).performClick();
		all(cart, R.id.bt_shopping_cart_item_child_size_e).get(0).performClick();
		AlertDialog d = dialog();
		EditText count = d.findViewById(R.id.et_dialog);
		int stock = stock(2, 201);
		// Typing 0 snaps back to 1 at once, minus at 1 stays at 1, 999 snaps to the stock, and
		// plus at the stock stays there. The final minus leaves stock - 1, which OK saves.
		count.setText("0");
		assertEquals("1", count.getText().toString());
		d.findViewById(R.id.bt_dialog_minus).performClick();
		assertEquals("1", count.getText().toString());
		count.setText("999");
		assertEquals(String.valueOf(stock), count.getText().toString());
		d.findViewById(R.id.bt_dialog_add).performClick();
		assertEquals(String.valueOf(stock), count.getText().toString());
		d.findViewById(R.id.bt_dialog_minus).performClick();
		d.findViewById(R.id.bt_dialog_yes).performClick();
		// Waits for the save to be confirmed, then reads the stored Count. The settle text catches
		// up only after the list reloads, hence the second wait.
		StandIn.idleUntil(() -> "修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(stock - 1, cartItem(u, 0).n("Count"));
		StandIn.idleUntil(() -> ("结算(" + (stock - 1) + ")").equals(text(cart, R.id.bt_shoping_cart_settling_charge)));
	}

	/** The spec popup changes an item's colour. */
	@Test
	public void changesAnItemsSpec() {
		String u = StandIn.shopper(add(2, 201, 1));
		ShoppingCartActivity cart = open();
		all(cart, R.id.bt_shopping_cart_item_grouo_editor).get(0).performClick();
		// The select button opens the spec popup as a PopupWindow, which is found through the
		// application shadow once it exists.
		all(cart, R.id.bt_shopping_cart_item_child_select).get(0).performClick();
		StandIn.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Confirming before choosing a colour only shows a toast. Choosing 蓝色 and confirming moves
		// the item to stock id 202.
		pop.findViewById(R.id.bt_pop_eblistdetail_confirm).performClick();
		assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
		withText(pop, "蓝色").performClick();
		pop.findViewById(R.id.bt_pop_eblistdetail_confirm).performClick();
		StandIn.idleUntil(() -> "修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("202", cartItem(u, 0).g("StockId"));
		StandIn.idleUntil(() -> StandIn.texts(cart).contains("蓝色"));
	}

	/** Deleting the last item empties the cart (image shown, tab dot told). */
	@Test
	public void removesAnItem() {
		String u = StandIn.shopper(add(1, 101, 1));
		ShoppingCartActivity cart = open();
		all(cart, R.id.bt_shopping_cart_item_grouo_editor).get(0).performClick();
		// Deletes the only item. The wait ends when the empty-cart image shows, and then the
		// hidden bottom bar and the first broadcast's action are checked.
		all(cart, R.id.bt_shopping_cart_item_child_delete).get(0).performClick();
		StandIn.idleUntil(() -> cart.findViewById(R.id.iv_shoppingcart_null).getVisibility() == View.VISIBLE);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIn.server().state.user(u).sub("Cart").isEmpty());
		assertEquals(View.GONE, cart.findViewById(R.id.shopping_cart_bottom).getVisibility());
		assertEquals("bbg_shoppingcart_data", shadowOf(cart.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	/** The latest dialog other than a progress dialog, once it shows. */
	public static AlertDialog dialog() {
		// ProgressDialog extends AlertDialog, so a loading dialog shown during a request would
		// otherwise be returned in place of the real one.
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Builds a cart-add request query that StandIn.shopper takes to seed the cart. The product,
	 * stock id and count go in unchanged.
	 */
	static String add(int product, int stock, int count) {
		return "method=EC.Customer.ShoppingCar.Item.Add&ProductId=" + product + "&StockID=" + stock + "&Count=" + count;
	}

	private static ShoppingCartActivity open() {
		// setup() creates, starts, resumes and shows the activity. The cart loads later, so the
		// helper waits until the bottom bar shows and at least one child checkbox exists.
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		StandIn.idleUntil(() -> cart.findViewById(R.id.shopping_cart_bottom).getVisibility() == View.VISIBLE
				&& !all(cart, R.id.cb_shopping_item_child).isEmpty());
		// a second load within a second would come from the app's one-second cache
		StandIn.settle();
		return cart;
	}

	private static Rec cartItem(String u, int i) {
		// Reads under the same lock that the other server reads take.
		synchronized (StandIn.server().state) {
			return StandIn.server().state.user(u).sub("Cart").get(i);
		}
	}

	private static String item(String u, int i) {
		return cartItem(u, i).g("ItemID");
	}

	/**
	 * Scans the server's "stock" records for one matching both the product and the stock id. It
	 * throws AssertionError when none matches, so a wrongly seeded test fails at once.
	 */
	private static int stock(int product, int stock) {
		synchronized (StandIn.server().state) {
			for (Rec s : StandIn.server().state.list("stock"))
				if (s.n("ProductID") == product && s.n("StockID") == stock)
					return s.n("StockCount");
		}
		throw new AssertionError("no stock " + stock);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown views with this id, top to bottom, once the list has been laid out. */
	public static List<View> all(Activity a, int id) {
		// Idles the main looper for 100 ms first, so pending layout and adapter work runs before
		// the walk. Callers that pass id 0 use this only for the idle, because unset ids are
		// View.NO_ID (-1) and generated ids are never 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<View> out = new ArrayList<View>();
		walk(a.getWindow().getDecorView(), id, null, out);
		return out;
	}

	public static View withText(View root, String text) {
		List<View> out = new ArrayList<View>();
		walk(root, 0, text, out);
		// Returns the first visible TextView whose text equals text exactly, in walk order. It
		// throws IndexOutOfBoundsException when there is none.
		return out.get(0);
	}

	/**
	 * A depth-first walk that visits a parent before its children, in child-index order, which
	 * gives top-to-bottom order in vertical lists. A view that is not VISIBLE skips its whole
	 * subtree. A non-null text matches by text and ignores id; a null text matches by id.
	 */
	private static void walk(View v, int id, String text, List<View> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (text == null ? v.getId() == id : v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), id, text, out);
	}
}
