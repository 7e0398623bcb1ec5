/*
 * Shows a paged, pull-to-refresh list of activities for the stores the user has chosen. initData
 * joins the stored store ids, or opens the store picker when none are stored. getActivities posts
 * the request, and NetTools answers through the one OnRequestResult built in iniNetRequestEvent.
 * The flags isRefresh and isLoding tell that callback whether a reply replaces the list or is
 * appended to it. pageIndex is raised when a request is sent and lowered again when it fails.
 * onResume starts again from page zero after the store selection changes.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.subject.PostSubjectCommentActivity;
import com.zs.bbg.activitys.subject.SubjectDetailActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.utils.ToolsUtility;
import com.zs.bbg.vo.ActivityVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.StoreVo;
import com.zs.bbg.widgets.MyListView;
import com.zs.bbg.widgets.MyWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult when a list item's comment area opens the
	 * comment screen.
	 */
	public static final int REQUEST_ACTIVITY_COMMENT = 31;

	/**
	 * Set to true by pageGesture once a scroll moves more than 10 pixels left or up; nothing in
	 * this class sets it back to false.
	 */
	private boolean isMove = false;
	/**
	 * Request code that NetTools hands back to the callbacks; onSuccess only acts on this code.
	 */
	private static final int REQUEST_FOR_CMD_GET_ACTIVITY_INFO = 0x008d;

	private List<ActivityVo> activities;

	private TextView titleLabelView;
	private TextView titleLeftView, titleRightView;

	private AsyncImageLoader imageLoader;
	public GestureDetector gesture;

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;

	private MyWebView webview_View;
	private MyListViewAdapter myListViewAdapter;
	private MyListView listview_subject;
	private ImageView nullData_imgView;

	private List<StoreVo> stores;

	private ProgressDialog progressDialog;

	// 用户处理popupWindow显示或隐藏
	private boolean isPopupWindow = false;

	/**
	 * Filled in initViews only when a user is logged in, otherwise left empty.
	 */
	private String urlParams = "";

	/**
	 * Static so other screens can read it; the title-bar store button sets it so that onResume
	 * reloads the list when this screen returns, and onResume clears it.
	 */
	public static boolean isFromSubject = false;

	/**
	 * Set by pull-to-refresh so the callbacks empty the list before using the reply.
	 */
	private boolean isRefresh = false;
	/**
	 * True while a next-page request started by scrolling is pending, so reaching the bottom again
	 * does not send a second request.
	 */
	private boolean isLoding = false; // 是否正在加载数据

	/**
	 * Last parsed reply; its getCount is compared with activities.size() to decide whether more
	 * pages remain.
	 */
	private ReturnArrayVo activityVo;

	private View footer_view;
	private TextView footView_textView;
	/**
	 * Comma-separated store ids, sent as the StoreId form field.
	 */
	private String storesIds = "";
	private int currentIndex;
	private ViewPager vp;
	private ImageView[] dots;

	private int pageSize = 8;
	/**
	 * Index of the next page to request; getActivities sends it and then adds one, so the first
	 * load sends PageIndex=0 and leaves 1.
	 */
	private int pageIndex = 0;
	private int ACT_REQUEST_CODE = 0x0065;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);
		// Cleared here because initData already loads the list; a flag left set would make the
		// first onResume load it a second time.
		Constants.isRefreshSubject = false;
		initViews();
		// Runs after initViews because the callbacks and getActivities use the list, adapter and
		// footer created there.
		initData();
	}

	private void iniNetRequestEvent() {

		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onTimeOut(int requestcode) {
				// Undoes the increment made in getActivities, so the next request asks for the
				// same page again.
				pageIndex = pageIndex - 1;
				if (isLoding) {
					footer_view.setVisibility(View.GONE);
					isLoding = false;
				}
				// A failed refresh leaves an empty list with the placeholder image shown.
				if (isRefresh) {
					listview_subject.onRefreshComplete();
					activities.clear();
					myListViewAdapter.notifyDataSetChanged();
					nullData_imgView.setVisibility(View.VISIBLE);
					isRefresh = false;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The placeholder is clickable, and onClick retries the load from it.
				nullData_imgView.setImageResource(R.drawable.null_data_1);
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_ACTIVITY_INFO:

					// A refresh reply replaces the list by clearing old items first; a paging
					// reply is simply appended.
					if (isRefresh) {
						listview_subject.onRefreshComplete();
						activities.clear();
						isRefresh = false;
					}
					if (isLoding) {
						footer_view.setVisibility(View.GONE);
						isLoding = false;
					}
					activityVo = parser.parseActivitiesList(respondStr);
					activities.addAll(parser.parseActivitiesList(respondStr)
							.getData());
					myListViewAdapter.notifyDataSetChanged();
					// An empty result shows the placeholder; any items hide it.
					if (activities.size() > 0) {
						nullData_imgView.setVisibility(View.INVISIBLE);
					} else {
						nullData_imgView
								.setImageResource(R.drawable.null_data_1);
						nullData_imgView.setVisibility(View.VISIBLE);
					}
					break;
				}

			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				// Same rollback as onTimeOut, so a retry asks for the page that failed.
				pageIndex = pageIndex - 1;
				if (isLoding) {
					footer_view.setVisibility(View.GONE);
					isLoding = false;
				}
				if (isRefresh) {
					listview_subject.onRefreshComplete();
					activities.clear();
					myListViewAdapter.notifyDataSetChanged();
					nullData_imgView.setVisibility(View.VISIBLE);
					isRefresh = false;
				}
				nullData_imgView.setImageResource(R.drawable.null_data_1);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast(errStr);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	@Override
	protected void initData() {

		gesture = new GestureDetector(mContext, pageGesture);
		imageLoader = new AsyncImageLoader(mContext);

		// NetTools must exist before iniNetRequestEvent registers its callback on it.
		netTool = new NetTools(this);
		iniNetRequestEvent();

		// 得到选择的storeID的列表
		if (ToolsUtility.getSubjectStoreIDFromLocal() != null) {
			// Indeterminate and not cancelable; whichever callback fires dismisses it.
			progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
					true, false);
			List<String> storesList = ToolsUtility
					.getSubjectStoreIDFromLocal();
			// Joins the ids with commas, e.g. ["12", "34"] becomes "12,34".
			for (int i = 0; i < storesList.size(); i++) {
				if (i == 0) {
					storesIds = storesList.get(i).toString();
				} else {
					storesIds += "," + storesList.get(i).toString();
				}
			}
			getActivities(storesIds);
		} else {
			/** 跳转到门店选择界面 */
			Intent storesIntent = new Intent(this, StoresActivity.class);
			// No request is sent on this path; onResume loads the list once the picker has set a
			// selection flag.
			startActivity(storesIntent);
		}
	}

	/***
	 * 获取所关注的门店的活动信息，按页请求
	 * 
	 * @param storeIds
	 * 
	 *            门店ID，多个用逗号分开 StoreId
	 */

	private void getActivities(String storeIds) {
		// Paging lives in the query string: with pageSize 8, page 2 sends PageSize=8&PageIndex=2.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=Activities.get" + "&OS=android" + "&vid="
				+ app.getVID() + "&PageSize=" + pageSize + "&PageIndex="
				+ pageIndex + "&isRecomend=N";

		// The user name and access token are added only for a logged-in user.
		if (app.getUser_2() != null) {
			url += "&UserName=" + app.getUser_2().getUserName() + "&"
					+ "Access_Token=" + app.getUser_2().getAccessToken() + "";
		}
		Map<String, String> map = new HashMap<String, String>();
		// Store ids travel as a POST field rather than in the URL; the file map stays empty.
		map.put("StoreId", storesIds);
		Map<String, File> fileMap = new HashMap<String, File>();

		netTool.postFile(REQUEST_FOR_CMD_GET_ACTIVITY_INFO, url, map, fileMap);
		// Raised right after sending; onTimeOut and onError lower it if the request fails.
		pageIndex = pageIndex + 1;
	}

	public GestureDetector.SimpleOnGestureListener pageGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// e1 is the touch-down event, so a positive difference means the finger moved left or
			// up from where it started.
			if ((e1.getX() - e2.getX()) > 10 || e1.getY() - e2.getY() > 10) {
				isMove = true;
			}
			// Returning false leaves the scroll unconsumed, so other views still handle it.
			return false;
		}
	};

	public View.OnTouchListener pageOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gesture.onTouchEvent(event);
		}
	};

	private void openStoreList() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_view:
			// Makes onResume reload the list with the new selection when this screen comes back.
			isFromSubject = true;
			/** 跳转到门店选择界面 */
			Intent storesIntent = new Intent(this, StoresActivity.class);
			storesIntent.putExtra("isFromSubject", isFromSubject);
			startActivity(storesIntent);
			break;
		case R.id.left_view:
			finish();
			break;
		// Tapping the placeholder requests the current page again, reusing the progress dialog if
		// one exists.
		case R.id.img_null_data:
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "Loading...",
						"正在处理...", true, false);
			} else {
				progressDialog.show();
			}
			getActivities(storesIds);
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		titleLabelView = (TextView) findViewById(R.id.center_view);
		titleLabelView.setText("门店活动");
		titleRightView = (TextView) findViewById(R.id.right_view);
		titleRightView.setOnClickListener(this);
		titleRightView.setText("");
		titleRightView.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.stores_choose_other, 0, 0, 0);
		titleLeftView = (TextView) findViewById(R.id.left_view);
		titleLeftView.setOnClickListener(this);
		webview_View = (MyWebView) findViewById(R.id.view_webview);

		// Hidden until the user scrolls to the end, where it shows either a loading message or a
		// prompt to switch stores.
		footer_view = getLayoutInflater().inflate(R.layout.list_footer, null);
		footView_textView = (TextView) footer_view
				.findViewById(R.id.textview_fotter_text);

		footer_view.setVisibility(View.GONE);

		listview_subject = (MyListView) findViewById(R.id.listview_subject);

		// Added before setAdapter below, which older Android versions require for footer views.
		listview_subject.addFooterView(footer_view);

		// 设置下拉刷新的监听
		listview_subject.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh starts again at page zero; the reply then replaces the list.
				pageIndex = 0;
				isRefresh = true;
				footer_view.setVisibility(View.GONE);
				getActivities(storesIds);
			}

		});

		listview_subject.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer row, so this is true when the footer is
					// reached.
					if (listview_subject.getLastVisiblePosition() == (listview_subject
							.getCount() - 1)) {
						// When the reported total equals the rows loaded, there are no more pages;
						// with a total of 20 and 16 loaded, the next page is requested instead.
						if (activityVo != null
								&& activityVo.getCount() == activities.size()) {
							footer_view.setVisibility(View.VISIBLE);
							footView_textView.setText("切换门店，查看更多内容");
						} else if (!isLoding) {
							footer_view.setVisibility(View.VISIBLE);
							footView_textView.setText("正在加载数据……");
							getActivities(storesIds);
							// Blocks further page requests until a callback clears it.
							isLoding = true;
						}
					}
					@SuppressWarnings("unused")
					int tmp = listview_subject.getFirstVisiblePosition();

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes MyListView the first visible row on every scroll.
				listview_subject.setFirstItemIndex(firstVisibleItem);
			}
		});
		nullData_imgView = (ImageView) findViewById(R.id.img_null_data);
		nullData_imgView.setOnClickListener(this);

		activities = new ArrayList<ActivityVo>();
		stores = new ArrayList<StoreVo>();
		myListViewAdapter = new MyListViewAdapter();
		vp = (ViewPager) findViewById(R.id.viewpager);

		listview_subject.setAdapter(myListViewAdapter);

		if (app.getUser_2() != null) {
			urlParams = "?vid=" + app.getVID() + "&username="
					+ app.getUser_2().getUserName() + "&access_token="
					+ app.getUser_2().getAccessToken();
		}
	}

	/**
	 * Reads the shared activities list directly, so each change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activities.size();
		}

		@Override
		public Object getItem(int position) {
			return activities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ActivityVo item;
			SbViewHolder sbViewHolder = null;
			// Inflates a row and caches its child views in a holder once; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				sbViewHolder = new SbViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.ly_activity_listview_item, null);

				sbViewHolder.like_iv_sb = (ImageView) convertView
						.findViewById(R.id.like_iv_sb);

				sbViewHolder.comments_iv_sb = (ImageView) convertView
						.findViewById(R.id.comments_iv_sb);

				sbViewHolder.cover_iv_sb = (ImageView) convertView
						.findViewById(R.id.cover_iv_sb);

				sbViewHolder.status_iv_sb = (ImageView) convertView
						.findViewById(R.id.iv_subject_Status);

				sbViewHolder.ly_comments_sb = (LinearLayout) convertView
						.findViewById(R.id.ly_comments_sb);

				sbViewHolder.title_tv_sb = (TextView) convertView
						.findViewById(R.id.title_sb);

				sbViewHolder.time_tv_sb = (TextView) convertView
						.findViewById(R.id.time_tv_sb);

				sbViewHolder.like_tv_sb = (TextView) convertView
						.findViewById(R.id.like_tv_sb);

				sbViewHolder.comments_tv_sb = (TextView) convertView
						.findViewById(R.id.comments_tv_sb);

				sbViewHolder.store_tv_sb = (TextView) convertView
						.findViewById(R.id.tv_sb_store);
				convertView.setTag(sbViewHolder);
			} else {
				sbViewHolder = (SbViewHolder) convertView.getTag();
			}

			item = activities.get(position);

			// Chooses the status badge by matching the status text exactly.
			if ("将进行".equals(item.getStatus())) {
				sbViewHolder.status_iv_sb
						.setBackgroundResource(R.drawable.subject_going);
			} else if ("进行中".equals(item.getStatus())) {
				sbViewHolder.status_iv_sb
						.setBackgroundResource(R.drawable.subject_ing);
			} else if ("已结束".equals(item.getStatus())) {
				sbViewHolder.status_iv_sb
						.setBackgroundResource(R.drawable.subject_end);
			}

			// Listeners are set on every bind, so each one captures the item now shown in the
			// recycled row; commenting needs a logged-in user, otherwise the login screen opens.
			sbViewHolder.ly_comments_sb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (app.getUser_2() == null) {
						Intent i = new Intent(SubjectActivity.this,
								LoginActivity.class);
						startActivity(i);
					} else {
						Intent intent = new Intent(SubjectActivity.this,
								PostSubjectCommentActivity.class);
						intent.putExtra("id", item.getId());
						startActivityForResult(intent,
								REQUEST_ACTIVITY_COMMENT);
					}
				}
			});

			sbViewHolder.store_tv_sb.setText(item.getStoreName());

			sbViewHolder.title_tv_sb
					.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			sbViewHolder.title_tv_sb.getPaint().setFakeBoldText(true);
			sbViewHolder.title_tv_sb.setText(item.getTitle());

			sbViewHolder.comments_tv_sb.setText(item.getCommentsCount());
			sbViewHolder.like_tv_sb.setText(item.getLikeCount());
			sbViewHolder.time_tv_sb.setText(item.getValidDate());

			// Loads the cover in the background and shows default_picture until it arrives.
			asynLoadImage(imageLoader, listview_subject,
					sbViewHolder.cover_iv_sb, item.getCoverUrl(),
					R.drawable.default_picture);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = item.getDetailUrl();
					// Rows with a blank or missing detail URL ignore taps.
					if (url != null && url.trim().length() > 0) {
						Intent intent = new Intent(SubjectActivity.this,
								SubjectDetailActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("id", item.getId());
						intent.putExtra("name", item.getTitle());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Static so the holder keeps no reference to the activity.
	 */
	protected static class SbViewHolder {
		TextView store_tv_sb, comments_tv_sb, like_tv_sb, time_tv_sb,
				title_tv_sb;
		ImageView cover_iv_sb, status_iv_sb, like_iv_sb, comments_iv_sb;
		LinearLayout ly_comments_sb;
	}

	@Override
	protected void onResume() {
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:ActivityList",
				app.getVID());
		// Reloads from the top when the store picker was opened from here or another screen set
		// the global refresh flag.
		if (isFromSubject || Constants.isRefreshSubject) {
			Constants.isRefreshSubject = false;
			isFromSubject = false;
			listview_subject.setSelection(0);// listView返回顶部
			activities.clear();// 清除listview的数据
			myListViewAdapter.notifyDataSetChanged();
			// 从门店界面返回，需要重新加载门店数据
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "Loading...",
						"正在处理...", true, false);
			} else {
				progressDialog.show();
			}
			footer_view.setVisibility(View.GONE);
			// The ids come from Preferences here, not from the local list initData reads.
			storesIds = Preferences.getSubjectStoreIds();
			pageIndex = 0;
			getActivities(storesIds);
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
