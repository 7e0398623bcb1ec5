/*
 * Shows a paged list of fund products fetched as XML, plus the signed-in user's fund balance.
 * initViews and initData wire the views, adapter, footer and NetTools, then send the first page
 * request. Every reply returns through onSuccess, onTimeOut or onError, tagged with one of four
 * request codes. pageIndex, totalNum and isLoadingMore are shared between the scroll listener,
 * which asks for further pages, and those callbacks, which undo a failed page. Pull-to-refresh,
 * and onResume when the global refresh flag is set, restart at page 0 with the refresh code, which
 * replaces the list instead of appending to it.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.adapters.FundListAdapter;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.utils.StringUtil;
import com.zs.bbg.vo.FundVo;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;

public class FundActivity extends BaseActivity implements NetTools.OnRequestResult,
		MyListView.OnRefreshListener, MyListView.OnLoadMoreListener, AbsListView.OnScrollListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private MyListView fundListView;
	private FundListAdapter fundListAdapter;
	private HWDSAXParser hwdSaxParser;
	private ArrayList<FundVo> funds;
	private String fundListUrl;
	private String fundItemUrl;
	private NetTools netTool;
	private ProgressDialog progressDialog;
	private TextView titleLabelView;
	private TextView titleLeftView;
	private TextView titleRightView;
	private ImageView nullDataBg;
	private TextView fundBalanceView;
	private TextView fundSeeTheProfileView;
	private LinearLayout fundTitleNoLoginLayout;
	private RelativeLayout fundTitleHaveLoginLayout;
	private TextView fundToLoginView;
	private String userName;
	/**
	 * Zero-based page sent as PageIndex. It is raised before a load-more request and lowered again
	 * when that request fails or returns null, never going below 0.
	 */
	private int pageIndex;
	private int pageSize;
	private View footerView;
	private TextView footerTextView;
	/**
	 * Total item count taken from the first list reply. It stays 0 until a
	 * REQUEST_FOR_CMD_FUND_LIST reply with a count arrives, and it decides whether scrolling asks
	 * for another page.
	 */
	private int totalNum;
	/**
	 * Set while a load-more request is in flight, so repeated scroll-state changes at the bottom
	 * don't send the same page twice. Each of the three callbacks clears it for load-more replies.
	 */
	private boolean isLoadingMore;
	/**
	 * Public static, so the last parsed balance stays readable from other classes by name after
	 * this activity is gone.
	 */
	public static String fundTotalValue;

	/**
	 * Each NetTools call carries one of these codes and gets it back in the callback, which is how
	 * one listener tells list, refresh, load-more and balance replies apart.
	 */
	private static final int REQUEST_FOR_CMD_FUND_LIST = 1;
	private static final int REQUEST_FOR_CMD_FUND_LIST_REFRESH = 2;
	private static final int REQUEST_FOR_CMD_FUND_LIST_MORE = 3;
	private static final int REQUEST_FOR_CMD_FUND_TOTAL_VALUE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		// The store ids sent with each list request are read from Preferences when the URL is
		// built, so the next request uses whatever is stored at that moment.
		case R.id.right_view: // 切换店铺
			Intent storesIntent = new Intent(FundActivity.this,
					StoresActivity.class);
			storesIntent.putExtra("isFrom", "fromFund");
			startActivity(storesIntent);

			break;
		case R.id.fund_title_to_login:
			intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.fund_see_the_profile:
			intent = new Intent(mContext, CommonWebViewActivity.class);
			// The history URL is the RESTful server address joined with the configured history
			// path; no user parameters are added here.
			intent.putExtra(
					"url",
					app.getAppConfig().getRestfulServerIP()
							+ app.getAppConfig().getFundHistory());
			intent.putExtra("title", "兑换记录");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		// 标题
		titleLabelView = (TextView) findViewById(R.id.center_view);
		titleLabelView.setText("基金");
		titleRightView = (TextView) findViewById(R.id.right_view);
		titleRightView.setOnClickListener(this);
		titleRightView.setText("");
		titleRightView.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.stores_choose_other, 0, 0, 0);
		titleLeftView = (TextView) findViewById(R.id.left_view);
		titleLeftView.setOnClickListener(this);

		// The dialog opened here stays up until the first callback calls closeLoading.
		showLoading();
		// load to fund list view
		nullDataBg = (ImageView) findViewById(R.id.null_data_bg);
		fundBalanceView = (TextView) findViewById(R.id.fund_balance_text);
		fundListView = (MyListView) findViewById(R.id.fund_list_view);
		fundSeeTheProfileView = (TextView) findViewById(R.id.fund_see_the_profile);
		fundTitleNoLoginLayout = (LinearLayout) findViewById(R.id.fund_balance_no_login_layout);
		fundTitleHaveLoginLayout = (RelativeLayout) findViewById(R.id.fund_balance_layout);
		fundToLoginView = (TextView) findViewById(R.id.fund_title_to_login);

	}

	@Override
	protected void initData() {
		hwdSaxParser = new HWDSAXParser();
		funds = new ArrayList<FundVo>();
		fundListAdapter = new FundListAdapter(FundActivity.this, fundListView,
				funds);
		fundListView.setAdapter(fundListAdapter);
		fundListView.setonRefreshListener(this);
		fundListView.setOnScrollListener(this);
		
		footerView = this.getLayoutInflater().inflate(
				R.layout.list_footer, null);
		footerTextView = (TextView)footerView.findViewById(
				R.id.textview_fotter_text);
		// The footer starts empty and later shows either the no-data text or the switch-store
		// hint.
		footerTextView.setText("");
		fundListView.addFooterView(footerView);
		fundListView.setOnItemClickListener(this);
		fundSeeTheProfileView.setOnClickListener(this);
		fundToLoginView.setOnClickListener(this);
		netTool = new NetTools(FundActivity.this);
		netTool.setOnRequestResult(this);
		// pageSize is fixed at 20 and sent as PageSize with every list request.
		pageIndex = 0;
		pageSize = 20;
		fundListUrl = getCurrentFundListUrl(pageIndex);
		getServerData();
	}

	@Override
	protected void onResume() {
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:FundProductList", app.getVID());
		super.onResume();
		// The balance is requested again on every resume, but only while a user is present.
		getFundTotalValues();
		// When this global flag is set, page 0 is reloaded with the refresh code and the flag is
		// cleared, so later resumes don't reload again.
		if (Constants.IS_REFRESH_MAIN_CHILD) {
			showLoading();
			pageIndex = 0;
			fundListUrl = getCurrentFundListUrl(pageIndex);
			netTool.getFromUrl(REQUEST_FOR_CMD_FUND_LIST_REFRESH, fundListUrl,
					0, mContext);
			Constants.IS_REFRESH_MAIN_CHILD = false;
		}
		// Re-checked on each resume, so coming back from LoginActivity swaps the login prompt for
		// the balance area. INVISIBLE keeps both layouts' space reserved.
		if (app.getUser_2() != null) {
			fundTitleNoLoginLayout.setVisibility(View.INVISIBLE);
			fundTitleHaveLoginLayout.setVisibility(View.VISIBLE);
		} else {
			fundTitleNoLoginLayout.setVisibility(View.VISIBLE);
			fundTitleHaveLoginLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Also sets the userName field as a side effect; onItemClick reads that field later.
	 */
	private void getFundTotalValues() {
		if (app.getUser_2() != null) {
			userName = app.getUser_2().getUserName();
		} else {
			userName = "";
		}
		String balanceUrl = null;
		// No request is sent without a user, so the balance text keeps whatever it showed before.
		if (app.getUser_2() != null) {
			balanceUrl = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml" + "&method=User.info.get" + "&vid="
					+ app.getVID() + "&UserName=" + userName;
			balanceUrl += "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&VisitorUserName="
					+ app.getUser_2().getUserName();
			netTool.getFromUrl(REQUEST_FOR_CMD_FUND_TOTAL_VALUE, balanceUrl,
					1, mContext);
		}
	}

	/**
	 * Besides returning the URL, this writes it into fundListUrl and refreshes userName. The user
	 * name is added only when it passes isCellphone. For example, pageIndex 1 yields
	 * "...&PageIndex=1&PageSize=20..." either way.
	 */
	private String getCurrentFundListUrl(int pageIndex) {
		if (app.getUser_2() != null) {
			userName = app.getUser_2().getUserName();
		} else {
			userName = "";
		}
		if (!StringUtil.isEmpty(userName)
				&& StringUtil.isCellphone(userName)) {
			fundListUrl = app.getAppConfig().getInterFaceAddress()
					+ "&method=Fund.Products.get" + "&format=xml" + "&vid="
					+ app.getVID() + "&PageIndex=" + pageIndex + "&PageSize="
					+ pageSize + "&UserName=" + userName + "&storeIds="
					+ Preferences.getFundStoreIds();
		} else {
			fundListUrl = app.getAppConfig().getInterFaceAddress()
					+ "&method=Fund.Products.get" + "&format=xml" + "&vid="
					+ app.getVID() + "&PageIndex=" + pageIndex + "&PageSize="
					+ pageSize + "&storeIds=" + Preferences.getFundStoreIds();
		}

		return fundListUrl;
	}

	private String getCurrentFundItemUrl(String fundId) {
		// Dereferences app.getUser_2(); onItemClick calls this only in the branch where a user is
		// present.
		fundItemUrl = app.getAppConfig().getRestfulServerIP()
				+ app.getAppConfig().getFundProfile() + "?vid=" + app.getVID()
				+ "&FundId=" + fundId + "&Access_Token="
				+ app.getUser_2().getAccessToken() + "&UserName=" + userName;
		return fundItemUrl;
	}

	@Override
	public void onSuccess(int requestcode, String respondStr) {
		// Runs for every successful reply, the balance reply included.
		nullDataBg.setVisibility(View.GONE);
		if (requestcode == REQUEST_FOR_CMD_FUND_LIST_MORE) {
			isLoadingMore = false;
			// A null body on a load-more undoes the page advance, so the next scroll asks for the
			// same page.
			if (respondStr == null && pageIndex > 0) {
				pageIndex--;
			}
		}
		if (respondStr != null) {
			ArrayList<FundVo> tempFunds;
			switch (requestcode) {
			case REQUEST_FOR_CMD_FUND_LIST: // first request, also gets the
											// total count
				totalNum = Integer.valueOf(hwdSaxParser
						.parseFunds(respondStr).getCount());
				// With a count of 0, only the footer text changes and nothing is appended.
				if (totalNum == 0) {
					footerTextView.setText("暂无数据");
					break;
				}
				tempFunds = hwdSaxParser.parseFunds(respondStr).getFundList();
				funds.addAll(tempFunds);
				fundListAdapter.notifyDataSetChanged();
				break;
			case REQUEST_FOR_CMD_FUND_LIST_MORE:
				tempFunds = hwdSaxParser.parseFunds(respondStr).getFundList();
				funds.addAll(tempFunds);
				fundListAdapter.notifyDataSetChanged();
				break;
			case REQUEST_FOR_CMD_FUND_LIST_REFRESH:
				// A refresh builds a new list and a new adapter, so funds keeps pointing at the
				// list being shown, which onItemClick indexes into.
				funds = hwdSaxParser.parseFunds(respondStr).getFundList();
				fundListAdapter = new FundListAdapter(FundActivity.this,
						fundListView, funds);
				fundListView.setAdapter(fundListAdapter);
				fundListView.onRefreshComplete();
				break;
			case REQUEST_FOR_CMD_FUND_TOTAL_VALUE:
				fundTotalValue = hwdSaxParser.parseUserInfoDetail(respondStr)
						.getFundValue();
				fundBalanceView.setText(fundTotalValue);
				break;
			}
		} else {
			// A null body on any request code ends up here. closeLoading below runs in every case.
			showToast("获取数据失败");
		}
		closeLoading();

	}

	@Override
	public void onTimeOut(int requestcode) {
		// Timeouts show the empty-data image and end the pull-to-refresh animation for any request
		// code, with the same page rollback as onError.
		nullDataBg.setVisibility(View.VISIBLE);
		showToast("请求超时...");
		if (requestcode == REQUEST_FOR_CMD_FUND_LIST_MORE) {
			isLoadingMore = false;
			if (pageIndex > 0) {
				pageIndex--;
			}
		}
		fundListView.onRefreshComplete();
		closeLoading();
	}

	@Override
	public void onError(int requestcode, int code, String errStr) {
		showToast("网络连接超时,请稍候重试.");
		if (requestcode == REQUEST_FOR_CMD_FUND_LIST_MORE) {
			isLoadingMore = false;
			if (pageIndex > 0) {
				pageIndex--;
			}
		}
		nullDataBg.setVisibility(View.VISIBLE);
		fundListView.onRefreshComplete();
		closeLoading();
	}

	// 初始化从网络取数据
	private void getServerData() {
		// Only this initial code sets totalNum, so paging depends on this request succeeding.
		netTool.getFromUrl(REQUEST_FOR_CMD_FUND_LIST, fundListUrl, 0, mContext);
	}

	private void showLoading() {
		// Indeterminate and cancelable. Each call overwrites the field, so closeLoading dismisses
		// only the most recent dialog.
		progressDialog = ProgressDialog.show(mContext, "Loading...", "正在加载",
				true, true);
	}

	private void closeLoading() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {
		// Starts again at page 0 under the refresh code, so the reply replaces the list rather
		// than adding to it.
		pageIndex = 0;
		fundListUrl = getCurrentFundListUrl(pageIndex);
		netTool.getFromUrl(REQUEST_FOR_CMD_FUND_LIST_REFRESH, fundListUrl, 0,
				mContext);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Hands the first visible row index to MyListView on every scroll.
		fundListView.setFirstItemIndex(firstVisibleItem);
	}

	/**
	 * Fires when a fling or idle state leaves the last row visible. getCount() - 2 leaves out the
	 * list's header and footer rows, so it counts only loaded items.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断滚动到底部
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& fundListView.getLastVisiblePosition() == fundListView
						.getCount() - 1) {
			// With totalNum = 45 and pageSize = 20, the first page gives getCount() = 22. Since 20
			// < 45, page 1 is requested. After page 3 the 45 items are no longer below 45, so no
			// more requests are sent.
			if (isLoadingMore) {
				return;
			}
			if ((fundListView.getCount() - 2) < totalNum  ) {
				// pageIndex advances before the request is sent. A failed load-more rolls it
				// back, so the next scroll asks for the same page again.
				isLoadingMore = true;
				pageIndex++;
				fundListUrl = this.getCurrentFundListUrl(pageIndex);
				netTool.getFromUrl(REQUEST_FOR_CMD_FUND_LIST_MORE, fundListUrl,
						0, mContext);
			}else {
				// Once every counted item is loaded, the footer shows the store-switch hint, or
				// the no-data text if the count was 0.
				if (totalNum == 0) {
					footerTextView.setText("暂无数据");
				}else {
					footerTextView.setText("切换门店，查看更多内容");
				}
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include the header row, so item i sits at position i + 1, hence get(position -
		// 1). With 3 funds the footer is at position 4, and 4 <= 3 fails, so footer taps do
		// nothing.
		if (position <= funds.size()) {
			// With no user, or an empty userName from the last URL build, the detail page opens
			// without an access token. Otherwise getCurrentFundItemUrl adds the token and user
			// name.
			if (app.getUser_2() == null || "".equals(userName)) {
				fundItemUrl = app.getAppConfig().getRestfulServerIP()
						+ app.getAppConfig().getFundProfile() + "?vid="
						+ app.getVID() + "&FundId="
						+ funds.get(position - 1).getFundId();
				Intent intent = new Intent(mContext,
						CommonWebViewActivity.class);
				intent.putExtra("url", fundItemUrl);
				intent.putExtra("title", "基金详情");
				startActivity(intent);
			} else {
				fundItemUrl = this.getCurrentFundItemUrl(funds
						.get(position - 1).getFundId());
				Intent intent = new Intent(mContext,
						CommonWebViewActivity.class);
				intent.putExtra("url", fundItemUrl);
				intent.putExtra("title", "基金详情");
				startActivity(intent);
			}

		}
	}

}
