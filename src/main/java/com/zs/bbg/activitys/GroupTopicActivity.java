/*
 * Shows a paged, pull-to-refresh list of group topics fetched as XML from the app's interface
 * address, filtered by stored store ids and, when a user is present, by user name. initData builds
 * the list, the adapter and a single NetTools callback, then requests page 0. Scrolling to the
 * footer requests the next page, pull-to-refresh restarts at page 0, and onResume reloads when a
 * shared flag is set. The callback tells page responses from like responses by request code, and
 * pageIndex, isLoading, countSize and currentCountSize are shared between scrolling, refreshing
 * and that callback.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.adapters.GroupTopicAdapter;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.vo.GroupTopicList;
import com.zs.bbg.vo.TopicVo;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;

public class GroupTopicActivity extends BaseActivity implements MyListView.OnRefreshListener ,
		android.widget.AbsListView.OnScrollListener ,AdapterView.OnItemClickListener
{

	private TextView titleLabelView;

	private TextView titleLeftView;

	private TextView titleRightView;

	private ImageView nullBgView;

	private MyListView groupTopicView;

	/**
	 * Backing list shared with the adapter; a page-0 response replaces its contents and later
	 * pages are appended.
	 */
	private List<TopicVo> data;

	private GroupTopicAdapter groupTopicAdapter;

	private NetTools netTool;

	private static final int REQUEST_FOR_GROUP_TOPIC_DATA = 100;

	private ProgressDialog progressDialog;

	private boolean isLoading;

	private View addView;

	private int pageSize = 15;

	/**
	 * Zero-based page to request; it is raised before a next-page request and lowered again if
	 * that request fails.
	 */
	private int pageIndex;

	/**
	 * Total topic count reported by the server, compared with currentCountSize to decide whether
	 * more pages remain.
	 */
	private int countSize;

	private int currentCountSize;

	private TextView footView_textView;
	
	/**
	 * Index into data used by the like-success branch; it is static and is not assigned in this
	 * class.
	 */
	public static int itemPosition=0;
	
	/**
	 * This class never sends this request itself, but netTool, whose callback handles this code,
	 * is passed to the adapter.
	 */
	private static final int REQUEST_FOR_GROUP_TOPIC_LIKE=520;
	
	/**
	 * Set when a topic is opened and consumed once by the next onResume.
	 */
	private boolean isViewCountPlus=false;
	
	private NetTools.OnRequestResult onRequestResult;

	/**
	 * List position of the last tapped row; rows in data are addressed as position - 1.
	 */
	private int position=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_topic);
		initViews();
		initData();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.left_view:
			Intent intent=new Intent();
			intent.setClass(this, GroupActivity.class);
			intent.putExtra("orderBy", "Recommand");
			startActivity(intent);
			break;
		case R.id.right_view:
			Intent intentStores = new Intent(this,StoresActivity.class);
			intentStores.putExtra("isFrom", "fromGroup");
			startActivity(intentStores);
			break;
		}
	}

	protected void onResume()
	{
		//如果是查看话题详情点击赞数+1
		if (isViewCountPlus)
		{
			// The tapped row's like count is stored as text, so it is parsed, raised by one and
			// written back, e.g. "7" becomes "8".
			int count=Integer.valueOf(data.get(position-1).getLikeCount());
			count=count+1;
			data.get(position-1).setLikeCount(count+"");
			groupTopicAdapter.notifyDataSetChanged();
			isViewCountPlus=false;
		}
		super.onResume();
		if (Constants.IS_REFRESH_MAIN_CHILD)
		{
			// The shared flag is cleared first so the reload runs once, and pageIndex 0 makes the
			// success handler replace the list.
			Constants.IS_REFRESH_MAIN_CHILD = false;
			showLoading();
			pageIndex = 0;
			loadGroupTopicData();
		}
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:GroupSection", app.getVID()); // 用户轨迹
	}

	@Override
	protected void initViews()
	{
		titleLabelView = (TextView) findViewById(R.id.center_view);
		titleLabelView.setText("圈子话题");

		titleRightView = (TextView) findViewById(R.id.right_view);
		titleRightView.setOnClickListener(this);
		titleRightView.setText("");
		titleRightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stores_choose_other, 0, 0, 0);

		nullBgView = (ImageView) findViewById(R.id.null_data_bg);

		titleLeftView = (TextView) findViewById(R.id.left_view);
		titleLeftView.setOnClickListener(this);
		titleLeftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		titleLeftView.setText("所有圈子");		

		groupTopicView = (MyListView) findViewById(R.id.group_topic_listview);
		groupTopicView.setonRefreshListener(this);
		groupTopicView.setOnScrollListener(this);
		groupTopicView.setOnItemClickListener(this);
		
		addView = getLayoutInflater().inflate(R.layout.activity_group_topic_add , null);// 设置为脚
		footView_textView = (TextView) addView
				.findViewById(R.id.topic_bottom_add_text);
		groupTopicView.addFooterView(addView);
	}

	@Override
	protected void initData()
	{
		showLoading();
		netTool = new NetTools(this);
		data = new ArrayList<TopicVo>();
		groupTopicAdapter = new GroupTopicAdapter(mContext, groupTopicView,
				app, data, netTool ,this);
		groupTopicView.setAdapter(groupTopicAdapter);
		iniNetRequestEvent();
		loadGroupTopicData();
	}

	private void loadGroupTopicData()
	{
		String	url=null;

		if (app.getUser_2() != null)
		{
			// Both URLs differ only in the username parameter; PageIndex and PageSize select the
			// slice, e.g. page 2 of size 15 covers topics 31 to 45.
			url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
					+ "&method=Home.topics.get" + "&vid=" + app.getVID()
					+ "&PageIndex=" + pageIndex + "&PageSize=" + pageSize
	+ "&username=" + app.getUser_2().getUserName() + "&storeIds=" + Preferences.getGroupStoreIds();
		} else
		{
			url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
					+ "&method=Home.topics.get" + "&vid=" + app.getVID()
					+ "&PageIndex=" + pageIndex + "&PageSize=" + pageSize + "&storeIds=" + Preferences.getGroupStoreIds();
		}

		// The response arrives through the callback registered in iniNetRequestEvent, which
		// initData runs before the first load.
		netTool.getFromUrl(REQUEST_FOR_GROUP_TOPIC_DATA, url, 1,this);
	}

	/**
	 * 初始化回调方法
	 */
	private void iniNetRequestEvent()
	{
		onRequestResult = new NetTools.OnRequestResult()
		{

			@Override
			public void onSuccess(int requestcode, String respondStr)
			{
				switch (requestcode)
				{
				case REQUEST_FOR_GROUP_TOPIC_DATA:
					nullBgView.setVisibility(View.GONE);
					closeLoading();
					isLoading = false;
					groupTopicView.onRefreshComplete();
					HWDSAXParser parser = new HWDSAXParser();
					GroupTopicList tempData = parser.parseGroupTopicList(respondStr);
					// Integer.valueOf throws if the count text is not numeric.
					countSize = Integer.valueOf(tempData.getCount());
					// With pageSize 15, after pages 0 and 1 arrive, currentCountSize is 30.
					if (pageIndex == 0)
					{
						data.clear();
					}
					data.addAll(tempData.getTopics());
					currentCountSize = data.size();
					groupTopicAdapter.notifyDataSetChanged();
					break;
				case REQUEST_FOR_GROUP_TOPIC_LIKE:
					
					//调用赞圈子话题操作成功时更改赞数
					data.get(itemPosition).setLikeState("Y");
					// The like count is text, so it is parsed, incremented and stored back while
					// the row is marked as liked.
					Integer lilkeCount=Integer.valueOf(data.get(itemPosition).getLikeCount());
					data.get(itemPosition).setLikeCount((lilkeCount+1)+"");
					groupTopicAdapter.notifyDataSetChanged();
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode)
			{

				switch (requestcode)
				{
				case REQUEST_FOR_GROUP_TOPIC_DATA:
					// The empty background appears only when nothing has been loaded yet.
					if (data != null && data.size() == 0)
					{
						nullBgView.setVisibility(View.VISIBLE);
					}
					footView_textView.setText("切换门店，查看更多内容");
					isLoading = false;
					// Undoes the increment made before a next-page request so the following scroll
					// retries the same page; page 0 stays at 0.
					if (pageIndex > 0) pageIndex--;
					groupTopicView.onRefreshComplete();
					closeLoading();
					break;
					//网络超时打印出错误信息
				case REQUEST_FOR_GROUP_TOPIC_LIKE:
					showToast("网络超时");
					break;
				}
			}

			@Override
			public void onError(int requestcode, int error_no, String error_str)
			{
				switch (requestcode)
				{
				case REQUEST_FOR_GROUP_TOPIC_DATA:
					if (data != null && data.size() == 0)
					{
						nullBgView.setVisibility(View.VISIBLE);
					}
					footView_textView.setText("切换门店，查看更多内容");
					isLoading = false;
					// Same recovery as the timeout branch.
					if (pageIndex > 0) pageIndex--;
					groupTopicView.onRefreshComplete();
					closeLoading();
					break;
					//赞失败时打印出错误信息
				case REQUEST_FOR_GROUP_TOPIC_LIKE:
						showToast(error_str);
					break;
				}
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	private void showLoading()
	{
		// Indeterminate and not cancelable; each call replaces the reference, so closeLoading can
		// dismiss only the latest dialog.
		progressDialog = ProgressDialog.show(mContext, "Loading...", "正在加载",
				true, false);
	}

	private void closeLoading()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRefresh()
	{

		// Setting isLoading blocks scroll paging until this page-0 response succeeds, fails or
		// times out.
		isLoading = true;
		pageIndex = 0;
		currentCountSize = 0;
		loadGroupTopicData();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Passes the first visible index to MyListView on every scroll.
		groupTopicView.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			// Paging starts only once at least four topics are loaded and the last visible
			// position is the footer.
			if (data.size() >= 4)
			{
				if (groupTopicView.getLastVisiblePosition() == groupTopicView
						.getCount() - 1)
				{
					// When the loaded count equals the server total, e.g. 20 of 20, no further
					// page is requested.
					if (currentCountSize == countSize)
					{
						footView_textView.setText("切换门店，查看更多内容");
					} else
					{
						// isLoading keeps a second scroll event from requesting the same page
						// twice. It is cleared when the page request succeeds, fails or times out.
						if (!isLoading)
						{
							pageIndex++;
							footView_textView.setText("数据正在加载……");
							isLoading = true;
							loadGroupTopicData();
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		this.position=position;
		// With position - 1 indexing, rows 1 to data.size() map to topics, and the footer at
		// data.size() + 1 is excluded.
		if (position<=data.size()) {
			isViewCountPlus=true;
			Intent intent=new Intent(this , CommonWebViewActivity.class);
			String GroupId=data.get(position-1).getGroupId();
			String TopicId=data.get(position-1).getTopicId();
			// The group and topic ids are sent as a query string appended to the detail path on
			// the RESTful server.
			String urlParm="?GroupId="+GroupId+"&TopicId="+TopicId;
			intent.putExtra("traceName", "App:Group:" + GroupId);
			intent.putExtra("title","话题详情");
			intent.putExtra("url", app.getAppConfig().getRestfulServerIP()
					+ app.getAppConfig().getGroupTopicDetail()
					+ urlParm);
			startActivity(intent);
		}
	}

}
