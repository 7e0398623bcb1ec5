/*
 * Drives account registration on Android, either from a username and password form or from a QQ or
 * Weibo sign-in through their SDKs, which is followed by an open-id login and, when the server
 * returns no user, an open-id registration. Every server call goes through one NetTools instance,
 * and its single OnRequestResult callback switches on the request code, stores the returned user
 * in the app object and Preferences, and moves to the next screen. The third-party path passes
 * state across asynchronous callbacks: authType picks the platform, authOpenId holds the id, and
 * the nickname and avatar fields are filled by a profile fetch before msgHanlder calls openIdReg
 * on the main thread. initData creates the SDKs and registers the callback, so it must run before
 * any click can start a request.
 */
package com.zs.bbg.activitys.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.zs.bbg.R;
import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.StringUtil;
import com.zs.bbg.vo.UserInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	/**
	 * Request codes handed to NetTools and switched on in onSuccess; updateDevice uses 400, which
	 * matches none of them and falls to the default branch.
	 */
	public static final int REQUEST_FOR_CMD_REGISTER = 0;
	public static final int REQUEST_FOR_CMD_LOGIN = 1;
	public static final int REQUEST_FOR_CMD_OPEN_REG = 2;
	private EditText account_edView;
	private EditText password_edView;
	private EditText passwrodAgain_edView;
	private CheckBox agreeProtocal_ckView;

	private ProgressDialog progressDialog;
	/**
	 * Set by openIdLogin; later parsed as a long by getWeiboInfo and sent as OpenId by openIdReg.
	 */
	private String authOpenId;
	/**
	 * Empty until getQQInfo or getWeiboInfo succeeds; both are URL-encoded into the open-id
	 * registration request.
	 */
	private String openIdNickName = "";
	private String openIdAvatarUrl = "";

	private Tencent mTencent; // qq sdk
	private Weibo mWeibo; // weibo sdk
	private Oauth2AccessToken accessToken; // 微博用户token

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult; // 网络请求回调

	/**
	 * Message codes for msgHanlder; QQ profile failures also use MSG_WEIBO_INFO_ERROR, so one case
	 * shows every platform's error text.
	 */
	private static final int MSG_WEIBO_INFO_OK = 100;
	private static final int MSG_WEIBO_INFO_ERROR = 101;
	/**
	 * 0 for QQ and 1 for Weibo, set in the login callbacks; as an int field it starts at 0, so the
	 * QQ branches run in onSuccess and openIdReg until a Weibo login sets 1.
	 */
	private int authType;

	/**
	 * Created with the activity, so it runs on the main thread; SDK callbacks post here, which
	 * keeps openIdReg and its ProgressDialog and the error toasts on the UI thread.
	 */
	private Handler msgHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WEIBO_INFO_OK:
				openIdReg();
				break;
			case MSG_WEIBO_INFO_ERROR:
				showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Logs a page-load event for the registration page with the app's vid on every resume.
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Reg", app.getVID());
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_qq_login:
			qqLogin();
			break;
		case R.id.ly_weibo_login:
			weiboLogin();
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.tv_login:
			openLoginActivity();
			break;
		case R.id.tv_protocal:
			// The agreement page is the configured server address plus the protocol path, opened
			// in the shared web view with a fixed title.
			String serverip = app.getAppConfig().getRestfulServerIP();
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("url", serverip + app.getAppConfig().getRegisterProtocal());
			intent.putExtra("title", "服务协议");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 开放id登陆
	 * 
	 * @param openId
	 * @param type
	 */
	private void openIdLogin(String openId, String type) {
		// Open-id login is a GET whose parameters are appended to the interface address; Timestamp
		// is the local time as fourteen digits, and Platform is "1" from qqLogin or "3" from
		// weiboLogin.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml" + "&method=User.auth.get" + "&OS=android" + "&vid=" + app.getVID()
				+ "&OpenId=" + openId + "&Timestamp=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "&Platform=" + type;
		netTool.getFromUrl(REQUEST_FOR_CMD_LOGIN, url, 0, this);
		// Indeterminate and not cancelable; only onSuccess, onTimeOut or onError in the request
		// callback dismisses it.
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, false);
		// Stored so that a later profile fetch and openIdReg can reuse the same id.
		authOpenId = openId;
	}

	/**
	 * 获取微博用户信息
	 */
	private void getWeiboInfo() {
		// Needs the accessToken built in weiboLogin; authOpenId must be the numeric Weibo uid, or
		// Long.parseLong throws NumberFormatException.
		UsersAPI mUsersAPI = new UsersAPI(accessToken);
		// 根据用户ID获取用户信息
		mUsersAPI.show(Long.parseLong(authOpenId), new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				// The error text is posted to msgHanlder instead of being shown here, so the toast
				// appears on the main thread.
				msg.obj = "微博取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onError(WeiboException e) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "微博取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onComplete(String response) {
				try {
					// Reads screen_name and avatar_large; if either is missing, getString throws
					// and no message is posted, so openIdReg is not called.
					JSONObject json = new JSONObject(response);
					openIdNickName = json.getString("screen_name");
					openIdAvatarUrl = json.getString("avatar_large");
					msgHanlder.sendEmptyMessage(MSG_WEIBO_INFO_OK);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取QQ用户信息
	 */
	private void getQQInfo() {
		// Uses the session that qqLogin opened; all eight failure callbacks post the same error
		// message type with the exception text.
		mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new IRequestListener() {
			@Override
			public void onUnknowException(Exception e, Object state) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "QQ取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "QQ取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "QQ取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "QQ取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onJSONException(JSONException e, Object state) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "QQ取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onIOException(IOException e, Object state) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "QQ取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onHttpStatusException(HttpStatusException e, Object state) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "QQ取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "QQ取数据出错：" + e.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onComplete(JSONObject qqJson, Object state) {
				try {
					// nickname and figureurl_qq_2 become the registration nickname and avatar;
					// openIdReg runs only after both are read.
					openIdNickName = qqJson.getString("nickname");
					openIdAvatarUrl = qqJson.getString("figureurl_qq_2");
					msgHanlder.sendEmptyMessage(MSG_WEIBO_INFO_OK);
				} catch (JSONException e) {
					// A response without these fields is reported through the handler as a generic
					// QQ error.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_WEIBO_INFO_ERROR;
					msg.obj = "QQ取数据出错";
					msgHanlder.sendMessage(msg);
				}
			}
		}, null);
	}

	/**
	 * QQ登陆
	 */
	private void qqLogin() {
		// Requests the "all" scope; on success it marks the flow as QQ and starts the open-id
		// login with the returned openid. Errors and cancellation are silent.
		mTencent.login(RegisterActivity.this, "all", new IUiListener() {
			@Override
			public void onError(UiError error) {

			}

			@Override
			public void onComplete(JSONObject qqJson) {
				authType = 0;
				try {
					openIdLogin(qqJson.getString("openid"), "1");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, "QQ认证失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the Tencent SDK so it can deliver the login outcome to the
		// IUiListener passed in qqLogin.
		mTencent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 微博登陆
	 */
	private void weiboLogin() {
		// Builds the token from access_token and expires_in; only a valid session goes on to the
		// open-id login with the uid and platform "3".
		mWeibo.authorize(RegisterActivity.this, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				accessToken = new Oauth2AccessToken(token, expires_in);
				if (accessToken.isSessionValid()) {
					authType = 1;
					openIdLogin(values.getString("uid"), "3");
				}
			}

			@Override
			public void onError(WeiboDialogError e) {
				Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Starts the login screen and then finishes this one, so no result is delivered back here.
	 */
	private void openLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 100);
		finish();
	}

	/**
	 * Registers the third-party account with a POST that has an empty body; every field is in the
	 * query string. URLEncoder.encode(String) uses the platform's default charset. An authType
	 * other than 0 or 1 adds no Platform parameter.
	 */
	private void openIdReg() {
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml&password=a" + "&method=User.add" + "&OS=android" + "&vid=" + app.getVID()
				+ "&OpenId=" + authOpenId + "&Timestamp=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "&NickName="
				+ URLEncoder.encode(openIdNickName) + "&Avatar=" + URLEncoder.encode(openIdAvatarUrl);
		if (authType == 0) {
			url += "&Platform=1";
		} else if (1 == authType) {
			url += "&Platform=3";
		}
		netTool.postToUrl(REQUEST_FOR_CMD_OPEN_REG, url, new ArrayList<NameValuePair>());
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, false);
	}

	/**
	 * Checks run in order and stop at the first failure, focusing the field with the error:
	 * agreement ticked, account not empty, account pattern, password length, passwords equal. For
	 * example, "ab1" fails the pattern with three characters, and a five-character password fails
	 * the length check.
	 */
	private void register() {
		String userAccount = account_edView.getText().toString().trim();
		String userPassword = password_edView.getText().toString().trim();
		if (!agreeProtocal_ckView.isChecked()) {
			showToast("是否阅读并接受了示例商城服务协议？");
		} else if (StringUtil.isEmpty(account_edView.getText().toString())) {
			account_edView.requestFocus();
			account_edView.setError("用户名不能为空");
		} else {
			// Allows only 4 to 20 ASCII letters or digits, so the account needs no escaping when
			// it is appended to the URL.
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{4,20}$", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(userAccount);
			if (!matcher.matches()) {
				account_edView.requestFocus();
				account_edView.setError("用户名必须是4-20个数字或字母组合");
			} else if (password_edView.getText().toString().trim().length() < 6) {
				password_edView.requestFocus();
				password_edView.setError("密码须在6到20位之间");
			} else if (!password_edView.getText().toString().equals(passwrodAgain_edView.getText().toString())) {
				passwrodAgain_edView.requestFocus();
				passwrodAgain_edView.setError("两次密码不一致");
			} else {
				// Platform=0 marks a plain account registration; the response comes back under
				// REQUEST_FOR_CMD_REGISTER.
				String url = app.getAppConfig().getInterFaceAddress() + "&format=xml&Platform=0" + "&method=User.add" + "&OS=android" + "&vid="
						+ app.getVID() + "&UserName=" + userAccount + "&Timestamp="
						+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				// the password goes in the POST body, not in the logged URL
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Password", userPassword));
				netTool.postToUrl(REQUEST_FOR_CMD_REGISTER, url, params);
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, false);
			}
		}
	}

	/**
	 * Reports this device and the app version with an empty APNS_Token; the success response is
	 * ignored by the default branch, but a failure still shows a toast through onError.
	 */
	private void updateDevice() {
		String url = app.getAppConfig().getInterFaceAddress() + "&method=Device.update" + "&OS=android" + "&AppVersion="
				+ app.getAppConfig().getAppVersion() + "&vid=" + app.getVID() + "&APNS_Token=";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(400, url, params);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.ly_qq_login).setOnClickListener(this);
		findViewById(R.id.ly_weibo_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_protocal).setOnClickListener(this);
		account_edView = (EditText) findViewById(R.id.ed_account);
		password_edView = (EditText) findViewById(R.id.ed_password);
		passwrodAgain_edView = (EditText) findViewById(R.id.ed_password_again);
		agreeProtocal_ckView = (CheckBox) findViewById(R.id.chk_protocal);
	}

	@Override
	protected void initData() {
		// Both SDK instances are created again each time the activity is created and are used by
		// the login buttons and the profile fetches.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
		netTool = new NetTools(this);
		// The callback is registered before updateDevice sends its request, so that response goes
		// through onRequestResult.
		iniNetRequestEvent();
		updateDevice();
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// A new parser is created for each response; every branch reads a UserInfo from
				// the response body.
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_REGISTER:
					UserInfo userInfo = parser.parseUserInfo(respondStr);
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					// When both the user name and the open id are empty, the server has no account
					// for this id, so the profile is fetched from the platform chosen by authType
					// and that fetch leads to openIdReg.
					if (StringUtil.isEmpty(userInfo.getUserName()) && StringUtil.isEmpty(userInfo.getOpenId())) {
						if (authType == 0) { // qq 登陆
							getQQInfo();
						} else if (authType == 1) { // weibo 登陆
							getWeiboInfo();
						}
					} else {
						// The account exists: keep it in the app object, save its name and token
						// in Preferences, and show the activation success screen.
						app.setUser(userInfo);
						Preferences.setAccountName(userInfo.getUserName());
						Preferences.setAccessToken(userInfo.getAccessToken());
						Intent intent = new Intent(RegisterActivity.this, ActivateSuccessActivity.class);
						startActivityForResult(intent, 100);
						finish();
					}
					break;
				// Uses the same empty-user test as the register branch; on success it opens
				// MainActivity if it is not running yet, otherwise it returns RESULT_OK to the
				// screen that started this one.
				case REQUEST_FOR_CMD_LOGIN:
					UserInfo userInfo1 = parser.parseUserInfo(respondStr);
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					if (StringUtil.isEmpty(userInfo1.getUserName()) && StringUtil.isEmpty(userInfo1.getOpenId())) {
						if (authType == 0) { // qq 登陆
							getQQInfo();
						} else if (authType == 1) { // weibo 登陆
							getWeiboInfo();
						}
					} else {
						app.setUser(userInfo1);
						Preferences.setAccountName(userInfo1.getUserName());
						Preferences.setAccessToken(userInfo1.getAccessToken());

						if (!app.mainOpened) {
							Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
							startActivity(intent);
						} else {
							setResult(RESULT_OK);
						}
						finish();
					}
					break;
				// The open-id registration response is stored without the empty-user check before
				// moving to the success screen.
				case REQUEST_FOR_CMD_OPEN_REG:
					UserInfo user = parser.parseUserInfo(respondStr);
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					app.setUser(user);
					Preferences.setAccountName(user.getUserName());
					Preferences.setAccessToken(user.getAccessToken());
					Intent intent = new Intent(RegisterActivity.this, ActivateSuccessActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				// A timeout only closes the dialog; no message is shown.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				// Closes the dialog and shows the error text from NetTools.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				showToast(errStr);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * 开放id登陆
	 * 
	 * @param openId
	 */
	private void openIdLogin(String openId) {
		// Unlike the two-argument version, this sends no Platform parameter and uses request code
		// 0, which is REQUEST_FOR_CMD_REGISTER, so its response is handled by the register branch.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml" + "&method=User.auth.get" + "&OS=android" + "&vid=" + app.getVID()
				+ "&OpenId=" + openId + "&Timestamp=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		netTool.getFromUrl(0, url, 0, this);
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, false);
		authOpenId = openId;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the login screen and finishes this activity, and the key is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openLoginActivity();
		}

		return super.onKeyDown(keyCode, event);
	}

}
