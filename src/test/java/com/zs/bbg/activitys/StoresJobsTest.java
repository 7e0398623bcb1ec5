/*
 * Drives the store pickers through Robolectric against the StandIn server. It covers the
 * multi-select StoresActivity, opened for gifts or from the home tab, and the single-select
 * SingleStoresActivity. Each test waits for the two province-and-city groups to load, then acts on
 * rows through the tap, ticked and name helpers, which work from the ExpandableListView's packed
 * positions and the adapter's ChildData. Saving is checked by its toast, the finishing state, the
 * result code, the Preferences store-id strings and, for the home store, the server's user record.
 */
package com.zs.bbg.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.vo.ChildData;
import com.zs.bbg.vo.GroupData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing the shop branches (门店) and my home store. */
@RunWith(RobolectricTestRunner.class)
public class StoresJobsTest {

	/** Grouped by province and city; the header ticks all or none; 保存 needs one and writes the 4 store prefs. */
	@Test
	public void choosesSeveralStoresAndSavesThem() {
		StandIn.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoresActivity.class).putExtra("isFrom", "fromGift");
		StoresActivity stores = Robolectric.buildActivity(StoresActivity.class, intent).setup().get();
		ExpandableListView list = (ExpandableListView) stores.findViewById(R.id.layoutExListView);
		StandIn.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Groups come in server order for a gift pick; compare the located-city case below, where
		// the Beijing group moves first.
		assertEquals("广东省 深圳市", ((GroupData) a.getGroup(0)).getName());
		assertEquals("北京市 北京市", ((GroupData) a.getGroup(1)).getName());
		assertEquals("福田店,南山店,王府井店", name(a, 0, 0) + "," + name(a, 0, 1) + "," + name(a, 1, 0));

		// Saving with nothing ticked must only toast, and the back key must not close the screen
		// either.
		stores.findViewById(R.id.right_view).performClick();
		assertEquals("请选择至少一个门店", ShadowToast.getTextOfLatestToast());
		stores.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(stores.isFinishing());

		// Position 0 of the list's flat adapter is the header row; one click ticks every store in
		// both groups, and a second click clears them all.
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(ticked(a, 0, 0) && ticked(a, 0, 1) && ticked(a, 1, 0));
		list.getAdapter().getView(0, null, list).performClick();
		assertFalse(ticked(a, 0, 0) || ticked(a, 0, 1) || ticked(a, 1, 0));
		// Tapping (0,1) twice toggles it back off, which leaves only 福田店 and 王府井店 ticked.
		tap(list, 0, 0);
		tap(list, 0, 1);
		tap(list, 1, 0);
		tap(list, 0, 1);
		assertTrue(ticked(a, 0, 0) && !ticked(a, 0, 1) && ticked(a, 1, 0));

		stores.findViewById(R.id.right_view).performClick();
		assertTrue(stores.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(stores).getResultCode());
		// All four store-id preferences receive the same comma-joined string.
		assertEquals("1,2,4", Preferences.getGiftStoreIds());
		assertEquals("1,2,4", Preferences.getSubjectStoreIds());
		assertEquals("1,2,4", Preferences.getGroupStoreIds());
		assertEquals("1,2,4", Preferences.getFundStoreIds());
		// When opened for gifts, saving returns a result instead of starting another screen.
		assertNull(shadowOf(stores).getNextStartedActivity());
	}

	/** Opened from the home tab before any store is chosen, 保存 keeps the choice, so home no longer opens the chooser. */
	@Test
	public void firstChoiceFromHomeIsKept() {
		StandIn.server();
		EBMainActivity home = Robolectric.buildActivity(EBMainActivity.class).setup().get();
		// peek leaves the intent queued, so the next line can still take it with
		// getNextStartedActivity.
		StandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		StoresActivity stores = Robolectric.buildActivity(StoresActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ExpandableListView list = (ExpandableListView) stores.findViewById(R.id.layoutExListView);
		StandIn.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		tap(list, 1, 0);
		stores.findViewById(R.id.right_view).performClick();
		// The first choice made from home leads on to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(stores).getNextStartedActivity().getComponent().getClassName());
		EBMainActivity again = Robolectric.buildActivity(EBMainActivity.class).setup().get();
		ListView featured = (ListView) again.findViewById(R.id.eb_main_list);
		// A fresh home screen now loads its featured rows and, with a store saved, starts nothing.
		StandIn.idleUntil(() -> featured.getAdapter().getCount() == 5);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** Single select, my located city first; 完成 saves the store here and on the server, then opens login. */
	@Test
	public void choosesMyHomeStore() {
		String me = StandIn.shopper();
		// The located city decides group order, so the Beijing group is expected at index 0.
		Preferences.setLocationCity("北京市");
		SingleStoresActivity single = Robolectric.buildActivity(SingleStoresActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) single.findViewById(R.id.layoutExListView);
		StandIn.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals("北京市 北京市", ((GroupData) a.getGroup(0)).getName());

		single.findViewById(R.id.right_view).performClick();
		assertEquals("请选择至少一个门店", ShadowToast.getTextOfLatestToast());
		single.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(single.isFinishing());

		// This is single select: the second tap replaces the first, so only (0,0) stays ticked.
		tap(list, 1, 1);
		tap(list, 0, 0);
		assertTrue(ticked(a, 0, 0) && !ticked(a, 1, 1));
		single.findViewById(R.id.right_view).performClick();
		// Only the store, subject and fund id preferences are checked for the single pick.
		assertEquals("4", Preferences.getStoreIds());
		assertEquals("4", Preferences.getSubjectStoreIds());
		assertEquals("4", Preferences.getFundStoreIds());
		assertTrue(single.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
		// The server update completes after the screen has closed, so wait for its toast before
		// reading the server state.
		StandIn.idleUntil(() -> "更新信息成功".equals(ShadowToast.getTextOfLatestToast()));
		// Read the shared server state while holding its monitor, the same lock the address and
		// store helpers take.
		synchronized (StandIn.server().state) {
			assertEquals("4", StandIn.server().state.user(me).g("SettedStores"));
		}
	}

	private static void tap(ExpandableListView list, int group, int child) {
		// Converts a group and child index into the list's flat position, so the click goes
		// through the same item-click path as a user tap; no row view is passed.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private static boolean ticked(ExpandableListAdapter a, int group, int child) {
		// Reads the tick flag straight from the adapter's ChildData rather than from a drawn row.
		return ((ChildData) a.getChild(group, child)).isCheck();
	}

	private static String name(ExpandableListAdapter a, int group, int child) {
		return ((ChildData) a.getChild(group, child)).getStrore_name();
	}
}
