/*
 * Links an existing account to the outside authorization carried in the "type" and "data" extras.
 * It posts the same User.add request as ActivateActivity, with optype=bind added. On success it
 * stores the parsed user and then either starts MainActivity, when the main screen is not open
 * yet, or returns RESULT_OK to its caller. The active-user row swaps back to ActivateActivity with
 * the same extras, and initViews must run before initData.
 */
package com.zs.bbg.activitys.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.StringUtil;
import com.zs.bbg.vo.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 关联已有用户
 * 
 */
public class BindActivity extends BaseActivity {

	private TextView mAuthDesc_tvView;

	private EditText account_edView;

	private EditText password_edView;

	private NetTools netTool;

	private NetTools.OnRequestResult onRequestResult;

	/**
	 * Differs from ActivateActivity's 0x0a, so onSuccess handles only the bind request.
	 */
	public static final int REQUEST_FOR_CMD_BIND = 0x0b;// 绑定

	private ProgressDialog progressDialog;

	private int authTypeId;

	private String authOpenId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_active_user:
			openActiveUserActivity();
			break;
		case R.id.btn_bind_user:
			bindUser();
			break;
		}
	}
	private void bindUser() {

		// Both checks test the untrimmed text, so a password of only spaces passes here and is
		// sent as "" after trimming.
		if (StringUtil.isEmpty(account_edView.getText().toString())) {
			account_edView.requestFocus();
			account_edView.setError("用记名不能为空");
		} else if (StringUtil.isEmpty(password_edView.getText().toString())) {
			password_edView.requestFocus();
			password_edView.setError("密码不能为空");

		} else {

			String userAccount = account_edView.getText().toString().trim();
			String userPassword = password_edView.getText().toString().trim();
			// 授权类型转换为平台编号
			String type = "0";
			// Same mapping as ActivateActivity, so both screens send the same Platform value for a
			// given type: 0→"1", 1→"3", 2→"2", else "0".
			switch (authTypeId) {
			case 0:
				type = "1";
				break;
			case 1:
				type = "3";
				break;
			case 2:
				type = "2";
				break;
			}
			// The optype=bind parameter is the only difference from ActivateActivity's query; the
			// password goes only in the POST body.
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml" + "&method=User.add" + "&OS=android"
					+ "&vid=" + app.getVID() + "&OpenID=" + encodeParam(authOpenId)
					+ "&optype=bind" + "&Platform=" + type + "&UserName="
					+ encodeParam(userAccount) + "&Timestamp="
					+ (new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			// the password goes in the POST body, not in the logged URL
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Password", userPassword));

			netTool.postToUrl(REQUEST_FOR_CMD_BIND, url,
					params);
			progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
					true, false);
		}
	}

	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void openActiveUserActivity() {
		Intent intent = new Intent(this, ActivateActivity.class);
		intent.putExtra("type", authTypeId);
		intent.putExtra("data", authOpenId);
		startActivityForResult(intent, 100);
		// Finishing here means the two screens replace each other instead of stacking.
		finish();
	}

	@Override
	protected void initViews() {
		mAuthDesc_tvView = (TextView) findViewById(R.id.tv_activate_desc);
		// These views keep no fields; both clicks are routed through onClick by view id.
		findViewById(R.id.ly_active_user).setOnClickListener(this);
		findViewById(R.id.btn_bind_user).setOnClickListener(this);
		account_edView = (EditText) findViewById(R.id.ed_account);
		password_edView = (EditText) findViewById(R.id.ed_password);
	}

	@Override
	protected void initData() {
		authTypeId = getIntent().getIntExtra("type", -1);
		switch (authTypeId) {
		case 0:
			mAuthDesc_tvView.setText(R.string.activate_qq_desc);
			break;
		case 1:
			mAuthDesc_tvView.setText(R.string.activate_weibo_desc);
			break;
		case 2:
			mAuthDesc_tvView.setText(R.string.activate_tencent_weibo_desc);
			break;
		}

		authOpenId = getIntent().getStringExtra("data");

		netTool = new NetTools(this);

		iniNetRequestEvent();

	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {

				switch (requestcode) {
				case REQUEST_FOR_CMD_BIND:
					HWDSAXParser parse = new HWDSAXParser();
					UserInfo user = parse.parseUserInfo(respondStr);
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					app.setUser(user);
					// When the main screen is not open yet, this screen starts it; otherwise it
					// reports RESULT_OK back to the caller that is already running.
					if (!app.mainOpened) {
						Intent intent = new Intent(BindActivity.this,
								MainActivity.class);
						startActivity(intent);
					} else {
						setResult(RESULT_OK);
					}
					finish();
					break;
				}
			}

			// A timeout only removes the dialog and shows no message, so the user can tap bind
			// again.
			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				// Shows the server's error text after closing the dialog.
				progressDialog.dismiss();
				showToast(errStr);
			}
		};

		netTool.setOnRequestResult(onRequestResult);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Before the main screen exists, back asks for confirmation and consumes the key;
			// otherwise it finishes and still passes the key to the superclass.
			if (!app.mainOpened) {
				showConfirm("提示", "确定要退出程序吗？",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BindActivity.this.finish();
							}
						}, null);
				return true; // 等待回答，不让按键抬起时关闭界面
			} else
				finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
