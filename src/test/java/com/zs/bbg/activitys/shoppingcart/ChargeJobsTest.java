/*
 * Drives the checkout screen ShoppingChargeActivity and the invoice form InvoiceNeedActivity
 * against the StandIn server. Tests seed a shopper with ADDRESS requests and cart items, then pass
 * either the cart ItemIDs or buy-now extras in the intent. They wait until the bottom summary has
 * text, which shows the preview has loaded, then click through and check the server's orders,
 * points and cart. Answers from the address picker and the invoice form are fed back with
 * receiveResult. add, all and dialog come from CartJobsTest, and all(a, 0) is used only to idle
 * the looper.
 */
package com.zs.bbg.activitys.shoppingcart;

import static com.zs.bbg.activitys.shoppingcart.CartJobsTest.add;
import static com.zs.bbg.activitys.shoppingcart.CartJobsTest.all;
import static com.zs.bbg.activitys.shoppingcart.CartJobsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.address.AddressSelectActivity;
import com.zs.bbg.activitys.address.EditAddressActivity;
import com.zs.bbg.activitys.order.MyOrdersActivity;
import com.zs.bbg.data.Preferences;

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
import org.robolectric.shadows.ShadowToast;

import stub.server.State.Rec;

/** Checkout and invoice details. */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobsTest {
	@Before
	public void tallScreen() {
		// The same tall-screen qualifier keeps the per-store rows on screen, so all() finds them.
		RuntimeEnvironment.setQualifiers("+h1500dp");
	}

	/**
	 * An address-add request string that ends in isDefault=, so callers append Y or N to decide
	 * whether it becomes the default.
	 */
	public static final String ADDRESS = "method=EC.Customer.DeliveryAddress.Add&ProvinceID=3&CityID=4&DistrictID=16&ReceiverName=Li"
			+ "&Contact=13800000000&Address=Road1&postCode=518000&isDefault=";

	/** The preview of a cart checkout, one order per store. */
	@Test
	public void previewsAndPlacesACartOrderPerStore() {
		// A default address and two items from two different stores. ids(u) joins their ItemIDs
		// the way the cart screen does.
		String u = StandIn.shopper(ADDRESS + "Y", add(1, 101, 1), add(5, 501, 1));
		Intent in = new Intent().putExtra("shoppingCarItemIds", ids(u));
		ShoppingChargeActivity charge = Robolectric.buildActivity(ShoppingChargeActivity.class, in).setup().get();
		StandIn.idleUntil(() -> text(charge, R.id.tv_shopping_charge_bottom).length() > 0);
		// The summary reports 2 items, 268.00 in total and 30.00 off.
		assertEquals("共计：2件商品，268.00元，优惠了30.00元", text(charge, R.id.tv_shopping_charge_bottom));
		assertTrue(shown(charge).containsAll(List.of("示例数码", "示例服饰", "入耳式耳机", "商务衬衫")));
		// Placing the order finishes the screen and opens MyOrdersActivity. The server then holds
		// one order per store (two here), and the cart is empty.
		charge.findViewById(R.id.tv_shoppingcharge_charge).performClick();
		StandIn.idleUntil(() -> charge.isFinishing());
		assertEquals(MyOrdersActivity.class.getName(), shadowOf(charge).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, orders(u).size());
		assertTrue(StandIn.server().state.user(u).sub("Cart").isEmpty());
	}

	/** Error 3210, buy now: no default address → add one (or cancel to close) → preview again → one order. */
	@Test
	public void sendsToAddAnAddressWhenThereIsNoDefaultOne() {
		// The shopper has no address. The buy-now intent carries ProductId, StockID and Count
		// instead of cart item ids.
		String u = StandIn.shopper();
		Intent in = new Intent().putExtra("ProductId", "1").putExtra("StockID", "101").putExtra("Count", "1");
		ShoppingChargeActivity closing = Robolectric.buildActivity(ShoppingChargeActivity.class, in).setup().get();
		// On the first run, the negative button closes the screen. reset() then clears the
		// recorded dialogs, so the next dialog() waits for the new one instead of returning this
		// one.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StandIn.idleUntil(closing::isFinishing);
		ShadowAlertDialog.reset();

		// The controller is kept so the same activity can be paused and resumed once the address
		// exists.
		ActivityController<ShoppingChargeActivity> c = Robolectric.buildActivity(ShoppingChargeActivity.class, in).setup();
		AlertDialog d = dialog();
		assertEquals("您还没有设置默认收货地址，请先设置", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the looper so the activity started by the positive button is recorded before it is
		// read.
		all(c.get(), 0);
		Intent edit = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(EditAddressActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("add", edit.getStringExtra("type"));
		// Fills the add-address form and saves it with the title bar's right button. The form
		// finishes once the save is done.
		EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class, edit).setup().get();
		((EditText) form.findViewById(R.id.et_addressdit_name)).setText("Wang");
		((EditText) form.findViewById(R.id.et_addressdit_contact)).setText("13900000000");
		((EditText) form.findViewById(R.id.et_addressdit_address)).setText("Road2");
		((EditText) form.findViewById(R.id.et_addressdit_postcode)).setText("100000");
		form.findViewById(R.id.right_view).performClick();
		StandIn.idleUntil(() -> form.isFinishing());

		StandIn.settle(); // past the app's one-second cache of the first preview
		// Pausing and resuming makes the screen fetch the preview again, which now shows the new
		// address.
		c.pause().resume();
		StandIn.idleUntil(() -> text(c.get(), R.id.tv_shopping_charge_bottom).length() > 0);
		// One item: 99.00 with 30.00 off.
		assertEquals("共计：1件商品，99.00元，优惠了30.00元", text(c.get(), R.id.tv_shopping_charge_bottom));
		assertTrue(shown(c.get()).contains("Wang  13900000000"));
		c.get().findViewById(R.id.tv_shoppingcharge_charge).performClick();
		StandIn.idleUntil(() -> c.get().isFinishing());
		assertEquals(1, orders(u).size());
		assertEquals("Wang", orders(u).get(0).sub("Address").get(0).g("Name"));
	}

	/** Another address, an invoice and points for a store group; too many points are refused; the order. */
	@Test
	public void setsAddressInvoiceAndPointsForAGroup() {
		// Two addresses, the first as the default and the second, with another name, not. There is
		// one item. Points are set directly on the user record under the lock.
		String u = StandIn.shopper(ADDRESS + "Y", ADDRESS.replace("Li", "Zhao") + "N", add(2, 201, 1));
		synchronized (StandIn.server().state) {
			StandIn.server().state.user(u).s("Points", 500);
		}
		ShoppingChargeActivity charge = Robolectric
				.buildActivity(ShoppingChargeActivity.class, new Intent().putExtra("shoppingCarItemIds", ids(u))).setup().get();
		StandIn.idleUntil(() -> text(charge, R.id.tv_shopping_charge_bottom).length() > 0);
		assertTrue(shown(charge).contains("Li  13800000000"));

		// The address row starts AddressSelectActivity. The test answers with RESULT_OK, the
		// second address's ID and the display extras the row shows.
		all(charge, R.id.ly_shopping_charge_address).get(0).performClick();
		Intent pick = shadowOf(charge).getNextStartedActivity();
		assertEquals(AddressSelectActivity.class.getName(), pick.getComponent().getClassName());
		Rec zhao = StandIn.server().state.user(u).sub("Addresses").get(1);
		shadowOf(charge).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("isAddress", "Y")
				.putExtra("AddressID", zhao.g("ID")).putExtra("name", "Zhao").putExtra("Contact", "13800000000")
				.putExtra("Zone", "广东省深圳市福田区").putExtra("Street", "Road1"));
		assertTrue(shown(charge).contains("Zhao  13800000000"));

		// Ticking the invoice box shows the prompt. Tapping the prompt opens InvoiceNeedActivity,
		// whose company-type answer then appears as title and content on two lines.
		all(charge, R.id.cb_shopping_charge_invoice).get(0).performClick();
		assertEquals("请选择发票信息", text(all(charge, R.id.tv_shopping_charge_invoice).get(0)));
		all(charge, R.id.tv_shopping_charge_invoice).get(0).performClick();
		Intent invoice = shadowOf(charge).getNextStartedActivity();
		assertEquals(InvoiceNeedActivity.class.getName(), invoice.getComponent().getClassName());
		shadowOf(charge).receiveResult(invoice, Activity.RESULT_OK, new Intent().putExtra("isNeedVoice", true)
				.putExtra("invoiceType", "单位").putExtra("companyName", "示例公司").putExtra("invoiceContent", "商品清单"));
		assertEquals("发票抬头：示例公司\n发票内容：商品清单", text(all(charge, R.id.tv_shopping_charge_invoice).get(0)));

		// With 500 points available, ticking uses 100 by default, worth 1.0, so 100 points make
		// one unit. The loop checks n / 100.0 on the same basis.
		assertEquals("使用积分（可用500积分）", text(all(charge, R.id.cb_shopping_charge_points).get(0)));
		all(charge, R.id.cb_shopping_charge_points).get(0).performClick();
		assertEquals("使用100积分，抵扣￥1.0", text(all(charge, R.id.tv_shopping_charge_points_count).get(0)));
		// 600 exceeds the 500 balance, so the server refuses it with 积分不足 and the screen stays
		// open. 150 then succeeds and the screen finishes. The toast is reset each round so that
		// the wait does not see the earlier refusal.
		for (String n : new String[] { "600", "150" }) {
			ShadowToast.reset();
			all(charge, R.id.tv_shopping_charge_points_count).get(0).performClick();
			AlertDialog points = dialog();
			((EditText) shadowOf(points).getView()).setText(n);
			points.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals("使用" + n + "积分，抵扣￥" + Integer.parseInt(n) / 100.0, text(all(charge, R.id.tv_shopping_charge_points_count).get(0)));
			charge.findViewById(R.id.tv_shoppingcharge_charge).performClick();
			AlertDialog confirm = dialog();
			// The confirm message shows the points as a decimal, so n + ".0" is expected.
			assertEquals("您已启用积分抵现，系统将会扣除您" + n + ".0积分，请确认是否执行此操作", shadowOf(confirm).getMessage().toString());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			StandIn.idleUntil(() -> charge.isFinishing() || "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(charge.isFinishing());
		Rec o = orders(u).get(0);
		// The stored order has 单位 stored as Company, and a TotalCost of 207.50 after 1.50 off for
		// 150 points. The balance of 350 shows the refused 600 took nothing.
		assertEquals(List.of("Zhao", "Y", "Company", "示例公司", "商品清单", "150", "207.50"), List.of(o.sub("Address").get(0).g("Name"),
				o.g("IsNeedInvoice"), o.g("InvoiceType"), o.g("InvoiceTitle"), o.g("InvoiceContent"), o.g("UsePointsCount"), o.g("TotalCost")));
		assertEquals(350, StandIn.server().state.user(u).n("Points"));
	}

	/** Too many points on the first of two store groups: the order stops there and says so, and no order is placed. */
	@Test
	public void aRefusedGroupStopsTheCartOrder() {
		// The same two-store cart with 500 points. 600 points on the first store group is more
		// than the balance.
		String u = StandIn.shopper(ADDRESS + "Y", add(1, 101, 1), add(5, 501, 1));
		synchronized (StandIn.server().state) {
			StandIn.server().state.user(u).s("Points", 500);
		}
		ShoppingChargeActivity charge = Robolectric
				.buildActivity(ShoppingChargeActivity.class, new Intent().putExtra("shoppingCarItemIds", ids(u))).setup().get();
		StandIn.idleUntil(() -> text(charge, R.id.tv_shopping_charge_bottom).length() > 0);
		all(charge, R.id.cb_shopping_charge_points).get(0).performClick();
		all(charge, R.id.tv_shopping_charge_points_count).get(0).performClick();
		AlertDialog points = dialog();
		((EditText) shadowOf(points).getView()).setText("600");
		points.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		charge.findViewById(R.id.tv_shoppingcharge_charge).performClick();
		// Confirms the points-use dialog that the charge click opened.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal of the first group stops the whole checkout: no order exists and the screen
		// stays open.
		assertTrue(orders(u).isEmpty());
		assertFalse(charge.isFinishing());
	}

	/** The invoice form's checks, its result and what it remembers. */
	@Test
	public void fillsInInvoiceDetails() {
		// The form checks in this order: title type, then company name, then content. Each missing
		// piece gives its own toast and the form stays open.
		InvoiceNeedActivity form = Robolectric.buildActivity(InvoiceNeedActivity.class).setup().get();
		form.findViewById(R.id.need_invoice).performClick();
		form.findViewById(R.id.complete).performClick();
		assertEquals("请选择发票抬头", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.type_company).performClick();
		form.findViewById(R.id.complete).performClick();
		assertEquals("请输入单位名称", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.company_name_input)).setText("示例公司");
		form.findViewById(R.id.complete).performClick();
		assertEquals("请选择发票内容", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.life_sth).performClick();
		form.findViewById(R.id.complete).performClick();
		// complete finishes with RESULT_OK, isNeedVoice true, type 单位, the company name, and 家居用品
		// as the content chosen by life_sth.
		assertTrue(form.isFinishing());
		Intent r = shadowOf(form).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(List.of("true", "单位", "示例公司", "家居用品"), List.of(String.valueOf(r.getBooleanExtra("isNeedVoice", false)),
				r.getStringExtra("invoiceType"), r.getStringExtra("companyName"), r.getStringExtra("invoiceContent")));

		// A fresh form is already filled with the last company name and content, so complete with
		// no clicks returns the same content.
		InvoiceNeedActivity again = Robolectric.buildActivity(InvoiceNeedActivity.class).setup().get();
		assertEquals("示例公司", text(again.findViewById(R.id.company_name_input)));
		again.findViewById(R.id.complete).performClick();
		assertEquals("家居用品", shadowOf(again).getResultIntent().getStringExtra("invoiceContent"));

		// Choosing no invoice returns false and type 无, and Preferences now records that no
		// invoice is needed.
		InvoiceNeedActivity none = Robolectric.buildActivity(InvoiceNeedActivity.class).setup().get();
		none.findViewById(R.id.no_need_invoice).performClick();
		none.findViewById(R.id.complete).performClick();
		assertFalse(shadowOf(none).getResultIntent().getBooleanExtra("isNeedVoice", true));
		assertEquals("无", shadowOf(none).getResultIntent().getStringExtra("invoiceType"));
		assertFalse(Preferences.getIsNeedInVoice());
	}

	/**
	 * The user's cart ItemIDs in record order, joined by commas. An empty cart gives an empty
	 * string.
	 */
	private static String ids(String u) {
		List<String> l = new ArrayList<String>();
		for (Rec i : StandIn.server().state.user(u).sub("Cart"))
			l.add(i.g("ItemID"));
		return String.join(",", l);
	}

	/**
	 * Scans every order for this user name under the state lock and copies the matches into a new
	 * list, which callers read after the lock is released.
	 */
	public static List<Rec> orders(String u) {
		List<Rec> l = new ArrayList<Rec>();
		synchronized (StandIn.server().state) {
			for (Rec o : StandIn.server().state.orders)
				if (o.g("UserName").equals(u))
					l.add(o);
		}
		return l;
	}

	private static List<String> shown(Activity a) {
		// Idles first, so the texts reflect finished layout and loaded rows.
		all(a, 0);
		return StandIn.texts(a);
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(android.view.View v) {
		return ((TextView) v).getText().toString();
	}
}
