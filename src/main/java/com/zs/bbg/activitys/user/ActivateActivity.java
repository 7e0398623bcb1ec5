/*
 * Signs up a new account for a user who arrived with an outside authorization, given as the intent
 * extras "type" and "data". The screen checks the name and password fields and posts a
 * registration request through NetTools. On success it stores the parsed user in app and moves on
 * to ActivateSuccessActivity. initData must run after initViews, because it writes to the
 * description view, and it registers the result callback before any request can be sent. The bind
 * row switches to BindActivity with the same extras.
 */
package com.zs.bbg.activitys.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.bbg.R;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 开启用户激活功能
 * 
 */
public class ActivateActivity extends BaseActivity {

	private TextView mAuthDesc_tvView;

	private View mBindUser_lyView;

	private EditText account_edView;

	private EditText password_edView;

	private EditText passwrodAgain_edView;

	private Button btn_activate_user;

	private CheckBox agreement_chBox;

	private NetTools netTool;

	private NetTools.OnRequestResult onRequestResult;

	private ProgressDialog progressDialog;

	/**
	 * Read from the "type" extra, or -1 when absent; only 0, 1 and 2 pick a description and a
	 * platform code.
	 */
	private int authTypeId;

	/**
	 * Passed unchanged into the request URL and on to BindActivity; it is null when the "data"
	 * extra is missing.
	 */
	private String authOpenId;
	/**
	 * Passed to postToUrl and matched again in onSuccess, so the callback reacts only to this
	 * request.
	 */
	public static final int REQUEST_FOR_CMD_ACTIVATE = 0x0a;// 激活

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);

		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_bind_user:
			openBindUserActivity();
			break;
		case R.id.btn_activate_user:
			activateUser();
			break;
		}
	}

	/**
	 * 关联去界面
	 */
	private void openBindUserActivity() {

		Intent intent = new Intent(this, BindActivity.class);
		intent.putExtra("type", authTypeId);
		intent.putExtra("data", authOpenId);
		// Finishing right after the launch drops this screen from the back stack, so backing out
		// of BindActivity does not return here.
		startActivityForResult(intent, 100);
		this.finish();
	}

	private void activateUser() {
		Pattern p;
		Matcher m;
		String userAccount = account_edView.getText().toString().trim();
		String userPassword = password_edView.getText().toString().trim();

		// Checks the untrimmed text, so an all-space name passes this test; trimmed to "", it then
		// fails the pattern below and gets the 5-20 message.
		if (StringUtil.isEmpty(account_edView.getText().toString())) {
			account_edView.requestFocus();
			account_edView.setError("用户名不能为空");
		} else {
			// Exactly 5 to 20 ASCII letters or digits: "abc12" passes, while "ab_12" and "abcd"
			// fail.
			p = Pattern.compile("^[a-zA-Z0-9]{5,20}$", Pattern.CASE_INSENSITIVE);
			m = p.matcher(userAccount);
			if (!m.matches()) {
				account_edView.requestFocus();
				account_edView.setError("用户名必须是5-20个数字或字母组合");
			} else if (password_edView.getText().toString().trim().length() < 5) {
				password_edView.requestFocus();
				password_edView.setError("密码必须不以空格开头或结束且大于5");
			} else if (!password_edView.getText().toString()
					.equals(passwrodAgain_edView.getText().toString())) {
				passwrodAgain_edView.requestFocus();
				passwrodAgain_edView.setError("两次密码不一致");
			} else {

				// 授权类型转换为平台编号
				String type = "0";
				// Maps authTypeId 0 to "1", 1 to "3" and 2 to "2"; any other value, including the
				// -1 default, stays "0".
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

				// The timestamp is 14 digits, from year down to second, in device local time. If
				// authOpenId is null, encodeParam returns null and string concatenation writes the
				// text "null".
				String url = app.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method=User.add" + "&OS=android"
						+ "&vid=" + app.getVID() + "&OpenID=" + encodeParam(authOpenId)
						+ "&Platform=" + type + "&UserName=" + encodeParam(userAccount)
						+ "&Timestamp="
						+ (new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				// the password goes in the POST body, not in the logged URL
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Password", userPassword));

				netTool.postToUrl(REQUEST_FOR_CMD_ACTIVATE, url,
						params);
				// The dialog is indeterminate and cannot be cancelled, so it stays up until one of
				// the callbacks below dismisses it.
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
						true, false);
			}
		}
	}

	/**
	 * URL-encodes as UTF-8, so a space becomes '+'. Null comes back as null, and if the encoding
	 * is refused the raw value is returned.
	 */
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

	@Override
	protected void initViews() {
		mAuthDesc_tvView = (TextView) findViewById(R.id.tv_activate_desc);
		mBindUser_lyView = findViewById(R.id.ly_bind_user);
		mBindUser_lyView.setOnClickListener(this);

		btn_activate_user = (Button) findViewById(R.id.btn_activate_user);
		btn_activate_user.setOnClickListener(this);
		account_edView = (EditText) findViewById(R.id.ed_account);
		password_edView = (EditText) findViewById(R.id.ed_password);
		passwrodAgain_edView = (EditText) findViewById(R.id.ed_password_again);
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
				case REQUEST_FOR_CMD_ACTIVATE:
					HWDSAXParser parse = new HWDSAXParser();
					UserInfo user = parse.parseUserInfo(respondStr);

					// The dialog is dismissed before the screen finishes.
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					app.setUser(user);
					Intent intent = new Intent(ActivateActivity.this,
							ActivateSuccessActivity.class);
					startActivityForResult(intent, 100);
					ActivateActivity.this.finish();
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				showToast("网络连接超时，请稍后重试");
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				showToast(errStr);
			}
		};

		netTool.setOnRequestResult(onRequestResult);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the main screen has not been opened, back asks before closing. Returning true
			// consumes the key; the other branch finishes and still passes the key to the
			// superclass.
			if (!app.mainOpened) {
				showConfirm("提示", "确定要退出程序吗？",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ActivateActivity.this.finish();
							}
						}, null);
				return true; // 等待回答，不让按键抬起时关闭界面
			} else
				finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
