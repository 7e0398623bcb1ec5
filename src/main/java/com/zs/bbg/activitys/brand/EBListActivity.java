/*
 * Shows a store's products as a paged list sorted by time, price or sales count. onCreate binds
 * the views. initData then reads the sort field, category, search key, store and title from the
 * launching intent, wires pull-to-refresh and end-of-list scrolling, and fires the first request.
 * getData builds the request URL from the shared search fields and marks a load as running. The
 * NetTools callbacks clear that flag, then either append the parsed page to ebListData or roll
 * PageIndex back on failure. Tab taps and refresh reset the page and the list before asking again.
 */
package com.zs.bbg.activitys.brand;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.adapters.EBListAdapter;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.EBListItemVo;
import com.zs.bbg.vo.ECStoreCategoryVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;

public class EBListActivity extends BaseActivity {

	/**
	 * Request code passed to NetTools and matched in onSuccess to send the reply to the list
	 * parser.
	 */
	private final static int REQUEST_GET_EB_LIST = 100;

	// search parameter
	private String SortBy = "Time"; // 排序字段(Time=按时间,Price=按价格,SaledCount=按销量)
	/**
	 * Indexed by tab number (0 new, 1 price, 2 sales), the same order as imageVewArrow and the tab
	 * cases in onClick.
	 */
	private String[] SortBys = { "Time", "Price", "SaledCount" };
	private String SortType = "Desc"; // 排序类型(Desc=降序,ASC升序)
	private String SeachKey = ""; // 搜索关键字
	private String StoreId = "";
	private String title = "";
	/**
	 * Zero-based page asked for next. The scroll listener raises it, refresh and tab change reset
	 * it to 0, and a failed request lowers it again.
	 */
	private int PageIndex = 0; // 页码
	private int PageSize = 16; // 每页记录数 默认值为16

	private TextView backView;
	private TextView categoryView;
	private TextView center_view;
	private Intent intent;

	// ------------------------切换标签--------------------------
	private LinearLayout ly_eblist_new;
	private TextView v_eblist_new;
	private ImageView iv_eblist_new;

	private LinearLayout ly_eblist_price;
	private TextView v_eblist_price;
	private ImageView iv_eblist_price;

	private LinearLayout ly_eblist_salesvolume;
	private TextView v_eblist_salesvolume;
	private ImageView iv_eblist_salesvolume;

	private List<EBListItemVo> ebListData; // 品牌专场的中的商品列表
	private EBListAdapter ebListAdapter;

	private NetTools netTools;
	private NetTools.OnRequestResult onRequestResult;

	private ProgressDialog progressDialog;
	/**
	 * While true, getData shows the progress dialog. The first successful reply clears it, so
	 * later scroll loads run without a dialog; refresh or a tab change sets it again.
	 */
	private boolean isDialog = true;
	private boolean isChangeTable = false;
	/**
	 * True from getData until a reply, timeout or error arrives. The scroll listener skips loading
	 * while it is set, so one page is not requested twice.
	 */
	private boolean isLoading = false;
	/**
	 * Tab whose sort is in force, or -1 before any tab is chosen. setTabBg compares against it to
	 * decide whether a tap flips the order.
	 */
	private int tablePosition = -1;

	private MyListView lv_eblist;
	private View footer_view;
	private TextView textview_fotter_text; // 列表底部加载数据的文本显示

	/**
	 * Last parsed reply; its getCount is compared with the items held to know when all pages are
	 * in. It is null until the first success, which keeps the scroll listener from paging before
	 * then.
	 */
	private ReturnArrayVo ebList; // 品牌专场中列表的请求结果
	private ArrayList<String> menus;
	private LinearLayout menuLayout;
	private View menuItemView;
	private String categoryCode;

