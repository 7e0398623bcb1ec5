/*
 * MoreActivity is the settings hub. onResume derives isLogin from whether a user object exists,
 * and refreshView repaints the login header and logout button from that flag. onClick dispatches
 * each row by view id, mostly starting other activities or the shared web view with URLs built
 * from the app config. The follow-Weibo row authorizes first when no valid token is stored, and
 * results come back as handler messages. Logout clears stored session values and web cookies, then
 * finishes the activity.
 */
package com.zs.bbg.activitys.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.zs.bbg.R;
import com.zs.bbg.activitys.FundActivity;
import com.zs.bbg.activitys.qrcode.CaptureActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.services.MsgService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MoreActivity extends BaseActivity {
	/**
	 * Shared by every onClick branch; each branch overwrites it before use.
	 */
	private Intent intent;
	private TextView phoneTv, stateTv, accountTv;
	private RelativeLayout buylist_layout, feedback_layout, programset_layout, version_layout, aboutus_layout,
			support_layout, layout_Resetpwd;
	/**
	 * Written only in onResume and the logout callback; refreshView reads it to pick the logged-in
	 * or logged-out look, so it must be set before refreshView runs.
	 */
	private boolean isLogin;
	private Button btn_logout;

	private Weibo SinaWeibo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_main);
		// The screen is set up in initView (singular); the initViews override below stays empty.
		initView();
	}

	@Override
	protected void onResume() {
		UserTrace.Record(MoreActivity.this, UserTrace.EventType.PageLoad, "App:More", app.getVID());
		// Recomputed on every resume, so returning from LoginActivity updates the header without
		// recreating this screen.
		if (app.getUser_2() != null) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		refreshView();
		super.onResume();
	}

	public void initView() {
		TextView title = (TextView) findViewById(R.id.center_view);
		// 设置mTitle
		title.setText("设置");

		findViewById(R.id.left_view).setOnClickListener(this);
		buylist_layout = (RelativeLayout) findViewById(R.id.more_buylist_layout);
		buylist_layout.setOnClickListener(this);
		feedback_layout = (RelativeLayout) findViewById(R.id.more_feedback_layout);// 意见反馈
		feedback_layout.setOnClickListener(this);
		programset_layout = (RelativeLayout) findViewById(R.id.more_programset_layout);// 设置
		programset_layout.setOnClickListener(this);
		version_layout = (RelativeLayout) findViewById(R.id.more_version_layout);// 升级
		version_layout.setOnClickListener(this);
		aboutus_layout = (RelativeLayout) findViewById(R.id.more_aboutus_layout);// 关于我们
		aboutus_layout.setOnClickListener(this);
		support_layout = (RelativeLayout) findViewById(R.id.more_support_layout);// 客服热线
		support_layout.setOnClickListener(this);
		findViewById(R.id.more_capture_layout).setOnClickListener(this); // 扫一扫
		phoneTv = (TextView) findViewById(R.id.member_logintag_phone); // 手机
		stateTv = (TextView) findViewById(R.id.member_logintag_state); // 状态
		accountTv = (TextView) findViewById(R.id.member_account_title); // 我的账户
		btn_logout = (Button) findViewById(R.id.btn_logout); // 注销按钮
		btn_logout.setOnClickListener(this);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.member_account_layout);
		layout.setOnClickListener(this);
		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.more_storemap_layout);
		layout1.setOnClickListener(this);
		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.member_logintag_layout);
		layout2.setOnClickListener(this);
		RelativeLayout layout3 = (RelativeLayout) findViewById(R.id.more_focussina_layout);
		layout3.setOnClickListener(this);

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;

		case R.id.member_logintag_layout: // 登录按钮
			// When already logged in, tapping the header does nothing.
			if (!isLogin) {
				gotoActivity(null, LoginActivity.class);
			}
			break;

		case R.id.member_account_layout: // 昵称
			if (app.getUser_2() != null) { // 已经登录
				intent = new Intent();
				intent.setClass(mContext, CommonWebViewActivity.class);
				// Example: vid V1, user u1, token T gives "?vid=V1&username=u1&access_token=T";
				// values are appended without URL encoding.
				String urlParams = "?vid=" + app.getVID() + "&username="
						+ app.getUser_2().getUserName() + "&access_token="
						+ app.getUser_2().getAccessToken();
				intent.putExtra("title", "我的帐户");
				intent.putExtra("traceName", "App:MyProfile");
				intent.putExtra("url",
						app.getAppConfig().getRestfulServerIP()
								+ app.getAppConfig().getUpdatePortrait()
								+ urlParams);
				mContext.startActivity(intent);
			} else { // 没有登录
				gotoActivity(null, LoginActivity.class);
			}
			break;

		case R.id.more_buylist_layout: // 购物清单
			intent = new Intent();
			startActivity(intent);
			break;

		case R.id.more_storemap_layout:
			intent = new Intent();
			intent.setClass(mContext, CommonWebViewActivity.class);
			// Only vid is sent, so the store map opens whether or not anyone is logged in.
			String urlParams = "?vid=" + app.getVID();
			intent.putExtra("title", "门店地图");
			intent.putExtra("traceName", "App:More:StoreList");
			intent.putExtra("url", app.getAppConfig().getRestfulServerIP()
					+ app.getAppConfig().getStoreMap() + urlParams);
			mContext.startActivity(intent);
			break;
		case R.id.more_capture_layout: // 扫一扫
			intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.more_programset_layout: // 设置
			intent = new Intent();
			intent.setClass(this, ProgramSetActivity.class);
			startActivity(intent);

			break;
		case R.id.more_feedback_layout: // 意见反馈
			intent = new Intent(this, CommonWebViewActivity.class);
			String ip = app.getAppConfig().getRestfulServerIP();
			intent.putExtra("url", ip + app.getAppConfig().getFeedBack());
			intent.putExtra("title", "意见反馈");
			intent.putExtra("traceName", "App:More:Feedback");
			startActivity(intent);
			break;

		case R.id.more_version_layout: // 版本更新
			intent = new Intent();
			intent.setClass(this, VersionActivity.class);
			startActivity(intent);

			break;

		case R.id.more_aboutus_layout: // 关于我们
			intent = new Intent();
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);

			break;

		case R.id.more_support_layout: // 客服热线
			intent = new Intent();
			intent.setClass(this, SupportActivity.class);
			startActivity(intent);

			break;

		case R.id.more_focussina_layout: // 关注微博

			// doSinaWeibofollow decides between authorizing first and following directly.
			doSinaWeibofollow();

			break;

		case R.id.btn_logout: // 注销
			// Session data is cleared only through the positive button; the negative button's
			// handler is empty.
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("您确定要退出当前登录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					/**
					 * 停止推送
					 */
					Intent intent = new Intent();
					intent.setClass(mContext, MsgService.class);
					mContext.stopService(intent);

					app.setUser(null);
					// 将相关的登录信息清空
					Preferences.setAccountName("");
					Preferences.setAccessToken("");
					// 清空我的基金信息
					FundActivity.fundTotalValue = "0";
					// 清空新浪微博数据
					Constants.sinaAccessToken = null;
					// 清空相关的数据
					Preferences.setGroupRefreshTime("");
					Preferences.setGroupSectionRefreshTime("");
					Preferences.setGroupNewTopicNum("");
					Preferences.setNickName("");
					Preferences.setQqLogin("");
					// 清除cookie
					CookieSyncManager.createInstance(getApplicationContext());
					CookieSyncManager.getInstance().startSync();
					CookieManager.getInstance().removeAllCookie();

					showToast("注销成功");
					// The flag is reset before refreshView so the header switches to the
					// logged-out state before finish() closes the screen.
					isLogin = false;

					refreshView();

					finish();

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create().show();
			break;

		}
	}


	/**
	 * 微博授权
	 */
	private void doSinaAuth() {
		String appKey_sina = "YOUR_SINA_APP_KEY"; // 微博
		String redirectUrl_sina = "http://sns.whalecloud.com/sina2/callback"; // 微博

		SinaWeibo = Weibo.getInstance(appKey_sina, redirectUrl_sina);
		// authorize shows the Weibo login dialog and reports through exactly one of these
		// callbacks.
		SinaWeibo.authorize(this, new WeiboAuthListener() {

			public void onWeiboException(WeiboException arg0) {
			}

			public void onError(WeiboDialogError error) {
				try {
					// The error text is parsed as JSON. Only when it has an "error" field is
					// message 400 posted, with arg1 left at 0 so the handler toasts the text;
					// non-JSON errors produce no feedback.
					JSONObject errObj = new JSONObject(error.toString());
					if (errObj.has("error")) {
						handler.obtainMessage(400, errObj.getString("error")).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}

			public void onComplete(Bundle values) {
				// 获取微博授权信息
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				final Oauth2AccessToken oauthToken = new Oauth2AccessToken(token, expires_in);
				// Stored in a shared static, so later taps skip authorization while the session
				// stays valid. Message 200 makes the handler call doSinafollow, finishing the
				// follow that triggered authorization.
				Constants.sinaAccessToken = oauthToken;
				handler.obtainMessage(200).sendToTarget();

			}

			public void onCancel() {
			}
		});
	}

	/**
	 * 关注微博
	 */
	private void doSinaWeibofollow() {
		// 判断是否已经授权了
		if (Constants.sinaAccessToken == null || !Constants.sinaAccessToken.isSessionValid()) {
			doSinaAuth();
		} else {
			doSinafollow();
		}
	}

	/**
	 * 关注操作
	 */
	private void doSinafollow() {
		FriendshipsAPI friend = new FriendshipsAPI(Constants.sinaAccessToken);
		// 这里设置了关注官方微博
		friend.create(1981440502l, "示例百货", new RequestListener() {

			public void onIOException(IOException arg0) {
				Log.e("sina weibo", "关注 " + arg0.toString());

				// arg1 stays 0, so the handler's default branch toasts the exception text.
				handler.obtainMessage(400, arg0.toString()).sendToTarget();
			}

			public void onError(WeiboException arg0) {
				Log.e("sina weibo", "关注 " + arg0.getMessage());
				// 解析错误
				try {
					JSONObject errObj = new JSONObject(arg0.getMessage());
					if (errObj.has("error")) {
						// error_code goes into arg1 so the handler can single out 20506. If
						// "error_code" is missing, getInt throws and the catch drops the error
						// silently.
						handler.obtainMessage(400, errObj.getInt("error_code"), 0, errObj.getString("error")).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}

			public void onComplete(String arg0) {
				Log.e("sina weibo", "sian 微博 关注成功" + arg0);
				handler.obtainMessage(100).sendToTarget();
			}
		});
	}

	/**
	 * Message codes: 400 is an error (arg1 = Weibo error code or 0, obj = text), 200 means
	 * authorization finished, 100 means the follow succeeded. The no-arg constructor binds to the
	 * looper of the thread creating this activity, so handleMessage runs there and can show
	 * toasts.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 400:
				switch (msg.arg1) {
				case 20506: // 已经关注过
					showToast("您已经关注了示例百货新浪官方微博！");
					break;

				default:
					showToast((String) msg.obj);
					break;
				}
				break;
			case 200:
				doSinafollow();
				break;
			case 100:
				showToast("示例百货新浪官方微博关注成功！");
				break;

			}
		};

	};
	
	/**
	 * 改变登录状态提示
	 */
	public void refreshView() {
		if (isLogin) { // 已登录
			phoneTv.setTextColor(Color.BLACK);
			// The stored nickname wins when non-empty; a null or "" nickname falls back to the
			// user name, e.g. "u1，您好".
			if (app.getUser_2() != null
					&& Preferences.getNickName() != null
					&& !"".equals(Preferences.getNickName())) {//已获取到昵称时
				phoneTv.setText(Preferences.getNickName() + "，您好");
			} else {
				phoneTv.setText(app.getUser_2().getUserName() + "，您好");
			}
			stateTv.setTextColor(Color.BLACK);
			stateTv.setText("已登录");
			accountTv.setTextColor(Color.BLACK);
			btn_logout.setVisibility(View.VISIBLE);
		} else // 注销
		{
			// Logged-out look: grey text, login prompt and no logout button.
			phoneTv.setTextColor(Color.GRAY);
			phoneTv.setText("点击此处登录");
			phoneTv.setTextColor(Color.GRAY);
			stateTv.setText("未登录");
			accountTv.setTextColor(Color.GRAY);
			btn_logout.setVisibility(View.GONE);
		}
	}
}
