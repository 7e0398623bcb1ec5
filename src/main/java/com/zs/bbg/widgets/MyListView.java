/*
 * Turns the list's first header into a pull-to-refresh panel, run by a four-state machine in
 * onTouchEvent. The header's top padding reveals it: -headContentHeight hides it fully and 0 shows
 * it fully. Refresh stays off until setonRefreshListener or setRefreshable(true) is called, and
 * the list leaves REFRESHING only when the caller calls onRefreshComplete after its work ends.
 */
package com.zs.bbg.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.LoadingAnimationDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表。列表自带一个刷新头（位置0），调用者在自己的onScroll里通过setFirstItemIndex告知首个可见行，
 * 只有首行可见时下拉才会开始刷新。
 */
public class MyListView extends ListView {

	private static final int DONE = 0; // 刷新完成或未开始
	private static final int PULL_TO_REFRESH = 1; // 下拉刷新
	private static final int RELEASE_TO_REFRESH = 2; // 松开刷新
	private static final int REFRESHING = 3; // 正在刷新
	private static final int RATIO = 3; // 手指移动距离与头部露出距离之比

	private LinearLayout headView;
	private ImageView headProgressView;
	private TextView headTipsView;
	private TextView headLastUpdatedView;
	private LoadingAnimationDrawable loadingAnim;
	private int headContentHeight;

	private int state = DONE;
	/**
	 * Set once startY holds this gesture's start, so later events cannot move the start point; it
	 * is cleared on UP or CANCEL.
	 */
	private boolean isRecored;
	private int startY;
	/**
	 * Starts at 0, so until the caller first reports a scroll position, any pull counts as
	 * starting at the top.
	 */
	private int firstItemIndex;
	private boolean isRefreshable;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.mylistview_head, null);
		headProgressView = (ImageView) headView.findViewById(R.id.head_progress);
		headTipsView = (TextView) headView.findViewById(R.id.head_tips);
		headLastUpdatedView = (TextView) headView.findViewById(R.id.head_last_updated);
		loadingAnim = new LoadingAnimationDrawable();
		loadingAnim.initAnim(context);
		headProgressView.setImageDrawable(loadingAnim);

		// The header is measured with UNSPECIFIED specs before it is attached, because its height
		// is needed right away to hide it and to set the release threshold.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// 头部默认藏在列表顶部之外
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public void setRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	public int getFirstItemIndex() {
		return firstItemIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press records a start point only when the first row is showing.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// Otherwise the start is taken on the first MOVE that finds the list at the top,
				// so a gesture that scrolls the list down to row 0 can turn into a pull.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Finger travel is divided by RATIO with integer division. With a 150 px
					// header, 300 px of travel gives pull 100 (still PULL_TO_REFRESH), and 450 px
					// gives pull 150, which reaches RELEASE_TO_REFRESH.
					int pull = (tempY - startY) / RATIO;
					if (state == DONE) {
						if (pull > 0) {
							changeHeadState(PULL_TO_REFRESH);
						}
					} else if (state == PULL_TO_REFRESH) {
						// Holds the list on its first row, so the growing header is not scrolled
						// away during the drag.
						setSelection(0);
						if (pull >= headContentHeight) {
							changeHeadState(RELEASE_TO_REFRESH);
						} else if (pull <= 0) {
							changeHeadState(DONE);
						}
					} else if (state == RELEASE_TO_REFRESH) {
						setSelection(0);
						if (pull < headContentHeight && pull > 0) {
							changeHeadState(PULL_TO_REFRESH);
						} else if (pull <= 0) {
							changeHeadState(DONE);
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// A padding of pull - headContentHeight shows pull pixels of the header:
						// pull 50 with a 150 px header gives -100, so 50 px show. Past the
						// threshold the padding turns positive and the header stretches.
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL_TO_REFRESH) {
					changeHeadState(DONE);
				} else if (state == RELEASE_TO_REFRESH) {
					// Only a release in RELEASE_TO_REFRESH starts a refresh. The header then stays
					// open and the state stays REFRESHING, so later moves are ignored until
					// onRefreshComplete.
					changeHeadState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				isRecored = false;
				break;
			}
		}
		// The list always gets the event as well, so normal scrolling and item clicks keep working
		// alongside the header.
		return super.onTouchEvent(event);
	}

	/**
	 * 刷新结束，收起刷新头并记下更新时间
	 */
	public void onRefreshComplete() {
		// Hides the header, then stamps the current time to the minute using the default time
		// zone.
		changeHeadState(DONE);
		headLastUpdatedView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	private void changeHeadState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			headTipsView.setText("下拉刷新");
			loadingAnim.stop();
			break;
		case RELEASE_TO_REFRESH:
			headTipsView.setText("松开刷新");
			// Only the text changes here; the padding is still driven by the MOVE handler.
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			headTipsView.setText("正在刷新...");
			loadingAnim.start();
			break;
		// DONE, or any other value, hides the header again and stops the animation.
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			headTipsView.setText("下拉刷新");
			loadingAnim.stop();
			break;
		}
	}
}
