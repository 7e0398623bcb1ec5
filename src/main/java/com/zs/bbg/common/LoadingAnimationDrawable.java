/*
 * Loading animation made from drawables loading_1 to loading_12, looked up by name, 50 ms each, so
 * one 600 ms cycle repeats without end.
 */
package com.zs.bbg.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public class LoadingAnimationDrawable extends AnimationDrawable {

	/**
	 * 加载帧动画
	 */
	public void initAnim(Context context) {
		for (int i = 1; i <= 12; i++) {
			int id = context.getResources().getIdentifier(
					"loading_" + i,
					"drawable", context.getPackageName());
			Drawable d = context.getResources().getDrawable(id);
			addFrame(d, 50);
		}
		setOneShot(false);
	}
}
