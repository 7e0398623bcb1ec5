/*
 * Tests the order screens (MyOrdersActivity, OrdersDetailActivity and PayWayActivity) against
 * orders kept in the StandIn server. StandIn.shopper places orders built by buy, orders(u) reads
 * them back, and the server's paid and ship move an order forward before any screen opens. The
 * screens load their data asynchronously, so open and detail wait with StandIn.idleUntil until
 * rows or a state text appear. Assertions then read texts with StandIn.texts and with the
 * CartJobsTest helpers. Status changes made by a screen are checked on the Rec objects obtained
 * earlier, without fetching them again.
 */
package com.zs.bbg.activitys.order;

import static com.zs.bbg.activitys.shoppingcart.CartJobsTest.all;
import static com.zs.bbg.activitys.shoppingcart.CartJobsTest.withText;
import static com.zs.bbg.activitys.shoppingcart.ChargeJobsTest.ADDRESS;
import static com.zs.bbg.activitys.shoppingcart.ChargeJobsTest.orders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.zs.bbg.R;
import com.zs.bbg.StandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.State.Rec;

/** My orders, one order, paying. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	@Before
	public void tallScreen() {
		// A tall screen qualifier makes the list lay out enough rows for getChildAt and for
		// scrolling to the end.
		RuntimeEnvironment.setQualifiers("+h1500dp");
	}

	/** All orders or those of one status, with badges; a row opens the order; none → "暂无数据". */
	@Test
	public void listsMyOrders() {
		// Three orders are placed, and the steps below leave order 0 waiting for payment, order 1
		// waiting for shipping and order 2 waiting for receipt.
		String u = StandIn.shopper(ADDRESS + "Y", buy(1, 101), buy(2, 202), buy(5, 501));
		List<Rec> o = orders(u);
		StandIn.server().paid(o.get(1).g("ID"), "支付宝");
		StandIn.server().paid(o.get(2).g("ID"), "支付宝");
		StandIn.server().ship(o.get(2).g("ID"));
		MyOrdersActivity list = open(null);
		assertTrue(StandIn.texts(list).containsAll(List.of("我的订单", "待收货", "商务衬衫", "待发货", "蓝牙音箱", "待付款", "入耳式耳机")));
		ListView rows = list.findViewById(R.id.order_list);
		// The test expects the row at position 1 to be order 2. Its id is passed under the key
		// "ordrderId", spelled as the detail screen reads it.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(OrdersDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(o.get(2).g("ID"), detail.getStringExtra("ordrderId"));

		// The status "WaitForPay" shows only unpaid orders, so the shipped item is absent.
		MyOrdersActivity toPay = open("WaitForPay");
		assertEquals("待付款", ((TextView) toPay.findViewById(R.id.center_view)).getText().toString());
		assertTrue(StandIn.texts(toPay).contains("入耳式耳机"));
		assertFalse(StandIn.texts(toPay).contains("蓝牙音箱"));

		// A new shopper has no orders, so the list shows its empty image instead of rows.
		StandIn.shopper();
		MyOrdersActivity none = open(null);
		StandIn.idleUntil(() -> none.findViewById(R.id.iv_order_null).getVisibility() == View.VISIBLE);
	}

	/** A second page when the list is scrolled to its end: 21 orders show 21 rows. */
	@Test
	public void loadsMoreOrdersOnScroll() {
		String u = StandIn.shopper(ADDRESS + "Y", buy(1, 101));
		// The server's state is locked while 20 copies of the first order are added, each with its
		// own sub-records. The copies get the ids first id + "01" through first id + "020", for 21
		// orders in all.
		synchronized (StandIn.server().state) {
			Rec first = orders(u).get(0);
			for (int i = 1; i <= 20; i++) {
				Rec copy = new Rec();
				copy.putAll(first);
				copy.subs.putAll(first.subs);
				StandIn.server().state.orders.add(copy.s("ID", first.g("ID") + "0" + i));
			}
		}
		MyOrdersActivity list = open(null);
		ListView rows = list.findViewById(R.id.order_list);
		// The first page shows 20 rows, not counting header or footer views.
		assertEquals(20, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		rows.setSelection(rows.getCount() - 1);
		all(list, 0);
		// The scroll listener is called directly with an idle state while the last row is
		// selected. That is what asks for the next page, which brings the count to 21.
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandIn.idleUntil(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 21);
	}

	/** Pay, abandon or receive from the list. */
	@Test
	public void paysAbandonsOrReceivesFromTheList() {
		String u = StandIn.shopper(ADDRESS + "Y", buy(1, 101), buy(2, 202));
		List<Rec> o = orders(u);
		StandIn.server().paid(o.get(1).g("ID"), "支付宝");
		StandIn.server().ship(o.get(1).g("ID"));
		MyOrdersActivity list = open(null);
		View root = list.getWindow().getDecorView();
		// Only order 0 is unpaid, so the single "付款" button belongs to it and starts
		// PayWayActivity with its id under "orderId".
		withText(root, "付款").performClick();
		Intent pay = shadowOf(list).getNextStartedActivity();
		assertEquals(PayWayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(o.get(0).g("ID"), pay.getStringExtra("orderId"));

		withText(root, "确认收货").performClick();
		StandIn.idleUntil(() -> StandIn.texts(list).contains("交易成功"));
		// Confirming receipt of the shipped order sets its server status to "Finish".
		assertEquals("Finish", o.get(1).g("Status"));
		StandIn.settle();
		withText(root, "放弃购买").performClick();
		StandIn.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Abandoning removes the unpaid order from the server, so the shopper's order count drops
		// from 2 to 1.
		assertEquals(1, orders(u).size());
		StandIn.idleUntil(() -> !StandIn.texts(list).contains("入耳式耳机"));
	}

	/** An unpaid order and a paid, shipped one, in detail. */
	@Test
	public void showsOneOrder() {
		// Invoice fields are added to the first order's query string, so the detail shows an
		// invoice title and content.
		String u = StandIn.shopper(ADDRESS + "Y", buy(1, 101) + "&IsNeedInvoice=Y&InvoiceType=Company&InvoiceTitle=ACME&InvoiceContent=Books",
				buy(2, 202));
		List<Rec> o = orders(u);
		List<String> t = StandIn.texts(detail(o.get(0).g("ID")));
		assertTrue(t.toString(), t.containsAll(List.of("交易状态：待付款", "Li", "13800000000", "广东省深圳市福田区", "Road1", "入耳式耳机", "免运费", "99.00",
				"发票抬头：ACME", "发票内容：Books", "商品订单号：" + o.get(0).g("Code"), "客服电话：0755-88881002")));
		// An unpaid order has no payment number yet.
		assertFalse(t.toString(), t.toString().contains("支付订单号"));

		StandIn.server().paid(o.get(1).g("ID"), "支付宝");
		StandIn.server().ship(o.get(1).g("ID"));
		t = StandIn.texts(detail(o.get(1).g("ID")));
		assertTrue(t.toString(), t.containsAll(List.of("交易状态：待收货", "蓝牙音箱", "10.00元", "209.00", "支付订单号(支付宝)：P" + o.get(1).g("Code"),
				"物流公司：示例快递", "物流单号：SF" + o.get(1).g("Code"))));
	}

	/** Pay, cancel or receive from the detail page. */
	@Test
	public void paysCancelsOrReceivesFromTheDetail() {
		String u = StandIn.shopper(ADDRESS + "Y", buy(1, 101), buy(2, 202));
		List<Rec> o = orders(u);
		OrdersDetailActivity unpaid = detail(o.get(0).g("ID"));
		unpaid.findViewById(R.id.bt_orderdetail_waitforpay_yes).performClick();
		assertEquals(o.get(0).g("ID"), shadowOf(unpaid).getNextStartedActivity().getStringExtra("orderId"));
		// The "no" button cancels the order: the screen finishes and the order disappears from the
		// server.
		unpaid.findViewById(R.id.bt_orderdetail_waitforpay_no).performClick();
		StandIn.idleUntil(unpaid::isFinishing);
		assertEquals(1, orders(u).size());

		StandIn.server().paid(o.get(1).g("ID"), "银联");
		StandIn.server().ship(o.get(1).g("ID"));
		OrdersDetailActivity shipped = detail(o.get(1).g("ID"));
		shipped.findViewById(R.id.bt_orderdetail_waitforreceive_yes).performClick();
		StandIn.idleUntil(shipped::isFinishing);
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Finish", o.get(1).g("Status"));
	}

	/** Alipay answers cancelled, then paid: each result is shown and reported; the order stays unpaid until the provider's notice. */
	@Test
	public void paysWithAlipay() {
		String u = StandIn.shopper(ADDRESS + "Y", buy(1, 101));
		Rec o = orders(u).get(0);
		PayWayActivity pay = Robolectric.buildActivity(PayWayActivity.class, new Intent().putExtra("orderId", o.g("ID"))).setup().get();
		// By default AliPay answers with RESULT_CANCELLED. The screen finishes, shows the cancel
		// text and reports "6001", while the order keeps status "WaitForPay".
		pay.findViewById(R.id.button1).performClick();
		StandIn.idleUntil(pay::isFinishing);
		assertEquals("用户中途取消支付操作", ShadowToast.getTextOfLatestToast());
		StandIn.idleUntil(() -> "6001".equals(o.g("PayReport")));
		assertEquals(List.of("支付宝", "WaitForPay"), List.of(o.g("PayChanel"), o.g("Status")));

		AliPay.setResultForTests("resultStatus={9000};memo={};result={}");
		try {
			PayWayActivity paid = Robolectric.buildActivity(PayWayActivity.class, new Intent().putExtra("orderId", o.g("ID"))).setup().get();
			paid.findViewById(R.id.button1).performClick();
			StandIn.idleUntil(paid::isFinishing);
			assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
			StandIn.idleUntil(() -> "9000".equals(o.g("PayReport")));
		} finally {
			// The cancelled answer is put back even if an assertion fails, so other tests see the
			// default.
			AliPay.setResultForTests(AliPay.RESULT_CANCELLED);
		}
	}

	/** UnionPay's plugin is missing: nothing is paid or reported. */
	@Test
	public void paysWithUnionPay() {
		String u = StandIn.shopper(ADDRESS + "Y", buy(1, 101));
		Rec o = orders(u).get(0);
		PayWayActivity pay = Robolectric.buildActivity(PayWayActivity.class, new Intent().putExtra("orderId", o.g("ID"))).setup().get();
		// The UnionPay button only records the channel. The screen stays open and the order has no
		// status change and no report.
		pay.findViewById(R.id.button2).performClick();
		StandIn.idleUntil(() -> "银联".equals(o.g("PayChanel")));
		StandIn.settle();
		assertFalse(pay.isFinishing());
		assertEquals(List.of("WaitForPay", ""), List.of(o.g("Status"), o.g("PayReport")));
	}

	/**
	 * Builds the query for placing one unit of a product from a stock without an invoice or
	 * points. Callers may add more fields after it, as the invoice test does.
	 */
	private static String buy(int product, int stock) {
		return "method=EC.Customer.Orders.Add&Count=1&IsNeedInvoice=N&UsePoints=N&ProductId=" + product + "&StockID=" + stock;
	}

	/**
	 * A null status lists all orders. The helper waits until either status views or the empty
	 * image appear, then settles the remaining background work.
	 */
	private static MyOrdersActivity open(String status) {
		MyOrdersActivity list = Robolectric.buildActivity(MyOrdersActivity.class, new Intent().putExtra("status", status)).setup().get();
		StandIn.idleUntil(() -> !all(list, R.id.status).isEmpty() || list.findViewById(R.id.iv_order_null).getVisibility() == View.VISIBLE);
		StandIn.settle();
		return list;
	}

	private static OrdersDetailActivity detail(String id) {
		// The detail screen is ready once its state text is non-empty, since that is filled from
		// the loaded order.
		OrdersDetailActivity d = Robolectric.buildActivity(OrdersDetailActivity.class, new Intent().putExtra("ordrderId", id)).setup().get();
		StandIn.idleUntil(() -> ((TextView) d.findViewById(R.id.tv_ordersdetail_state)).getText().length() > 0);
		all(d, 0);
		return d;
	}
}
