/*
 * Provides a form that either adds a new delivery address or updates an existing one, depending on
 * the "type" extra. initData fills the form from intent extras in edit mode. In add mode it uses
 * the stored location, or fixed fallback IDs if that is missing. The area can be changed by
 * launching AreaSelectActivity and reading its result. Saving checks that all seven values are
 * non-empty, then setData builds one request URL holding every field and posts it through
 * NetTools. The callbacks in iniNetRequestEvent close the progress dialog, and on an "OK" result
 * value they finish the screen.
 */
package com.zs.bbg.activitys.address;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class EditAddressActivity extends BaseActivity {
    private EditText et_addressdit_name;
    private EditText et_addressdit_contact;
    private EditText et_addressdit_address;
    private EditText et_addressdit_postcode;

    private TextView tv_addressedit_area;
    private TextView right_view;
    private TextView center_view;

    private ProgressDialog progressDialog;

    /**
     * Passed to postToUrl and matched in onSuccess to tell which request answered.
     */
    private static final int REQUEST_GET_ADDRESS_RESULTVALUE = 100;
    private NetTools netTools;
    private NetTools.OnRequestResult onRequestResult;

    private String ProvinceID = "";
    private String CityID = "";
    private String DistrictID = "";
    private String name = "";
    private String contact = "";
    private String address = "";
    private String postcode = "";
    /**
     * Add mode always sends "N". Edit mode replaces this with the value from the extras.
     */
    private String isDefault = "N";
    /**
     * Sent as the method parameter of the URL. initData switches it to the update method in edit
     * mode.
     */
    private String method = "EC.Customer.DeliveryAddress.Add";
    private String addressId = "";
    private String type = "add";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressedit);

        initViews();
        initData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ry_addressedit_area:
                Intent intent = new Intent(this, AreaSelectActivity.class);
                // Request code 50 is not checked in onActivityResult, which reacts to any returned
                // data.
                startActivityForResult(intent, 50);
                break;
            case R.id.left_view:
                finish();
                break;
            case R.id.right_view:

                // The fields are read at save time, so text the user typed replaces values
                // prefilled in edit mode.
                name = et_addressdit_name.getText().toString();
                contact = et_addressdit_contact.getText().toString();
                address = et_addressdit_address.getText().toString();
                postcode = et_addressdit_postcode.getText().toString();
                // Any single empty value blocks the save and shows a toast. Nothing is sent.
                if ("".equals(ProvinceID) || "".equals(CityID)
                        || "".equals(DistrictID) || "".equals(name)
                        || "".equals(contact) || "".equals(address)
                        || "".equals(postcode)) {
                    showToast("请完善地址信息");
                    return;
                }

                setData();
                break;
        }

    }

    @Override
    protected void initViews() {
        findViewById(R.id.left_view).setOnClickListener(this);
        et_addressdit_name = (EditText) findViewById(R.id.et_addressdit_name);
        et_addressdit_contact = (EditText) findViewById(R.id.et_addressdit_contact);
        et_addressdit_address = (EditText) findViewById(R.id.et_addressdit_address);
        et_addressdit_postcode = (EditText) findViewById(R.id.et_addressdit_postcode);

        center_view = (TextView) findViewById(R.id.center_view);
        center_view.setText("添加收货地址");
        right_view = (TextView) findViewById(R.id.right_view);
        right_view.setText("保存");
        right_view.setOnClickListener(this);

        findViewById(R.id.ry_addressedit_area).setOnClickListener(this);
        tv_addressedit_area = (TextView) findViewById(R.id.tv_addressedit_area);
    }

    @Override
    protected void initData() {
        netTools = new NetTools();

        // If the extra is absent, type becomes null, and every "edit".equals(type) test then falls
        // to add mode.
        type = getIntent().getStringExtra("type");


        // In edit mode every field comes from the extras. The area label is built by looking up
        // the name for each of the three IDs and joining them with no separator.
        if ("edit".equals(type)) {
            method = "EC.Customer.DeliveryAddress.Update";
            center_view.setText("修改收货地址");
            addressId = getIntent().getStringExtra("addressId");

            ProvinceID = getIntent().getStringExtra("ProvinceID");
            CityID = getIntent().getStringExtra("CityID");
            DistrictID = getIntent().getStringExtra("DistrictID");
            name = getIntent().getStringExtra("name");
            contact = getIntent().getStringExtra("contact");
            address = getIntent().getStringExtra("address");
            postcode = getIntent().getStringExtra("postcode");
            isDefault = getIntent().getStringExtra("isDefault");

            et_addressdit_name.setText(name);
            et_addressdit_contact.setText(contact);
            et_addressdit_address.setText(address);
            et_addressdit_postcode.setText(postcode);
            tv_addressedit_area.setText(app.areaBase.getProvince(ProvinceID) + app.areaBase.getCity(CityID) + app.areaBase.getZone(DistrictID));
        } else {
            // The stored location is kept as names, so each one is turned into an ID through
            // areaBase. This is used only when all three names are non-empty.
            String province = Preferences.getLocationProvince();
            String city = Preferences.getLocationCity();
            String district = Preferences.getLocationDistrict();
            if (!"".equals(province) && !"".equals(city) && !"".equals(district)) {
                ProvinceID = app.areaBase.getProvinceIdFormName(province);
                CityID = app.areaBase.getCityIdFormName(city);
                DistrictID = app.areaBase.getZoneIdFormName(district);
                tv_addressedit_area.setText(province + city + district);
            } else {
                // Fallback IDs used with a fixed label when no full stored location exists.
                ProvinceID = "1";
                CityID = "1";
                DistrictID = "1";
                tv_addressedit_area.setText("北京市北京市东城区");

            }
        }
        // The callback must be registered on netTools before setData can post, because the
        // response arrives only through it.
        iniNetRequestEvent();
    }


    private void iniNetRequestEvent() {
        onRequestResult = new NetTools.OnRequestResult() {
            @Override
            public void onTimeOut(int requestCode) {
                // On timeout the dialog is closed with no message, and the form stays open so the
                // user can save again.
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onSuccess(int requestCode, String respondStr) {

                HWDSAXParser parser = new HWDSAXParser();
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                switch (requestCode) {
                    case REQUEST_GET_ADDRESS_RESULTVALUE:
                        // Any result value other than "OK" leaves the form open with no toast.
                        String value = parser.parseResultValue(respondStr);
                        if ("OK".equals(value)) {
                            if ("edit".equals(type)) {
                                showToast("收货地址修改成功");

                            } else {
                                showToast("收货地址添加成功");
                            }


                            // Finishes without setResult, so the caller sees RESULT_CANCELED.
                            finish();
                        }
                        break;
                }
            }

            @Override
            public void onError(int requestCode, int code, String errStr) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

        };
        netTools.setOnRequestResult(onRequestResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AreaSelectActivity sets data only after a full three-level pick. Backing out of it
        // returns no data, so the earlier area and IDs are kept.
        if (data != null) {
            tv_addressedit_area.setText(data.getStringExtra("ProvinceName") + data.getStringExtra("CityName") + data.getStringExtra("DistrictName"));
            ProvinceID = data.getStringExtra("ProvinceID");
            CityID = data.getStringExtra("CityID");
            DistrictID = data.getStringExtra("DistrictID");
        }
    }

    private void setData() {
        // With no user, nothing is sent and no message is shown.
        if (null != app.getUser_2()) {
            // The dialog is created on the first save and shown again on later saves.
            if (null == progressDialog) {
                progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, true);
            } else {
                progressDialog.show();
            }
            // All values go into the URL as query parameters, with the user-entered fields
            // percent-encoded, and the POST body list is empty.
            String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
                    + "&method=" + method
                    + "&vid=" + app.getVID()
                    + "&AccessToken=" + app.getUser_2().getAccessToken()
                    + "&UserName=" + app.getUser_2().getUserName()
                    + "&ProvinceID=" + ProvinceID
                    + "&CityID=" + CityID
                    + "&DistrictID=" + DistrictID
                    + "&ReceiverName=" + Uri.encode(name)
                    + "&Contact=" + Uri.encode(contact)
                    + "&Address=" + Uri.encode(address)
                    + "&postCode=" + Uri.encode(postcode)
                    + "&isDefault=" + isDefault;
            // Only updates name the address being changed. Adds leave the server to create one.
            if ("edit".equals(type)) {
                url += "&AddressID=" + addressId;
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The answer comes back through onRequestResult with request code
            // REQUEST_GET_ADDRESS_RESULTVALUE.
            netTools.postToUrl(REQUEST_GET_ADDRESS_RESULTVALUE, url, params);
        }


    }
}
