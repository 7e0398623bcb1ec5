/*
 * Lets the user pay one order, given in the intent as orderId, with Alipay or UnionPay. A button
 * click requests a payment string with a Platform value, and the request code chosen from that
 * value routes the response: Alipay's blocking pay call runs on a worker thread and posts its
 * result to mHandler, while UnionPay starts through its plugin and returns through
 * onActivityResult. Either path reports the outcome to the server and closes the screen.
 */
package com.zs.bbg.activitys.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.UPPayAssistEx;
import com.zs.bbg.R;
import com.zs.bbg.common.AliResult;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class PayWayActivity extends BaseActivity {

	/**
	 * Two request codes for the same server method, so onSuccess knows which SDK to launch with
	 * the returned string.
	 */
	private final int ALI_PAYMENT_CODE = 10;
	private final int UNI_PAYMENT_CODE = 20;
	/**
	 * Sent as the Platform query value and compared case-insensitively to pick the request code.
	 */
	private static final String ALI_PAY_WAY = "1";
	private static final String UNI_PAY_WAY = "2";

	private static final int RQF_PAY = 3;
	private static final int UPDATE_PAYMENT = 5;
	private String signStr;
	private ProgressDialog progressDialog;

	private HWDSAXParser hwdSaxParser;
	private NetTools netTools;
	/**
	 * Registered in initOnRequestResult, which onCreate calls before any click can send a request.
	 */
	private NetTools.OnRequestResult onRequestResult;
	private String order_id;
	private final String SERVER_MODE = "00"; // (00生产环境/01测试环境)
	private TextView aliPayButton;
	private TextView unionPayButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payway);
		order_id = getIntent().getStringExtra("orderId");
		hwdSaxParser = new HWDSAXParser();
		netTools = new NetTools();
		initOnRequestResult();
		initViews();
	}

	@Override
	protected void initViews() {
		aliPayButton = (TextView) findViewById(R.id.button1);
		unionPayButton = (TextView) findViewById(R.id.button2);
		aliPayButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - 40, LinearLayout.LayoutParams.WRAP_CONTENT));
		aliPayButton.setOnClickListener(this);
		unionPayButton.setOnClickListener(this);

	}

	@Override
	protected void initData() {

	}

	private void initOnRequestResult() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onTimeOut(int requestcode) {
				// Timeouts and errors only close the dialog, so the user can tap a button again.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				switch (requestcode) {
				case ALI_PAYMENT_CODE: {
					signStr = "";
					signStr = hwdSaxParser.parseResultValue(respondStr);
					new Thread() {
						@Override
						public void run() {
							AliPay alipay = new AliPay(PayWayActivity.this, mHandler);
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
				}
				case UNI_PAYMENT_CODE: {
					signStr = "";
					signStr = hwdSaxParser.parseResultValue(respondStr);
					// signStr = tn
					if (UPPayAssistEx.startPay(PayWayActivity.this, null, null, signStr, SERVER_MODE) == UPPayAssistEx.PLUGIN_NOT_FOUND) {
						// Reached only when startPay reports the plugin missing; the installer is
						// launched and this attempt does not pay.
						UPPayAssistEx.installUPPayPlugin(PayWayActivity.this);
					}
					break;
				}
				default:
					break;
				}

			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}
		};
		netTools.setOnRequestResult(onRequestResult);
	}

	/**
	 * With no signed-in user nothing is sent; a wayPay other than the two constants builds the URL
	 * but posts nothing.
	 */
	private void getPaymentSignStr(String wayPay) {
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(PayWayActivity.this, "Loading...", "正在处理...", true, true);
			} else {
				progressDialog.show();
			}

			String url = app.getAppConfig().getInterFaceAddress() + "&method=EC.Customer.Orders.Pay.Get" + "&format=xml" + "&vid=" + app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName=" + app.getUser_2().getUserName() + "&OrderIds=" + order_id + "&Platform=" + wayPay;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (wayPay.equalsIgnoreCase(ALI_PAY_WAY)) {
				netTools.postToUrl(ALI_PAYMENT_CODE, url, params);
			} else if (wayPay.equalsIgnoreCase(UNI_PAY_WAY)) {
				netTools.postToUrl(UNI_PAYMENT_CODE, url, params);
			}
		}
	}

	/**
	 * Shows no dialog, and its UPDATE_PAYMENT response falls to the default branch of onSuccess.
	 */
	private void updatePaymentResponse(String orderId, String sResult) {
		if (app.getUser_2() != null) {

			String url = app.getAppConfig().getInterFaceAddress() + "&method=EC.Customer.Orders.Pay.Update" + "&format=xml" + "&vid=" + app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName=" + app.getUser_2().getUserName() + "&OrderIds=" + orderId + "&Status=" + sResult;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(UPDATE_PAYMENT, url, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			getPaymentSignStr(ALI_PAY_WAY);
			break;
		case R.id.button2:
			getPaymentSignStr(UNI_PAY_WAY);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only a returned intent whose pay_result equals success, ignoring case, reports status
		 // 9000 and closes; any other result leaves the screen open.
		 if (data != null) {
	            String str = data.getExtras().getString("pay_result");
	            if (str.equalsIgnoreCase("success")) {
	                Toast.makeText(PayWayActivity.this, "银联支付成功", Toast.LENGTH_SHORT).show();
	                updatePaymentResponse(order_id, "9000");
	                finish();
	            }
	        }
	}

	/**
	 * Created on the main thread, so the worker's Alipay result is handled there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AliResult.sResult = (String) msg.obj;
			switch (msg.what) {
			case RQF_PAY:
				Toast.makeText(PayWayActivity.this, AliResult.getResult(), Toast.LENGTH_SHORT).show();
				// The result key is reported for any outcome, and the screen closes right after
				// sending, without waiting for the server.
				updatePaymentResponse(order_id, AliResult.getResultKey());
				finish();
			default:
				break;
			}
		}
	};
}
