/*
 * Drives the app's screens in sequence by hand. Each screen is built with Robolectric and acted
 * on. next() then reads back the Intent that screen started and builds the following screen from
 * it, so a screen exists only once the test creates it. show() calls StandIn.settle() before
 * printing the visible texts. StandIn.server() is called first because the swipe step reads its
 * state.devices.
 */
package com.zs.bbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.activitys.SingleStoresActivity;
import com.zs.bbg.activitys.SplashActivity;
import com.zs.bbg.activitys.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, run from its launcher as the app itself goes on: the first-run guide and the
 * update check on the splash screen, the swipe on (first run: the home store, then the login
 * screen), "跳过" on to the main screen and each of its tabs. It prints what each screen shows.
 * README: mvn test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void startsFromTheLauncherAndVisitsEveryTab() {
		// The server is set up before the splash screen is built, and the wait below reads its
		// state.devices.
		StandIn.server();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.viewpager).getVisibility());
		// The swipe waits until the server has recorded at least one device, so the splash
		// screen's start-up call has been answered before leaving it.
		StandIn.idleUntil(() -> !StandIn.server().state.devices.isEmpty());
		swipeLeft(splash);
		SingleStoresActivity stores = next(splash);
		StandIn.idleUntil(() -> ((ExpandableListView) stores.findViewById(R.id.layoutExListView))
				.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListView list = (ExpandableListView) stores.findViewById(R.id.layoutExListView);
		list.expandGroup(0);
		show(stores);
		// getPackedPositionForChild(0, 0) packs group 0, child 0, and getFlatListPosition turns
		// that into the flat index performItemClick expects. This index points at the child only
		// because group 0 was expanded just above.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		stores.findViewById(R.id.right_view).performClick();
		LoginActivity login = next(stores);
		show(login);
		login.findViewById(R.id.right_view).performClick();
		MainActivity main = next(login);
		int[] tabs = { R.id.btn_bottom_subject, R.id.btn_bottom_group, R.id.btn_bottom_person,
				R.id.btn_bottom_message, R.id.btn_bottom_fund };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			show(main);
		}
		// No login was made (the login screen was left with its right button), so a tab click has
		// started LoginActivity.
		assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName()
				.endsWith("LoginActivity"));
	}

	private static void show(Activity screen) {
		// Settles pending work first so the printed texts include what the screen has just loaded.
		StandIn.settle();
		System.out.println("[" + screen.getClass().getSimpleName() + "] " + String.join(" | ", StandIn.texts(screen)));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) {
		// This consumes the started Intent. If from started nothing, intent is null and the next
		// line throws a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The unchecked cast is not checked here. If the caller's T does not match the started
			// screen, the ClassCastException appears at the call site.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Turns a missing class into a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	private static void swipeLeft(Activity screen) {
		// All three events share downTime t, 20 ms apart, at a fixed y of 400. x goes 600 → 350 →
		// 100, a 500-pixel drag to the left, so the pager sees a swipe to the next page.
		long t = SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 400, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
	}
}
