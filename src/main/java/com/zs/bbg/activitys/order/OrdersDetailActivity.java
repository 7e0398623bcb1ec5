/*
 * Shows one order fetched from the server and lets the user cancel it, confirm receipt, or go on
 * to pay. onCreate binds the list header, the list footer and the screen's own views, then reads
 * the order id and requests the order detail. Every request goes through one NetTools instance,
 * and its results come back to one OnRequestResult that branches on the request-code constants.
 * All requests share one progress dialog: the request methods show it and the callbacks cancel it.
 * For Alipay, getPaymentSignStr asks the server for a sign string, a background thread passes it
 * to AliPay.pay, and mHandler reports the result to the server through updatePaymentResponse.
 */
package com.zs.bbg.activitys.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.zs.bbg.R;
import com.zs.bbg.adapters.OrdersDetailAdapter;
import com.zs.bbg.common.AliResult;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.OrdersDetailGroupVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 订单详情
 */
public class OrdersDetailActivity extends BaseActivity
{

	/**
	 * Created in initData, so no request method may run before initData has run.
	 */
	private NetTools netTools;
	private HWDSAXParser hwdSaxParser;
	/**
	 * The one callback for every request on netTools; each response is routed by the request code
	 * it was sent with.
	 */
	private NetTools.OnRequestResult onRequestResult;
	/**
	 * Created lazily by whichever request method runs first, then reused. The callbacks call
	 * isShowing on it without a null check, so they rely on a request method having created it
	 * first.
	 */
	private ProgressDialog progressDialog;
	/**
	 * One invoice checkbox per status section; the code only sets their checked state from the
	 * order's IsNeedInvoice value.
	 */
	private CheckBox cb_orderdetail_finish_isneedinvoice,
			cb_orderdetail_waitforshipping_isneedinvoice,
			cb_orderdetail_waitforpay_isneedinvoice,
			cb_orderdetail_waitforreceive_isneedinvoice;
	private TextView center_view, right_view, tv_orderdetail_finish_usepoints,tv_orderdetail_waitforshipping_usepoints,tv_orderdetail_waitforreceive_usepoints,tv_orderdetail_waitforpay_usepoints;
	private ExpandableListView el_orderdetail;
	private OrdersDetailAdapter detailAdapter;
	private Button bt_orderdetail_waitforpay_yes,bt_orderdetail_waitforpay_no,bt_orderdetail_waitforreceive_yes;
	private LinearLayout ly_ordersdetail_address, ly_orderdetail_waitforpay,
			ly_orderdetail_waitforshipping, ly_orderdetail_waitforreceive,
			ly_orderdetail_close, ly_orderdetail_finish,ly_waitforpay_bottom;
	private TextView tv_ordersdetail_name, tv_ordersdetail_contact,
			tv_ordersdetail_area, tv_ordersdetail_address;
	private RelativeLayout ry_orderdetail_finish_usepoints, ry_orderdetail_waitforpay_save, ry_orderdetail_waitforpay_usepoints,ry_orderdetail_waitforshipping_usepoints,ry_orderdetail_waitforreceive_usepoints;
	private View headerView, footerView;
	private ImageView iv_orderdetail_address_right;
	private TextView tv_ordersdetail_tel, tv_ordersdetail_code,
			tv_ordersdetail_paycode, tv_ordersdetail_createon,
			tv_ordersdetail_state, tv_ordersdetail_shippingby,
			tv_ordersdetail_shippingcost, tv_ordersdetail_money,
			tv_ordersdetail_shippingcode, tv_orderdetail_waitforpay_shippingcost, tv_orderdetail_waitforpay_total,
			tv_orderdetail_waitforshipping_shippingcost, tv_orderdetail_waitforshipping_total,
			tv_orderdetail_waitforreceive_shippingcost, tv_orderdetail_waitforreceive_total,
			tv_orderdetail_finish_total, tv_orderdetail_finish_shippingcost,tv_orderdetail_waitforpay_save;
	private RelativeLayout waitForPayInvoiceLayout,waitForShippingInvoiceLayout,waitForReceiveInvoiceLayout,waitForFinishInvoiceLayout;
	private TextView waitForPayInvoiceType,waitForPayInvoiceContent,waitForShippingInvoiceType,waitForShippingInvoiceContent,
					waitForReceiveInvoiceType,waitForReceiveInvoiceContent,waitForFinishInvoiceType,waitForFinishInvoiceContent;

