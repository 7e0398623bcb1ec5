/*
 * Shows the list of group sections. On creation it shows a blocking progress dialog, sets up
 * pull-to-refresh and scroll tracking on the list, registers a NetTools result listener, and then
 * requests the section XML. A successful response is parsed off the UI thread into
 * groupSectionList, and a new adapter is then set on the UI thread. Timeouts and errors show a
 * toast, and the empty-data image appears only if nothing has been parsed yet. The title's right
 * view opens the user's opinion page in a web view, or the login screen when nobody is logged in.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.adapters.GroupMainAdapter;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.GroupSectionList;
import com.zs.bbg.widgets.MyListView;

import java.text.SimpleDateFormat;

/**
 * 小组版块列表
 * 
 */
public class GroupMainActivity extends BaseActivity{
	/**
	 * The callbacks match this code; a callback with any other request code falls to default and
	 * does nothing.
	 */
	private final static int REQUEST_FOR_GROUP_INITDATA = 100;
	
	private TextView myOpinionView;
	private MyListView groupMainView;
	private GroupMainAdapter groupMainAdapter;
	/**
	 * Stays null until the first successful parse, and the timeout and error branches test that
	 * null to decide whether the empty-data image shows.
	 */
	private GroupSectionList groupSectionList;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private ImageView nullDataBg;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_main);
		initViews();
		initData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			// getMyOpinionUrl dereferences this same user, so it is only called inside this
			// logged-in branch.
			if (app.getUser_2() != null) {
				Intent intent = new Intent(mContext, CommonWebViewActivity.class);
				intent.putExtra("url", getMyOpinionUrl());
				intent.putExtra("title", "我的观点");
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
		default:
			break;
		}
	}
	/**
	 * Joins the server address, the opinion path, the literal "Group" and the logged-in username
	 * into one string.
	 */
	private String getMyOpinionUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append( app.getAppConfig().getRestfulServerIP()).append(
				app.getAppConfig().getMyOpinion()).append("Group").append("&UserName=").append(app.getUser_2().getUserName());
		return builder.toString();
	}
	protected void initViews() {
		nullDataBg = (ImageView)findViewById(R.id.null_data_bg);
		myOpinionView = (TextView)findViewById(R.id.title_right);
		myOpinionView.setOnClickListener(this);
		groupMainView = (MyListView)findViewById(R.id.listview_group_main);
		groupMainView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				loadListData();
			}
		});
		// Passes the first visible row index to the list on every scroll callback.
		groupMainView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				groupMainView.setFirstItemIndex(firstVisibleItem);
			}
		});
		
	}
	/**
	 * The listener must be registered before loadListData runs so the response has a handler; the
	 * first adapter is built while groupSectionList is still null.
	 */
	protected void initData() {
		showLoading();
		netTool = new NetTools(this);
		groupMainAdapter = new GroupMainAdapter(this, groupSectionList, groupMainView, app);
		groupMainView.setAdapter(groupMainAdapter);
		iniNetRequestEvent();
		loadListData();
	}
	/**
	 * Builds one of four URLs: the username is added only when logged in, and LastTakeTime only
	 * when the stored value is non-null and non-empty. For example, a logged-in user with no
	 * stored time gets the base address plus "&format=xml&method=groups.Sections.get&vid=", the
	 * VID and "&username=" with the name.
	 */
	private void loadListData() {
		String url = "";
		String lastTakeTime = Preferences.getGroupSectionRefreshTime();
		if(app.getUser_2() != null) {
			// LastTakeTime 为最后一次获取的时间，username 为当前登录用户名
			if (lastTakeTime != null && !"".equals(lastTakeTime)) {
				url = app.getAppConfig().getInterFaceAddress() + 
						"&format=xml" + 
						"&method=groups.Sections.get" + 
						"&vid=" +
						app.getVID() + "&username=" + app.getUser_2().getUserName() + "&LastTakeTime=" + lastTakeTime;
			} else {
				url = app.getAppConfig().getInterFaceAddress() + 
						"&format=xml" + 
						"&method=groups.Sections.get" + 
						"&vid=" +
						app.getVID() + "&username=" + app.getUser_2().getUserName();
				System.out.println("url"+url);
			}
			netTool.getFromUrl(REQUEST_FOR_GROUP_INITDATA, url, 1, this);
		} else {
			// LastTakeTime 为最后一次获取的时间
			if (lastTakeTime != null && !"".equals(lastTakeTime)) {
				url = app.getAppConfig().getInterFaceAddress() + 
						"&format=xml" + 
						"&method=groups.Sections.get" + 
						"&vid=" +
						app.getVID() + "&LastTakeTime=" + lastTakeTime;
				System.out.println("url"+url);
			} else {
				url = app.getAppConfig().getInterFaceAddress() + 
						"&format=xml" + 
						"&method=groups.Sections.get" + 
						"&vid=" +
						app.getVID();
				System.out.println("url"+url);
			}
			netTool.getFromUrl(REQUEST_FOR_GROUP_INITDATA, url, 1, this);
		}
	}

	/**
	 * Records a page-load trace on every resume, not only on first creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(GroupMainActivity.this, UserTrace.EventType.PageLoad,
				"App:GroupSection", app.getVID());
	}

	/**
	 * 时间转化为字符串
	 * 
	 * @param time 毫秒
	 * @return 格式化后的时间字符串
	 */
	private String time2Str(long time) {
		// DateFormat.format(Object) takes the long as a Number of milliseconds and renders it as
		// "yyyy-MM-dd HH:mm:ss" in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(time);
	}
	/**
	 * Creates the single listener that handles timeout, success and error for every request made
	 * through netTool.
	 */
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			public void onTimeOut(int requestcode) {
				switch (requestcode) {
				case REQUEST_FOR_GROUP_INITDATA:
					// If an earlier load succeeded, the old list stays visible and only the toast
					// reports the failure.
					if (groupSectionList == null ) {
						nullDataBg.setVisibility(View.VISIBLE);
					} else {
						nullDataBg.setVisibility(View.GONE);
					}
					showToast("网络连接超时,请稍候重试.");
					groupMainView.onRefreshComplete();
					closeLoading();
					break;
				default:
					break;
				}
			}
			public void onSuccess(final int requestcode, final String respondStr) {
				switch (requestcode) {
				case REQUEST_FOR_GROUP_INITDATA:
					nullDataBg.setVisibility(View.GONE);
					// The time is saved only for logged-in users, yet loadListData reads it in
					// both branches; it is taken when the response arrives, before parsing.
					if (app.getUser_2() != null) {
						Preferences.setGroupSectionRefreshTime(time2Str(System
								.currentTimeMillis()));
					}
					// Parsing runs on a worker thread, and the view updates are posted back with
					// runOnUiThread because views may only be touched on the UI thread.
					new Thread(new Runnable() {
						public void run() {
							HWDSAXParser parser = new HWDSAXParser();
							groupSectionList = parser.parseGroupSectionList(respondStr, app);
							runOnUiThread( new Runnable() {
								
								@Override
								public void run() {
									// Replaces the adapter instead of updating the old one, so the
									// list shows only the newly parsed sections.
									groupMainAdapter = new GroupMainAdapter(GroupMainActivity.this, groupSectionList, groupMainView, app);
									groupMainView.setAdapter(groupMainAdapter);
									groupMainView.onRefreshComplete();
									closeLoading();
								}
							});
						}
					}).start();
					break;

				default:
					break;
				}
				
			}
			
			// Handles errors the same way as timeouts, with the same toast text.
			public void onError(int requestcode, int code, String errStr) {
				switch (requestcode) {
				case REQUEST_FOR_GROUP_INITDATA:
					if (groupSectionList == null ) {
						nullDataBg.setVisibility(View.VISIBLE);
					} else {
						nullDataBg.setVisibility(View.GONE);
					}
					showToast("网络连接超时,请稍候重试.");
					groupMainView.onRefreshComplete();
					closeLoading();
					break;

				default:
					break;
				}
				
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}
	/**
	 * Non-cancelable and indeterminate, so only closeLoading removes it; pull-to-refresh reloads
	 * without calling this.
	 */
	private void showLoading() {
		progressDialog = ProgressDialog.show(mContext,
				"Loading...", "正在加载", true, false);	
	}
	private void closeLoading() {
		// Refresh callbacks can arrive after the dialog is already dismissed, so it is dismissed
		// only while showing.
		if ( (progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
