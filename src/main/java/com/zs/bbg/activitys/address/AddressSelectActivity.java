/*
 * Lets the user pick one of their delivery addresses and returns it to the calling activity as a
 * result. It reuses the address list layout and fetches the list on every resume through one
 * NetTools callback. That callback fills addressListData, which both the adapter and the click
 * handlers read. Tapping a row returns "isAddress" "Y" with that address's fields. Leaving through
 * the title-bar back button or the hardware back key returns "isAddress" "N" only when the list is
 * empty; otherwise no result is set.
 */
package com.zs.bbg.activitys.address;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.adapters.AddressSelectAdapter;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.AddressVo;
import com.zs.bbg.vo.ReturnArrayVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择收货地址
 * 
 */
public class AddressSelectActivity extends BaseActivity {
	/**
	 * Matched in onSuccess; responses with any other request code are ignored there.
	 */
	private static final int REQUEST_GET_ADDRESS_LIST = 100;

	private TextView center_view, right_view;
	private ListView lv_address;
	private ImageView iv_address_null;

	private ProgressDialog progressDialog;
	private NetTools netTools;
	private AddressSelectAdapter adapter;

	private NetTools.OnRequestResult onRequestResult;
	private List<AddressVo> addressListData;
	private ReturnArrayVo addressList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the address list screen, so the same view ids are looked up.
		setContentView(R.layout.activity_address);

		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching again on resume shows addresses added through the management screen opened from
		// the right button.
		getAdressData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			Intent intent = new Intent();
			// 表示没有收货地址
			if(addressListData.size()==0){
				intent.putExtra("isAddress", "N");
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.right_view:
			// Opens the full address list for adding or editing; it is not started for a result.
			Intent intent2 = new Intent(this, AddressActivity.class);
			startActivity(intent2);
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
		center_view.setText("收货地址选择");
		right_view.setText("管理");
		netTools = new NetTools();
		addressListData = new ArrayList<AddressVo>();
		adapter = new AddressSelectAdapter(this, addressListData);
		lv_address.setAdapter(adapter);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, which indexes addressListData directly because the
				// adapter was built on that same list.
				Intent intent = new Intent();
				intent.putExtra("isAddress", "Y");
				// The extra keys mix cases ("name" lowercase, the others capitalised), so the
				// caller must read them exactly as written here.
				intent.putExtra("AddressID",
						addressListData.get(arg2)
								.getID());
				intent.putExtra("name",
						addressListData.get(arg2)
								.getName());
				intent.putExtra("Contact",
						addressListData.get(arg2)
								.getContact());
				intent.putExtra("Zone",
						addressListData.get(arg2)
								.getZone());
				intent.putExtra("Street",
						addressListData.get(arg2).getStreet());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		iniNetRequestEvent();
	}

	/**
	 * 获取地址列表
	 */
	private void getAdressData() {
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(
						AddressSelectActivity.this, "Loading...", "正在处理...",
						true, true);
			} else {
				progressDialog.show();
			}
			// Same list request as the address list screen, answered with request code 100.
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=EC.Customer.DeliveryAddresses.Get" + "&vid="
					+ app.getVID() + "&AccessToken="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName();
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
					// Cleared and refilled in place so the adapter, which holds this list
					// instance, sees the new rows after notifyDataSetChanged.
					addressListData.clear();
					addressList = parser.parseAddressList(respondStr);
					addressListData.addAll(addressList.getData());
					adapter.notifyDataSetChanged();
					if (addressListData.size() == 0) {
						iv_address_null.setVisibility(View.VISIBLE);
					} else {
						iv_address_null.setVisibility(View.GONE);
					}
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

	/**
	 * 手机返回键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is handled here, and returning true consumes it; every other
		// event, including the back key-up, goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 表示用户没有收货地址
			Intent intent = new Intent();
			
			// Same rule as the title-bar back button: "N" is reported only when the list is empty.
			if(addressListData.size()==0){
				intent.putExtra("isAddress", "N");
				setResult(RESULT_OK, intent);
			}
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
