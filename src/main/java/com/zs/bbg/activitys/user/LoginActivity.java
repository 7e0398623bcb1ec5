/*
 * Shows the sign-in screen and runs the login paths: a member card or username with password
 * posted to the server, or a QQ or Weibo authorization whose open id goes to the same
 * User.auth.get method. All server replies arrive in one NetTools callback keyed by request code.
 * A login reply naming neither a user nor an open id sends third-party logins on to fetch the
 * provider profile and register the account, while a password login just shows a failure.
 * authType, authOpenId and the nickname and avatar fields carry state between these asynchronous
 * steps, and msgHanlder turns SDK callback results into registration, toasts and the progress
 * dialog.
 */
package com.zs.bbg.activitys.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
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
import com.zs.bbg.global.Constants;
import com.zs.bbg.services.MsgService;
import com.zs.bbg.utils.StringUtil;
import com.zs.bbg.vo.UserInfo;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Single helper for every server call in this class; its one listener, set in
	 * iniNetRequestEvent, tells the requests apart by request code.
	 */
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	/**
	 * Shared by login, open-id login and registration; it is replaced on each show and dismissed
	 * by whichever reply, timeout or error comes back.
	 */
	private ProgressDialog progressDialog;

	private TextView tab1_tvView, tab2_tvView, tv_forgot_member_card;
	private EditText account_edView, password_edView;

	private TextView account_tvView, password_tvView;

	private CheckBox remeberMe_ckView;

	/**
	 * 0 selects member card plus the last four ID digits, 1 selects username and password; it
	 * decides the labels, the validation messages, the Platform code sent on login and what the
	 * forgot link does.
	 */
	private int currentTab = 0;

	private Tencent mTencent;
	/**
	 * login() sets this to -1, so an empty reply to a password login is not treated as a
	 * third-party one.
	 */
	private int authType; // 0: qq, 1: wb
	/**
	 * Set in openIdLogin and reused by getWeiboInfo and openIdReg once the server has reported no
	 * account for this id.
	 */
	private String authOpenId; // 第三方授权id
	private Oauth2AccessToken accessToken; // 微博token
	private Weibo mWeibo;
	/**
	 * Filled by getQQInfo or getWeiboInfo and read by openIdReg, which URL-encodes both before
	 * sending.
	 */
	private String openIdNickName = ""; // 第三方名字
	private String openIdAvatarUrl = ""; // 第三方头像

	/**
	 * Request codes passed to NetTools and matched in onSuccess; the update code shares the value
	 * 101 with MSG_WEIBO_INFO_ERROR, but one goes through the NetTools callback and the other
	 * through the Handler, so they never meet.
	 */
	public static final int REQUEST_FOR_CMD_LOGIN = 1;
	public static final int REQUEST_FOR_CMD_REG = 2;
	private static final int REQUEST_FOR_CMD_UPDATE_USER_INFO = 101;

	/**
	 * What codes for msgHanlder; the OK and ERROR codes also carry QQ profile results, and the
	 * literal 500 shows the progress dialog.
	 */
	private static final int MSG_WEIBO_INFO_OK = 100;
	private static final int MSG_WEIBO_INFO_ERROR = 101;
	private static final int MSG_LOGIN_ERROR = 102;

	/**
	 * Records a page-load trace each time the screen becomes visible, not only when it is first
	 * created.
	 */
	@Override
	protected void onResume() {
		// 记录浏览该页
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Login", app.getVID());
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds the views first, then creates the SDK clients and network helper and reports the
		// device to the server.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_view:
			guestPreview();
			break;
		case R.id.tab_1:
			// The account field is cleared on every tab click, even on the already active tab,
			// where changeTab does nothing.
			changeTab(0);
			account_edView.setText("");
			break;
		case R.id.tab_2:
			changeTab(1);
			account_edView.setText("");
			break;
		case R.id.tv_forgot_member_card:
			// On the member-card tab the link opens card recovery; on the username tab it offers
			// to dial the service line instead.
			if (currentTab == 0) {
				// 忘记会员卡
				getForgotMemberCard();
				account_edView.setText("");
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("示例商城客服电话");
				alertDialog.setMessage("4000000000");
				alertDialog.setPositiveButton("直接拨号",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL dials at once without showing the dialer, which the
								// platform allows only with the call-phone permission.
								Intent myIntentDial = new Intent(
										"android.intent.action.CALL",
										Uri.parse("tel:" + "4000000000"));
								startActivity(myIntentDial);
							}
						});
				// The empty listener still gives a cancel button; the dialog dismisses itself when
				// it is clicked.
				alertDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();
			}

			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_register:
			openRegisterActivity();
			break;
		case R.id.ly_qq_login:
			qqLogin();
			break;
		case R.id.ly_weibo_login:
			weiboLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转找回会员卡页面
	 */
	private void getForgotMemberCard() {
		// Request code 55 is matched in onActivityResult, which reads the recovered card number
		// back from this page.
		Intent intent = new Intent(this, CommonWebViewActivity.class);
		intent.putExtra("title", "");
		intent.putExtra("url", app.getAppConfig().getRestfulServerIP()
				+ app.getAppConfig().getFindMemCard());
		startActivityForResult(intent, 55);
	}

	/**
	 * 切换登录
	 * 
	 * @param index
	 */
	private void changeTab(int index) {
		// Returns early when the tab is already active; an index other than 0 or 1 still updates
		// currentTab but leaves the views unchanged.
		if (currentTab != index) {
			currentTab = index;
			switch (index) {
			case 0:
				tab1_tvView.setBackgroundResource(R.drawable.login_tab_1);
				tab2_tvView.setBackgroundResource(R.drawable.login_tab_2);
				account_tvView.setText("会员卡号：");
				password_tvView.setText("身份证后四位：");
				tv_forgot_member_card.setText(R.string.forget_card_label);
				break;
			case 1:
				tab1_tvView.setBackgroundResource(R.drawable.login_tab_2);
				tab2_tvView.setBackgroundResource(R.drawable.login_tab_1);
				account_tvView.setText("用户名：");
				password_tvView.setText("登录密码：");
				tv_forgot_member_card.setText(R.string.forget_card_label2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 开启注册页
	 */
	private void openRegisterActivity() {
		// This screen finishes right after starting registration and is not kept beneath it.
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, 100);
		finish();
	}

	/**
	 * 取得返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is the value of RESULT_CANCELED; the card comes as a JSON string in the
		// MemCard extra, read from its Card field, and if parsing fails MemCard stays empty, so
		// the field is cleared after switching to the card tab.
		if (requestCode == 55 && resultCode == 0) {// 找回会员卡页面
			if (data != null) {
				String MemCard = "";
				try {
					JSONObject jObj = new JSONObject(data
							.getStringExtra("MemCard"));
					MemCard = jObj.getString("Card");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				changeTab(0);
				account_edView.setText(MemCard);
			}
		} else { // qq登陆返回
			// Every other result goes to the QQ SDK, which the Tencent login flow expects to
			// receive here before it calls the IUiListener from qqLogin.
			if (mTencent != null) {
				mTencent.onActivityResult(requestCode, resultCode, data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 授权登录
	 * 
	 * @param openId
	 *            第三方授权id
	 * 
	 * @param type
	 *            登录方式： 1:qq 3:wb
	 */
	private void openIdLogin(String openId, String type) {
		// Sends the open id instead of credentials; Platform is the type string, 1 from qqLogin
		// and 3 from weiboLogin.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml";
		url += "&method=User.auth.get";
		url += "&OS=android";
		url += "&vid=" + app.getVID();
		url += "&OpenId=" + openId;
		// The timestamp is local time in fourteen digits, year down to seconds, the same format
		// login and openIdReg use.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		url += "&Timestamp=" + timeFormat.format(new Date());
		url += "&Platform=" + type;
		netTool.getFromUrl(REQUEST_FOR_CMD_LOGIN, url, 0, this);

		// The dialog is shown through msgHanlder, so it is created on the handler's thread even
		// when this runs inside an SDK callback.
		msgHanlder.sendEmptyMessage(500);
		authOpenId = openId;
	}

	// 取得微博信息
	private void getWeiboInfo() {
		UsersAPI userApi = new UsersAPI(accessToken);
		// Called only after a Weibo open-id login came back with no account; authOpenId must be
		// the numeric Weibo uid, because Long.parseLong throws on anything else.
		userApi.show(Long.parseLong(authOpenId), new RequestListener() {
			@Override
			public void onIOException(IOException exception) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "微博取数据出错：" + exception.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onError(WeiboException exception) {
				Message msg = new Message();
				msg.what = MSG_WEIBO_INFO_ERROR;
				msg.obj = "微博取数据出错：" + exception.getMessage();
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onComplete(String response) {
				// Success needs both screen_name and avatar_large; if either is missing, only the
				// stack trace is printed, no message is sent and registration never starts.
				try {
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

	// 取得QQ信息
	private void getQQInfo() {
		// Fetches the simple profile using the session from the last QQ login; each failure
		// callback sends MSG_WEIBO_INFO_ERROR with the exception text, which msgHanlder shows as a
		// toast.
		mTencent.requestAsync("user/get_simple_userinfo", null,
				"GET", new IRequestListener() {

					@Override
					public void onUnknowException(Exception exception,
							Object tag) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_INFO_ERROR;
						msg.obj = "QQ取数据出错：" + exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onSocketTimeoutException(
							SocketTimeoutException exception, Object tag) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_INFO_ERROR;
						msg.obj = "QQ取数据出错：" + exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onNetworkUnavailableException(
							NetworkUnavailableException exception, Object tag) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_INFO_ERROR;
						msg.obj = "QQ取数据出错：" + exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException exception, Object tag) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_INFO_ERROR;
						msg.obj = "QQ取数据出错：" + exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onJSONException(JSONException exception,
							Object tag) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_INFO_ERROR;
						msg.obj = "QQ取数据出错：" + exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onIOException(IOException exception, Object tag) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_INFO_ERROR;
						msg.obj = "QQ取数据出错：" + exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onHttpStatusException(
							HttpStatusException exception, Object tag) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_INFO_ERROR;
						msg.obj = "QQ取数据出错：" + exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onConnectTimeoutException(
							ConnectTimeoutException exception, Object tag) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_INFO_ERROR;
						msg.obj = "QQ取数据出错：" + exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onComplete(JSONObject qqJson, Object tag) {
						// Unlike the Weibo path, a missing nickname or figureurl_qq_2 here is
						// reported to the user before returning.
						try {
							openIdNickName = qqJson.getString("nickname");
							openIdAvatarUrl = qqJson
									.getString("figureurl_qq_2");
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = MSG_WEIBO_INFO_ERROR;
							msg.obj = "QQ取数据出错";
							msgHanlder.sendMessage(msg);
							return;
						}
						msgHanlder.sendEmptyMessage(MSG_WEIBO_INFO_OK);
					}
				}, null);

	}

	/**
	 * 授权注册
	 */
	private void openIdReg() {
		// Registers a new account for the saved open id with an empty password parameter, using
		// the nickname and avatar fetched from the provider.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml&password=";
		url += "&method=User.add";
		url += "&OS=android";
		url += "&vid=" + app.getVID();
		url += "&OpenId=" + authOpenId;
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		url += "&Timestamp=" + timeFormat.format(new Date());
		url += "&NickName=" + URLEncoder.encode(openIdNickName);
		url += "&Avatar=" + URLEncoder.encode(openIdAvatarUrl);
		// Maps authType to the Platform codes openIdLogin used: 0 gives 1 and 1 gives 3; any other
		// value adds no Platform.
		if (authType == 0) {
			url += "&Platform=1";
		} else if (1 == authType) {
			url += "&Platform=3";
		}
		// The parameter list is empty, so everything travels in the query string; the reply is
		// handled as REQUEST_FOR_CMD_REG.
		netTool.postToUrl(REQUEST_FOR_CMD_REG, url, new ArrayList<NameValuePair>());
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
				true, false);
	}

	/**
	 * 游客预览
	 */
	private void guestPreview() {
		// MainActivity is started only when it is not already open; either way this screen closes
		// and the user continues as a guest.
		if (!app.mainOpened) {
			Intent intent = new Intent(this, MainActivity.class);
			Constants.isRefreshSubject = true;
			startActivity(intent);
		}
		finish();
	}

	/**
	 * QQ登陆
	 */
	private void qqLogin() {
		IUiListener listener = new IUiListener() {

			@Override
			public void onError(UiError uiError) {
				Message msg = new Message();
				msg.what = MSG_LOGIN_ERROR;
				msg.obj = "QQ登录出错：" + uiError.errorMessage;
				msgHanlder.sendMessage(msg);
			}

			@Override
			public void onComplete(JSONObject qqJson) {
				// authType is set before the server call, so an empty login reply falls back to
				// getQQInfo.
				authType = 0;
				try {
					// Joins openid, expires_in and access_token with commas, e.g. openid A, expiry
					// 3600 and token T become "A,3600,T".
					String qqLogin = qqJson.getString("openid") + ","
							+ qqJson.getString("expires_in") + ","
							+ qqJson.getString("access_token");
					Preferences.setQqLogin(qqLogin);
					openIdLogin(qqJson.getString("openid"), "1");
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_LOGIN_ERROR;
					msg.obj = "QQ认证失败";
					msgHanlder.sendMessage(msg);
				}
			}

			// Cancelling the QQ login does nothing: no toast and no dialog.
			@Override
			public void onCancel() {
			}
		};
		// An existing session is logged out first, so every tap runs a fresh authorization.
		if (mTencent.isSessionValid()) {
			mTencent.logout(this);
		}
		mTencent.login(this, "all", listener);
	}

	/**
	 * 微博登陆
	 */
	private void weiboLogin() {
		// Weibo failures and cancellation only show a toast; no state changes.
		mWeibo.authorize(this, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(getApplicationContext(),
						"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onError(WeiboDialogError e) {
				Toast.makeText(getApplicationContext(),
						"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				accessToken = new Oauth2AccessToken(token, expires_in);
				// Only a valid token starts the server login; an invalid one is dropped with no
				// message and authType unchanged.
				if (accessToken.isSessionValid()) {
					authType = 1;
					// The Weibo uid becomes the open id, which getWeiboInfo later parses as a
					// long.
					openIdLogin(values.getString("uid"), "3");
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "Auth cancel",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 登录
	 */
	private void login() {
		String userAccount = "";
		String userPassword = "";

		// 判断输入的内容，并做处理
		if (currentTab == 1) {
			// The first empty field gets the error and the focus, and the method returns before
			// any request is sent.
			if (StringUtil.isEmpty(account_edView.getText().toString())) {
				account_edView.setError("用户名不能为空");
				account_edView.requestFocus();
				return;
			}
			if (StringUtil.isEmpty(password_edView.getText().toString())) {
				password_edView.setError("密码不能为空");
				password_edView.requestFocus();
				return;
			}
		} else {
			if (StringUtil.isEmpty(account_edView.getText().toString())) {
				account_edView.setError("会员卡不能为空");
				account_edView.requestFocus();
				return;
			}
			if (StringUtil.isEmpty(password_edView.getText().toString())) {
				password_edView.setError("身份证后四位不能为空");
				password_edView.requestFocus();
				return;
			}
		}

		userAccount = account_edView.getText().toString().trim();
		userPassword = password_edView.getText().toString().trim();

		// 登录操作
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml";
		url += "&method=User.auth.get";
		url += "&OS=android";
		url += "&vid=" + app.getVID();
		url += "&UserName=" + URLEncoder.encode(userAccount);
		// the password goes in the POST body, not in the logged URL
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("password", userPassword));
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		url += "&Timestamp=" + timeFormat.format(new Date());
		// Platform 4 marks a member-card login and 0 a username login, e.g. currentTab 0 sends
		// Platform=4.
		url += "&Platform=" + (currentTab == 0 ? "4" : "0");
		// With -1, an empty login reply shows the failure toast instead of starting a profile
		// fetch.
		authType = -1;
		netTool.postToUrl(REQUEST_FOR_CMD_LOGIN, url, params);
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
				true, false);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.center_view)).setText("登录");
		// The left header view is hidden but keeps its space; the right one becomes the skip
		// button routed to guestPreview.
		findViewById(R.id.left_view).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.right_view)).setText("跳过");

		findViewById(R.id.ly_qq_login).setOnClickListener(this);
		findViewById(R.id.ly_weibo_login).setOnClickListener(this);

		findViewById(R.id.btn_register).setOnClickListener(this);

		findViewById(R.id.right_view).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		tv_forgot_member_card = (TextView) findViewById(R.id.tv_forgot_member_card);
		tv_forgot_member_card.setOnClickListener(this);

		account_edView = (EditText) findViewById(R.id.ed_account);
		password_edView = (EditText) findViewById(R.id.ed_password);
		account_tvView = (TextView) findViewById(R.id.tv_account);
		password_tvView = (TextView) findViewById(R.id.tv_password);

		tab1_tvView = (TextView) findViewById(R.id.tab_1);
		tab2_tvView = (TextView) findViewById(R.id.tab_2);
		tab1_tvView.setOnClickListener(this);
		tab2_tvView.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Both SDK clients are created here, before any login button or activity result can use
		// them.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"http://sns.whalecloud.com/sina2/callback");
		netTool = new NetTools(this);
		// The result listener is attached before updateDevice posts, so its reply reaches the
		// shared callback.
		iniNetRequestEvent();
		updateDevice();
	}

	/**
	 * 更新登录过的客户端
	 */
	private void updateDevice() {
		// Reports this install with an empty APNS_Token; code 400 has no case in onSuccess, so
		// success is ignored while a timeout or error still shows a toast.
		String url = app.getAppConfig().getInterFaceAddress();
		url += "&method=Device.update";
		url += "&OS=android";
		url += "&AppVersion=" + app.getAppConfig().getAppVersion();
		url += "&vid=" + app.getVID();
		url += "&APNS_Token=";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(400, url, params);
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// The request code decides which parse runs on the reply.
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_LOGIN:
					UserInfo userInfo = parser.parseUserInfo(respondStr);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Login counts as successful when either the user name or the open id is
					// non-empty; only when both are empty does it fall through.
					if (!(StringUtil.isEmpty(userInfo.getUserName()) && StringUtil
							.isEmpty(userInfo.getOpenId()))) {

						Preferences.setIsLogin(true);

						app.setUser(userInfo);
						Preferences.setAccountName(userInfo.getUserName());
						Preferences.setAccessToken(userInfo.getAccessToken());
						Preferences.setNickName(userInfo.getNickName());

						// Otherwise the ids go to every store preference and MainActivity opens at
						// once; with "0", MainActivity opens only after the update reply says ok.
						if ("0".equals(userInfo.getSettedStores())) { // 未选择门店品牌
							updateUserInfo();
						} else {
							Preferences.setStoreIds(userInfo.getSettedStores());
							saveFourStoreId(userInfo.getSettedStores());
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							Constants.isRefreshSubject = true;
							startActivity(intent);
						}

						setResult(RESULT_OK);
						// 重启消息服务
						Intent intentForService = new Intent();
						intentForService.setClass(mContext, MsgService.class);
						mContext.stopService(intentForService);
						startService(new Intent("com.zs.bbg.MSGSERVICE"));

						finish();
					} else {
						// authType chooses which profile to fetch before registering; a password
						// login, with authType -1, just reports failure.
						if (authType == 0) {
							getQQInfo();
						} else if (authType == 1) {
							getWeiboInfo();
						} else {
							showToast("登录失败");
						}
					}
					break;
				case REQUEST_FOR_CMD_REG:
					UserInfo user = parser.parseUserInfo(respondStr);
					// A reply with neither user name nor open id counts as failure and leaves the
					// user here; unlike the login branch, success does not set the logged-in flag
					// or nickname.
					progressDialog.dismiss();
					if (StringUtil.isEmpty(user.getUserName())
							&& StringUtil.isEmpty(user.getOpenId())) {
						showToast("注册失败");
						break;
					}
					app.setUser(user);
					Preferences.setAccountName(user.getUserName());
					Preferences.setAccessToken(user.getAccessToken());

					Intent intent = new Intent(LoginActivity.this,
							ActivateSuccessActivity.class);
					startActivity(intent);
					finish();
					break;
				case REQUEST_FOR_CMD_UPDATE_USER_INFO:
					// Only a result of ok, in any case, opens MainActivity; any other result is
					// ignored without a message.
					if ("ok".equalsIgnoreCase(parser
							.parseUserUpdateResult(respondStr).getResult())) {
						showToast("更新信息成功");
						Intent intentToMain = new Intent(LoginActivity.this,
								MainActivity.class);
						Constants.isRefreshSubject = true;
						startActivity(intentToMain);
					}
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				showToast("请求超时,请检查网络");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				// Dismisses the dialog, then shows errStr or, when it is null, a fallback with the
				// numeric code, e.g. code 404 gives a message ending in 404.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String s = errStr;
				if (s == null) {
					s = "未知错误：代码" + code;
				}

				showToast(s);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	private void updateUserInfo() {
		// Does nothing when getUser_2 returns null.
		if (app.getUser_2() != null) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, File> files = new LinkedHashMap<String, File>();
			params.put("format", "xml");
			params.put("method", "User.info.update");
			params.put("AppKey", app.getAppConfig().getRestfuAppKey());
			params.put("vid", app.getVID());
			params.put("Access_Token", app.getUser_2().getAccessToken());
			params.put("UserName", app.getUser_2().getUserName());
			params.put("StoreIds", Preferences.getStoreIds());
			// The file map is empty, so only the fields above are posted to the post server,
			// answered under REQUEST_FOR_CMD_UPDATE_USER_INFO.
			netTool.postFile(REQUEST_FOR_CMD_UPDATE_USER_INFO,
					app.getAppConfig().getPostServer(), params, files);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 确定退出程序
			// When MainActivity is not open, Back asks for confirmation and the key is consumed;
			// when it is open, the screen finishes and the event still goes to the superclass.
			if (!app.mainOpened) {
				showConfirm("提示", "确定要退出程序吗？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}
				}, null);
				return true; // 等待回答，不让按键抬起时关闭界面
			} else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存VIP中的门店品牌Id
	 * 
	 * @param storesId
	 */
	private void saveFourStoreId(String storesId) {
		// Writes the same id string to all four store preferences, so the subject, group, gift and
		// fund selections all start from the stores saved on the account.
		Preferences.setSubjectStoreIds(storesId);
		Preferences.setGroupStoreIds(storesId);
		Preferences.setGiftStoreIds(storesId);
		Preferences.setFundStoreIds(storesId);

	}

	/**
	 * 所有消息的Handler
	 */
	private Handler msgHanlder = new Handler() {
		// Created with the activity, so it runs on that thread and SDK callbacks from elsewhere
		// reach the UI here; MSG_WEIBO_INFO_OK starts registration for both QQ and Weibo.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WEIBO_INFO_OK:
				openIdReg();
				break;
			case MSG_WEIBO_INFO_ERROR:
				// Every sender of the two error codes sets msg.obj to a string, which is what this
				// toString relies on.
				showToast(msg.obj.toString());
				break;
			case MSG_LOGIN_ERROR:
				showToast(msg.obj.toString());
				break;
			case 500:
				progressDialog = ProgressDialog.show(mContext, "Loading...",
						"正在处理...", true, false);
				break;
			default:
				break;
			}
		};
	};
}
