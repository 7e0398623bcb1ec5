/*
 * Builds its single child at runtime: a vertical column holding the top view, a row of two tab
 * labels and a ViewPager sized to the remaining screen height. addTopLayout must run first,
 * because it creates every child and sets the fields the other methods read; refreshData then
 * attaches the pages. The tab row and the pager stay in step through the click and page-change
 * listeners. Since the pager is as tall as the screen minus the status bar, title and tabs,
 * scrolling by the top view's height leaves the tab row and pager spanning exactly that area.
 */
package com.zs.bbg.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 商品详情的上下两层：上层是商品信息（topLayout），下层是“商品描述 / 服务说明”两个页签的列表页。
 * 上层露出时由本控件滚动；上层收起后触摸全部交给下层列表，列表在顶部下拉时由宿主调用
 * startScrollView(true) 重新露出上层。
 */
public class DoubleListView extends ScrollView {

	private static final String[] TAB_NAMES = { "商品描述", "服务说明" };

	private FragmentActivity activity;
	private ArrayList<Fragment> fragments;
	private int titleHeight;
	private LinearLayout contentLayout;
	private View topLayout;
	private LinearLayout tabLayout;
	private ViewPager viewPager;

	public DoubleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
	}

	/**
	 * @param topLayout   上层视图
	 * @param activity    提供FragmentManager
	 * @param fragments   下层各页，可在refreshData前再填充
	 * @param titleHeight 标题栏高度，下层页面高度为屏幕可见高度减去它和页签高度
	 */
	public void addTopLayout(View topLayout, FragmentActivity activity,
			ArrayList<Fragment> fragments, int titleHeight) {
		this.topLayout = topLayout;
		this.activity = activity;
		this.fragments = fragments;
		this.titleHeight = titleHeight;

		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(topLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		tabLayout = new LinearLayout(getContext());
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(TAB_NAMES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// viewPager is read only when a tab is clicked, and by then the assignment
					// below has run.
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		contentLayout.addView(tabLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		viewPager = new ViewPager(getContext());
		// FragmentPagerAdapter按容器id放置Fragment
		viewPager.setId(View.generateViewId());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// getPageHeight is called only here, after tabLayout is built, because it measures that
		// row.
		contentLayout.addView(viewPager, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getPageHeight()));
		addView(contentLayout);
		selectTab(0);
	}

	/**
	 * fragments填好后调用，建立下层页面
	 */
	public void refreshData() {
		// Each call makes a new adapter that reads the shared fragments list when pages are
		// created, so the list must hold its pages by then. getCount follows the list size, not
		// the fixed two tab labels.
		viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		// A new adapter starts on page 0, so the tab colours are reset to match.
		selectTab(0);
	}

	/**
	 * @param showTop true露出上层，false收起上层让下层占满
	 */
	public void startScrollView(boolean showTop) {
		if (showTop) {
			smoothScrollTo(0, 0);
		} else {
			// Scrolling to the top view's height hides exactly that view and brings the tab row to
			// the top edge; for example, a 900 px top view gives scrollY 900.
			smoothScrollTo(0, topLayout.getHeight());
		}
	}

	/**
	 * Before addTopLayout runs, topLayout is null and the ScrollView handles touches as usual.
	 * After that, with a 900 px top view, a scrollY of 900 or more sends every gesture to the
	 * children, while 899 still lets this view take a vertical drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 上层已收起时不拦截，让下层列表自己滚动
		if (topLayout != null && getScrollY() >= topLayout.getHeight()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Size changes can arrive before addTopLayout, so resizing is skipped until the pager
		// exists; after that, every size change recomputes the page height.
		if (viewPager != null) {
			viewPager.getLayoutParams().height = getPageHeight();
			viewPager.requestLayout();
		}
	}

	/**
	 * Screen height minus the visible frame's top, the title bar and the tab row, e.g. 1920 - 50 -
	 * 120 - 90 = 1660 px. The tab row is measured with UNSPECIFIED specs because it may not be
	 * laid out yet.
	 */
	private int getPageHeight() {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		tabLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return getResources().getDisplayMetrics().heightPixels - frame.top
				- titleHeight - tabLayout.getMeasuredHeight();
	}

	/**
	 * Colours the tab at position red and all others dark grey; a position outside 0..1 leaves
	 * every tab grey.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			((TextView) tabLayout.getChildAt(i)).setTextColor(i == position ? Color.RED
					: Color.DKGRAY);
		}
	}
}
