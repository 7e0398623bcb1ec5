/*
 * Sends the edited text as a post to Sina Weibo when target is "sina", and to Tencent Weibo
 * otherwise, attaching picUrl when set. The Sina route first checks the shared
 * Constants.sinaAccessToken. When that token is missing or invalid, it authorizes and then resumes
 * through the SINA_AUTHORIZED message. The Tencent route uses the QQ login saved in Preferences.
 * Every SDK callback only posts a message to handler, so dialogs, toasts and finish all run on the
 * main thread.
 */
package com.zs.bbg.activitys.subject;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.zs.bbg.R;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑后发到新浪微博或腾讯微博（分享和邀请共用）。
 * extras：target（sina/tencent）、title、content，分享时还有picUrl。
 */
public class ShareEditActivity extends BaseActivity {
	private static final int SEND_OK = 100;
	private static final int SINA_AUTHORIZED = 200;
	private static final int SEND_FAIL = 400;
	private EditText contentView;
	/**
	 * Any value other than "sina", including a missing extra, takes the Tencent route in onClick.
	 */
	private String target;
	private String picUrl;
	/**
	 * Shown by whichever send starts, and dismissed by handler on any message.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_edit_main);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.left_view).setOnClickListener(this);
		findViewById(R.id.right_view).setOnClickListener(this);
		contentView = (EditText) findViewById(R.id.et_share_content);
	}

	@Override
	protected void initData() {
		target = getIntent().getStringExtra("target");
		picUrl = getIntent().getStringExtra("picUrl");
		((TextView) findViewById(R.id.center_view)).setText(getIntent().getStringExtra("title"));
		contentView.setText(getIntent().getStringExtra("content"));
		// A null or empty picUrl means a text-only post: the picture view is not made visible, and
		// neither send attaches a picture.
		if (picUrl != null && picUrl.length() > 0) {
			ImageView picView = (ImageView) findViewById(R.id.iv_share_pic);
			picView.setVisibility(View.VISIBLE);
			asynLoadImage(new AsyncImageLoader(this), picView, picView, picUrl, R.drawable.default_picture);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.right_view:
			if ("sina".equals(target)) {
				// 判断是否已经授权了
				if (Constants.sinaAccessToken == null || !Constants.sinaAccessToken.isSessionValid()) {
					doSinaAuth();
				} else {
					sendToSina();
				}
			} else {
				sendToTencent();
			}
			break;
		}
	}

	private void doSinaAuth() {
		Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback").authorize(this,
				new WeiboAuthListener() {
					public void onComplete(Bundle values) {
						// The token is stored in the static Constants field, so later sends skip
						// authorization until isSessionValid turns false.
						Constants.sinaAccessToken = new Oauth2AccessToken(values.getString("access_token"),
								values.getString("expires_in"));
						// Sending continues from handler rather than from this callback.
						handler.obtainMessage(SINA_AUTHORIZED).sendToTarget();
					}

					public void onError(WeiboDialogError e) {
						handler.obtainMessage(SEND_FAIL, e.getMessage()).sendToTarget();
					}

					// Cancelling needs no message, because no progress dialog has been opened yet.
					public void onCancel() {
					}

					public void onWeiboException(WeiboException e) {
						handler.obtainMessage(SEND_FAIL, e.getMessage()).sendToTarget();
					}
				});
	}

	private void sendToSina() {
		// The dialog is indeterminate and not cancellable, so the screen waits for a handler
		// message.
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, false);
		RequestListener listener = new RequestListener() {
			public void onComplete(String response) {
				handler.obtainMessage(SEND_OK).sendToTarget();
			}

			public void onIOException(IOException e) {
				handler.obtainMessage(SEND_FAIL, e.getMessage()).sendToTarget();
			}

			public void onError(WeiboException e) {
				handler.obtainMessage(SEND_FAIL, e.getMessage()).sendToTarget();
			}
		};
		StatusesAPI api = new StatusesAPI(Constants.sinaAccessToken);
		// With a picture, uploadUrlText passes picUrl along with the text; otherwise update posts
		// the text alone.
		if (picUrl != null && picUrl.length() > 0) {
			api.uploadUrlText(contentView.getText().toString(), picUrl, null, null, listener);
		} else {
			api.update(contentView.getText().toString(), null, null, listener);
		}
	}

	/**
	 * 用QQ登录时保存的 openid,expires_in,access_token 发腾讯微博
	 */
	private void sendToTencent() {
		// s[0] is sent as openid and s[2] as access_token; s[1] is never read. A saved value with
		// fewer than three comma-separated fields, such as "a,b", stops here with a toast and no
		// dialog.
		String[] s = Preferences.getQqLogin().split(",");
		if (s.length < 3) {
			showToast("请先用QQ帐号登录");
			return;
		}
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, false);
		Bundle params = new Bundle();
		params.putString("format", "json");
		params.putString("content", contentView.getText().toString());
		params.putString("openid", s[0]);
		params.putString("access_token", s[2]);
		params.putString("oauth_consumer_key", "YOUR_QQ_APP_ID");
		String graphPath = "t/add_t";
		// With a picture the post goes to t/add_pic_url with pic_url added; otherwise it goes to
		// t/add_t.
		if (picUrl != null && picUrl.length() > 0) {
			graphPath = "t/add_pic_url";
			params.putString("pic_url", picUrl);
		}
		Tencent.createInstance("YOUR_QQ_APP_ID", this).requestAsync(graphPath, params, "POST",
				new IRequestListener() {
					public void onComplete(JSONObject response, Object state) {
						// A ret of 0 is success. A response without ret counts as -1 and fails,
						// with its msg as the reason.
						if (response.optInt("ret", -1) == 0) {
							handler.obtainMessage(SEND_OK).sendToTarget();
						} else {
							handler.obtainMessage(SEND_FAIL, response.optString("msg")).sendToTarget();
						}
					}

					public void onIOException(IOException e, Object state) {
						fail(e);
					}

					public void onMalformedURLException(MalformedURLException e, Object state) {
						fail(e);
					}

					public void onJSONException(JSONException e, Object state) {
						fail(e);
					}

					public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
						fail(e);
					}

					public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
						fail(e);
					}

					public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
						fail(e);
					}

					public void onHttpStatusException(HttpStatusException e, Object state) {
						fail(e);
					}

					public void onUnknowException(Exception e, Object state) {
						fail(e);
					}
				}, null);
	}

	/**
	 * Every Tencent transport or parse error ends here; an exception with a null message shows
	 * "null" in the toast.
	 */
	private void fail(Exception e) {
		handler.obtainMessage(SEND_FAIL, e.getMessage()).sendToTarget();
	}

	/**
	 * 100 发送成功，200 新浪授权成功，400 失败（obj为原因）
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case SEND_OK:
				showToast("发送成功");
				finish();
				break;
			case SINA_AUTHORIZED:
				sendToSina();
				break;
			case SEND_FAIL:
				showToast("发送失败：" + msg.obj);
				break;
			}
		}
	};
}
