/*
 * Shows a user's personal zone with three switchable lists (tracks, activities and points), all
 * filled from XML responses of one NetTools instance. onCreate runs initViews and then initData,
 * which builds the progress dialog, the three backing lists and their adapters, registers the
 * single request callback and asks for the user info first. Every request carries a request code,
 * and the shared onSuccess callback switches on it to parse the response and update the matching
 * list, counters and loading flags. The user info response drives the next load: the first tracks
 * page when tab 0 is shown, or the current tab's data after a pull-to-refresh. Tracks and
 * activities load PageSize items per page when scrolled to their footer, while the points tab
 * reloads whenever it is shown or resumed.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.subject.SubjectDetailActivity;
import com.zs.bbg.activitys.zone.ZoneCardActivity;
import com.zs.bbg.adapters.PersonalActivitiesAdapter;
import com.zs.bbg.adapters.PersonalIntegralAdapter;
import com.zs.bbg.adapters.PersonalSituationAdapter;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.vo.ActivityVo;
import com.zs.bbg.vo.GiftCategoryVo;
import com.zs.bbg.vo.MemberCardVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.SituationVo;
import com.zs.bbg.vo.UserInfoDetail;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalZoneActivity extends BaseActivity {
	/**
	 * Intent extra key naming whose zone to show; friend items in the tracks list also use it when
	 * opening ZoneCardActivity.
	 */
	public static final String INTENT_DATA_USER_NAME = "user_name";
	/**
	 * Request codes passed with each NetTools call and switched on in onSuccess; the two _ADD
	 * codes mark a page after the first, so their responses append to the list instead of
	 * replacing it.
	 */
	private static final int REQUEST_FOR_CMD_GET_USER_INFO = 0;// 获取个人信息
	private static final int REQUEST_FOR_CMD_GET_INTEGRAL_TYPE_INFO = 1;// 获取积分类型
	private static final int REQUEST_FOR_CMD_GET_MEMBER_CARD_INFO = 2;// 获取我的会员卡
	private static final int REQUEST_FOR_CMD_GET_ACTIVITY_LIST = 3;// 获取个人动态
	private static final int REQUEST_FOR_CMD_GET_ACTIVITY_LIST_ADD = 4;// 获取更多个人动态
	private static final int REQUEST_FOR_CMD_GET_SITUATION_LIST = 5;// 获取个人轨迹
	private static final int REQUEST_FOR_CMD_GET_SITUATION_LIST_ADD = 6;// 获取更多个人轨迹

	/**
	 * Items requested per page for both the tracks and the activities lists.
	 */
	private static final int PageSize = 10;
	/**
	 * Taken from the intent extra when present, otherwise from the logged-in user, and sent as
	 * UserName in the user info, tracks and activities requests.
	 */
	public String userName;// 用户名

	/**
	 * Public audio download progress bar and hint text, bound in initViews.
	 */
	public ProgressBar downloadProgressBar; // 下载音频进度条
	public TextView downloadTextView; // 下载音频进度条文本显示框
	private ProgressDialog progressDialog;
	private TextView friendsCount_tvView;// 好友人数
	private MyListView situationList_lvView;// 轨迹列表
	private MyListView activitiesList_lvView;// 动态列表
	private MyListView integralList_lvView;// 积分列表

	/**
	 * Set once a list's first page has been requested, so changeTab does not refetch it on every
	 * switch; situationLoaded is also set by the user info response.
	 */
	private boolean situationLoaded = false;
	private boolean integralLoaded = false;
	private boolean activityLoaded = false;

	/**
	 * 0 is tracks, 1 activities and 2 points; onResume, reflash and the user info response read it
	 * to decide what to record and load.
	 */
	private int currentTab = 0; // 当前显示的选项卡位置

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;

	// 页面数据
	public UserInfoDetail userInfo;// 个人信息明细
	public MemberCardVo memberCard;// 会员卡信息
	private List<SituationVo> situationList;// 轨迹列表
	private List<ActivityVo> activityList;// 动态列表
	private List<GiftCategoryVo> integralList;// 积分列表
	/**
	 * Set by any pull-to-refresh so the next user info response also reloads the current tab's
	 * data; that response clears it again.
	 */
	private boolean isReload = false;
	/**
	 * Set by the scroll listeners when a page request goes out and cleared when that list's
	 * response arrives, so no second page request is sent while one is pending.
	 */
	private boolean isLoading = false;   //加载activitylist时的状态
	private boolean situationIsLoading=false;
	/**
	 * Page counters restart at 0 on pull-to-refresh; the counts hold the server-reported totals
	 * and are compared with list sizes to decide whether more pages exist. Both totals start at 0,
	 * so a scroll to the end before any response reports that all data is loaded.
	 */
	private int activityPageIndex = 0;
	private int activityCount = 0;
	private int situationPageIndex=0;
	private int situationCount=0;

	private PersonalSituationAdapter situationAdapter;
	private PersonalActivitiesAdapter activitiesAdapter;
	private PersonalIntegralAdapter integralAdapter;
	private View footer_view;// 加载更多
	private TextView footView_textView;
	private View activitiesFooter_view;// 动态列表加载更多
	private TextView activitiesFootView_textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData sets adapters on the list views that initViews binds, so the
		// views must be found first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_zone);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back opens TipsMainActivity instead of just finishing.
		case R.id.btn_back:
			Intent intent = new Intent(PersonalZoneActivity.this, TipsMainActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_friend_count:
			// The friend list needs a logged-in user; its web page URL carries that user's access
			// token, the vid and the user name.
			if (app.getUser_2() != null) {
				Intent friendListIntent = new Intent(PersonalZoneActivity.this, CommonWebViewActivity.class);
				friendListIntent.putExtra("url",
						app.getAppConfig().getRestfulServerIP() + "/wap/pages/friend/friendlist.aspx" + "?Access_Token="
								+ app.getUser_2().getAccessToken() + "&vid=" + app.getVID() + "&UserName="
								+ app.getUser_2().getUserName());
				friendListIntent.putExtra("title", "我的好友");
				startActivity(friendListIntent);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		// Stops any media the tracks adapter is playing before the activity leaves the foreground.
		situationAdapter.mediaStop();
		super.onPause();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.tv_friend_count).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		downloadProgressBar = (ProgressBar) this.findViewById(R.id.download_audio);
		downloadTextView = (TextView) this.findViewById(R.id.download_audio_hint);

		situationList_lvView = (MyListView) findViewById(R.id.lv_situation);
		situationList_lvView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh on tracks restarts at page 0 and reloads user info; the tracks
				// themselves are refetched from that response, because currentTab is 0 while this
				// list is shown.
				situationPageIndex=0;
				isReload = true;
				getUserInfo();
			}
		});
		situationList_lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// 第一项为header，本页第一条为banner所以偏移量为2
				if (position > 1) {
					// Position 0 is the header and 1 the banner, so list position 2 maps to
					// situationList index 0; the size check below drops clicks on the footer or
					// past the end.
					position = position - 2;
					// 偏移后的位置在列表大小范围内
					if (situationList.size() > position) {
						// Dispatch on target type: activity actions and comments open
						// SubjectDetailActivity, groups and replies open the web view, both friend
						// events open the other user's card, and check-ins do nothing.
						if ("activityAction".equals(situationList.get(position).getTargetType())) {
							String url = situationList.get(position).getTargetID();
							if (url != null && url.trim().length() > 0) {
								Intent intent = new Intent(PersonalZoneActivity.this, SubjectDetailActivity.class);
								intent.putExtra("url", url);
								// The id is the text after the last "=" in the URL, e.g.
								// "...?id=57" gives "57"; a URL without "=" yields the whole URL.
								String[] urlParts = url.split("=");
								String id = urlParts[urlParts.length - 1];
								intent.putExtra("id", id);
								intent.putExtra("name",situationList.get(position).getName());
								startActivity(intent);
							}
						} else if ("group".equals(situationList.get(position).getTargetType())) {
							// 打开组页面
							String url = situationList.get(position).getTargetID();
							if (url != null && url.trim().length() > 0) {
								Intent intent = new Intent(PersonalZoneActivity.this, CommonWebViewActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
							}
						} else if ("comment".equals(situationList.get(position).getTargetType())) {
							// 跳转到评论的单页
							String url = situationList.get(position).getTargetID();
							if (url != null && url.trim().length() > 0) {
								Intent intent = new Intent(PersonalZoneActivity.this, SubjectDetailActivity.class);
								intent.putExtra("url", url);
								String[] urlParts = url.split("=");
								String id = urlParts[urlParts.length - 1];
								intent.putExtra("id", id);
								intent.putExtra("name",situationList.get(position).getName());
								startActivity(intent);
							}
						} else if ("reply".equals(situationList.get(position).getTargetType())) {
							// 打开回复所在页面
							String url = situationList.get(position).getTargetID();
							if (url != null && url.trim().length() > 0) {
								Intent intent = new Intent(PersonalZoneActivity.this, CommonWebViewActivity.class);
								intent.putExtra("url", url);
								String[] urlParts = url.split("=");
								String id = urlParts[urlParts.length - 1];
								intent.putExtra("id", id);
								intent.putExtra("name",situationList.get(position).getName());
								startActivity(intent);
							}
						} else if ("checkin".equals(situationList.get(position).getTargetType())) {
							// 签到项不做处理
						} else if ("addfriend".equals(situationList.get(position).getTargetType())) {
							// 打开好友名片
							Intent intent = new Intent(PersonalZoneActivity.this, ZoneCardActivity.class);
							// For friend items the target id holds a user name, passed on under
							// INTENT_DATA_USER_NAME.
							intent.putExtra(INTENT_DATA_USER_NAME, situationList.get(position).getTargetID());
							startActivity(intent);
						} else if ("beaddfriend".equals(situationList.get(position).getTargetType())) {
							Intent intent = new Intent(PersonalZoneActivity.this, ZoneCardActivity.class);
							intent.putExtra(INTENT_DATA_USER_NAME, situationList.get(position).getTargetID());
							startActivity(intent);
						}
					}
				}
			}
		});
		// ------------------activity_list listview------------------------------
		activitiesList_lvView = (MyListView) findViewById(R.id.lv_activities);
		activitiesList_lvView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Activities refresh restarts at page 0; the page itself is refetched from the
				// user info response, since isReload is set and tab 1 is current.
				activityPageIndex = 0;
				isReload = true;
				getUserInfo();
			}
		});
		activitiesList_lvView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 第一项为header，位置偏移量为2
						if (position > 1) {
							// Same offset of 2 as the tracks list; the detail page opens with the
							// item's id only when the item has a non-empty detail URL.
							position = position - 2;
							// 偏移后的位置在列表大小范围内
							if (activityList.size() > position) {
								String url = activityList
										.get(position).getDetailUrl();
								if (url != null && url.trim().length() > 0) {
									Intent intent = new Intent(
											PersonalZoneActivity.this,
											SubjectDetailActivity.class);
									intent.putExtra(
											"url",
											url);
									intent.putExtra(
											"id",
											activityList.get(position).getId());
									startActivity(intent);
								}
							}
						}

					}
				});

		footer_view = getLayoutInflater().inflate(R.layout.list_footer, null);
		footView_textView = (TextView) footer_view
				.findViewById(R.id.textview_fotter_text);
		// Hidden until a scroll reaches the end of the list.
		footer_view.setVisibility(View.GONE);

		// The situation and activity lists each get their own footer view from the same layout.
		situationList_lvView.addFooterView(footer_view);// 加载footer_View
		situationList_lvView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when a fling starts or the list settles with the last visible position on
				// the final row, the footer. If all reported items are loaded it shows the done
				// text; otherwise it requests the next page once. E.g. situationCount 25 with 10
				// loaded: page 0 becomes 1 and items 11 to 20 are requested.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& situationList_lvView.getLastVisiblePosition() == situationList_lvView
								.getCount() - 1) {
					if (situationList.size() >= situationCount) {// 如果列表中数据数量大于返回的条目数则不再向下滑
						footView_textView.setText("数据全部加载完毕");
						footer_view.setVisibility(View.VISIBLE);
						return;
					} else {
						if (!situationIsLoading) {
							situationPageIndex+=1;
							getSituaction(situationPageIndex);
							footView_textView.setText("数据正在加载……");
							footer_view.setVisibility(View.VISIBLE);
						}
						// Set even when already true, so further scrolls to the end send nothing
						// until the response clears the flag.
						situationIsLoading = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps MyListView informed of the first visible item on every scroll.
				situationList_lvView.setFirstItemIndex(firstVisibleItem);
			}
		});

		activitiesFooter_view = getLayoutInflater().inflate(R.layout.list_footer, null);
		activitiesFootView_textView = (TextView) activitiesFooter_view
				.findViewById(R.id.textview_fotter_text);
		activitiesFooter_view.setVisibility(View.GONE);
		activitiesList_lvView.addFooterView(activitiesFooter_view);
		activitiesList_lvView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same paging rule as the tracks list, using activityCount, activityPageIndex and
				// isLoading.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					System.out.println("--------------------");

					if (activitiesList_lvView.getLastVisiblePosition() == activitiesList_lvView
							.getCount() - 1) {
						if (activityList.size() >= activityCount) {// 如果列表中数据数量大于返回的条目数则不再向下滑
							activitiesFootView_textView.setText("数据全部加载完毕");
							activitiesFooter_view.setVisibility(View.VISIBLE);
						} else {
							if (!isLoading) {
								activityPageIndex += 1;
								getActivities(activityPageIndex);
								activitiesFootView_textView.setText("数据正在加载……");
								activitiesFooter_view.setVisibility(View.VISIBLE);
							}
							isLoading = true;
						}
					}
					activitiesList_lvView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				activitiesList_lvView.setFirstItemIndex(firstVisibleItem);
			}
		});

		integralList_lvView = (MyListView) findViewById(R.id.lv_integral);
		friendsCount_tvView = (TextView) findViewById(R.id.tv_friend_count);
		friendsCount_tvView.setOnClickListener(this);
		// Points refresh only reloads user info; with isReload set and tab 2 current, that
		// response refetches gift categories and the member card.
		integralList_lvView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isReload = true;
				getUserInfo();
			}
		});
	}

	@Override
	public void onResume() {
		// Records a page-load event for the tab being shown, then reloads its data through
		// reflash.
		switch (currentTab) {
		case 0:// 轨迹
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Zone:tracks",
					app.getVID());
			break;
		case 1:// 活动
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Zone:ActivityList",
					app.getVID());
			break;
		case 2:// 积分
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Zone:MemberPoints",
					app.getVID());
			break;
		}
		reflash();
		super.onResume();
	}

	// 重新加载
	private void reflash() {
		// Only the points tab reloads on resume; tracks and activities keep the pages already
		// loaded.
		switch (currentTab) {
		case 2:
			getIntegralTypeInfo();
			getMemberCardInfo();
			break;
		}
	}

	// 获取人员信息
	private void getUserInfo() {
		// The interface address is followed directly by "&" parameters; the access token and
		// visitor name are added only for a logged-in user.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=User.info.get" + "&vid=" + app.getVID() + "&UserName=" + userName;
		if (app.getUser_2() != null) {
			url += "&Access_Token=" + app.getUser_2().getAccessToken();
			url += "&VisitorUserName=" + app.getUser_2().getUserName();
		}

		netTool.getFromUrl(REQUEST_FOR_CMD_GET_USER_INFO, url, 1, this);
		showProgressDlg();
	}

	private synchronized void showProgressDlg() {
		// Shows the shared dialog only if it is not already up, so overlapping requests share one
		// dialog.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private synchronized void closeProgressDlg() {
		// Null check allows a call before initData has created the dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// 获取会员卡信息
	private void getMemberCardInfo() {
		// Without a logged-in user no request is sent and no dialog is shown.
		if (app.getUser_2() == null) {
			return;
		}
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=User.MemberCard.Get" + "&vid=" + app.getVID()
				+ "&UserName=" + app.getUser_2().getUserName()
				+ "&Access_Token=" + app.getUser_2().getAccessToken();
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_MEMBER_CARD_INFO, url, 1, this);
		showProgressDlg();
	}

	// 获取积分类型
	private void getIntegralTypeInfo() {
		// Gift categories take no user parameters, so this request is the same for every user.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=Gift.Category.get" + "&vid=" + app.getVID();
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_INTEGRAL_TYPE_INFO, url, 0, this);
		showProgressDlg();
	}

	// 从服务器获取个人轨迹
	private void getSituaction(int pageIndex) {
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=User.Dynamics.get" + "&vid=" + app.getVID()
				+ "&UserName=" + userName + "&PageIndex=" + pageIndex + "&PageSize=" + PageSize;
		if (app.getUser_2() != null) {
			url += "&Access_Token=" + app.getUser_2().getAccessToken();
		}
		// Page 0 uses the first-page code so its response replaces the list; later pages use the
		// _ADD code and append.
		if(pageIndex==0){
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_SITUATION_LIST, url, 1, mContext);
		}else{
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_SITUATION_LIST_ADD, url, 1, mContext);
		}
		showProgressDlg();
		
	}

	// 从服务器获取个人动态
	private void getActivities(int pageIndex) {
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml" + "&method=User.Activities.get"
				+ "&vid=" + app.getVID() + "&UserName=" + userName + "&StoreId=0"
				+ "&PageIndex=" + pageIndex + "&PageSize=" + PageSize;
		if (app.getUser_2() != null) {
			url += "&Access_Token=" + app.getUser_2().getAccessToken();
		}

		if (pageIndex == 0) {
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_ACTIVITY_LIST, url, 1, this);
		} else {
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_ACTIVITY_LIST_ADD, url, 1, this);
		}
		showProgressDlg();

	}

	// 初始化异步请求回调接口
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();	
				
				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_USER_INFO:	// 个人信息
					userInfo = parser.parseUserInfoDetail(respondStr);
					// Shows the friend count in the header; the friend link and its divider become
					// visible only when the relation is "self", compared case-insensitively.
					friendsCount_tvView.setText("好友("+ userInfo.getFriendsCount() + ")");
					if (userInfo.getRelaction().equalsIgnoreCase("self")) {
						findViewById(R.id.tv_friend_count).setVisibility(View.VISIBLE);
						findViewById(R.id.img_line_v_l).setVisibility(View.VISIBLE);
					}
					// Refreshes all three adapters after user info changes and ends the tracks
					// list's refresh indicator whatever tab is current.
					situationAdapter.notifyDataSetChanged();
					activitiesAdapter.notifyDataSetChanged();
					integralAdapter.notifyDataSetChanged();
					situationList_lvView.onRefreshComplete();
					situationLoaded = true;
					
					// 刷新轨迹
					if (currentTab == 0) {
						getSituaction(0);
					}
					// After a pull-to-refresh on tab 1 or 2, that list's indicator is ended and
					// its data refetched.
					if (isReload) {
						isReload = false;
						switch (currentTab) {
						case 1:
							activitiesList_lvView.onRefreshComplete();
							activityLoaded = true;
							getActivities(0);
							break;
						case 2:
							integralList_lvView.onRefreshComplete();
							integralLoaded = true;
							getIntegralTypeInfo();
							getMemberCardInfo();
							break;
						}
					}
					break;
					
				case REQUEST_FOR_CMD_GET_INTEGRAL_TYPE_INFO:	// 积分类型
					// Replaces the points list with the parsed categories and closes the dialog.
					List<GiftCategoryVo> ls = parser.parseGiftCategory(respondStr);
					integralList.clear();
					integralList.addAll(ls);
					integralAdapter.notifyDataSetChanged();
					closeProgressDlg();
					break;
					
				case REQUEST_FOR_CMD_GET_MEMBER_CARD_INFO:	// 会员卡信息
					memberCard = parser.parseMemberCard(respondStr);// 设置会员卡信息
					// A successful member card response sets the shared Constants flag to bound.
					Constants.isBindMemberCard = true;// 设置常量会员卡绑定状态： 已绑定
					integralAdapter.notifyDataSetChanged();// 重设listview界面
					break;
					
				case REQUEST_FOR_CMD_GET_ACTIVITY_LIST: // 首次获取动态列表
					// Deliberate fall-through: the first page clears the list and then shares the
					// append path with later pages, so both record the server total and clear
					// isLoading.
					activityList.clear();
				case REQUEST_FOR_CMD_GET_ACTIVITY_LIST_ADD: // 加载更多动态列表
					ReturnArrayVo result = parser.parseActivitiesList(respondStr);
					activityCount = result.getCount();
					activityList.addAll(result.getData());
					activitiesAdapter.notifyDataSetChanged();
					closeProgressDlg();
					isLoading=false;
					
					break;
				// 轨迹
				case REQUEST_FOR_CMD_GET_SITUATION_LIST:// 首次轨迹列表
					// Same fall-through as the activities case: clear on the first page, then
					// append and record situationCount.
					situationList.clear();
				case REQUEST_FOR_CMD_GET_SITUATION_LIST_ADD://轨迹列表
					ReturnArrayVo resultForSituation = parser.parseSituationList(respondStr);
					situationCount=resultForSituation.getCount();
					situationList.addAll(resultForSituation.getData());
					situationAdapter.notifyDataSetChanged();
					closeProgressDlg();
					situationIsLoading=false;
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				// Timeouts and errors end all three refresh indicators and close the dialog,
				// whichever request failed.
				situationList_lvView.onRefreshComplete();
				activitiesList_lvView.onRefreshComplete();
				integralList_lvView.onRefreshComplete();
				closeProgressDlg();
				showToast("网络超时");
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				situationList_lvView.onRefreshComplete();
				activitiesList_lvView.onRefreshComplete();
				integralList_lvView.onRefreshComplete();
				closeProgressDlg();
				showToast(errStr);
			}

		};
		netTool.setOnRequestResult(onRequestResult);
	}

	@Override
	protected void initData() {
		// The intent extra wins over the logged-in user; with neither, userName stays null.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null && bundle.containsKey(INTENT_DATA_USER_NAME)) {
			userName = getIntent().getStringExtra(INTENT_DATA_USER_NAME);
		} else {
			if (app.getUser_2() != null) {
				userName = app.getUser_2().getUserName();
			}
		}

		// Spinner shared by all requests; not cancelable, so it stays until a response, timeout or
		// error closes it.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在处理中...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		situationList = new ArrayList<SituationVo>();
		situationAdapter = new PersonalSituationAdapter(this, situationList, this);// 构建listview适配器
		situationList_lvView.setAdapter(situationAdapter);

		activityList = new ArrayList<ActivityVo>();
		activitiesAdapter = new PersonalActivitiesAdapter(mContext, activityList, this);// 构建listview适配器
		activitiesList_lvView.setAdapter(activitiesAdapter);

		integralList = new ArrayList<GiftCategoryVo>();
		integralAdapter = new PersonalIntegralAdapter(this, integralList, this);// 构建listview适配器
		integralList_lvView.setAdapter(integralAdapter);

		netTool = new NetTools(this);
		// The callback is registered before the first request goes out, so its response reaches
		// onSuccess.
		iniNetRequestEvent();
		getUserInfo();
	}

	public void openCard() {
	}

	public void openGiftDetail(String code, String title) {
		// Category code "0" opens nothing; any other code opens the gift list for that category.
		// The URL reads the access token and name from getUser_2, so a logged-in user is expected.
		if (!code.equalsIgnoreCase("0")) {
			Intent intent = new Intent(PersonalZoneActivity.this,
					CommonWebViewActivity.class);
			String url = app.getAppConfig().getRestfulServerIP()
					+ "/wap/pages/gift/list.aspx?Category=" + code
					+ "&vid=" + app.getVID()
					+ "&Access_Token=" + app.getUser_2().getAccessToken()
					+ "&UserName=" + app.getUser_2().getUserName();
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

	// 打开积分兑换记录页面
	public void openIntegralExchangeDetail() {
		Intent intent = new Intent(PersonalZoneActivity.this,
				CommonWebViewActivity.class);
		// Opens the exchange history page with no user parameters in the URL.
		String url = app.getAppConfig().getRestfulServerIP()
				+ "/wap/pages/gift/exchangeHis.aspx";
		intent.putExtra("url", url);
		intent.putExtra("title", "积分兑换记录");
		startActivity(intent);
	}

	// 绑定会员卡
	public void openBindCard() {
		Intent intent = new Intent(PersonalZoneActivity.this,
				CommonWebViewActivity.class);
		// Opens the card-binding web page with no user parameters in the URL.
		String url = app.getAppConfig().getRestfulServerIP()
				+ "/wap/pages/user/BindMemCard.aspx";
		intent.putExtra("url", url);
		intent.putExtra("title", "绑定会员卡");
		startActivity(intent);
	}

	// 头像编辑
	public void openEditUser() {
		Intent intent = new Intent(PersonalZoneActivity.this,CommonWebViewActivity.class);
		// Parameters are lower-case here and appended to the configured portrait-update path; a
		// logged-in user is expected.
		String urlParams = "?vid=" + app.getVID() + "&username=" + app.getUser_2().getUserName()
				+ "&access_token=" + app.getUser_2().getAccessToken();
		String url = app.getAppConfig().getRestfulServerIP()+ app.getAppConfig().getUpdatePortrait() + urlParams;
		intent.putExtra("title", "我的账户");
		intent.putExtra("url", url);
		startActivity(intent);
	}

	
	// 切换当前页面
	public void changeTab(int index) {
		// Shows only the selected list; tracks and activities fetch page 0 on the first visit
		// only, while points refetch on every switch. currentTab is updated last, so onResume and
		// the user info response then follow the new tab.
		switch (index) {
		case 0:// 轨迹
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Zone:tracks",app.getVID());
			activitiesList_lvView.setVisibility(View.GONE);
			integralList_lvView.setVisibility(View.GONE);
			situationList_lvView.setVisibility(View.VISIBLE);
			if (!situationLoaded) {
				situationLoaded = true;
				getSituaction(0);
			}
			break;
		case 1:// 动态
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Zone:ActivityList",app.getVID());
			integralList_lvView.setVisibility(View.GONE);
			situationList_lvView.setVisibility(View.GONE);
			activitiesList_lvView.setVisibility(View.VISIBLE);
			if (!activityLoaded) {
				activityLoaded = true;
				getActivities(0);
			}
			break;
		case 2:// 积分
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Zone:MemberPoints",app.getVID());
			activitiesList_lvView.setVisibility(View.GONE);
			situationList_lvView.setVisibility(View.GONE);
			integralList_lvView.setVisibility(View.VISIBLE);
			getIntegralTypeInfo();
			getMemberCardInfo();
			break;
		}
		currentTab = index;
	}
}
