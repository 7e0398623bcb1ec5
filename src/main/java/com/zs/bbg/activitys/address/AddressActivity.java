/*
 * Shows the signed-in user's delivery addresses in a list and lets them open the editor to add a
 * new one. onCreate builds the views and the adapter once, and each onResume fetches the list
 * again, so coming back from the editor reloads it. The request goes through one NetTools instance
 * whose callback is registered in initData. On success the callback hides the progress dialog,
 * replaces the contents of addressListData and shows or hides the empty-state image.
 */
package com.zs.bbg.activitys.address;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.adapters.AddressAdapter;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.AddressVo;
import com.zs.bbg.vo.ReturnArrayVo;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {

	/**
	 * Request code passed to NetTools and matched in onSuccess to route the list response.
	 */
	private static final int REQUEST_GET_ADDRESS_LIST = 100;

	private TextView center_view, right_view;
	private ListView lv_address;
	private ImageView iv_address_null;

	private ProgressDialog progressDialog;
	private NetTools netTools;
	private NetTools.OnRequestResult onRequestResult;

	private AddressAdapter addressAdapter;
	/**
	 * Backing list handed to AddressAdapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps reading the same instance.
	 */
	private List<AddressVo> addressListData;
	private ReturnArrayVo addressList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up addresses added or changed in other screens.
		getAdressData();
	}

	@Override
	public void onClick(View v) {
		// The intent is built for every click but only started on the add paths; the title-bar
		// button and the empty-state image both open the editor with type "add".
		Intent intent = new Intent(AddressActivity.this,
				EditAddressActivity.class);
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.right_view:
			intent.putExtra("type", "add");
			startActivity(intent);
			break;
		case R.id.iv_address_null:
			intent.putExtra("type", "add");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		center_view = (TextView) findViewById(R.id.center_view);
		right_view = (TextView) findViewById(R.id.right_view);
		right_view.setOnClickListener(this);
		lv_address = (ListView) findViewById(R.id.lv_address);
		iv_address_null = (ImageView) findViewById(R.id.iv_address_null);
		findViewById(R.id.left_view).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		center_view.setText("收货地址");
		right_view.setText("添加");
		netTools = new NetTools();
		addressListData = new ArrayList<AddressVo>();
		addressAdapter = new AddressAdapter(AddressActivity.this,
				addressListData);
		lv_address.setAdapter(addressAdapter);

		// The callback must be registered before any request; onResume runs after onCreate, so the
		// first fetch in getAdressData already has a listener.
		iniNetRequestEvent();

	}

	/**
	 * 获取地址列表
	 */
	private void getAdressData() {
		// With no signed-in user nothing is requested and the list keeps its current contents.
		if (app.getUser_2() != null) {
			// The dialog is created on the first fetch and shown again on later ones; the final
			// true makes it cancelable by the user.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(AddressActivity.this,
						"Loading...", "正在处理...", true, true);
			} else {
				progressDialog.show();
			}
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=EC.Customer.DeliveryAddresses.Get" + "&vid="
					+ app.getVID() + "&AccessToken="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName();
			// The response comes back to onSuccess tagged with request code 100.
			netTools.getFromUrl(REQUEST_GET_ADDRESS_LIST, url, 1,
					getApplicationContext());
		}
	}

	/**
	 * 通信事件
	 */
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				showToast("请求超时");
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				switch (requestcode) {
				case REQUEST_GET_ADDRESS_LIST:
					// Clearing before addAll makes each response replace the list, so repeated
					// resumes do not pile up duplicate rows.
					addressListData.clear();
					addressList = parser.parseAddressList(respondStr);
					addressListData.addAll(addressList.getData());
					addressAdapter.notifyDataSetChanged();
					// An empty response shows the empty-state image, which is itself clickable to
					// add an address.
					if (addressListData.size() == 0) {
						iv_address_null.setVisibility(View.VISIBLE);
					} else {
						iv_address_null.setVisibility(View.GONE);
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
				showToast(errStr);
			}
		};
		netTools.setOnRequestResult(onRequestResult);
	}

}
