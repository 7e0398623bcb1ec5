/*
 * MyMembershipCardActivity loads the membership card page into a MyWebView under a fixed title.
 * The URL is the configured server address plus the card-binding path. When a user object exists,
 * vid, username and access token are added as query parameters. The back button closes the screen.
 */
package com.zs.bbg.activitys.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.widgets.MyWebView;

@SuppressLint("JavascriptInterface")
public class MyMembershipCardActivity extends BaseActivity {
	MyWebView webview;
	private TextView tv_title;
	/**
	 * Starts empty so a logged-out user still loads the bare page URL with no query string.
	 */
	private String urlParams = "";

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_map);
		initViews();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("我的会员卡");
		
		if (app.getUser_2() != null) {
			// Values are concatenated without URL encoding.
			urlParams = "?vid=" + app.getVID() + "&username=" + app.getUser_2().getUserName() + "&access_token="
					+ app.getUser_2().getAccessToken();
		}
		
		webview = (MyWebView) findViewById(R.id.webview);
		webview.loadUrl(app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getBindMemCard() + urlParams);

		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		}
	}

}
