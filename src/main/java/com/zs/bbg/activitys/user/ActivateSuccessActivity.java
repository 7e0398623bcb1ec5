/*
 * Shows the confirmation after a new account is activated and hands the user on to the main
 * screen. The finish button copies the saved store ids into four preference lists, posts a
 * User.info.update with the current user's token and store ids, flags the subject list for refresh
 * and opens MainActivity. The text link opens the account page in a web view. Responses are
 * ignored except for timeouts and errors, which are shown as toasts.
 */
package com.zs.bbg.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zs.bbg.R;
import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 开启验证成功界面
 * 
 */
public class ActivateSuccessActivity extends BaseActivity {
	private NetTools netTool;

	private NetTools.OnRequestResult onRequestResult;

	/**
	 * Only tags the update request in the NetTools callbacks; onSuccess does nothing with the
	 * response.
	 */
	private static final int REQUEST_FOR_CMD_UPDATE_USER_INFO = -53;// 更新用户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_success);

		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activesucess:
			close();
			break;
		case R.id.tv_activesucess:
			openUserInfo();

			break;
		}
	}

	private void openUserInfo() {
		Intent intent = new Intent(this, CommonWebViewActivity.class);
		// The query carries the vid, user name and access token from app.getUser_2(). It is
		// appended after the configured server address and portrait-update path, without URL
		// encoding.
		String url = "?vid=" + app.getVID() + "&username="
				+ app.getUser_2().getUserName() + "&access_token="
				+ app.getUser_2().getAccessToken();
		intent.putExtra("title", "我的账户");
		intent.putExtra("url", app.getAppConfig().getRestfulServerIP()
				+ app.getAppConfig().getUpdatePortrait() + url);
		startActivity(intent);
	}

	private void close() {
		// All four lists start from the same current store ids.
		Preferences.setSubjectStoreIds(Preferences.getStoreIds());
		Preferences.setGroupStoreIds(Preferences.getStoreIds());
		Preferences.setGiftStoreIds(Preferences.getStoreIds());
		Preferences.setFundStoreIds(Preferences.getStoreIds());
		// 更新用户信息
		updateUserInfo();

		// isRefreshSubject is set before MainActivity starts, and this screen finishes so that
		// back does not return to it.
		Intent intent = new Intent(this, MainActivity.class);
		Constants.isRefreshSubject = true;
		startActivity(intent);
		finish();
	}

	private void updateUserInfo() {
		// No request is sent when there is no current user. fileMap stays empty, so only text
		// fields are posted.
		if (app.getUser_2() != null) {
			Map<String, String> dataMap = new LinkedHashMap<String, String>();
			Map<String, File> fileMap = new LinkedHashMap<String, File>();
			dataMap.put("format", "xml");
			dataMap.put("method", "User.info.update");
			dataMap.put("AppKey", app.getAppConfig().getRestfuAppKey());
			dataMap.put("vid", app.getVID());
			dataMap.put("Access_Token", app.getUser_2().getAccessToken());
			dataMap.put("UserName", app.getUser_2().getUserName());
			dataMap.put("StoreIds", Preferences.getStoreIds());
			netTool.postFile(REQUEST_FOR_CMD_UPDATE_USER_INFO,
					app.getAppConfig().getPostServer(), dataMap, fileMap);
		}
	}

	@Override
	protected void initViews() {
		findViewById(R.id.btn_activesucess).setOnClickListener(this);
		findViewById(R.id.tv_activesucess).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		netTool = new NetTools(this);

		iniNetRequestEvent();
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {

			}

			@Override
			public void onTimeOut(int requestcode) {
				showToast("请求超时,请检查网络");
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				showToast(errStr);
			}
		};

		netTool.setOnRequestResult(onRequestResult);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back opens MainActivity only if it has not been opened yet, then always finishes
			// this screen.
			if(!app.mainOpened){
				Intent intent =new Intent(this, MainActivity.class);
				startActivity(intent);
			}
	
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