	/**
	 * Arrow icons of the three tabs, filled in initViews so setTabBg can reach any tab's arrow by
	 * index.
	 */
	private ImageView[] imageVewArrow = new ImageView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_eblist);
		initViews(); // 初始化所有控件
		initData(); // 初始化界面数据
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, so coming back from another screen counts as another page load.
		UserTrace.Record(this, UserTrace.EventType.PageLoad,
				"App:ECStore:ProductList", app.getVID());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.left_view:
			finish();// 返回
			break;
		case R.id.right_view: // 打开分类界面
			intent = new Intent();
			intent.setClass(this, EBBrandCategoryActivity.class);
			startActivity(intent);
			break;

		case R.id.ly_eblist_new:
			TableChange(0);
			break;
		case R.id.ly_eblist_price:
			TableChange(1);
			break;
		case R.id.ly_eblist_salesvolume:
			TableChange(2);
			break;
		default:
			break;
		}
	}

	//调用远程接口获取品牌专场数据
	private void getData() {
		// The dialog is created once and reused; later calls only show it again.
		if (isDialog) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, true);
			} else {
				progressDialog.show();
			}
		}
		// Query values are appended raw except SeachKey and UserName, which go through Uri.encode.
		// categoryCode is never null here because initData sets it to empty when the intent has
		// none.
		String url = this.app.getAppConfig().getInterFaceAddress() + "&format=xml";
		url += "&method=EC.Store.Products.Get";
		url += "&vid=" + this.app.getVID();
		url += "&StoreId=" + this.StoreId;
		url += "&SortBy=" + this.SortBy;
		url += "&SortType=" + this.SortType;
		url += "&SeachKey=" + Uri.encode(this.SeachKey);
		url += "&PageIndex=" + this.PageIndex;
		url += "&PageSize=" + this.PageSize;
		url += "&CategoryCode=" + this.categoryCode;
		// Without a logged-in user, AccessToken and UserName are both sent with empty values.
		if (this.app.getUser_2() == null) {
			url = url + "&AccessToken=" + "&UserName=";
		} else {
			url = url + "&AccessToken=" + this.app.getUser_2().getAccessToken()
					+ "&UserName=" + Uri.encode(this.app.getUser_2().getUserName());
		}
		// Set before the call so the scroll listener cannot start a second request while this one
		// is out.
		isLoading = true;
		netTools.getFromUrl(REQUEST_GET_EB_LIST, url, 0, getApplicationContext());
	}

	@Override
	protected void initViews() {
		// The top-right category button is hidden; it is still given a click listener below.
		TextView right_view = (TextView) findViewById(R.id.right_view);
		right_view.setVisibility(View.INVISIBLE);

		center_view = (TextView) findViewById(R.id.center_view);
		// -------------------------- 标题栏 ------------------------

		backView = (TextView) findViewById(R.id.left_view); // 返回按钮
		backView.setOnClickListener(this);

		categoryView = (TextView) findViewById(R.id.right_view); // 右上角的选项卡分类
		categoryView.setOnClickListener(this);

		// ------------------------切换标签--------------------------
		ly_eblist_new = (LinearLayout) findViewById(R.id.ly_eblist_new); // 新品
		v_eblist_new = (TextView) findViewById(R.id.v_eblist_new);
		iv_eblist_new = (ImageView) findViewById(R.id.iv_eblist_new);
		ly_eblist_new.setOnClickListener(this);

		ly_eblist_price = (LinearLayout) findViewById(R.id.ly_eblist_price); // 价格
		v_eblist_price = (TextView) findViewById(R.id.v_eblist_price);
		iv_eblist_price = (ImageView) findViewById(R.id.iv_eblist_price);
		ly_eblist_price.setOnClickListener(this);

		ly_eblist_salesvolume = (LinearLayout) findViewById(R.id.ly_eblist_salesvolume); // 销量
		v_eblist_salesvolume = (TextView) findViewById(R.id.v_eblist_salesvolume);
		iv_eblist_salesvolume = (ImageView) findViewById(R.id.iv_eblist_salesvolume);
		ly_eblist_salesvolume.setOnClickListener(this);

		//-------------------品牌专场列表-----------------------------
		lv_eblist = (MyListView) findViewById(R.id.lv_eblist); // 品牌专场列表控件
		// The footer shows the load state at the list's end; initData adds it to the list and
		// hides it.
		footer_view = getLayoutInflater().inflate(R.layout.list_footer, null);
		textview_fotter_text = (TextView) footer_view.findViewById(R.id.textview_fotter_text);
		
		// Order must match SortBys and the tab numbers used by setTabBg.
		imageVewArrow[0] = iv_eblist_new;
		imageVewArrow[1] = iv_eblist_price;
		imageVewArrow[2] = iv_eblist_salesvolume;
	}

	@Override
	protected void initData() {
		//处理上个页面传递过来的参数
		if((null != (this.getIntent().getStringExtra("SortBy"))) && (!"".equals((this.getIntent().getStringExtra("SortBy"))))){
			SortBy = this.getIntent().getStringExtra("SortBy");
			if ("Time".equals(SortBy)) { //新品
				setTabBg(0);
				tablePosition = 0;
			} else if ("Price".equals(SortBy)) { //只有单击了同一个标签，SortType类型才会改变
				setTabBg(1);
				tablePosition = 1;
			} else if ("SaledCount".equals(SortBy)) {
				setTabBg(2);
				tablePosition = 2;
			}
		}else{
			// With no SortBy, the Time tab is shown and SortBy keeps its default of Time; setTabBg
			// also records tab 0 as current.
			setTabBg(0);
		}
		
		if((this.getIntent().getStringExtra("categoryCode") != null)){
			categoryCode = this.getIntent().getStringExtra("categoryCode");
		}else{
			categoryCode = "";
		}
		
		if((null != (this.getIntent().getStringExtra("SeachKey"))) && (!"".equals((this.getIntent().getStringExtra("SeachKey"))))){
			SeachKey = this.getIntent().getStringExtra("SeachKey");
		}
		
		if((null != (this.getIntent().getStringExtra("StoreId"))) && (!"".equals((this.getIntent().getStringExtra("StoreId"))))){
			StoreId = this.getIntent().getStringExtra("StoreId");
		}
		
		if((null != (this.getIntent().getStringExtra("title"))) && (!"".equals((this.getIntent().getStringExtra("title"))))){
			title = this.getIntent().getStringExtra("title");
		}
		
		// Unchecked cast of the serialized extra; when present, its category names become the top
		// menu.
		List<ECStoreCategoryVo> ecStoreCategoryVos = (List<ECStoreCategoryVo>) this.getIntent().getSerializableExtra("storeCategory");
		if (ecStoreCategoryVos != null) {
			addTopMenu(ecStoreCategoryVos);
		}
		

		center_view.setText(title);// 顶部标题显示

		netTools = new NetTools();
		ebListData = new ArrayList<EBListItemVo>();
		ebListAdapter = new EBListAdapter(EBListActivity.this, ebListData);
		lv_eblist.setAdapter(ebListAdapter);
		// The footer is added after the adapter and stays hidden until the list is scrolled to its
		// end.
		lv_eblist.addFooterView(footer_view);
		footer_view.setVisibility(View.GONE);

		// 监听下拉刷新
		lv_eblist.setonRefreshListener(new MyListView.OnRefreshListener() {
			// Pull-to-refresh goes back to page 0 with an empty list and shows the dialog again;
			// the reply of a request still pending is dropped.
			public void onRefresh() {
				isDialog = true;
				PageIndex = 0;
				ebListData.clear();
				ebListAdapter.notifyDataSetChanged();
				netTools.stop();
				getData();
			}
		});

		// 监听滚动事件
		lv_eblist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 如果最后一个可看见的条目的索引 等于 所有的条目数-1 说明到底了
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// ebList != null keeps paging off until the first page has arrived. When every
					// item the server reported is held, only the end message is shown; otherwise
					// the next page is requested unless a load is running. Example: with getCount
					// 40 and PageSize 16, pages 0, 1 and 2 are loaded, then the end text appears
					// once 40 items are held.
					if (lv_eblist.getLastVisiblePosition() == (lv_eblist
							.getCount() - 1) && ebList != null) {
						footer_view.setVisibility(View.VISIBLE);
						if (ebListData.size() == ebList.getCount()) {
							textview_fotter_text.setText("数据已加载完毕");
						} else if (!isLoading) {
							textview_fotter_text.setText("正在加载数据……");
							PageIndex = PageIndex + 1;
							getData();
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 设置listview的position，--滑动到当前显示位置的第一个条目的索引
				lv_eblist.setFirstItemIndex(firstVisibleItem);
			}
		});
		iniNetRequestEvent(); // 初始化网络请求
		// The listener must be set on netTools before the first getData, since replies are
		// delivered through it.
		getData(); // 从网络获取数据
	}

	// 初始化网络请求的监听事件
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override // 超时处理
			public void onTimeOut(int requestcode) {
				isLoading = false;
				lv_eblist.onRefreshComplete();
				// Undoes the page step taken by the scroll listener, so the next scroll asks for
				// the same page again; page 0 is left as is.
				if (PageIndex > 0) {
					PageIndex = PageIndex - 1;
				}
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				showToast("网络超时");
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				isLoading = false;
				// Only the dialog-driven load closes the dialog, and it switches later page loads
				// to running without one.
				if (isDialog) {
					progressDialog.cancel();
					isDialog = false;
				}
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_GET_EB_LIST: // 品牌专场中商品的返回数据
					lv_eblist.onRefreshComplete();
					// ebList is replaced by each reply, so the total count always comes from the
					// latest page.
					ebList = parser.parseEbList(respondStr);
					// Pages pile up here; only refresh and TableChange clear the list, and they
					// forget the request still pending, so its late reply is not added.
					ebListData.addAll(ebList.getData());
					ebListAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				isLoading = false;
				lv_eblist.onRefreshComplete();
				// Same page rollback as on timeout; the error text from NetTools is shown to the
				// user.
				if (PageIndex > 0) {
					PageIndex = PageIndex - 1;
				}
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				showToast(errStr);
			}
		};
		netTools.setOnRequestResult(onRequestResult);
	}

	// 切换表格
	private void TableChange(int tab) {
		// Resets to page 0 with an empty list and the dialog on, then restyles the tabs, which may
		// flip SortType. Only after that does it request, so the new sort field and order go into
		// the URL.
		footer_view.setVisibility(View.GONE);
		this.isChangeTable = true;
		this.isDialog = true;
		// tab must be 0, 1 or 2 to index SortBys.
		this.SortBy = this.SortBys[tab];
		this.PageIndex = 0;
		ebListData.clear();
		ebListAdapter.notifyDataSetChanged();
		setTabBg(tab);
		netTools.stop();
		getData();
	}

	// 设置标签的样式
	private void setTabBg(int tab) {
		// Every tab is first reset to the unselected look, then the chosen one is highlighted.
		ly_eblist_new.setBackgroundResource(R.color.eblist_table);
		ly_eblist_price.setBackgroundResource(R.color.eblist_table);
		ly_eblist_salesvolume.setBackgroundResource(R.color.eblist_table);

		v_eblist_new.setTextColor(getResources().getColor(R.color.white));
		v_eblist_price.setTextColor(getResources().getColor(R.color.white));
		v_eblist_salesvolume.setTextColor(getResources()
				.getColor(R.color.white));

		iv_eblist_new.setImageResource(R.drawable.eblist_up);
		iv_eblist_price.setImageResource(R.drawable.eblist_up);
		iv_eblist_salesvolume.setImageResource(R.drawable.eblist_up);

		if (tab == 0) {
			ly_eblist_new.setBackgroundResource(R.color.white);
			v_eblist_new.setTextColor(getResources().getColor(R.color.black));
			iv_eblist_new.setImageResource(R.drawable.eblist_down);
		} else if (tab == 1) {
			ly_eblist_price.setBackgroundResource(R.color.white);
			v_eblist_price.setTextColor(getResources().getColor(R.color.black));
			iv_eblist_price.setImageResource(R.drawable.eblist_down);
		} else if (tab == 2) {
			ly_eblist_salesvolume.setBackgroundResource(R.color.white);
			v_eblist_salesvolume.setTextColor(getResources().getColor(
					R.color.black));
			iv_eblist_salesvolume.setImageResource(R.drawable.eblist_down);
		}

		// ------------切换SortType排序----------------------
		if (this.tablePosition == tab) {
			if ("Desc".equals(SortType)) {
				SortType = "ASC";
				imageVewArrow[tab].setImageResource(R.drawable.eblist_black_up);
			} else {
				SortType = "Desc";
				imageVewArrow[tab].setImageResource(R.drawable.eblist_down);
			}
		} else {
			SortType = "Desc";
		}

		// Recorded last so the next call compares against this tab.
		this.tablePosition = tab;
	}

	// 添加顶部的菜单分类
	private void addTopMenu(List<ECStoreCategoryVo> ecStoreCategoryVos) {
		// One menu label per category, in list order.
		menus = new ArrayList<String>();
		for (ECStoreCategoryVo ecStoreCategoryVo : ecStoreCategoryVos) {
			menus.add(ecStoreCategoryVo.getCategoryName());
		}

		menuLayout = (LinearLayout) findViewById(R.id.menu_layout_eblist);
		for (int i = 0; i < menus.size(); i++) {
			menuItemView = getLayoutInflater().inflate(
					R.layout.fragment_news_menu_item, null);
			TextView menuLabelView = (TextView) menuItemView
					.findViewById(R.id.menu_label);
			menuLabelView.setText(menus.get(i));
			// Fewer than four categories share the screen width evenly; from four on, each item is
			// a quarter of the width. Example: with screenWidth 1080, three items are 360 wide and
			// six items are 270 wide.
			if (menus.size() < 4) {
				menuItemView.setLayoutParams(new RelativeLayout.LayoutParams(
						screenWidth / menus.size(),
						RelativeLayout.LayoutParams.WRAP_CONTENT));
			} else {
				menuItemView.setLayoutParams(new RelativeLayout.LayoutParams(
						screenWidth / 4,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
			}

			// The tag holds the item's index in menus.
			menuItemView.setTag(i);
			menuItemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			
			menuLayout.addView(menuItemView);
		}
	}
}
