/*
 * Shows one delivery address, chosen by the "addressId" intent extra, and lets the user edit it,
 * delete it or make it the default. Each onResume fetches the address, and the success callback
 * copies its fields into this activity's string fields and text views. Those same fields feed both
 * the edit intent and the URL of the default-address update. All three requests share one NetTools
 * instance and one callback, which tells them apart by request code; the set-default and delete
 * calls close the screen when the server answers "OK".
 */
package com.zs.bbg.activitys.address;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.AddressVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AddressDetailActivity extends BaseActivity {

	/**
	 * The codes 100, 300 and 200 only need to differ from each other so onSuccess can route each
	 * response.
	 */
	private static final int REQUEST_GET_ADDRESS_DATA = 100;
	private static final int REQUEST_SET_DEFAULT_ADDRESS = 300;
	private static final int REQUEST_DELETE_ADDRESS_DATA = 200;

	private TextView center_view, right_view;
	private TextView tv_addressdetail_name, tv_addressdetail_contact,
			tv_addressdetail_address, tv_addressedetail_area,
			tv_addressdetail_postcode;
	private LinearLayout ly_adresstail_bottom;

	private ProgressDialog progressDialog;
	private NetTools netTools;
	private NetTools.OnRequestResult onRequestResult;
	private AddressVo addressVo;

	/**
	 * These start empty so the edit intent has values even before the first response; each
	 * successful fetch overwrites them.
	 */
	private String ProvinceID = "", CityID = "", DistrictID = "", name = "",
			contact = "", address = "", postcode = "", addressId = "";
	/**
	 * Copied from the fetched address and passed on to the editor; stays "N" until a response
	 * arrives.
	 */
	private String isDefault = "N";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressdetail);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAddressData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.right_view:
			// Passes the current field values so the editor opens prefilled; since onResume
			// fetches again, changes saved there show here on return.
			Intent intent = new Intent(AddressDetailActivity.this,
					EditAddressActivity.class);
			intent.putExtra("type", "edit");
			intent.putExtra("addressId", addressId);
			intent.putExtra("name", name);
			intent.putExtra("contact", contact);
			intent.putExtra("address", address);
			intent.putExtra("ProvinceID", ProvinceID);
			intent.putExtra("CityID", CityID);
			intent.putExtra("DistrictID", DistrictID);
			intent.putExtra("postcode", postcode);
			intent.putExtra("isDefault", isDefault);
			startActivity(intent);
			break;

		case R.id.bt_adresstail_delete:
			// 删除地址
			deleteAddressData();
			break;
		case R.id.bt_adresstail_address:
			// 设置地址为默认地址
			if (addressVo == null) {
				break;
			}
			// Only an address not marked "Y" sends the update request; a default address just gets
			// a toast.
			if ("Y".equals(addressVo.getIsDefault())) {
				showToast("当前地址已为默认地址");
			} else {
				setDefaultAddress();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		tv_addressdetail_name = (TextView) findViewById(R.id.tv_addressdetail_name);
		tv_addressdetail_contact = (TextView) findViewById(R.id.tv_addressdetail_contact);
		tv_addressdetail_address = (TextView) findViewById(R.id.tv_addressdetail_address);
		tv_addressedetail_area = (TextView) findViewById(R.id.tv_addressedetail_area);
		tv_addressdetail_postcode = (TextView) findViewById(R.id.tv_addressdetail_postcode);
		findViewById(R.id.left_view).setOnClickListener(this);
		findViewById(R.id.bt_adresstail_delete).setOnClickListener(this);
		findViewById(R.id.bt_adresstail_address).setOnClickListener(this);
		ly_adresstail_bottom = (LinearLayout) findViewById(R.id.ly_adresstail_bottom);

		right_view = (TextView) findViewById(R.id.right_view);
		right_view.setText("修改");
		right_view.setOnClickListener(this);

		center_view = (TextView) findViewById(R.id.center_view);
		center_view.setText("收货地址详情");
	}

	@Override
	protected void initData() {
		netTools = new NetTools();
		// Read once here; every request below uses this id.
		addressId = getIntent().getStringExtra("addressId");
		iniNetRequestEvent();
	}

	/**
	 * 通信事件
	 */
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onTimeOut(int requestcode) {
				// A timeout or an error only closes the dialog; the screen keeps what it already
				// shows.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				switch (requestcode) {
				case REQUEST_GET_ADDRESS_DATA:
					// Each field is copied out of the response so later edit and set-default
					// actions use the fetched values.
					addressVo = parser.parseAddress(respondStr);
					isDefault = addressVo.getIsDefault();
					ProvinceID = addressVo.getProvinceID();
					CityID = addressVo.getCityID();
					DistrictID = addressVo.getDistrictID();
					name = addressVo.getName();
					contact = addressVo.getContact();
					address = addressVo.getStreet();
					postcode = addressVo.getPostCode();

					tv_addressdetail_name.setText(name);
					tv_addressdetail_contact.setText(contact);
					tv_addressdetail_address.setText(address);
					tv_addressdetail_postcode.setText(postcode);
					// The area line joins the province, city and district names looked up from
					// their ids in app.areaBase, with no separator between them.
					tv_addressedetail_area.setText(app.areaBase
							.getProvince(ProvinceID)
							+ app.areaBase.getCity(CityID)
							+ app.areaBase.getZone(DistrictID));
					break;

				case REQUEST_SET_DEFAULT_ADDRESS:
					String value = parser.parseResultValue(respondStr);
					// Any other result value leaves the screen open with no message.
					if ("OK".equals(value)) {
						showToast("设置默认地址成功");
						finish();
					}
					break;
				case REQUEST_DELETE_ADDRESS_DATA:
					String deleteValue = parser.parseResultValue(respondStr);
					if ("OK".equals(deleteValue)) {
						showToast("删除成功");
						finish();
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
			}
		};
		netTools.setOnRequestResult(onRequestResult);
	}

	/**
	 * 获取地址详情
	 */
	private void getAddressData() {
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(AddressDetailActivity.this, "Loading...", "正在处理...",
						true, true);
			} else {
				progressDialog.show();
			}

			// The id is appended to the query as is, without URL encoding.
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=EC.Customer.DeliveryAddress.Get"
					+ "&vid="
					+ app.getVID()
					+ "&AccessToken="
					+ app.getUser_2().getAccessToken()
					+ "&UserName="
					+ app.getUser_2().getUserName()
					+ "&ID="
					+ addressId;
			netTools.getFromUrl(REQUEST_GET_ADDRESS_DATA, url, 1,
					getApplicationContext());
		}

	}

	/**
	 * 设置地址为默认地址
	 */
	private void setDefaultAddress() {
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(AddressDetailActivity.this, "Loading...", "正在处理...",
						true, true);
			} else {
				progressDialog.show();
			}

			// Making an address the default re-sends every current field with isDefault=Y as a
			// full update. The user-entered values are URL-encoded into the query, and the POST
			// body is empty.
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=EC.Customer.DeliveryAddress.Update" + "&vid="
					+ app.getVID() + "&AccessToken="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&ProvinceID="
					+ ProvinceID + "&CityID=" + CityID + "&DistrictID="
					+ DistrictID + "&ReceiverName=" + encodeParam(name) + "&Contact="
					+ encodeParam(contact) + "&Address=" + encodeParam(address) + "&isDefault=Y"
					+ "&AddressID=" + addressId + "&postCode=" + encodeParam(postcode);
			// The parameter list is empty, so the request carries no form fields.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(REQUEST_SET_DEFAULT_ADDRESS, url, params);
		}
	}

	/**
	 * String.valueOf turns a null field into the text "null" before encoding, so this never
	 * throws; if UTF-8 were unsupported the unencoded text would be returned. Example: "Room 5&6"
	 * becomes "Room+5%266", so the ampersand cannot split the query.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * 删除地址
	 */
	private void deleteAddressData() {
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(AddressDetailActivity.this, "Loading...", "正在处理...",
						true, true);
			} else {
				progressDialog.show();
			}
			// AddressIDs takes only the current id; a successful delete closes the screen through
			// onSuccess.
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=EC.Customer.DeliveryAddress.Delete" + "&vid="
					+ app.getVID() + "&AccessToken="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&AddressIDs=" + addressId;

			// Empty body; the id and credentials go in the query string.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(REQUEST_DELETE_ADDRESS_DATA, url, params);
		}
	}
}
