/*
 * Drives SplashActivity and WebDirectStartActivity under Robolectric against the stub server: the
 * first-run guide pager, the one-time welcome system message, the launch image and version answers
 * saved in the "shareUtile" preferences file, the saved location, where a swipe leads, and the
 * update dialog. Swipes are fed to the activity as raw touch events, and the splash moves on only
 * after its update check has answered, so swipeOn repeats the gesture until an activity starts.
 * Tests that change the server's version record restore it in finally blocks so that later tests
 * see the seeded record.
 */
package com.zs.bbg.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.ImMsgVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.State;

/** The splash guide, the update dialog and the second start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/** The splash guide (and the swipe waiting for the update check). */
	@Test
	public void guideAndWelcomeMessageOnlyOnANewAppVersion() {
		State state = StandIn.server().state;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The first-run guide has four pages.
		assertEquals(4, guide.getAdapter().getCount());
		GlobalApplication app = (GlobalApplication) splash.getApplication();
		List<ImMsgVo> system = app.chatDataBase.getSystemMsgData(null, 0, 10);
		// The first start adds exactly one system message, the welcome text.
		assertEquals(1, system.size());
		assertTrue(system.get(0).getMsg().startsWith("亲爱的用户"));
		swipeLeft(splash);
		// A swipe before the update check has answered starts nothing.
		assertNull("no way on before the update check", shadowOf(splash).getNextStartedActivity());
		((SplashActivity.ViewPagerAdapter) guide.getAdapter()).mListViews.get(0).performClick();
		// Tapping the first guide page hides the pager.
		assertEquals(View.INVISIBLE, guide.getVisibility());
		String launch = state.list("launch").get(0).g("AppLaunchScreen");
		// The run is complete once the server's launch image address is saved and the group's
		// new-topic count reads "0".
		StandIn.idleUntil(() -> launch.equals(shareFile(splash).getString("StartImgUrl", ""))
				&& "0".equals(Preferences.getGroupNewTopicNum()));

		// A second start shows no guide and adds no second welcome message.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.viewpager).getVisibility());
		assertEquals(1, app.chatDataBase.getSystemMsgData(null, 0, 10).size());
	}

	/**
	 * The splash saves the located place (the geocoder's answer for the fix); after the first run the
	 * swipe leads to login, or for a logged-in user to the stores (fromSplash).
	 */
	@Test
	public void swipeLeadsByLoginState() {
		StandIn.server();
		// Clearing first run skips the guide, so a swipe can lead on.
		Preferences.setFirstRun(false);
		SplashActivity guest = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After the location fix, the district arrives last, so waiting for it means the province,
		// city and coordinates are saved as well.
		StandIn.locate(22.54, 114.06);
		StandIn.idleUntil(() -> "福田区".equals(Preferences.getLocationDistrict()));
		assertEquals(List.of("广东省", "深圳市", "22.54", "114.06"), List.of(Preferences.getLocationProvince(),
				Preferences.getLocationCity(), Preferences.getLocationLat(), Preferences.getLocationLong()));
		assertEquals(LoginActivity.class.getName(), swipeOn(guest).getComponent().getClassName());
		// A saved account name is enough for the splash to treat the user as logged in.
		Preferences.setAccountName("ta_routing");
		SplashActivity member = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent stores = swipeOn(member);
		assertEquals(StoresActivity.class.getName(), stores.getComponent().getClassName());
		assertEquals("fromSplash", stores.getStringExtra("isFrom"));
	}

	/** A forced update (退出 leaves the app), then an optional one (立即更新 downloads and installs). */
	@Test
	public void newServerVersionOffersTheUpdateOnTheNextStart() {
		State state = StandIn.server().state;
		State.Rec version = state.list("version").get(0);
		Map<String, String> seeded;
		synchronized (state) {
			// A copy of the seeded record, put back in the finally block.
			seeded = new HashMap<String, String>(version);
			version.s("Number", "2.0").s("MustUpdate", "true").s("Note", "修复了若干问题");
		}
		try {
			SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// A start that sees a newer mandatory version only records mustUpdate; no dialog
			// appears until the next start.
			StandIn.idleUntil(() -> shareFile(first).getBoolean("mustUpdate", false));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			synchronized (state) {
				// The next start still shows the forced dialog from the saved flag, while the
				// answer it fetches saves canUpdate true and mustUpdate false for the start after
				// it.
				version.s("MustUpdate", "false");
			}
			StandIn.settle(); // the version answer is cached for a second

			SplashActivity forced = Robolectric.buildActivity(SplashActivity.class).setup().get();
			AlertDialog dialog = latestDialog();
			assertEquals("有可用新版本2.0", shadowOf(dialog).getTitle().toString());
			assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
			assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			// 退出 finishes the screen.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			StandIn.idleUntil(forced::isFinishing);
			StandIn.idleUntil(() -> shareFile(forced).getBoolean("canUpdate", false)
					&& !shareFile(forced).getBoolean("mustUpdate", true));

			SplashActivity optional = Robolectric.buildActivity(SplashActivity.class).setup().get();
			dialog = latestDialog();
			assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			// 立即更新 starts the download; the install intent follows once it completes, and the
			// screen stays open.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StandIn.idleUntil(() -> shadowOf(optional).peekNextStartedActivity() != null);
			Intent install = shadowOf(optional).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertFalse(optional.isFinishing());
		} finally {
			synchronized (state) {
				// putAll writes back the seeded values over the changed fields.
				version.putAll(seeded);
			}
		}
	}

	/** The second start screen shows the guide once, saves the version answer, swipes on to login; a newer version is offered on the next start. */
	@Test
	public void webDirectStartShowsGuideOnceAndSwipesToLogin() {
		State state = StandIn.server().state;
		WebDirectStartActivity start = Robolectric.buildActivity(WebDirectStartActivity.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.viewpager).getVisibility());
		// The guide and its ll layout both show on the first start.
		assertEquals(View.VISIBLE, start.findViewById(R.id.ll).getVisibility());
		String number = state.list("version").get(0).g("Number");
		// Ready once the server's version number and some launch image address are saved.
		StandIn.idleUntil(() -> number.equals(shareFile(start).getString("number", ""))
				&& !shareFile(start).getString("StartImgUrl", "").isEmpty());
		// The saved number equals the server's, so no update is offered.
		assertFalse(shareFile(start).getBoolean("canUpdate", true));
		assertFalse(start.isFinishing()); // the update check (200 ms) leaves the screen while the guide shows
		swipeLeft(start);
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// The swipe to login also finishes this screen.
		assertTrue(start.isFinishing());

		State.Rec version = state.list("version").get(0);
		synchronized (state) {
			version.s("Number", "2.0");
		}
		try {
			WebDirectStartActivity again = Robolectric.buildActivity(WebDirectStartActivity.class).setup().get();
			// The guide shows only once.
			assertEquals(View.INVISIBLE, again.findViewById(R.id.viewpager).getVisibility());
			// This start only records canUpdate; the next one offers the dialog.
			StandIn.idleUntil(() -> shareFile(again).getBoolean("canUpdate", false));
			WebDirectStartActivity offered = Robolectric.buildActivity(WebDirectStartActivity.class).setup().get();
			latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 以后再说
			StandIn.idleUntil(offered::isFinishing);
			assertEquals(LoginActivity.class.getName(), shadowOf(offered).getNextStartedActivity().getComponent().getClassName());
		} finally {
			synchronized (state) {
				version.s("Number", number);
			}
		}
	}

	/** Swipes until the update check has run and the splash moves on; the screen it opens. */
	private static Intent swipeOn(SplashActivity splash) {
		// idleUntil polls this lambda, so each poll swipes again until the update check lets the
		// splash start something.
		StandIn.idleUntil(() -> {
			swipeLeft(splash);
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		return shadowOf(splash).getNextStartedActivity();
	}

	private static SharedPreferences shareFile(Activity a) {
		// The preferences file name is used as it stands.
		return a.getSharedPreferences("shareUtile", Context.MODE_PRIVATE);
	}

	private static AlertDialog latestDialog() {
		// Waits until the newest dialog exists and is showing.
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void swipeLeft(Activity screen) {
		// A leftward swipe at y 400 from x 600 through 350 to 100 over 40 ms, sent to the
		// activity's own onTouchEvent rather than to the pager.
		long t = SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 400, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
	}
}
