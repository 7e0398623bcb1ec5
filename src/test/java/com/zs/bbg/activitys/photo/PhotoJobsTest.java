/*
 * Opens PhotoViewPagerActivity on three picture addresses, starting at index 1, and checks the
 * page counter, the top bar that hides on a timer, a swipe to the next picture and the back
 * button. Time advances only through the main looper's idleFor, so the bar's hiding can be pinned
 * to a window.
 */
package com.zs.bbg.activitys.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pictures full screen (PhotoViewPagerActivity), as a product page or a topic opens them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

	@Test
	public void swipeThroughPicturesWithABarThatHides() {
		String base = StandIn.server().state.base;
		String[] pictures = { base + "/Img/seed/p1.png", base + "/Img/seed/p1b.png", base + "/Img/seed/p4.png" };
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewPagerActivity.class)
				.putExtra("imagePath", pictures).putExtra("pagePosition", 1);
		PhotoViewPagerActivity screen = Robolectric.buildActivity(PhotoViewPagerActivity.class, intent).setup().get();
		TextView count = (TextView) screen.findViewById(R.id.tv_pager_size);
		View bar = screen.findViewById(R.id.ry_viewpager_top);
		assertEquals("2/3", count.getText().toString());
		// The bar is still visible after 2.9 s and gone by 3.1 s, which places its hide delay
		// between the two.
		idle(2900);
		assertEquals(View.VISIBLE, bar.getVisibility());
		idle(200);
		assertEquals(View.GONE, bar.getVisibility());

		// a swipe to the left shows the bar again and the next picture; 3 s after it the bar hides
		long t = SystemClock.uptimeMillis();
		// The swipe goes down at x 280, makes five moves of 50 px each, and lifts at x 30, 60 ms
		// after it started. That is 250 px leftward, enough to turn to the third picture.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 200, 0));
		// A touch down alone brings the bar back.
		assertEquals(View.VISIBLE, bar.getVisibility());
		for (int i = 1; i <= 5; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 280 - 50 * i, 200, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 30, 200, 0));
		assertEquals("3/3", count.getText().toString());
		idle(2900);
		assertEquals(View.VISIBLE, bar.getVisibility());
		idle(200);
		assertEquals(View.GONE, bar.getVisibility());

		screen.findViewById(R.id.iv_back).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Advances the main looper's clock by ms and runs every message due within that time.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
