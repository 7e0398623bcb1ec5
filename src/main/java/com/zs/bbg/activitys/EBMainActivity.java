/*
 * Shows the store-front screen: a pull-to-refresh list of recommended stores, topped by a header
 * that holds an auto-rotating banner of activity pages, its dot indicators and four shortcut
 * images. Loading runs as a chain. initData shows a progress dialog and requests the stores; the
 * stores reply installs the list adapter and calls getAdData, which either opens StoresActivity or
 * posts the locally saved store IDs to fetch activities, and that reply rebuilds the banner
 * fragments and dots. Every reply comes through one NetTools callback and is told apart by its
 * request code. The banner position lives in currentAdPosition, shared by a background ticker, the
 * main-thread handler and the page-change listener, and the ticker loops only while isPlayAd is
 * true, which onResume sets and onPause clears.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.brand.EBBrandMainActivity;
import com.zs.bbg.activitys.brand.EBBrandTypeListActivity;
import com.zs.bbg.activitys.brand.EBMainTopFragment;
import com.zs.bbg.adapters.EBMainAdapter;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.ToolsUtility;
import com.zs.bbg.vo.ActivityVo;
import com.zs.bbg.vo.ECStoresVo;
import com.zs.bbg.widgets.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//卖场页面
public class EBMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ProgressDialog progressDialog;
	private NetTools netTools;
	private HWDSAXParser hwdSaxParser;
	/**
	 * Request code for the store list; REQUEST_FOR_CMD_GET_ACTIVITY_INFO marks the activities
	 * reply, and onSuccess switches on the two.
	 */
	private final static int GET_EC_STORES = 0;
	/**
	 * Replaced by each parsed stores reply, and the list adapter is built from the same object, so
	 * the rows onItemClick indexes match this store list.
	 */
	private ECStoresVo ecStoresVo;
	private Intent intent;
	private TextView titleLeftView;
	private TextView titleRightView;
	private TextView titleLabelView;
	private String storesIds;
	private LinearLayout topView;
	private MyListView storesListView;
	private EBMainAdapter adapter;
	private ViewPager mViewPager;
	/* 用于Viewpager滚动的Fragment集合 */
	private ArrayList<Fragment> mFragments;
	private NewsPagerAdapter newsPagerAdapter;
	/* 用于显示位置的布局 */
	private LinearLayout pageLayout;

	private ImageView toActiveView;// 专场跳转
	private ImageView toHotCircleView;// 热门跳转
	private ImageView toGiftView;// 礼物跳转
	private ImageView toFundView;// 基金跳转

	private boolean isPlayAd; //是否继续播放广告
	private Thread adTicker; //广告轮播线程
	
	private static final int REQUEST_FOR_CMD_GET_ACTIVITY_INFO = 1;
	private List<ActivityVo> activities; //活动公告

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eb_main);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the live-thread check so that a ticker which outlived the pause keeps looping
		// instead of leaving after its current sleep.
		isPlayAd = true;
		// One ticker at a time: one still sleeping from before the last pause simply goes on.
		if (adTicker != null && adTicker.isAlive()) return;
		(adTicker = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (isPlayAd) {
					try {
						Thread.sleep(3000);
						// The index advances off the main thread and wraps at the number of
						// indicator dots, one per activity page: with 3 dots it goes 1, 2, 0, 1,
						// one step every 3 seconds.
						++currentAdPosition;
						if (currentAdPosition == pageLayout.getChildCount()) {
							currentAdPosition = 0;
						}
						// Views may only be changed on the main thread, so the ticker just posts
						// message 108 and the handler moves the pager.
						handler.sendEmptyMessage(108);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		})).start();
	}

	@Override
	protected void onPause() {
		//当前Activity不可见时候,不播放
		isPlayAd = false;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Routes taps on the four header shortcut images, which initViews registers with this
		// listener; the intent field is overwritten on each click.
		switch (v.getId()) {
		case R.id.to_active:
			intent = new Intent(this, SubjectActivity.class);
			startActivity(intent);
			break;
		case R.id.to_circle:
			intent = new Intent();
			intent.setClass(this, GroupActivity.class);
			intent.putExtra("orderBy", "Recommand");
			startActivity(intent);
			break;
		case R.id.to_gift:
			intent = new Intent(mContext, GiftExchangeActivity.class);
			startActivity(intent);
			break;
		case R.id.to_fund:
			intent = new Intent(mContext, FundActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {

		activities = new ArrayList<ActivityVo>();
		
		ecStoresVo = new ECStoresVo();

		// The header is inflated on its own and later added to the list as a header view, so it
		// scrolls away together with the stores.
		topView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_eb_main_head, null, false);
		mViewPager = (ViewPager) topView.findViewById(R.id.ad_view);
		// Keeps the banner at a 640:322 ratio of the screen width; a 720-pixel-wide screen gives
		// 720*322/640 = 362 pixels after integer division.
		int viewPagerHeight = screenWidth * 322 / 640;
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
				viewPagerHeight));
		pageLayout = (LinearLayout) topView.findViewById(R.id.pager_layout);
		mFragments = new ArrayList<Fragment>();

		mViewPager
				.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		// The adapter starts empty; pages appear only once the activities reply fills mFragments.
		newsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(newsPagerAdapter);
		mViewPager.setCurrentItem(0);

		toActiveView = (ImageView) topView.findViewById(R.id.to_active);
		toActiveView.setOnClickListener(this);
		toHotCircleView = (ImageView) topView.findViewById(R.id.to_circle);
		toHotCircleView.setOnClickListener(this);
		toGiftView = (ImageView) topView.findViewById(R.id.to_gift);
		toGiftView.setOnClickListener(this);
		toFundView = (ImageView) topView.findViewById(R.id.to_fund);
		toFundView.setOnClickListener(this);

		storesListView = (MyListView) findViewById(R.id.eb_main_list);
		// A pull-to-refresh reruns the whole stores-then-activities chain.
		storesListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getECStores();
			}
		});
		storesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				storesListView.setFirstItemIndex(firstVisibleItem);
			}
		});
		storesListView.addHeaderView(topView);
		storesListView.setAdapter(null);
		storesListView.setOnItemClickListener(this);
		
		titleLeftView = (TextView) findViewById(R.id.left_view);
		titleLabelView = (TextView) findViewById(R.id.center_view);
		titleRightView = (TextView) findViewById(R.id.right_view);
		titleLeftView.setVisibility(View.GONE);
		titleRightView.setVisibility(View.GONE);
		titleLabelView.setText("步步高百货");
	}

	@Override
	protected void initData() {

		hwdSaxParser = new HWDSAXParser();

		netTools = new NetTools();
		// One callback serves both requests, and requestcode decides how each reply is handled.
		netTools.setOnRequestResult(new NetTools.OnRequestResult() {

			@Override
			public void onTimeOut(int requestcode) {

				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				storesListView.onRefreshComplete();
				showToast("请求超时");
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {

				// Ends the pull-to-refresh as soon as the stores reply arrives, before the
				// activities request is even sent.
				storesListView.onRefreshComplete();

				switch (requestcode) {
				case GET_EC_STORES:

					// The progress dialog is not closed here; it stays up until the activities
					// reply, a timeout or an error.
					ecStoresVo = hwdSaxParser.parseECStores(respondStr);

					 adapter = new EBMainAdapter(EBMainActivity.this,
					 storesListView, ecStoresVo);
					 storesListView.setAdapter(adapter);
					setUIData();
					// Chains the second request, so banner data is fetched only after the store
					// list has arrived.
					getAdData();
					break;
				case REQUEST_FOR_CMD_GET_ACTIVITY_INFO:

					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}

					// Clearing first makes a refresh replace the banner rather than append to it.
					activities.clear();
					activities.addAll(hwdSaxParser
							.parseActivitiesList(respondStr).getData());
					
					mFragments.clear();
					pageLayout.removeAllViews();
					// Builds one fragment and one indicator dot per activity, so the dot count
					// equals the page count the ticker wraps at.
					for (int i = 0; i < activities.size(); i++) {
						EBMainTopFragment ebMainTopFragment = new EBMainTopFragment(
								EBMainActivity.this, activities.get(i));
						mFragments.add(ebMainTopFragment);

						ImageView imageView = new ImageView(mContext);
						imageView.setPadding(5, 5, 5, 5);
						if (i == 0) {
							imageView
									.setImageResource(R.drawable.page_indicator_focused);
						} else {
							imageView
									.setImageResource(R.drawable.page_indicator_unfocused);
						}
						pageLayout.addView(imageView);
					}
					// Because getItemPosition returns POSITION_NONE, this makes the pager drop and
					// rebuild every page from the new list.
					newsPagerAdapter.notifyDataSetChanged();
					if (mViewPager != null) {
						// Resets to the first page so that the ticker and the dots restart from 0
						// after new data.
						currentAdPosition = 0;
						mViewPager.setCurrentItem(0);
						for (int i = 0; i < pageLayout.getChildCount(); i++) {
							ImageView imgView = (ImageView) pageLayout
									.getChildAt(i);
							if (i == 0) {
								imgView.setImageResource(R.drawable.page_indicator_focused);
							} else {
								imgView.setImageResource(R.drawable.page_indicator_unfocused);
							}
						}
					}
					break;
				default:
					break;
				}

			}

			@Override
			public void onError(int requestcode, int code, String errStr) {

				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				storesListView.onRefreshComplete();
				showToast(errStr);
			}
		});
		
		// The dialog is created once and shown again on later calls; the last argument, true, lets
		// the user cancel it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
					true, true);
		} else {
			progressDialog.show();
		}
		
		getECStores();
	}
	
	protected void getAdData() {

		// A null list from local storage means no store is saved yet, so the user is sent to
		// StoresActivity instead of loading activities.
		if (ToolsUtility.getSubjectStoreIDFromLocal() != null) {
			List<String> storesList = ToolsUtility
					.getSubjectStoreIDFromLocal();
			// Joins the IDs with commas, so [a, b, c] gives a,b,c; an empty list leaves storesIds
			// as it was, null on the first call.
			for (int i = 0; i < storesList.size(); i++) {
				if (i == 0) {
					storesIds = storesList.get(i).toString();
				} else {
					storesIds = storesIds + ","
							+ storesList.get(i).toString();
				}
			}
			getActivities(storesIds);

		} else {
			Intent storesIntent = new Intent(this, StoresActivity.class);
			startActivity(storesIntent);
		}

	}
	
	private void getActivities(String storeIds) {
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=Activities.get"
				+ "&OS=android"
				+ "&vid="
				+ app.getVID()
				+ "&PageSize=6"
				+ "&PageIndex=0"
				+ "&isRecomend=Y";
		// Credentials are appended only for a signed-in user; otherwise the request goes without
		// them.
		if (app.getUser_2() != null) {
			url += "&UserName=" + app.getUser_2().getUserName()
					+ "&Access_Token=" + app.getUser_2().getAccessToken();
		}

		// The store IDs go as a form field of the POST rather than in the URL, and the file map
		// stays empty.
		Map<String, String> map = new HashMap<String, String>();
		map.put("StoreId", storeIds);

		Map<String, File> fileMap = new HashMap<String, File>();

		netTools.postFile(REQUEST_FOR_CMD_GET_ACTIVITY_INFO, url,
				map, fileMap);
	}

	protected void setUIData() {
	}

	private void getECStores() {
		String url = "";
		// A signed-in user adds a token and a name; without one, both parameters are still sent
		// with empty values.
		if (app.getUser_2() != null) {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Stores.Get" + "&format=xml" + "&vid="
					+ app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&isRecomend=Y"
					+ "&TypeId=-1";
		} else {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Stores.Get" + "&format=xml" + "&vid="
					+ app.getVID() + "&Access_Token=" + "&UserName="
					+ "&isRecomend=Y" + "&TypeId=-1";
		}

		netTools.getFromUrl(GET_EC_STORES, url, 0, mContext);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {// 精品点击

		//少走一步，跳到本卖场
		if(position>1){
			 // A store whose IsType is N opens its brand page by storeId; any other value opens
			 // the type list, with the store's name as title and its storeId as typeId.
			 if ("N"
			 .equals(ecStoresVo.getStores().get((position - 2)).getIsType())) {
			 Intent eBBrandIntent = new Intent(this,
			 EBBrandMainActivity.class);
			 eBBrandIntent.putExtra("storeId", ecStoresVo.getStores()
			 .get((position - 2)).getStoreId());
			 startActivity(eBBrandIntent);
			 } else {
			 Intent eBBrandTypeListIntent = new Intent(
			 this, EBBrandTypeListActivity.class);
			 eBBrandTypeListIntent.putExtra("title",
			 ecStoresVo.getStores().get((position - 2)).getName());
			 eBBrandTypeListIntent.putExtra("typeId",
			 ecStoresVo.getStores().get((position - 2)).getStoreId());
			 startActivity(eBBrandTypeListIntent);
			 }
		 }
	}

	// 当前所在Viewpager位置
	private int currentAdPosition;

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * change views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 108:
				if (mViewPager != null) {
					// Wrapping back to 0 jumps without animation, so the pager does not scroll
					// back across every page; forward steps animate.
					if(currentAdPosition == 0){
						mViewPager.setCurrentItem(currentAdPosition, false);
					} else {
						mViewPager.setCurrentItem(currentAdPosition, true);
					}
					// Redraws the dots so that only the current one shows as focused.
					for (int i = 0; i < pageLayout.getChildCount(); i++) {
						ImageView imgView = (ImageView) pageLayout
								.getChildAt(i);
						if (i == currentAdPosition) {
							imgView.setImageResource(R.drawable.page_indicator_focused);
						} else {
							imgView.setImageResource(R.drawable.page_indicator_unfocused);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// Fragment适配器
	private class NewsPagerAdapter extends FragmentStatePagerAdapter {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages come straight from mFragments, which the activities reply refills.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged recreate all pages instead
			// of keeping old fragments.
			return POSITION_NONE;
		}
	}

	// Viewpager滚动监听器
	private class MyPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swipes update the shared index, so the ticker carries on from the page the user
			// picked.
			currentAdPosition = position;
			for (int i = 0; i < pageLayout.getChildCount(); i++) {
				ImageView imgView = (ImageView) pageLayout.getChildAt(i);
				if (i == position) {
					imgView.setImageResource(R.drawable.page_indicator_focused);
				} else {
					imgView.setImageResource(R.drawable.page_indicator_unfocused);
				}
			}
		}

	}

}
