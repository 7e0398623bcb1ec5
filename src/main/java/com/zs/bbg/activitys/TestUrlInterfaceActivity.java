/*
 * Debug screen: one button builds an EC.Store.Get request from the app config, vid and the
 * logged-in user's name and token, and sends it with NetTools.
 */
package com.zs.bbg.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zs.bbg.R;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;

public class TestUrlInterfaceActivity extends BaseActivity {

	private final static int REQUEST = 0x0000;
	private Button requestView;
	private NetTools netTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_url_interface);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initViews() {

		requestView = (Button) findViewById(R.id.request);
		requestView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getUrlData();
			}
		});
	}

	private void getUrlData() {
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&method=EC.Store.Get"
				+ "&format=xml"
				+ "&vid=" + app.getVID()
				+ "&Access_Token="+app.getUser_2().getAccessToken()
				+ "&UserName="+app.getUser_2().getUserName();
		// The reply goes to the listener registered in initData, whose callbacks do nothing with
		// it.
		netTools.getFromUrl(REQUEST, url, 1, mContext);
	}

	@Override
	protected void initData() {
		// Created without a context, unlike the NetTools in the list screen.
		netTools = new NetTools();
		netTools.setOnRequestResult(new NetTools.OnRequestResult() {

			@Override
			public void onTimeOut(int requestcode) {

			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {

			}

			@Override
			public void onError(int requestcode, int code, String errStr) {

			}
		});

	}

}