	/**
	 * Replaced in initData by the intent extra "ordrderId". If that extra is absent,
	 * getStringExtra yields null, and string concatenation puts the text "null" into every request
	 * URL.
	 */
	private String ordrderId = "";
	/**
	 * Set only when the detail response arrives, so it is null until then.
	 */
	private OrdersDetailGroupVo detailGroupVo;

	/**
	 * Written on the callback that handles the sign response and read by the pay thread that
	 * callback starts.
	 */
	private String signStr;
	/**
	 * Request codes passed to NetTools and matched in the callback switches; each must stay
	 * distinct from the others.
	 */
	private final static int REQUEST_GET_ORDERS_DETAIL_LIST = 100;
	private final static int PAYMENT_PRODUCT_ORDERS = 200;
	private final static int ORDER_SHIPPING_UPDATA = 300;
	private final static int DELETE_MY_ORDERS = 400;
	/**
	 * Sent by updatePaymentResponse; timeout, error and success for this code all close the
	 * screen.
	 */
	private static final int UPDATE_PAYMENT = 5; //更新支付结果

	/**
	 * Message.what used by the pay thread when it posts to mHandler. It is separate from the
	 * NetTools request codes.
	 */
	private static final int RQF_PAY = 1;

	/**
	 * initViews must run before initData, because the detail response writes into the views that
	 * initViews binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_detail);

		initViews();
		initData();
	}

	/**
	 * Records a page-load event on every resume, including the return from PayWayActivity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "APP:Order", app.getVID());

	}

	/**
	 * Handles the back arrow, the cancel-order button and the confirm-receipt button. The pay
	 * button has its own listener, set in initViews.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_view:
				finish();
				break;

			case R.id.bt_orderdetail_waitforpay_no:
				deleteOrderData();
				break;

			case R.id.bt_orderdetail_waitforreceive_yes:
				setWaitForReceive();
				break;

			default:
				break;
		}
	}

	/**
	 * Posts a shipping update that marks the order received. If there is no user, it returns
	 * without showing the dialog or sending anything. A successful response shows a toast and
	 * closes the screen.
	 */
	private void setWaitForReceive()
	{
		if (app.getUser_2() != null)
		{
			if (progressDialog == null)
			{
				// The arguments make the dialog indeterminate and cancelable, so the user can
				// dismiss it with back while the request runs.
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, true);
			}
			else
			{
				progressDialog.show();
			}
			// Every parameter, including the token and order id, goes in the query string; the
			// POST body list below stays empty.
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Customer.Order.Shipping.Update" + "&format=xml"
					+ "&vid=" + app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&OrderId=" + ordrderId;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(ORDER_SHIPPING_UPDATA, url, params);
		}
	}

	/**
	 * Binds views from three places: the inflated header, the inflated footer, and the activity
	 * layout. Each lookup must use the view that actually holds the id.
	 */
	@Override
	protected void initViews()
	{
		hwdSaxParser = new HWDSAXParser();

		el_orderdetail = (ExpandableListView) findViewById(R.id.el_orderdetail);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.orderdetail_address, null);
		// The header and footer are added before any adapter is set; the adapter is only set
		// later, when the detail response arrives.
		el_orderdetail.addHeaderView(headerView);

		footerView = LayoutInflater.from(this).inflate(
				R.layout.orderdetail_footer, null);
		el_orderdetail.addFooterView(footerView);

		tv_ordersdetail_tel = (TextView) footerView
				.findViewById(R.id.tv_ordersdetail_tel);
		tv_ordersdetail_code = (TextView) footerView
				.findViewById(R.id.tv_ordersdetail_code);
		tv_ordersdetail_paycode = (TextView) footerView
				.findViewById(R.id.tv_ordersdetail_paycode);
		tv_ordersdetail_createon = (TextView) footerView
				.findViewById(R.id.tv_ordersdetail_createon);
				
		// These three are looked up in the activity layout, not the footer.
		tv_ordersdetail_state = (TextView) findViewById(R.id.tv_ordersdetail_state);
		tv_ordersdetail_shippingby = (TextView) findViewById(R.id.tv_ordersdetail_shippingby);
		tv_ordersdetail_shippingcode = (TextView) findViewById(R.id.tv_ordersdetail_shippingcode);
		
		ly_waitforpay_bottom = (LinearLayout) findViewById(R.id.ly_waitforpay_bottom);

		ly_orderdetail_waitforpay = (LinearLayout) footerView
				.findViewById(R.id.ly_orderdetail_waitforpay);
		tv_orderdetail_waitforpay_shippingcost = (TextView) footerView
				.findViewById(R.id.tv_orderdetail_waitforpay_shippingcost);
		tv_orderdetail_waitforpay_total = (TextView) footerView
				.findViewById(R.id.tv_orderdetail_waitforpay_total);
		cb_orderdetail_waitforpay_isneedinvoice = (CheckBox) footerView
				.findViewById(R.id.cb_orderdetail_waitforpay_isneedinvoice);
		bt_orderdetail_waitforpay_yes = (Button) findViewById(R.id.bt_orderdetail_waitforpay_yes);
		// Paying from this screen opens PayWayActivity, passing the order id under the extra key
		// "orderId". It does not go through getPaymentSignStr.
		bt_orderdetail_waitforpay_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("orderId", ordrderId);
				intent.setClass(OrdersDetailActivity.this, PayWayActivity.class);
				startActivity(intent);
				
			}
		});
		
		bt_orderdetail_waitforpay_no = (Button) findViewById(R.id.bt_orderdetail_waitforpay_no);
		// The cancel button is routed through onClick, which deletes the order.
		bt_orderdetail_waitforpay_no.setOnClickListener(this);
		ry_orderdetail_waitforpay_save = (RelativeLayout) footerView
				.findViewById(R.id.ry_orderdetail_waitforpay_save);
		ry_orderdetail_waitforpay_usepoints = (RelativeLayout) footerView.findViewById(R.id.ry_orderdetail_waitforpay_usepoints);
		
		tv_orderdetail_waitforpay_save = (TextView) footerView.findViewById(R.id.tv_orderdetail_waitforpay_save);
		tv_orderdetail_waitforpay_usepoints = (TextView) footerView.findViewById(R.id.tv_orderdetail_waitforpay_usepoints);
		

		ly_orderdetail_waitforshipping = (LinearLayout) footerView
				.findViewById(R.id.ly_orderdetail_waitforshipping);
		tv_orderdetail_waitforshipping_shippingcost = (TextView) footerView
				.findViewById(R.id.tv_orderdetail_waitforshipping_shippingcost);
		tv_orderdetail_waitforshipping_total = (TextView) footerView
				.findViewById(R.id.tv_orderdetail_waitforshipping_total);
		cb_orderdetail_waitforshipping_isneedinvoice = (CheckBox) footerView
				.findViewById(R.id.cb_orderdetail_waitforshipping_isneedinvoice);
		
		ry_orderdetail_waitforshipping_usepoints = (RelativeLayout) footerView.findViewById(R.id.ry_orderdetail_waitforshipping_usepoints);
		tv_orderdetail_waitforshipping_usepoints = (TextView) footerView.findViewById(R.id.tv_orderdetail_waitforshipping_usepoints);

		ly_orderdetail_waitforreceive = (LinearLayout) footerView
				.findViewById(R.id.ly_orderdetail_waitforreceive);
		tv_orderdetail_waitforreceive_shippingcost = (TextView) footerView
				.findViewById(R.id.tv_orderdetail_waitforreceive_shippingcost);
		tv_orderdetail_waitforreceive_total = (TextView) footerView
				.findViewById(R.id.tv_orderdetail_waitforreceive_total);
		cb_orderdetail_waitforreceive_isneedinvoice = (CheckBox) footerView
				.findViewById(R.id.cb_orderdetail_waitforreceive_isneedinvoice);
		bt_orderdetail_waitforreceive_yes = (Button) findViewById(R.id.bt_orderdetail_waitforreceive_yes);
		bt_orderdetail_waitforreceive_yes.setOnClickListener(this);
		
		// Unlike the other wait-for-receive views, these two are looked up in the activity layout
		// rather than the footer.
		ry_orderdetail_waitforreceive_usepoints = (RelativeLayout) findViewById(R.id.ry_orderdetail_waitforreceive_usepoints);
		tv_orderdetail_waitforreceive_usepoints = (TextView) findViewById(R.id.tv_orderdetail_waitforreceive_usepoints);

		ly_orderdetail_close = (LinearLayout) footerView
				.findViewById(R.id.ly_orderdetail_close);

		ly_orderdetail_finish = (LinearLayout) footerView
				.findViewById(R.id.ly_orderdetail_finish);
		tv_orderdetail_finish_shippingcost = (TextView) footerView
				.findViewById(R.id.tv_orderdetail_finish_shippingcost);
		tv_orderdetail_finish_total = (TextView) footerView
				.findViewById(R.id.tv_orderdetail_finish_total);
		cb_orderdetail_finish_isneedinvoice = (CheckBox) footerView
				.findViewById(R.id.cb_orderdetail_finish_isneedinvoice);

		tv_ordersdetail_name = (TextView) headerView
				.findViewById(R.id.tv_ordersdetail_name);
		tv_ordersdetail_contact = (TextView) headerView
				.findViewById(R.id.tv_ordersdetail_contact);
		tv_ordersdetail_area = (TextView) headerView
				.findViewById(R.id.tv_ordersdetail_area);
		tv_ordersdetail_address = (TextView) headerView
				.findViewById(R.id.tv_ordersdetail_address);
		
		// The finished-order points views are looked up in the header, not the footer.
		tv_orderdetail_finish_usepoints = (TextView) headerView
				.findViewById(R.id.tv_orderdetail_finish_usepoints);
		ry_orderdetail_finish_usepoints = (RelativeLayout) headerView.findViewById(R.id.ry_orderdetail_finish_usepoints);

		ly_ordersdetail_address = (LinearLayout) headerView
				.findViewById(R.id.ly_ordersdetail_address);

		findViewById(R.id.left_view).setOnClickListener(this);
		center_view = (TextView) findViewById(R.id.center_view);
		center_view.setText("订单详情");
		right_view = (TextView) findViewById(R.id.right_view);
		right_view.setVisibility(View.INVISIBLE);
		
		
		// All four invoice blocks use the same child ids invoice_type and invoice_content. Each
		// lookup is therefore scoped to its own block; a search on footerView would return only
		// the first match.
		waitForPayInvoiceLayout = (RelativeLayout) footerView.findViewById(R.id.invoice_info_waitforpay);
		waitForPayInvoiceType = (TextView) waitForPayInvoiceLayout.findViewById(R.id.invoice_type);
		waitForPayInvoiceContent = (TextView) waitForPayInvoiceLayout.findViewById(R.id.invoice_content);
		
		waitForShippingInvoiceLayout = (RelativeLayout) footerView.findViewById(R.id.invoice_info_waitforshipping);
		waitForShippingInvoiceType = (TextView) waitForShippingInvoiceLayout.findViewById(R.id.invoice_type);
		waitForShippingInvoiceContent = (TextView) waitForShippingInvoiceLayout.findViewById(R.id.invoice_content);
		
		waitForReceiveInvoiceLayout = (RelativeLayout) footerView.findViewById(R.id.invoice_info_waitforreceive);
		waitForReceiveInvoiceType = (TextView) waitForReceiveInvoiceLayout.findViewById(R.id.invoice_type);
		waitForReceiveInvoiceContent = (TextView) waitForReceiveInvoiceLayout.findViewById(R.id.invoice_content);
		
		
		waitForFinishInvoiceLayout = (RelativeLayout) footerView.findViewById(R.id.invoice_info_finish);
		waitForFinishInvoiceType = (TextView) waitForFinishInvoiceLayout.findViewById(R.id.invoice_type);
		waitForFinishInvoiceContent = (TextView) waitForFinishInvoiceLayout.findViewById(R.id.invoice_content);
		
		
	}

	/**
	 * 支付宝 获取 签名
	 * @param orderId
	 */
	public void getPaymentSignStr(String orderId) {
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, true);
			} else {
				progressDialog.show();
			}
			String url = app.getAppConfig().getInterFaceAddress() + "&method=EC.Customer.Orders.Pay.Get" + "&format=xml"
					+ "&vid=" + app.getVID() + "&Access_Token=" + app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&OrderIds=" + orderId;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(PAYMENT_PRODUCT_ORDERS, url, params);
		}
	}


	/**
	 * The callback is registered before the first request is sent, because the detail response is
	 * delivered through it.
	 */
	@Override
	protected void initData()
	{
		ordrderId = getIntent().getStringExtra("ordrderId");

		netTools = new NetTools();
		iniNetRequestEvent();

		getOrdersDetailData();
	}

	/**
	 * Fetches the order with a GET request. Without a user nothing is requested, and the screen
	 * keeps its unfilled layout.
	 */
	private void getOrdersDetailData()
	{
		if (app.getUser_2() != null)
		{
			if (progressDialog == null)
			{
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, true);
			}
			else
			{
				progressDialog.show();
			}
			String url = app.getAppConfig().getInterFaceAddress() + "&method=EC.Customer.Order.Get" + "&format=xml"
					+ "&vid=" + app.getVID() + "&Access_Token=" + app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&OrderId=" + ordrderId;
			// The extra int and the application context are passed as they stand to
			// NetTools.getFromUrl.
			netTools.getFromUrl(REQUEST_GET_ORDERS_DETAIL_LIST, url, 1, getApplicationContext());
		}
	}

	/**
	 * Builds the shared result callback and attaches it to netTools. Timeout and error cancel the
	 * dialog and show a toast; success dispatches on the request code.
	 */
	private void iniNetRequestEvent()
	{
		onRequestResult = new NetTools.OnRequestResult()
		{
			@Override
			public void onTimeOut(int requestcode)
			{
				switch (requestcode)
				{
					// A timed-out payment update still closes the screen. The dialog cancel and
					// the toast below still run after finish().
					case UPDATE_PAYMENT:
						finish();
						break;
					default:
						break;
				}
				if (progressDialog.isShowing())
				{
					progressDialog.cancel();
				}
				showToast("请求超时");
			}

			@Override
			public void onSuccess(int requestcode, String respondStr)
			{
				// A fresh parser is used for the detail parse, while the sign branch uses the
				// hwdSaxParser field.
				HWDSAXParser parser = new HWDSAXParser();
				if (progressDialog.isShowing())
				{
					progressDialog.cancel();
				}

				switch (requestcode)
				{
					case PAYMENT_PRODUCT_ORDERS: //获取 签名
						
						signStr = "";
						// The parsed result value is passed to AliPay unchanged as the order sign
						// string.
						signStr = hwdSaxParser.parseResultValue(respondStr);
						
						// AliPay.pay is called off the main thread. Its String result is posted to
						// mHandler as an RQF_PAY message, so the UI work and the follow-up request
						// run where mHandler handles messages.
						new Thread() {
							public void run() {
								AliPay alipay = new AliPay(OrdersDetailActivity.this, mHandler);
								
								String result = alipay.pay(signStr);

								Message msg = new Message();
								msg.what = RQF_PAY;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						}.start();
						
						break;
					case REQUEST_GET_ORDERS_DETAIL_LIST:
						detailGroupVo = parser.parseOrdersDetailList(respondStr);
						// The adapter takes a list of groups, so the single order is wrapped in a
						// one-element list. The loop then expands that one group so its items show
						// without a tap.
						List<OrdersDetailGroupVo> groupVos = new ArrayList<OrdersDetailGroupVo>();
						groupVos.add(detailGroupVo);
						detailAdapter = new OrdersDetailAdapter(OrdersDetailActivity.this, groupVos);
						el_orderdetail.setAdapter(detailAdapter);
						for (int i = 0; i < groupVos.size(); i++)
						{
							el_orderdetail.expandGroup(i);
						}
						// A transparent cache color hint keeps the list background from turning
						// solid while it scrolls.
						el_orderdetail.setCacheColorHint(0);

						// Only five status strings are mapped. Any other status leaves status
						// empty, so the label reads just "交易状态：" and no status section is made
						// visible.
						String status = "";
						if ("WaitForPay".equals(detailGroupVo.getStatus()))
						{
							// 待付款
							status = "待付款";
							// Each branch makes only its own section visible; the sections for the
							// other statuses are not touched here.
							ly_waitforpay_bottom.setVisibility(View.VISIBLE);
							ly_orderdetail_waitforpay.setVisibility(View.VISIBLE);

							// The check compares the exact string "0.00". A cost of "0.00" shows
							// "免运费", while "0" or "0.0" would show as "0元".
							if ("0.00".equals(detailGroupVo.getShippingCost()))
							{
								tv_orderdetail_waitforpay_shippingcost.setText("免运费");
							}
							else
							{
								tv_orderdetail_waitforpay_shippingcost.setText(detailGroupVo.getShippingCost() + "元");
							}
							// Only the exact value "Y" counts as needing an invoice. Any other
							// value hides the invoice block and clears its texts.
							if ("Y".equals(detailGroupVo.getIsNeedInvoice()))
							{
								cb_orderdetail_waitforpay_isneedinvoice.setChecked(true);
								waitForPayInvoiceLayout.setVisibility(View.VISIBLE);
								waitForPayInvoiceType.setText("发票抬头：" + detailGroupVo.getInvoiceTitle());
								waitForPayInvoiceContent.setText("发票内容：" + detailGroupVo.getInvoiceContent());
							}
							else
							{
								waitForPayInvoiceLayout.setVisibility(View.GONE);
								waitForPayInvoiceType.setText("");
								waitForPayInvoiceContent.setText("");
								cb_orderdetail_waitforpay_isneedinvoice.setChecked(false);
							}
							tv_orderdetail_waitforpay_total.setText(detailGroupVo.getTotalCost());
							// The saving row appears only in the wait-for-pay branch, and only
							// when the saving is not the exact string "0.00".
							if (!"0.00".equals(detailGroupVo.getSave()))
							{
								ry_orderdetail_waitforpay_save.setVisibility(View.VISIBLE);
								tv_orderdetail_waitforpay_save.setText(detailGroupVo.getSave());
							}
							// The points row is shown only when UsePoints is "Y"; otherwise it
							// keeps the visibility it has in the layout.
							if ("Y".equals(detailGroupVo.getUsePoints()))
							{
								ry_orderdetail_waitforpay_usepoints.setVisibility(View.VISIBLE);
								tv_orderdetail_waitforpay_usepoints.setText(detailGroupVo.getUsePointsCost());
							}
						}
						else if ("WaitForShipping".equals(detailGroupVo.getStatus()))
						{
							// 待发货
							status = "待发货";
							ly_orderdetail_waitforshipping.setVisibility(View.VISIBLE);

							if ("Y".equals(detailGroupVo.getIsNeedInvoice()))
							{
								cb_orderdetail_waitforshipping_isneedinvoice.setChecked(true);
								waitForShippingInvoiceLayout.setVisibility(View.VISIBLE);
								waitForShippingInvoiceType.setText("发票抬头：" + detailGroupVo.getInvoiceTitle());
								waitForShippingInvoiceContent.setText("发票内容：" + detailGroupVo.getInvoiceContent());
							}
							else
							{
								cb_orderdetail_waitforshipping_isneedinvoice.setChecked(false);
								waitForShippingInvoiceLayout.setVisibility(View.GONE);
								waitForShippingInvoiceType.setText("");
								waitForShippingInvoiceContent.setText("");
							}

							if ("0.00".equals(detailGroupVo.getShippingCost()))
							{
								tv_orderdetail_waitforshipping_shippingcost.setText("免运费");
							}
							else
							{
								tv_orderdetail_waitforshipping_shippingcost.setText(detailGroupVo.getShippingCost() + "元");
							}
							tv_orderdetail_waitforshipping_total.setText(detailGroupVo.getTotalCost());
							
							if ("Y".equals(detailGroupVo.getUsePoints()))
							{
								ry_orderdetail_waitforshipping_usepoints.setVisibility(View.VISIBLE);
								tv_orderdetail_waitforshipping_usepoints.setText(detailGroupVo.getUsePointsCost());
							}
							
						}
						else if ("WaitForReceive".equals(detailGroupVo.getStatus()))
						{
							// 待收货
							status = "待收货";
							ly_orderdetail_waitforreceive.setVisibility(View.VISIBLE);

							if ("Y".equals(detailGroupVo.getIsNeedInvoice()))
							{
								cb_orderdetail_waitforreceive_isneedinvoice.setChecked(true);
								waitForReceiveInvoiceLayout.setVisibility(View.VISIBLE);
								waitForReceiveInvoiceType.setText("发票抬头：" + detailGroupVo.getInvoiceTitle());
								waitForReceiveInvoiceContent.setText("发票内容：" + detailGroupVo.getInvoiceContent());
							}
							else
							{
								cb_orderdetail_waitforreceive_isneedinvoice.setChecked(false);
								waitForReceiveInvoiceLayout.setVisibility(View.GONE);
								waitForReceiveInvoiceType.setText("");
								waitForReceiveInvoiceContent.setText("");
							}

							if ("0.00".equals(detailGroupVo.getShippingCost()))
							{
								tv_orderdetail_waitforreceive_shippingcost.setText("免运费");
							}
							else
							{
								tv_orderdetail_waitforreceive_shippingcost.setText(detailGroupVo.getShippingCost() + "元");
							}
							tv_orderdetail_waitforreceive_total.setText(detailGroupVo.getTotalCost());
							if ("Y".equals(detailGroupVo.getUsePoints()))
							{
								ry_orderdetail_waitforreceive_usepoints.setVisibility(View.VISIBLE);
								tv_orderdetail_waitforreceive_usepoints.setText(detailGroupVo.getUsePointsCost());
							}
						}
						else if ("Finish".equals(detailGroupVo.getStatus()))
						{
							// 交易成功
							status = "交易成功";
							ly_orderdetail_finish.setVisibility(View.VISIBLE);

							if ("Y".equals(detailGroupVo.getIsNeedInvoice()))
							{
								cb_orderdetail_finish_isneedinvoice.setChecked(true);
								waitForFinishInvoiceLayout.setVisibility(View.VISIBLE);
								waitForFinishInvoiceType.setText("发票抬头：" + detailGroupVo.getInvoiceTitle());
								waitForFinishInvoiceContent.setText("发票内容：" + detailGroupVo.getInvoiceContent());
							}
							else
							{
								cb_orderdetail_finish_isneedinvoice.setChecked(false);
								waitForFinishInvoiceLayout.setVisibility(View.GONE);
								waitForFinishInvoiceType.setText("");
								waitForFinishInvoiceContent.setText("");
							}

							if ("0.00".equals(detailGroupVo.getShippingCost()))
							{
								tv_orderdetail_finish_shippingcost.setText("免运费");
							}
							else
							{
								tv_orderdetail_finish_shippingcost.setText(detailGroupVo.getShippingCost() + "元");
							}
							tv_orderdetail_finish_total.setText(detailGroupVo.getTotalCost());
							if ("Y".equals(detailGroupVo.getUsePoints()))
							{
								ry_orderdetail_finish_usepoints.setVisibility(View.VISIBLE);
								tv_orderdetail_finish_usepoints.setText(detailGroupVo.getUsePointsCost());
							}
						}
						else if ("Close".equals(detailGroupVo.getStatus()))
						{
							// 交易关闭
							status = "交易关闭";
							// A closed order only reveals its section; no cost, total, invoice or
							// points values are filled in.
							ly_orderdetail_close.setVisibility(View.VISIBLE);
						}

						tv_ordersdetail_state.setVisibility(View.VISIBLE);
						tv_ordersdetail_state.setText("交易状态：" + status);
						tv_ordersdetail_tel.setText("客服电话：" + detailGroupVo.getTel());
						tv_ordersdetail_code.setText("商品订单号：" + detailGroupVo.getCode());
						// An empty pay code hides the row. A non-empty one is labelled Alipay only
						// when the channel is exactly "支付宝"; every other channel is labelled as
						// UnionPay.
						if(!"".equals(detailGroupVo.getPayCode())){
							if("支付宝".equals(detailGroupVo.getPayChanel()))
							{
								tv_ordersdetail_paycode.setText("支付订单号(支付宝)：" + detailGroupVo.getPayCode());
							}else{
								tv_ordersdetail_paycode.setText("支付订单号(银联)：" + detailGroupVo.getPayCode());
							}
							
						}else{
							tv_ordersdetail_paycode.setVisibility(View.GONE);
						}
						
						tv_ordersdetail_createon.setText("成交时间：" + detailGroupVo.getCreateOn());
						// An empty carrier or tracking number hides its row. These rows are not
						// re-shown in the code here.
						if (!"".equals(detailGroupVo.getShippingBy()))
						{
							tv_ordersdetail_shippingby.setText("物流公司："
									+ detailGroupVo.getShippingBy());
						}
						else
						{
							tv_ordersdetail_shippingby.setVisibility(View.GONE);
						}

						if (!"".equals(detailGroupVo.getShippingCode()))
						{
							tv_ordersdetail_shippingcode.setText("物流单号："
									+ detailGroupVo.getShippingCode());
						}
						else
						{
							tv_ordersdetail_shippingcode.setVisibility(View.GONE);
						}

						// Assumes the parsed order carries an address object.
						tv_ordersdetail_name.setText(detailGroupVo.getAddressVo().getName());
						// Makes the name and the contact line bold by setting the paint's
						// fake-bold flag.
						tv_ordersdetail_name.getPaint().setFakeBoldText(true);
						tv_ordersdetail_contact.setText(detailGroupVo.getAddressVo().getContact());
						tv_ordersdetail_contact.getPaint().setFakeBoldText(true);
						tv_ordersdetail_area.setText(detailGroupVo.getAddressVo().getZone());
						tv_ordersdetail_address.setText(detailGroupVo.getAddressVo().getStreet());
						break;
					// After receipt is confirmed, the screen closes.
					case ORDER_SHIPPING_UPDATA:
						showToast("确认收货成功");
						finish();
						break;
					// After a delete succeeds, the screen closes without a toast.
					case DELETE_MY_ORDERS:
						finish();
						break;
					// After the payment status is reported, the screen closes. Timeout and error
					// for this code close it too, so once a payment attempt completes the screen
					// closes whatever the server answers.
					case UPDATE_PAYMENT:
						finish();
						break;
					default:
						break;
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr)
			{
				// Only a failed payment update closes the screen. Failures of other requests leave
				// it open and show the server's error text.
				switch (requestcode)
				{
					case UPDATE_PAYMENT:
						finish();
						break;
					default:
						break;
				}
				if (progressDialog.isShowing())
				{
					progressDialog.cancel();
				}
				showToast(errStr);
			}
		};
		netTools.setOnRequestResult(onRequestResult);
	}
	
	/**
	 * Deletes the order shown here. It is only reachable from the wait-for-pay cancel button, and
	 * the screen closes on success.
	 */
	public void deleteOrderData()
	{
		if (app.getUser_2() != null)
		{
			if (progressDialog == null)
			{
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, true);
			}
			else
			{
				progressDialog.show();
			}
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Customer.Order.Delete" + "&format=xml"
					+ "&vid=" + app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&OrderId=" + ordrderId;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(DELETE_MY_ORDERS, url, params);
		}
	}
	
	
	
	/**
	 * Reports the Alipay outcome key for the given order ids to the server. This runs on every
	 * RQF_PAY message, whatever the payment outcome.
	 */
	private void updatePaymentResponse(String orderId, String sResult)
	{
		if (app.getUser_2() != null)
		{
			if (progressDialog == null)
			{
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, true);
			}
			else
			{
				progressDialog.show();
			}
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Customer.Orders.Pay.Update"
					+ "&format=xml" + "&vid=" + app.getVID()
					+ "&Access_Token=" + app.getUser_2().getAccessToken()
					+ "&UserName=" + app.getUser_2().getUserName()
					+ "&OrderIds=" + orderId
					+ "&Status=" + sResult;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(UPDATE_PAYMENT, url, params);
		}
	}
	
	/**
	 * A field initializer, so it is created with the activity and takes the activity's main
	 * looper. It is also passed to the AliPay constructor.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			// The shared static result field is set from every message before the switch runs, and
			// getResult and getResultKey are called only after it is set.
			AliResult.sResult = (String) msg.obj;
			switch (msg.what)
			{
				case RQF_PAY:
					// Shows the payment result text first, then sends the status update.
					Toast.makeText(OrdersDetailActivity.this, AliResult.getResult(), Toast.LENGTH_SHORT).show();
					updatePaymentResponse(ordrderId, AliResult.getResultKey());
					// updatePaymentResponse has already shown the dialog when a user exists; this
					// step also shows it when no user is present and no request was sent.
					if (progressDialog == null)
					{
						progressDialog = ProgressDialog.show(OrdersDetailActivity.this, "Loading...", "正在处理...", true, true);
					}
					else
					{
						progressDialog.show();
					}
					break;
				default:
					break;
			}
		}
	};
}
