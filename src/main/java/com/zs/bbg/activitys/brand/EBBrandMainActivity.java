/*
 * Shows one store's page: a header with logo and theme picture, a row of category tabs and two
 * six-item product lists, all filled by a chain of requests through one NetTools instance.
 * initData installs the result callback and calls getECStore. Each reply is told apart by its
 * request code, parsed from XML, and issues the next request in turn: store detail, then
 * categories, then newest items, then best sellers. The isNew flag decides which product list a
 * reply fills, and pull-to-refresh sets it again and restarts the chain. Tapping a tab opens
 * EBListActivity for that category or for all of them.
 */
package com.zs.bbg.activitys.brand;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.adapters.EBBrandMainCategoryAdapter;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.EBListItemVo;
import com.zs.bbg.vo.ECStoreCategoryVo;
import com.zs.bbg.vo.ECStoreDetailVo;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌详情页面
 * 
 */
public class EBBrandMainActivity extends BaseActivity {
	private MyListView brandMainListView;
	private ImageView themeView;
	private Intent intent;
	private TextView titleLeftView;
	private ImageView titleRightView;
	private ImageView titleLabelView;
	private HWDSAXParser hwdSaxParser;
	private ECStoreDetailVo ecStoreDetailVo;
	/**
	 * Parsed store categories; tab tag i above 0 indexes this list at i-1 because the tab row
	 * starts with an extra 全部 entry.
	 */
	public List<ECStoreCategoryVo> ecStoreCategoryVos;
	private LinearLayout headLayout;
	private LinearLayout menuLayout;
	private ArrayList<String> menus;
	private View menuItemView;
	private ImageView arrowLeftView;
	private ImageView arrowRightView;
	private ProgressDialog progressDialog;
	/**
	 * Newest items go to topData and best sellers to bottomData; each load swaps in new lists
	 * rather than appending.
	 */
	private List<EBListItemVo> topData;
	private List<EBListItemVo> bottomData;
	private EBBrandMainCategoryAdapter ebBrandMainCategoryAdapter;
	private String storeId;
	private boolean isNew = true;
	/**
	 * Request codes given to getFromUrl and handed back to onSuccess, whose switch picks the
	 * parser and the next step.
	 */
	private static final int GET_EC_STORE = 0;
	private static final int GET_EC_CATEGORY_STORE = 1;
	private static final int GET_EC_TOP_TWO = 2;
	private AsyncImageLoader imageLoader;
	private NetTools netTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eb_brand_main);
		// initViews runs first because it reads storeId, which getECStore in initData puts into
		// the request URL.
		initViews();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// storeId is already set here because onCreate runs before onResume.
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:ECStore:" + storeId,
				app.getVID());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.right_view:
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("from", "goshoppingcart");
			startActivity(intent);
			break;
		// Theme picture taps stop here so they never reach default, which parses the view's tag as
		// a tab index.
		case R.id.brand_pic:
			break;

		default:
			// Only category tabs get here; their tag is the index set in addTopMenu, and index 0
			// is the 全部 tab.
			int menuTag = Integer.valueOf(String.valueOf(v.getTag())).intValue();
			if(menuTag==0){
				Intent intent1 = new Intent(EBBrandMainActivity.this,
						EBListActivity.class);
				// The 全部 tab sends an empty category code for the unfiltered list.
				intent1.putExtra("categoryCode", "");
				intent1.putExtra(
						"title",
						"全部"
						);
				intent1.putExtra("StoreId", ecStoreDetailVo.getStoreId());
				startActivity(intent1);
			}else{
				// Tab 2, for example, reads ecStoreCategoryVos.get(1), since tab 0 is 全部 and has
				// no category entry.
				String categoryCode = ecStoreCategoryVos.get(menuTag-1)
						.getCategoryCode();
				Intent intent2 = new Intent(EBBrandMainActivity.this,
						EBListActivity.class);
				intent2.putExtra("categoryCode", categoryCode);
				intent2.putExtra(
						"title",
						ecStoreCategoryVos.get(
								menuTag-1).getCategoryName());
				intent2.putExtra("StoreId", ecStoreDetailVo.getStoreId());
				startActivity(intent2);
			}

			break;
		}
	}

	private void startLoading() {
		// The dialog is created and shown only while the field is null, so later calls, such as
		// those from pull-to-refresh, show nothing.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
					true, true);
		}
	}

	private void stopLoading() {
		// Cancels only while showing, so success, error and timeout callbacks can each call it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	private void gotoEbList(String SortBy) {
		Intent intent = new Intent(this, EBListActivity.class);
		intent.putExtra("SortBy", SortBy);
		// Needs ecStoreDetailVo, which is set only after the store-detail reply.
		intent.putExtra("title", ecStoreDetailVo.getName());
		intent.putExtra("StoreId", ecStoreDetailVo.getStoreId());
		startActivity(intent);
	}

	@Override
	protected void initViews() {
		headLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_eb_brand_main_head, null, false);
		imageLoader = new AsyncImageLoader(mContext);
		titleLeftView = (TextView) findViewById(R.id.left_view);
		titleLeftView.setOnClickListener(this);
		titleLabelView = (ImageView) findViewById(R.id.center_view);
		titleRightView = (ImageView) findViewById(R.id.right_view);
		titleRightView.setOnClickListener(this);
		storeId = getIntent().getStringExtra("storeId");
		brandMainListView = (MyListView) findViewById(R.id.brand_list);
		themeView = (ImageView) headLayout.findViewById(R.id.brand_pic);
		themeView.setOnClickListener(this);
		arrowLeftView = (ImageView) headLayout.findViewById(R.id.arrow_left);
		arrowRightView = (ImageView) headLayout.findViewById(R.id.arrow_right);
		// The header goes in before setAdapter, the order ListView requires for header views on
		// older Android versions.
		brandMainListView.addHeaderView(headLayout);
		brandMainListView
				.setonRefreshListener(new MyListView.OnRefreshListener() {
					public void onRefresh() {
						// Setting isNew makes the first product reply of the new chain replace
						// topData again.
						isNew = true;
						getECStore();
					}
				});
		topData = new ArrayList<EBListItemVo>();
		bottomData = new ArrayList<EBListItemVo>();
		brandMainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				brandMainListView.setFirstItemIndex(firstVisibleItem);

			}
		});
		
		// The adapter starts with empty lists and a blank name and id so the list can show the
		// header before any data; the best-seller reply replaces it.
		ebBrandMainCategoryAdapter = new EBBrandMainCategoryAdapter(this,
				brandMainListView, topData, bottomData,"","");
		brandMainListView.setAdapter(ebBrandMainCategoryAdapter);
		brandMainListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
	}

	private void getECStore() {
		String url = "";
		// A logged-in user adds the access token and user name; otherwise both parameters are sent
		// empty.
		if (app.getUser_2() != null) {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Store.Get" + "&format=xml" + "&vid="
					+ app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&StoreId=" + storeId;
		} else {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Store.Get" + "&format=xml" + "&vid="
					+ app.getVID() + "&Access_Token=" + "&UserName="
					+ "&StoreId=" + storeId;
		}
		// GET_EC_STORE routes the reply to the store-detail branch of onSuccess.
		netTools.getFromUrl(GET_EC_STORE, url, 0, mContext);
	}

	protected void setUIData() {

		// Must run after ecStoreDetailVo is parsed; the logo gets no placeholder (0), while the
		// theme picture falls back to default_picture.
		asynLoadImage(imageLoader, titleLabelView, titleLabelView,
				ecStoreDetailVo.getLogo(), 0);
		asynLoadBigImage(imageLoader, themeView, themeView,
				ecStoreDetailVo.getThemePic(), R.drawable.default_picture);

	}

	// 加入上面的分类
	private void addTopMenu(List<ECStoreCategoryVo> ecStoreCategoryVos) {
		menus = new ArrayList<String>();
		// 全部 is added first so tab index i above 0 lines up with category i-1.
		menus.add("全部");
		for (ECStoreCategoryVo ecStoreCategoryVo : ecStoreCategoryVos) {
			menus.add(ecStoreCategoryVo.getCategoryName());
		}
		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		// Old tabs are removed so a refresh does not add the row twice.
		menuLayout.removeAllViews();
		for (int i = 0; i < menus.size(); i++) {
			menuItemView = this.getLayoutInflater().inflate(
					R.layout.fragment_news_menu_item, null);
			TextView menuLabelView = (TextView) menuItemView
					.findViewById(R.id.menu_label);
			menuLabelView.setText(menus.get(i));
			// Tab width is the screen width minus both arrows, split by the tab count capped at 3:
			// with 720 px and 30 px arrows, 2 tabs get 330 each with the arrows hidden, and 5 tabs
			// get 220 each with the arrows shown.
			if (menus.size() < 3) {
				menuItemView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								(screenWidth - arrowLeftView.getWidth() - arrowRightView
										.getWidth()) / menus.size(),
								ViewGroup.LayoutParams.WRAP_CONTENT));
				arrowLeftView.setVisibility(View.GONE);
				arrowRightView.setVisibility(View.GONE);
			} else {
				menuItemView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								(screenWidth - arrowLeftView.getWidth() - arrowRightView
										.getWidth()) / 3,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				arrowLeftView.setVisibility(View.VISIBLE);
				arrowRightView.setVisibility(View.VISIBLE);
			}
			// onClick reads this tag back as the tab index.
			menuItemView.setTag(i);
			menuItemView.setOnClickListener(this);
			menuLayout.addView(menuItemView);
		}
	}

	@Override
	protected void initData() {
		hwdSaxParser = new HWDSAXParser();
		netTools = new NetTools();
		netTools.setOnRequestResult(new NetTools.OnRequestResult() {
			@Override
			public void onTimeOut(int requestCode) {
				if (brandMainListView != null) {
					brandMainListView.onRefreshComplete();
				}
				stopLoading();
				showToast("请求超时");
			}

			@Override
			public void onSuccess(int reqCode, String result) {
				if (brandMainListView == null) {
					// onDestroy sets the list view to null, so replies arriving after that are
					// dropped here.
					return;
				}
				switch (reqCode) {
				case GET_EC_STORE:
					brandMainListView.onRefreshComplete();
					ecStoreDetailVo = hwdSaxParser.parseECStoreDetail(result);
					setUIData();
					// The category request starts only once the store detail is parsed.
					getStoreCategory();
					break;
				case GET_EC_TOP_TWO:

					if (isNew) {
						// The adapter keeps the old list until it is rebuilt below, so the new
						// items show only after the best-seller reply.
						topData = new ArrayList<EBListItemVo>();
						topData.addAll(hwdSaxParser.parseEbList(result)
								.getData());
						isNew = false;
						// With isNew now false, this second call fetches the best sellers.
						getTopTwoProduct();
					} else {
						bottomData = new ArrayList<EBListItemVo>();
						bottomData.addAll(hwdSaxParser.parseEbList(result)
								.getData());
						// A new adapter is built because the store name and id are known only now,
						// along with both lists.
						ebBrandMainCategoryAdapter = new EBBrandMainCategoryAdapter(
								EBBrandMainActivity.this, brandMainListView,
								topData, bottomData,
								ecStoreDetailVo.getName(),
								ecStoreDetailVo.getStoreId());
						brandMainListView
								.setAdapter(ebBrandMainCategoryAdapter);
					}
					// Runs for both product replies, so the dialog closes on the first one.
					stopLoading();
					break;
				case GET_EC_CATEGORY_STORE:
					ecStoreCategoryVos = hwdSaxParser
							.parseECStoreCategories(result);
					addTopMenu(ecStoreCategoryVos);
					// Products are requested only after the categories are parsed.
					getTopTwoProduct();
					break;
				}
			}

			@Override
			public void onError(int requestCode, int code, String result) {
				if (brandMainListView != null) {
					brandMainListView.onRefreshComplete();
				}
				stopLoading();
				showToast(result);
			}
		});
		startLoading();
		getECStore();
	}

	private void getTopTwoProduct() {
		String url = "";
		// isNew is true until the first product reply of each load (a pull-to-refresh sets it
		// again), so this branch fetches the six newest items and the other the six best sellers.
		if (isNew) {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=EC.Store.Products.Get"
					+ "&vid="
					+ app.getVID()
					+ "&StoreId="
					+ storeId
					+ "&SortBy="
					+ "Time"
					+ "&PageIndex="
					+ 0 + "&PageSize=" + 6
					+ "&SortType=Desc";
			// Both branches use GET_EC_TOP_TWO; onSuccess tells the two replies apart through
			// isNew.
			netTools.getFromUrl(GET_EC_TOP_TWO, url, 1, mContext);
		} else {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=EC.Store.Products.Get"
					+ "&vid="
					+ app.getVID()
					+ "&StoreId="
					+ storeId
					+ "&SortBy="
					+ "SaledCount"
					+ "&PageIndex="
					+ 0 + "&PageSize=" + 6
					+ "&SortType=Desc";
			netTools.getFromUrl(GET_EC_TOP_TWO, url, 1,
					getApplicationContext());
		}
	}

	protected void getStoreCategory() {
		String url = "";
		// Same login handling as getECStore; the reply goes to the GET_EC_CATEGORY_STORE branch.
		if (app.getUser_2() != null) {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Store.Categories.Get" + "&format=xml"
					+ "&vid=" + app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&StoreId=" + storeId;
		} else {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Store.Categories.Get" + "&format=xml"
					+ "&vid=" + app.getVID() + "&Access_Token=" + "&UserName="
					+ "&StoreId=" + storeId;
		}
		netTools.getFromUrl(GET_EC_CATEGORY_STORE, url, 0,
				getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Once the list view is null, the onSuccess guard ignores any request still in flight.
		netTools = null;
		brandMainListView = null;
		themeView = null;
		intent = null;
		titleLeftView = null;
		titleRightView = null;
		titleLabelView = null;
		hwdSaxParser = null;
		ecStoreDetailVo = null;
		// categories are only set once their request has finished
		if (ecStoreCategoryVos != null) {
			for (ECStoreCategoryVo categoryVo : ecStoreCategoryVos) {
				categoryVo = null;
			}
			ecStoreCategoryVos.clear();
		}
		ecStoreCategoryVos = null;
		imageLoader = null;
		headLayout = null;
		ebBrandMainCategoryAdapter = null;
		menus = null;
		menuLayout = null;
		menuItemView = null;
		for (EBListItemVo eBListItemVo : topData) {
			ebBrandMainCategoryAdapter = null;
		}
		topData.clear();
		topData = null;
		bottomData.clear();
		bottomData = null;
		arrowLeftView = null;
		arrowRightView = null;
		progressDialog = null;
		// The content view is swapped for an empty layout before super.onDestroy runs.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
