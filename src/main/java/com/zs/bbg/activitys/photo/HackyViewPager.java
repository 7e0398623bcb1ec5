/*
 * A ViewPager whose intercept check returns false when the superclass throws
 * IllegalArgumentException, so the touch stays with the child view instead of crashing.
 */
package com.zs.bbg.activitys.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager与可缩放的PhotoView一起使用时，多指手势会让ViewPager.onInterceptTouchEvent抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉它。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
