/*
 * Covers delivery addresses end to end: the list, the detail screen, the add and edit form, the
 * province, city and district picker, and choosing an address for an order. Each test seeds a
 * shopper through StandIn, builds the activity with Robolectric and waits on idleUntil for the
 * load. It then checks screen text, the intents started and the server's address records, which it
 * reads through address(). The next helper consumes each started intent and asserts its target, so
 * started screens must be taken in the order they were started.
 */
package com.zs.bbg.activitys.address;

import static com.zs.bbg.activitys.shoppingcart.CartJobsTest.all;
import static com.zs.bbg.activitys.shoppingcart.ChargeJobsTest.ADDRESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.SplashActivity;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.GlobalApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.State.Rec;

/** Delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
	/**
	 * This second address is built from ADDRESS with a URL-encoded name and street and a trailing
	 * N. The screens are expected to show 张三 and Road1#2&A, and the edit intent carries isDefault
	 * N, so the first address, which ends in Y, stays the default.
	 */
	private static final String ZHANG = ADDRESS.replace("Li", "%E5%BC%A0%E4%B8%89").replace("Road1", "Road1%232%26A") + "N";

	/** The list with the default marked, the empty image, adding, opening a row, an error. */
	@Test
	public void listsAddsAndOpensAddresses() {
		StandIn.shopper();
		AddressActivity empty = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// A shopper with no addresses sees the empty image; both the image and the title button
		// open the form in add mode.
		StandIn.idleUntil(() -> empty.findViewById(R.id.iv_address_null).isShown());
		empty.findViewById(R.id.iv_address_null).performClick();
		assertEquals("add", next(empty, EditAddressActivity.class).getStringExtra("type"));
		empty.findViewById(R.id.right_view).performClick();
		assertEquals("add", next(empty, EditAddressActivity.class).getStringExtra("type"));

		String u = StandIn.shopper(ADDRESS + "Y", ZHANG);
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		StandIn.idleUntil(() -> all(list, R.id.ly_item_address).size() == 2);
		assertTrue(StandIn.texts(list).containsAll(List.of("收货地址", "Li", "张三", "13800000000", "广东省深圳市福田区", "Road1")));
		// Index 0 is the default and gets the filled tick; index 1 gets the plain tick.
		assertEquals(R.drawable.stores_list_tick_d, shadowOf(all(list, R.id.cb_item_address).get(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.stores_list_tick, shadowOf(all(list, R.id.cb_item_address).get(1).getBackground()).getCreatedFromResId());
		all(list, R.id.ly_item_address).get(1).performClick();
		assertEquals(address(u, 1).g("ID"), next(list, AddressDetailActivity.class).getStringExtra("addressId"));

		((GlobalApplication) list.getApplication()).getUser_2().setAccessToken("stale");
		Robolectric.buildActivity(AddressActivity.class).setup();
		StandIn.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** One address with its area names; edit; make default; delete. */
	@Test
	public void showsEditsDefaultsAndDeletesAnAddress() {
		String u = StandIn.shopper(ADDRESS + "Y", ZHANG);
		// Index 1 is the encoded address, and the detail screen must show it decoded.
		AddressDetailActivity zhang = detail(address(u, 1).g("ID"));
		assertTrue(StandIn.texts(zhang).containsAll(List.of("张三", "13800000000", "广东省深圳市福田区", "Road1#2&A", "518000")));
		zhang.findViewById(R.id.right_view).performClick();
		Intent edit = next(zhang, EditAddressActivity.class);
		// The edit intent carries the address's fields and area ids so the form can be prefilled.
		assertEquals(List.of("edit", "张三", "3", "4", "16", "518000", "N"), List.of(edit.getStringExtra("type"), edit.getStringExtra("name"),
				edit.getStringExtra("ProvinceID"), edit.getStringExtra("CityID"), edit.getStringExtra("DistrictID"),
				edit.getStringExtra("postcode"), edit.getStringExtra("isDefault")));

		zhang.findViewById(R.id.bt_adresstail_address).performClick();
		StandIn.idleUntil(zhang::isFinishing);
		assertEquals("设置默认地址成功", ShadowToast.getTextOfLatestToast());
		// Making 张三 the default flips both flags and leaves the decoded name and street intact on
		// the server.
		assertEquals(List.of("N", "Y", "张三", "Road1#2&A"), List.of(address(u, 0).g("isDefault"), address(u, 1).g("isDefault"),
				address(u, 1).g("Name"), address(u, 1).g("Street")));
		StandIn.settle(); // past the app's one-second cache of the address just loaded
		detail(address(u, 1).g("ID")).findViewById(R.id.bt_adresstail_address).performClick();
		// An address that is already the default must only produce this toast.
		assertEquals("当前地址已为默认地址", ShadowToast.getTextOfLatestToast());

		// Deleting the former default moves 张三 to index 0 and leaves one record.
		AddressDetailActivity li = detail(address(u, 0).g("ID"));
		li.findViewById(R.id.bt_adresstail_delete).performClick();
		StandIn.idleUntil(li::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", address(u, 0).g("Name"));
		assertEquals(1, StandIn.server().state.user(u).sub("Addresses").size());
	}

	/** Add (area from the place located from the launcher, else 北京市北京市东城区) and edit, with the fields check. */
	@Test
	public void addsAndEditsAnAddress() {
		String u = StandIn.shopper();
		EditAddressActivity add = Robolectric.buildActivity(EditAddressActivity.class, new Intent().putExtra("type", "add")).setup().get();
		// With no located place, the form starts on the Beijing fallback area.
		assertEquals("北京市北京市东城区", text(add, R.id.tv_addressedit_area));
		fill(add, "王五", "13700000000", "", "100010");
		add.findViewById(R.id.right_view).performClick();
		// An empty street blocks saving with a toast.
		assertEquals("请完善地址信息", ShadowToast.getTextOfLatestToast());
		fill(add, "王五", "13700000000", "长安街1号", "100010");
		add.findViewById(R.id.right_view).performClick();
		StandIn.idleUntil(add::isFinishing);
		assertEquals("收货地址添加成功", ShadowToast.getTextOfLatestToast());
		// The first address a shopper adds is stored as the default.
		assertEquals(List.of("王五", "长安街1号", "北京市北京市东城区", "Y"),
				List.of(address(u, 0).g("Name"), address(u, 0).g("Street"), address(u, 0).g("Zone"), address(u, 0).g("isDefault")));

		// The launcher screen does the locating; wait until it has saved the district before
		// opening a new form.
		Robolectric.buildActivity(SplashActivity.class).setup();
		StandIn.locate(28.23, 112.94);
		StandIn.idleUntil(() -> "岳麓区".equals(Preferences.getLocationDistrict()));
		EditAddressActivity located = Robolectric.buildActivity(EditAddressActivity.class, new Intent().putExtra("type", "add")).setup().get();
		assertEquals("湖南省长沙市岳麓区", text(located, R.id.tv_addressedit_area));
		located.findViewById(R.id.ry_addressedit_area).performClick();
		// The picker intent is only consumed here and no result comes back, so the area stays the
		// located one.
		next(located, AreaSelectActivity.class);
		fill(located, "Sun", "13600000000", "Road3", "518000");
		located.findViewById(R.id.right_view).performClick();
		StandIn.idleUntil(located::isFinishing);
		assertEquals("湖南省长沙市岳麓区", address(u, 1).g("Zone"));

		// Edit mode prefills the form from extras; district 17 is 南山区, as picksAnArea shows.
		Intent in = new Intent().putExtra("type", "edit").putExtra("addressId", address(u, 1).g("ID")).putExtra("name", "Sun")
				.putExtra("contact", "13600000000").putExtra("address", "Road3").putExtra("postcode", "518000").putExtra("ProvinceID", "3")
				.putExtra("CityID", "4").putExtra("DistrictID", "17").putExtra("isDefault", "N");
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, in).setup().get();
		assertEquals(List.of("修改收货地址", "Sun", "广东省深圳市南山区"), List.of(text(edit, R.id.center_view), text(edit, R.id.et_addressdit_name),
				text(edit, R.id.tv_addressedit_area)));
		((EditText) edit.findViewById(R.id.et_addressdit_address)).setText("Road4 #5&6");
		edit.findViewById(R.id.right_view).performClick();
		StandIn.idleUntil(edit::isFinishing);
		assertEquals("收货地址修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Road4 #5&6", address(u, 1).g("Street"));
		// Editing updates the record in place, so there are still two records.
		assertEquals(2, StandIn.server().state.user(u).sub("Addresses").size());
	}

	/** Province → city → district, back one level, and the names and ids returned. */
	@Test
	public void picksAnArea() {
		StandIn.server();
		AreaSelectActivity pick = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
		ListView lv = pick.findViewById(R.id.lv_areaselect);
		assertEquals(List.of("北京市", "上海市", "广东省", "湖南省", "广西壮族自治区"), names(lv));
		// Index 2 is 广东省; picking it swaps the list to that province's cities and shows the
		// province name.
		lv.performItemClick(null, 2, 2);
		assertEquals(List.of("广州市", "深圳市", "珠海市"), names(lv));
		assertEquals("广东省", text(pick, R.id.tv_areaselect_province_name));
		lv.performItemClick(null, 1, 1);
		assertEquals(List.of("罗湖区", "福田区", "南山区", "宝安区", "龙岗区"), names(lv));
		// Back from the districts returns one level to the cities instead of closing the picker.
		back(pick);
		assertEquals(List.of("广州市", "深圳市", "珠海市"), names(lv));
		lv.performItemClick(null, 1, 1);
		// Picking 深圳市 and then 南山区 at index 2 finishes the picker with the names and ids of all
		// three levels.
		lv.performItemClick(null, 2, 2);
		assertTrue(pick.isFinishing());
		Intent r = shadowOf(pick).getResultIntent();
		assertEquals(List.of("广东省", "3", "深圳市", "4", "南山区", "17"), List.of(r.getStringExtra("ProvinceName"), r.getStringExtra("ProvinceID"),
				r.getStringExtra("CityName"), r.getStringExtra("CityID"), r.getStringExtra("DistrictName"), r.getStringExtra("DistrictID")));

		AreaSelectActivity leave = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
		((ListView) leave.findViewById(R.id.lv_areaselect)).performItemClick(null, 0, 0);
		back(leave);
		assertEquals(5, names(leave.findViewById(R.id.lv_areaselect)).size());
		// At the province level, back closes the picker.
		back(leave);
		assertTrue(leave.isFinishing());
	}

	/** Choose an address for an order; manage; back with none says so. */
	@Test
	public void choosesAnAddressForAnOrder() {
		String u = StandIn.shopper(ADDRESS + "Y");
		AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
		StandIn.idleUntil(() -> all(select, R.id.ly_item_address).size() == 1);
		select.findViewById(R.id.right_view).performClick();
		next(select, AddressActivity.class);
		ListView lv = select.findViewById(R.id.lv_address);
		// Tapping the address finishes with its fields as the result and isAddress set to Y.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(select.isFinishing());
		Intent r = shadowOf(select).getResultIntent();
		assertEquals(List.of("Y", address(u, 0).g("ID"), "Li", "13800000000", "广东省深圳市福田区", "Road1"), List.of(r.getStringExtra("isAddress"),
				r.getStringExtra("AddressID"), r.getStringExtra("name"), r.getStringExtra("Contact"), r.getStringExtra("Zone"), r.getStringExtra("Street")));

		StandIn.shopper();
		// Leaving with no address, through the title's left button or through the back key, still
		// returns RESULT_OK but with isAddress set to N.
		for (int way = 0; way < 2; way++) {
			ActivityController<AddressSelectActivity> c = Robolectric.buildActivity(AddressSelectActivity.class).setup();
			StandIn.idleUntil(() -> c.get().findViewById(R.id.iv_address_null).isShown());
			if (way == 0)
				c.get().findViewById(R.id.left_view).performClick();
			else
				back(c.get());
			assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
			assertEquals("N", shadowOf(c.get()).getResultIntent().getStringExtra("isAddress"));
		}
	}

	/**
	 * Reads the user's address list under the state's monitor; the index follows the server's
	 * order.
	 */
	private static Rec address(String u, int i) {
		synchronized (StandIn.server().state) {
			return StandIn.server().state.user(u).sub("Addresses").get(i);
		}
	}

	private static AddressDetailActivity detail(String id) {
		AddressDetailActivity d = Robolectric.buildActivity(AddressDetailActivity.class, new Intent().putExtra("addressId", id)).setup().get();
		// The area text is filled only once the load has finished, so it serves as the ready
		// signal.
		StandIn.idleUntil(() -> text(d, R.id.tv_addressedetail_area).length() > 0);
		return d;
	}

	private static Intent next(Activity from, Class<?> to) {
		// getNextStartedActivity removes the intent from the queue, so each call checks the next
		// screen started; if nothing was started, it fails on null.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void fill(Activity form, String name, String contact, String street, String postcode) {
		((EditText) form.findViewById(R.id.et_addressdit_name)).setText(name);
		((EditText) form.findViewById(R.id.et_addressdit_contact)).setText(contact);
		((EditText) form.findViewById(R.id.et_addressdit_address)).setText(street);
		((EditText) form.findViewById(R.id.et_addressdit_postcode)).setText(postcode);
	}

	private static void back(Activity a) {
		// Only a key-down event is dispatched, and no key-up follows.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((com.zs.bbg.vo.AreaVo) lv.getAdapter().getItem(i)).getName());
		return l;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
