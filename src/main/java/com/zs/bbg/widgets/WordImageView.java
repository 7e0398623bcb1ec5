/*
 * Applies each visibility change to itself first, then to the next sibling in its parent, found by
 * child index.
 */
package com.zs.bbg.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片按钮：图片只是占位色块，按钮上的字在布局里紧跟其后、盖在它上面的TextView里。
 * 代码显示、隐藏这个按钮时，那行字跟着显示、隐藏。
 */
public class WordImageView extends ImageView {

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			// Needs a next sibling; with no parent, as before attachment, only this view changes.
			parent.getChildAt(parent.indexOfChild(this) + 1).setVisibility(visibility);
		}
	}
}
