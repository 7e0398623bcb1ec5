/*
 * Shows a paged, pull-to-refresh list of groups fetched as XML from the app's interface address,
 * with a drop-down menu that switches between all groups, the user's own groups and
 * server-supplied categories. Every fetch goes through one NetTools instance and one callback,
 * which tells a group page from the category list by its request code. Each page loader records
 * itself in loadUrl, so pull-to-refresh and scroll-to-end paging repeat whichever query ran last
 * with a new pageIndex. Page replies are parsed on a worker thread and merged into the adapter's
 * list on the UI thread, where countSize and currentCountSize decide whether more pages remain.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.adapters.GroupAdapter;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.Category;
import com.zs.bbg.vo.CategoryList;
import com.zs.bbg.vo.Group;
import com.zs.bbg.vo.GroupsList;
import com.zs.bbg.widgets.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupActivity extends BaseActivity {
	/**
	 * Request code for any page of groups; all four page loaders share it, so the callback handles
	 * their replies the same way.
	 */
	public static final int REQUEST_FOR_CMD_INITDATA = 100;
	public static final int REQUEST_FOR_CMD_INITDATA_LIST = 200;//获取分类列表

	private MyListView listView;
	/**
	 * Zero-based page number sent as PageIndex; set to 0 before a fresh query, raised by one
	 * before each next-page fetch, and lowered again when that fetch times out or fails.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private int lineNum = 0;
	private TextView titleLabelView;
	private TextView titleLeftView;
	private ImageButton btn_search;
	private TextView titleRightView;
	
	public GestureDetector gestureDetector = null;
	private GroupsList groupList;
	private GroupAdapter adapter;
	private ArrayList<Group> data;
	private boolean isLoading = false;
	private ProgressDialog progressDialog;
	private AsyncImageLoader imageLoader;
	private TextView footView_textView;
	private View footer_view;

	/**
	 * Total group count from the last parsed page, compared with currentCountSize, the number of
	 * groups held in data, to tell whether more pages remain. With a total of 45 and pageSize 20
	 * the loaded counts go 20, 40, 45, and only the last one matches.
	 */
	private int countSize = 0;
	private int currentCountSize = 0;

	private PopupWindow popupWindow;
	/**
	 * One-element array holding the label of the current top-level filter; the category paths read
	 * it to pick a loader.
	 */
	private String[] filterStr = new String[] { "所有圈子" };
	private ArrayList<Category> categoryList;
	/**
	 * Category code of the current category pick, sent as the Category parameter by the two
	 * category loaders; empty until a category is chosen.
	 */
	private String code = "";
	private String name = "";
	/**
	 * Which loader ran last: 1 loadListData, 2 loadMyGroup, 3 loadGroupByCategory, 4
	 * loadMyGroupByCategory. While it is 0, refresh and paging call none of them.
	 */
	private int loadUrl = 0;
	private String userName;
	private String orderBy;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private MygridViewadapter mygridViewadapter;
	/**
	 * Menu entries as name/pic/code maps; positions 0 and 1 are the fixed all-groups and my-groups
	 * entries, and categories follow from position 2.
	 */
	private List<Map<String, String>> newCategoryList;
	private List<Map<String, Group>> listData = new ArrayList<Map<String,Group>>();
	/**
	 * Taken from the launching intent; when true the title is a fixed label with no drop-down, and
	 * page views are traced under a different name.
	 */
	private boolean isFromZone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleLabelView = (TextView) findViewById(R.id.center_view);
		titleLabelView.setText("所有圈子");
		titleLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle, 0);
		titleRightView = (TextView) findViewById(R.id.right_view);
		titleRightView.setVisibility(View.INVISIBLE);
		titleLeftView = (TextView) findViewById(R.id.left_view);
		titleLeftView.setOnClickListener(this);
		// A user_name extra takes precedence; without it the logged-in user's name is used, or an
		// empty string when nobody is logged in, which makes the page queries leave out UserName.
		userName = getIntent().getStringExtra("user_name");
		isFromZone = getIntent().getBooleanExtra("isFromZone", false);
		if(userName == null){
			if (app.getUser_2() != null) {
				userName = app.getUser_2().getUserName();
			}else {
				userName = "";
			}
		}
		
	   	mygridViewadapter=new MygridViewadapter();
		// The two fixed entries are added first so that category entries from the server start at
		// position 2.
		newCategoryList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "所有圈子");
		map.put("pic", "");
		map.put("code", "");
		newCategoryList.add(map);
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("name", "我的圈子");
		maps.put("pic", "");
		maps.put("code", "");
		newCategoryList.add(maps);
		
		imageLoader = new AsyncImageLoader(mContext);
		listView = (MyListView) findViewById(R.id.listview_group);
		footer_view = getLayoutInflater().inflate(R.layout.list_footer, null);
		footView_textView = (TextView) footer_view.findViewById(R.id.textview_fotter_text);
		listView.addFooterView(footer_view);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Row positions are treated as one ahead of data, so position p maps to data.get(p
				// - 1); the bound check skips rows past the last group, such as the footer.
				if (position <= data.size()) {
					// Clears the group's new-topic count both in the local database and in the
					// in-memory item, so the badge is gone when the list redraws.
					app.dbHelp.clearNewTopics(GroupActivity.this, data.get(position - 1).getId(), "0");
					data.get(position - 1).setNewTopicCount("0");
					adapter.notifyDataSetChanged();

					Intent intent = new Intent(mContext,CommonWebViewActivity.class);
					String groupId = data.get(position - 1).getId();
					String pUrl;
					// Logged-in users get username and access token added to the detail URL;
					// otherwise only vid and GroupId are sent.
					if (app.getUser_2() != null) {
						pUrl = "?" + "vid=" + app.getVID() + "&username="
								+ userName + "&access_token="
								+ app.getUser_2().getAccessToken()
								+ "&GroupId=" + groupId;
					}else {
						pUrl = "?" + "vid=" + app.getVID() + "&GroupId=" + groupId;
					}
					
					intent.putExtra("traceName", "App:Group:" + groupId);
					intent.putExtra("title", "圈子详情");
					intent.putExtra("url",
							app.getAppConfig().getRestfulServerIP()
									+ app.getAppConfig().getGroupDetail()
									+ pUrl);
					startActivity(intent);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING  || 
						scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					System.out.println("--------------------");
					// Paging is considered only once at least four groups are shown and the last
					// row of the list, which is the footer, is visible.
					if (data.size() >= 4) {
						if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
							// Equal counts mean the server total has been reached, so only the
							// finished message is shown and nothing is requested.
							if (currentCountSize == countSize) {
								footView_textView.setText("数据全部加载完毕");
								footer_view.setVisibility(View.VISIBLE);
							} else {
								if (!isLoading) {
									System.out.println("listView.getCount():::::"+ listView.getCount());

									// pageIndex is raised before the loader builds its URL so that
									// the loader asks for the next page; the timeout and error
									// handlers lower it again.
									pageIndex++;
									if (loadUrl == 1) {
										loadListData();
									}
									if (loadUrl == 2) {
										loadMyGroup();
									}
									if (loadUrl == 3) {
										loadGroupByCategory();
									}
									if (loadUrl == 4) {
										loadMyGroupByCategory();
									}
									footView_textView.setText("数据正在加载……");
									footer_view.setVisibility(View.VISIBLE);
								}

								// Set even when a load is already running; it is cleared when a
								// page request succeeds, fails or times out.
								isLoading = true;
							}
						}
						listView.getFirstVisiblePosition();
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				listView.setFirstItemIndex(firstVisibleItem);
			}
		});

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resets paging so the reply to this first-page request replaces data instead of
				// being appended, and repeats the query recorded in loadUrl.
				isLoading = true;
				pageIndex = 0;
				currentCountSize = 0;
				if (loadUrl == 1) {
					loadListData();
				}
				if (loadUrl == 2) {
					loadMyGroup();
				}
				if (loadUrl == 3) {
					loadGroupByCategory();
				}
				if (loadUrl == 4) {
					loadMyGroupByCategory();
				}
			}
		});
		data = new ArrayList<Group>();
		// The last GroupAdapter argument is false only when a logged-in user views another user's
		// groups, that is, when userName differs from the logged-in name.
		if (app.getUser_2()!=null) {
			if (userName.equals(app.getUser_2().getUserName())) {
				adapter = new GroupAdapter(this, data, listView, app, true);
			}else {
				adapter = new GroupAdapter(this, data, listView, app, false);
			}
		}else {
			adapter = new GroupAdapter(this, data, listView, app, true);
		}
		listView.setAdapter(adapter);
		// The network callback is wired here, before initData sends the first requests through
		// netTool.
		netTool = new NetTools(this);
		iniNetRequestEvent();
	}

	@Override
	protected void initData() {
		// An orderBy extra of Owner, in any letter case, shows the user's own groups under the
		// matching title.
		orderBy =getIntent().getStringExtra("orderBy");
		if(orderBy != null && orderBy.equalsIgnoreCase("Owner")){
			titleLabelView.setText("我的圈子");
		}
		pageIndex = 0;
		currentCountSize = 0;
		listData.clear();
		// Both requests go out on the same netTool; the category reply fills the menu and the page
		// reply fills the list, in whichever order they arrive.
		showLoading();
		loadMyGroupListData();
		loadListData();
		// When opened from the zone screen the title gets no click listener and no arrow, so the
		// filter menu cannot be opened.
		if(isFromZone) {
			titleLabelView.setText("圈子");
			titleLabelView.setOnClickListener(null);
			titleLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else{
			titleLabelView.setOnClickListener(this);
			titleLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle, 0);
		}
	}
	
	@Override
	protected void onResume() {
		if(!isFromZone)
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:GroupList", app.getVID());
		else
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Zone:MyGroups", app.getVID());
		
		
		// An empty userName means nobody was logged in when the screen was built; if a user is
		// available now, the screen switches to that user's own groups and reloads page 0.
		if (userName != null && "".equals(userName)) {
			if (app.getUser_2() !=null) {
				if(isFromZone)
					titleLabelView.setText("圈子");
				else
					titleLabelView.setText("我的圈子");
				orderBy = "owner";
				userName = app.getUser_2().getUserName();
				pageIndex = 0;
				listData.clear();
				showLoading();
				loadListData();
			}
			
		}
		super.onResume();
	}

	/**
	 * 获取分类列表数据 (method=group.Category.get)
	 */
	private void loadMyGroupListData() {
		// The reply comes back under REQUEST_FOR_CMD_INITDATA_LIST and its categories are appended
		// to newCategoryList.
		StringBuffer buffer = new StringBuffer();
		buffer.append(app.getAppConfig().getInterFaceAddress());
		buffer.append("&format=xml");
		buffer.append("&method=" + "group.Category.get");
		buffer.append("&vid=" + app.getVID());
		String url = buffer.toString();
		System.out.println("url" + url);
		netTool.getFromUrl(REQUEST_FOR_CMD_INITDATA_LIST, url, 1, this);
	}

	/**
	 * 圈子列表数据,按 OrderBy 排序 (method=groups.V1.1.get)
	 */
	private void loadListData() {
		// The last server time is stored per user, under the user name plus a fixed suffix, or
		// under an empty key when nobody is logged in; when present it is sent as LastTakeTime.
		String buffer = Preferences.getGroupListRefreshTime(app
				.getUser_2() != null ? app.getUser_2().getUserName()+ "group_list_refresh_time" : "");
		// Recorded before the request so refresh and paging repeat this query.
		loadUrl = 1;
		String url;
		// Four URL variants: UserName is added only for a non-empty userName and LastTakeTime only
		// when a stored time exists; the other parameters are the same in all four.
		if (!"".equals(userName)) {
			if (buffer!=null && !"".equals(buffer)) {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(app.getAppConfig().getInterFaceAddress());
				stringBuffer.append("&format=xml");
				stringBuffer.append("&method=" + "groups.V1.1.get");
				stringBuffer.append("&vid=" + app.getVID());
				stringBuffer.append("&PageIndex=" + pageIndex);
				stringBuffer.append("&PageSize=" + pageSize);
				stringBuffer.append("&OrderBy=" + orderBy);
				stringBuffer.append("&UserName=" + userName);
				stringBuffer.append("&LastTakeTime=" + buffer);

				url = stringBuffer.toString();
			} else {
				url = app.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method="
						+ "groups.V1.1.get" + "&vid="
						+ app.getVID() + "&PageIndex=" + pageIndex
						+ "&PageSize=" + pageSize + "&OrderBy="+ orderBy + "&UserName=" + userName;
			}
		}else {
			if (buffer!=null && !"".equals(buffer)) {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(app.getAppConfig().getInterFaceAddress());
				stringBuffer.append("&format=xml");
				stringBuffer.append("&method=" + "groups.V1.1.get");
				stringBuffer.append("&vid=" + app.getVID());
				stringBuffer.append("&PageIndex=" + pageIndex);
				stringBuffer.append("&PageSize=" + pageSize);
				stringBuffer.append("&OrderBy=" + orderBy);
				stringBuffer.append("&LastTakeTime=" + buffer);
				url = stringBuffer.toString();
			} else {
				url = app.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method="
						+ "groups.V1.1.get" + "&vid="
						+ app.getVID() + "&PageIndex=" + pageIndex
						+ "&PageSize=" + pageSize + "&OrderBy="+ orderBy ;
			}
		}
		System.out.println("url" + url);
		netTool.getFromUrl(REQUEST_FOR_CMD_INITDATA, url, 1, this);
	}

	/**
	 * 我的圈子列表数据 (method=User.groups.get)
	 */
	private void loadMyGroup() {
		loadUrl = 2;
		StringBuffer buffer = new StringBuffer();
		buffer.append(app.getAppConfig().getInterFaceAddress());
		buffer.append("&format=xml");
		buffer.append("&method=" + "User.groups.get");
		buffer.append("&vid=" + app.getVID());
		// Reads the logged-in user's access token, so this loader must only run while a user is
		// logged in.
		buffer.append("&Access_Token="+ app.getUser_2().getAccessToken());
		buffer.append("&UserName="+ userName);
		buffer.append("&PageIndex=" + pageIndex);
		buffer.append("&PageSize=" + pageSize);
		String url = buffer.toString();
		netTool.getFromUrl(REQUEST_FOR_CMD_INITDATA, url, 1, this);
	}

	/**
	 * 分类圈子列表 (method=groups.V1.1.get, 带 Category)
	 */
	private void loadGroupByCategory() {
		String buffer = Preferences.getGroupListRefreshTime(app
				.getUser_2() != null ? app.getUser_2().getUserName()
				+ "group_list_refresh_time" : "");
		// Recorded as 3 so refresh and paging repeat the category query with the same code.
		loadUrl = 3;

		String url;
		// Same four variants as loadListData, with the category code added as Category.
		if (!"".equals(userName)) {
			if (buffer!=null && !"".equals(buffer)) {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(app.getAppConfig().getInterFaceAddress());
				stringBuffer.append("&format=xml");
				stringBuffer.append("&method=" + "groups.V1.1.get");
				stringBuffer.append("&vid=" + app.getVID());
				stringBuffer.append("&PageIndex=" + pageIndex);
				stringBuffer.append("&PageSize=" + pageSize);
				stringBuffer.append("&Category=" + code);
				stringBuffer.append("&OrderBy=" + orderBy);
				stringBuffer.append("&UserName=" + userName);
				stringBuffer.append("&LastTakeTime=" + buffer);                                          
				url = stringBuffer.toString();
			} else {
				
				url = app.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method="
						+ "groups.V1.1.get" + "&vid="
						+ app.getVID() + "&PageIndex=" + pageIndex
						+ "&PageSize=" + pageSize + "&Category=" + code + "&OrderBy="+ orderBy + "&UserName=" + userName ;
			}
		} else {
			if (buffer!=null && !"".equals(buffer)) {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(app.getAppConfig().getInterFaceAddress());
				stringBuffer.append("&format=xml");
				stringBuffer.append("&method=" + "groups.V1.1.get");
				stringBuffer.append("&vid=" + app.getVID());
				stringBuffer.append("&PageIndex=" + pageIndex);
				stringBuffer.append("&PageSize=" + pageSize);
				stringBuffer.append("&Category=" + code);
				stringBuffer.append("&OrderBy=" + orderBy);
				stringBuffer.append("&LastTakeTime=" + buffer);                                          
				url = stringBuffer.toString();
			} else {
				
				url = app.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method="
						+ "groups.V1.1.get" + "&vid="
						+ app.getVID() + "&PageIndex=" + pageIndex
						+ "&PageSize=" + pageSize + "&Category=" + code + "&OrderBy="+ orderBy ;
			}
		}
		System.out.println("url" + url);
		netTool.getFromUrl(REQUEST_FOR_CMD_INITDATA, url, 1, this);
	}

	/**
	 * 我的分类圈子列表 (method=User.groups.get, 带 Category)
	 */
	private void loadMyGroupByCategory() {
		loadUrl = 4;
		StringBuffer buffer = new StringBuffer();
		buffer.append(app.getAppConfig().getInterFaceAddress());
		buffer.append("&format=xml");
		buffer.append("&method=" + "User.groups.get");
		buffer.append("&vid=" + app.getVID());
		// Like loadMyGroup, this needs a logged-in user for the access token.
		buffer.append("&Access_Token="+ app.getUser_2().getAccessToken());
		buffer.append("&UserName=" + userName);
		buffer.append("&PageIndex=" + pageIndex);
		buffer.append("&PageSize=" + pageSize);
		buffer.append("&Category=" + code);

		String url = buffer.toString();
		netTool.getFromUrl(REQUEST_FOR_CMD_INITDATA, url, 1, this);
	}

	private String time2Str(long time) {
		// A new formatter per call keeps SimpleDateFormat, which holds mutable state, from being
		// shared between calls on different threads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(Long.valueOf(time));
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, final String respondStr) {
				switch (requestcode) {
				case REQUEST_FOR_CMD_INITDATA:
					System.out.println(respondStr);
					// Refresh state and isLoading are cleared as soon as the reply arrives, before
					// parsing has finished.
					listView.onRefreshComplete();
					isLoading = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Parsing runs on a worker thread; the stored refresh time is updated
						// there from the reply's server time, and the list changes are posted back
						// to the UI thread.
						HWDSAXParser parser = new HWDSAXParser();
						final GroupsList tempGroupList = parser.parseGroupsList(respondStr,app);
						if (tempGroupList != null) {
							if(app.getUser_2() != null){
								Preferences.setGroupListRefreshTime(app.getUser_2().getUserName() +"group_list_refresh_time", tempGroupList.getServerTime());
							}else{
								Preferences.setGroupListRefreshTime("", tempGroupList.getServerTime());
							}
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Page 0 replaces the list; any later page is appended to it.
								if (pageIndex == 0) {
									listData.clear();
									data.clear();
								}
								if (tempGroupList != null) {
									data.addAll(tempGroupList.getGroupList());
									adapter.notifyDataSetChanged();
									// When the reply does not parse, countSize keeps its value
									// from the previous page.
									countSize = Integer.parseInt(tempGroupList.getCount());
								}
								// A total of zero shows the empty-state layout; otherwise the
								// footer stays visible only while currentCountSize is short of
								// countSize.
								if (countSize == 0) {
									findViewById(R.id.layout_nodata).setVisibility(View.VISIBLE);// 此时处于没有数据状态
								}else {
									currentCountSize = data.size();
									if (countSize == currentCountSize) {
										footer_view.setVisibility(View.GONE);
									}else {
										footer_view.setVisibility(View.VISIBLE);
									}
									findViewById(R.id.layout_nodata).setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();

								closeLoading();
							}
						});
					}
				}).start();
				break;
				case REQUEST_FOR_CMD_INITDATA_LIST://分类列表
					// The category reply is parsed on the callback's own thread, and each category
					// is appended after the entries already in the menu.
					HWDSAXParser girdParser = new HWDSAXParser();
					CategoryList clist = girdParser.parseCategoryList(respondStr);
					categoryList = (ArrayList<Category>) clist.getCategoryList();
					for(int i=0;i<categoryList.size();i++){
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", categoryList.get(i).getName());
						map.put("pic",categoryList.get(i).getPic());
						map.put("code", categoryList.get(i).getCode());
						newCategoryList.add(map);
					}
					mygridViewadapter.notifyDataSetChanged();
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				footView_textView.setText("");
				switch (requestcode) {
				case REQUEST_FOR_CMD_INITDATA:
					// Lowering pageIndex undoes the scroll listener's increment, so the next
					// scroll asks for the same page again; it never goes below 0.
					showToast("网络连接超时,请稍候重试.");
					isLoading = false;
					if (pageIndex > 0) pageIndex--;
					listView.onRefreshComplete();
					closeLoading();
					break;

				case REQUEST_FOR_CMD_INITDATA_LIST:
					// A category fetch that times out is sent again straight away.
					loadMyGroupListData();
					break;
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				footView_textView.setText("");
				switch (requestcode) {
				case REQUEST_FOR_CMD_INITDATA:
					isLoading = false;
					// Same rollback as on timeout, so a failed next page can be requested again by
					// scrolling.
					if (pageIndex > 0) pageIndex--;
					listView.onRefreshComplete();
					closeLoading();
					showToast(errStr);
					break;

				case REQUEST_FOR_CMD_INITDATA_LIST:
					// A category fetch that fails is sent again straight away.
					loadMyGroupListData();
					break;
				}
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both title ids open the filter menu; the left view closes the screen.
		case R.id.tv_title:
			showSwitchShopDialog();
			break;
		case R.id.left_view:
			finish();
			break;
		case R.id.center_view:
			showSwitchShopDialog();
			break;
		}

	}
	private void showSwitchShopDialog() {
		
		View mView = getLayoutInflater().inflate(R.layout.group_switchshop,null);
		View locationView = this.findViewById(R.id.base_layout);
		Rect rect = new Rect();
		locationView.getWindowVisibleDisplayFrame(rect);
		// The drop-down is a third of screenWidth wide and as tall as its content.
		int dropPopupWindowWidth = screenWidth/3;
		int dropPopupWindowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;// 弹窗的高度
		popupWindow = new PopupWindow(mView,dropPopupWindowWidth, dropPopupWindowHeight);
		
		ListView listView = (ListView) mView.findViewById(R.id.main_swithshop_list);

		listView.setAdapter(mygridViewadapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 lists the user's own groups with OrderBy owner, or opens the login
				// screen when nobody is logged in; position 0 lists all groups with OrderBy
				// recommand.
				if(position==1){
					if(app.getUser_2()!=null){
						showLoading();
						pageIndex = 0;
						currentCountSize = 0;
						listData.clear();
						titleLabelView.setText("我的圈子");
						filterStr[0]="我的圈子";
						orderBy = "owner";
						loadListData();
					}else{
						Intent intent= new Intent(mContext,LoginActivity.class);
						startActivity(intent);
					}
					
				}else if(position==0){
					
					showLoading();
					pageIndex = 0;
					currentCountSize = 0;
					listData.clear();
					titleLabelView.setText("所有圈子");
					filterStr[0] = "所有圈子";
					orderBy = "recommand";
					loadListData();
				}else{
					showLoading();
					pageIndex = 0;
					currentCountSize = 0;
					listData.clear();
					code=newCategoryList.get(position).get("code");
					titleLabelView.setText(newCategoryList.get(position).get("name"));
					orderBy = "recommand";
					if(filterStr[0].equals("所有圈子") || filterStr[0].equals("我的圈子")){
						loadGroupByCategory();
					}else{
						loadMyGroupByCategory();
					}
				}
				// The menu is closed after any pick, including the one that only opens the login
				// screen.
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}
		});
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		// A non-null background with setFocusable(true) is what lets the popup close on an outside
		// touch or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.AnimGrounp);
		popupWindow.showAsDropDown(titleLabelView);
		// The title arrow flips while the menu is open and is restored by the dismiss listener.
		if (popupWindow.isShowing()) {
			titleLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.triangle2, 0);
		}
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.triangle, 0);
			}
		});
	}
	public int convertPxToDip(Context context, int pxvalue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Divides by the screen density and rounds half away from zero: 45 px at density 2.0 gives
		// 22.5 + 0.5, which truncates to 23.
		return (int) (pxvalue / scale + ((pxvalue >= 0) ? 0.5f : -0.5f));
	}
	public static int convertDipToPx(Context context, int dipvalue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Multiplies by the density with the same rounding: 10 dip at density 1.5 gives 15.5,
		// truncated to 15, and -3 dip at 2.0 gives -6.5, truncated to -6.
		return (int) (dipvalue * scale + ((dipvalue >= 0) ? 0.5f : -0.5f));
	}
	
	private void showLoading() {
		// Indeterminate and not cancelable, so it stays up until closeLoading runs from a page
		// reply, timeout or error.
		progressDialog = ProgressDialog.show(mContext, "Loading...", "正在加载",
				true, false);
	}

	private void closeLoading() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 on request 100 carries a category code and name; the list reloads from page 0
		// through a category loader chosen by the filter label. Inside this method the Intent
		// parameter hides the data field.
		if (requestCode == 100 && resultCode == 200) {
			code = data.getStringExtra("code");
			name = data.getStringExtra("name");
			if (name != null) {
				titleLabelView.setText(name);
				pageIndex = 0;
				currentCountSize = 0;
				listData.clear();
				showLoading();
				if (filterStr[0].equals("我的圈子")) {
					loadGroupByCategory();
				}
				if (filterStr[0].equals("所有圈子")) {
					loadMyGroupByCategory();
				}
			}
		}
		// A successful result for request 101 shows the user's own groups through loadMyGroup from
		// page 0.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			titleLabelView.setText("我的圈子");
			filterStr[0] = "所有圈子";
			pageIndex = 0;
			currentCountSize = 0;
			listData.clear();
			showLoading();
			loadMyGroup();
		}
		

	}

	/**
	 * Adapter for the drop-down menu, backed directly by newCategoryList, so the
	 * notifyDataSetChanged call after categories arrive also refreshes an open menu.
	 */
	public class MygridViewadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return newCategoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return newCategoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row.
			View view = getLayoutInflater().inflate(R.layout.group_switchshoplist_item, null);
			TextView groupname = (TextView)view.findViewById(R.id.group_item_storename);
			groupname.setText(newCategoryList.get(position).get("name"));
			// The divider line is hidden on the last row only.
			if(newCategoryList.size()-1==position){
				ImageView line = (ImageView)view.findViewById(R.id.list_item_line);
				line.setVisibility(View.GONE);
			}
			return view;
		}
		
	}
	/**
	 * Holds view references for a row with left, middle and right cells, each with a name, image,
	 * topic count and member count.
	 */
	protected static class ViewHolder {
		TextView tv_leftname;
		TextView tv_rightname;
		TextView tv_middlename;
		ImageView iv_left;
		ImageView iv_right;
		ImageView iv_middle;
		LinearLayout layout_right;
		LinearLayout layout_left;
		LinearLayout layout_middle;
		TextView tv_left_topiccount;
		TextView tv_left_membercount;
		TextView tv_middle_topiccount;
		TextView tv_middle_membercount;
		TextView tv_right_topiccount;
		TextView tv_right_membercount;
	}

}
