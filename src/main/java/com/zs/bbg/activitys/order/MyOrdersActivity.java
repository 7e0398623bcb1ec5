/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list, optionally filtered by a
 * status from the launching intent, and runs per-order actions on the server: delete, confirm
 * receipt and pay through Alipay. Every request goes through one NetTools instance whose single
 * callback switches on the request code, so each code must stay unique. pageIndex, isLoadingMore
 * and totalNum are shared by the listing calls: load-more increments the page, failures roll it
 * back, and any successful order change resets to page 0 so the list is rebuilt.
 */
package com.zs.bbg.activitys.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.zs.bbg.R;
import com.zs.bbg.adapters.MyOrdersAdapter;
import com.zs.bbg.common.AliResult;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.EBOrderItemVo;
import com.zs.bbg.vo.EBOrderVo;
import com.zs.bbg.vo.MyOrderVo;
import com.zs.bbg.widgets.MyListView;
import com.zs.bbg.xmlHandler.ResponseECCustomerOrders;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyOrdersActivity extends BaseActivity implements AbsListView.OnScrollListener,
		MyListView.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes passed to NetTools and matched in its callback; RQF_PAY is instead the
	 * Message.what that mHandler receives for the Alipay result.
	 */
	private static final int GET_MY_ORDERS = 0;
	private static final int DELETE_MY_ORDERS = 1;
	private static final int PAYMENT_MY_ORDERS = 2;
	private static final int RQF_PAY = 3;
	private static final int ORDER_SHIPPING_UPDATA = 4;
	private static final int UPDATE_PAYMENT = 5;

	private HWDSAXParser hwdSaxParser;
	private MyListView ordersView;
	private ImageView nullOrder;
	private View footerView;
	private TextView footerTextView;
	/**
	 * Zero-based page requested next; 0 means a full reload whose success clears data before
	 * appending.
	 */
	private int pageIndex;
	/**
	 * Total orders reported by the last listing response, compared with the loaded rows to decide
	 * whether another page exists.
	 */
	private int totalNum;
	/**
	 * Blocks a second load-more while one is in flight; cleared on every listing success, error or
	 * timeout.
	 */
	private boolean isLoadingMore;
	private int pageSize = 20;
	private TextView titleLabelView;
	private TextView titleLeftView;
	private TextView titleRightView;
	private ResponseECCustomerOrders responseECCustomerOrders;
	private MyOrdersAdapter adapter;
	private ArrayList<MyOrderVo> data;

	private String status;
	private String signStr;

	private ProgressDialog progressDialog;
	private NetTools netTools;
	/**
	 * Order whose payment string was last requested, read when the Alipay result comes back so the
	 * update goes to the same order.
	 */
	private String currentOrderId;

	/**
	 * Created on the main thread, so results posted from the payment worker thread are handled on
	 * the UI thread, where the toast and the next request run.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AliResult.sResult = (String) msg.obj;
			switch (msg.what) {
			case RQF_PAY:
				Toast.makeText(MyOrdersActivity.this, AliResult.getResult(), Toast.LENGTH_SHORT).show();
				// Sends the result key to the server as the order's payment status; that request's
				// success reloads page 0.
				updatePaymentResponse(currentOrderId, AliResult.getResultKey());

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
		}
	}

	@Override
	protected void initViews() {
		// A null or empty status means all orders: the title falls back and the listing URL
		// carries no Status parameter.
		status = getIntent().getStringExtra("status");
		hwdSaxParser = new HWDSAXParser();
		data = new ArrayList<MyOrderVo>();
		nullOrder = (ImageView) findViewById(R.id.iv_order_null);
		ordersView = (MyListView) findViewById(R.id.order_list);
		ordersView.setOnItemClickListener(this);
		adapter = new MyOrdersAdapter(this, ordersView,data);
		ordersView.setAdapter(adapter);
		footerView = getLayoutInflater().inflate(R.layout.list_footer, null);
		footerTextView = (TextView) footerView.findViewById(R.id.textview_fotter_text);
		footerTextView.setText("");
		// onScrollStateChanged subtracts two from the row count and onItemClick one from the
		// position to allow for the header and this footer.
		ordersView.addFooterView(footerView);
		ordersView.setOnScrollListener(this);
		ordersView.setonRefreshListener(this);

		titleLeftView = (TextView) findViewById(R.id.left_view);
		titleLeftView.setOnClickListener(this);
		titleLabelView = (TextView) findViewById(R.id.center_view);
		if (status != null && !"".equals(status)) {
			if ("WaitForPay".equals(status)) {
				titleLabelView.setText("待付款");
			} else if ("WaitForShipping".equals(status)) {
				titleLabelView.setText("待发货");
			} else if ("WaitForReceive".equals(status)) {
				titleLabelView.setText("待收货");
			}
		} else {
			titleLabelView.setText("我的订单");
		}
		titleRightView = (TextView) findViewById(R.id.right_view);
		titleRightView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initData() {
		netTools = new NetTools();
		netTools.setOnRequestResult(new NetTools.OnRequestResult() {
			@Override
			public void onTimeOut(int requestcode) {
				// Every request method creates progressDialog before sending, so it is non-null by
				// the time any callback runs.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (requestcode == GET_MY_ORDERS) {
					isLoadingMore = false;
					// Undoes the increment made by load-more so reaching the end again retries the
					// same page; page 0 stays 0.
					if (pageIndex > 0) {
						pageIndex--;
					}
				}
				ordersView.onRefreshComplete();
				showToast("请求超时");
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				switch (requestcode) {
				case GET_MY_ORDERS:
					isLoadingMore = false;
					// Page 0 is a refresh, so old rows are dropped; later pages append.
					if (pageIndex == 0) {
						data.clear();
					}
					ordersView.onRefreshComplete();
					responseECCustomerOrders = hwdSaxParser
							.parseEBOrderVos(respondStr);
					setUIData();
					break;
				case DELETE_MY_ORDERS:
					String value = hwdSaxParser.parseResultValue(respondStr);
					// Any value other than OK leaves the list unchanged and shows no message.
					if ("OK".equals(value)) {
						showToast("操作成功");
						pageIndex = 0;
						getMyOrders();
					}
					break;
				case PAYMENT_MY_ORDERS:
					signStr = "";
					signStr = hwdSaxParser.parseResultValue(respondStr);
					// alipay.pay blocks until the user finishes, so it runs off the main thread
					// and reports back only through mHandler.
					new Thread() {
						@Override
						public void run() {
							AliPay alipay = new AliPay(MyOrdersActivity.this,
									mHandler);
							// call the Alipay SDK to pay
							String result = alipay.pay(signStr);
							// hand the pay result to the handler
							Message msg = new Message();
							msg.what = RQF_PAY;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}.start();
					break;
				// Receipt confirmation and payment updates change an order's status, so the list
				// is reloaded from the first page.
				case ORDER_SHIPPING_UPDATA:
					pageIndex = 0;
					getMyOrders();
					break;
				case UPDATE_PAYMENT:
					pageIndex = 0;
					getMyOrders();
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
				if (requestcode == GET_MY_ORDERS) {
					isLoadingMore = false;
					if (pageIndex > 0) {
						pageIndex--;
					}
				}
				ordersView.onRefreshComplete();
				showToast(errStr);
			}
		});
		getMyOrders();
	}

	private void setUIData() {
		// totalNum comes from the response's count, not from how many orders were parsed, so it
		// can exceed the rows shown until all pages are loaded.
		totalNum = Integer.valueOf(responseECCustomerOrders.getCount());
		ordersView.setVisibility(View.VISIBLE);
		if (totalNum == 0) {
			footerTextView.setText("暂无数据");
			ordersView.setVisibility(View.GONE);
			nullOrder.setVisibility(View.VISIBLE);
		} else {
			// The row count here is from before this page is appended; the footer text is set
			// again in onScrollStateChanged.
			if (ordersView.getCount() - 1 >= totalNum) {
				footerTextView.setText("数据加载完毕");
				nullOrder.setVisibility(View.GONE);
			}
		}
		ArrayList<MyOrderVo> tempData=new ArrayList<MyOrderVo>();
		ArrayList<EBOrderVo> ebOrders = responseECCustomerOrders.getEcOrders();
		for (EBOrderVo ebOrderVo : ebOrders) {
			// Each row shows only the order's first item: picture, prices and item count come from
			// it, while totals, store and status come from the order.
			EBOrderItemVo ebOrderItemVo = ebOrderVo.getEbOrderItemVos().get(0);
			if (ebOrderItemVo != null) {
				MyOrderVo myOrderVo = new MyOrderVo();
				myOrderVo.setId(ebOrderVo.getId());
				myOrderVo.setMainPic(ebOrderItemVo.getMainPic());
				myOrderVo.setBrand(ebOrderVo.getStoreName());
				myOrderVo.setDesc(ebOrderItemVo.getStockUnitName());
				myOrderVo.setHighPrice(ebOrderItemVo.getPrice());
				myOrderVo.setLowPrice(ebOrderItemVo.getOldPrice());
				myOrderVo.setPicture(null);
				myOrderVo.setProductName(ebOrderItemVo.getProductName());
				myOrderVo.setSingleCount(ebOrderItemVo.getCount());
				myOrderVo.setTotalCount(ebOrderVo.getTotalCount());
				myOrderVo.setTotlaPrice(ebOrderVo.getTotalCost());
				myOrderVo.setStatus(ebOrderVo.getStatus());
				myOrderVo.setUsePoints(ebOrderVo.getUsePoints());
				myOrderVo.setUsePointsCost(ebOrderVo.getUsePointsCost());
				myOrderVo.setIsNeedInvoice(ebOrderVo.getIsNeedInVoice());
				
				tempData.add(myOrderVo);
			}
		}
		// Rows are built in a temporary list and appended in one step, so the adapter is notified
		// once per page.
		data.addAll(tempData);
		adapter.notifyDataSetChanged();
	}

	private void getMyOrders() {
		// With no signed-in user nothing happens: no dialog, no request, and the list keeps its
		// current rows.
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(MyOrdersActivity.this,
						"Loading...", "正在处理...", true, true);
			} else {
				progressDialog.show();
			}

			String url = null;
			if (status != null && !"".equals(status)) {
				url = app.getAppConfig().getInterFaceAddress()
						+ "&method=EC.Customer.Orders.Get" + "&format=xml"
						+ "&vid=" + app.getVID() + "&Access_Token="
						+ app.getUser_2().getAccessToken() + "&UserName="
						+ app.getUser_2().getUserName() + "&PageIndex="
						+ pageIndex + "&PageSize=" + pageSize + "&Status="
						+ status;
			} else {
				url = app.getAppConfig().getInterFaceAddress()
						+ "&method=EC.Customer.Orders.Get" + "&format=xml"
						+ "&vid=" + app.getVID() + "&Access_Token="
						+ app.getUser_2().getAccessToken() + "&UserName="
						+ app.getUser_2().getUserName() + "&PageIndex="
						+ pageIndex + "&PageSize=" + pageSize;
			}
			// The response arrives in the GET_MY_ORDERS branch of the shared callback.
			netTools.getFromUrl(GET_MY_ORDERS, url, 1, mContext);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		ordersView.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling settles or flings with the last row, the footer, visible.
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& ordersView.getLastVisiblePosition() == ordersView.getCount() - 1) {
			// Example with totalNum 45 and pageSize 20: after page 0 the count is 22 and 20 < 45,
			// so page 1 loads; after page 2 the count is 47, 45 < 45 is false, and the footer
			// shows the end text instead.
			if ((ordersView.getCount() - 2) < totalNum) {
				if (isLoadingMore) {
					return;
				}
				isLoadingMore = true;
				pageIndex++;
				getMyOrders();
			} else {
				if (totalNum == 0) {
					footerTextView.setText("暂无数据");
				} else {
					footerTextView.setText("数据加载完毕");
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 0; the success handler then clears data.
		pageIndex = 0;
		getMyOrders();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the activity returns, so changes made on the detail screen show up; on
		// first launch initData has already requested page 0 as well.
		pageIndex = 0;
		getMyOrders();

		UserTrace.Record(this, UserTrace.EventType.PageLoad, "APP:OrderList",
				app.getVID());
	}

	/**
	 * Public entry points for per-order actions, none called inside this class; the adapter is
	 * given this activity when constructed. Each posts an empty body, since every argument travels
	 * in the URL query.
	 */
	public void deleteOrderData(String OrderId) {
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(MyOrdersActivity.this,
						"Loading...", "正在处理...", true, true);
			} else {
				progressDialog.show();
			}

			String url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Customer.Order.Delete" + "&format=xml"
					+ "&vid=" + app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&OrderId=" + OrderId;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Success reloads page 0 only when the server answers OK.
			netTools.postToUrl(DELETE_MY_ORDERS, url, params);

		}
	}

	public void getPaymentSignStr(String orderId) {
		// Stored before the user check so the Alipay handler can later report against this order.
		currentOrderId = orderId;
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(MyOrdersActivity.this,
						"Loading...", "正在处理...", true, true);
			} else {
				progressDialog.show();
			}

			String url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Customer.Orders.Pay.Get" + "&format=xml"
					+ "&vid=" + app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&OrderIds=" + orderId;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(PAYMENT_MY_ORDERS, url, params);

		}
	}

	/**
	 * Reached only from mHandler after an Alipay attempt, whatever its outcome.
	 */
	private void updatePaymentResponse(String orderId, String sResult) {
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(MyOrdersActivity.this,
						"Loading...", "正在处理...", true, true);
			} else {
				progressDialog.show();
			}

			String url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Customer.Orders.Pay.Update" + "&format=xml"
					+ "&vid=" + app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&OrderIds=" + orderId
					+ "&Status=" + sResult;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(UPDATE_PAYMENT, url, params);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header, so items start at 1
		if (data.size() > 0 && position >= 1) {
			// Skips a click on the footer, whose position is data.size() + 1.
			if ((position - 1) < data.size()) {
				Intent intent = new Intent(this, OrdersDetailActivity.class);
				// The extra key is spelled as it is here; the receiving screen must read the same
				// spelling.
				intent.putExtra("ordrderId", data.get(position - 1).getId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Confirms receipt of an order; success reloads the list from page 0.
	 */
	public void setWaitForReceive(String orderId) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(MyOrdersActivity.this,
					"Loading...", "正在处理...", true, true);
		} else {
			progressDialog.show();
		}

		String url = app.getAppConfig().getInterFaceAddress()
				+ "&method=EC.Customer.Order.Shipping.Update" + "&format=xml"
				+ "&vid=" + app.getVID() + "&Access_Token="
				+ app.getUser_2().getAccessToken() + "&UserName="
				+ app.getUser_2().getUserName() + "&OrderId=" + orderId;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTools.postToUrl(ORDER_SHIPPING_UPDATA, url, params);

	}
}
