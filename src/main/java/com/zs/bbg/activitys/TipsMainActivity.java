/*
 * Shows a tips menu of four image buttons, each opening the shared web-view activity with a URL
 * made from the configured server address plus a per-tip path, a title and a trace name. When a
 * user is present, initViews builds a user query string once, and the luck and sign-in entries
 * reuse it. The adjustment entry appends only the vid. Sign-in needs a logged-in user; otherwise
 * it opens the login screen with request code 20, and onActivityResult rebuilds the query string
 * and continues to sign-in when login succeeds.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.global.BaseActivity;

public class TipsMainActivity extends BaseActivity {

	private TextView txt_title;
	private Button btn_back;

	private ImageView iv_weather;
	private ImageView iv_luck;
	private ImageView iv_ajustment;
	private ImageView iv_signin;
	/**
	 * Stays empty if no user is present when initViews runs, so the luck URL then carries no query
	 * string; it is set in initViews and again in onActivityResult.
	 */
	String urlParams = "";

	private ProgressDialog dialog;

	WebView webview;

	long current;
	long after;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tips_main);
		initViews();
	}

	@Override
	protected void initViews() {
		txt_title = (TextView) findViewById(R.id.txt_activity_title);
		btn_back = (Button) findViewById(R.id.btn_activity_back);

		iv_weather = (ImageView) findViewById(R.id.iv_tips_weather);
		iv_luck = (ImageView) findViewById(R.id.iv_tips_luck);
		iv_ajustment = (ImageView) findViewById(R.id.iv_tips_adjustment);
		iv_signin = (ImageView) findViewById(R.id.iv_tips_signin);

		txt_title.setText("小贴士");

		iv_weather.setOnClickListener(this);
		iv_luck.setOnClickListener(this);
		iv_ajustment.setOnClickListener(this);
		iv_signin.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// The result has the form "?vid=V&username=U&access_token=T" and is appended directly
		// after a tip path.
		if (app.getUser_2() != null) {
			this.urlParams = "?vid=" + app.getVID() + "&username="
					+ app.getUser_2().getUserName() + "&access_token="
					+ app.getUser_2().getAccessToken();

		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// The intent is created on every click, including back, but is only started in the tip
		// cases.
		Intent intent = new Intent(TipsMainActivity.this,
				CommonWebViewActivity.class);
		// The server address is concatenated with the tip path with no separator added, so the
		// configured values must join as they are.
		String ip = app.getAppConfig().getRestfulServerIP();
		switch (v.getId()) {
		case R.id.btn_activity_back:
			// back
			this.onBackPressed();
			break;
		case R.id.iv_tips_weather:
			// The weather URL gets no query parameters at all.
			intent.putExtra("url", ip + app.getAppConfig().getTips_weather());
			intent.putExtra("title", "今日天气");
			intent.putExtra("traceName", "App:Weather");
			startActivity(intent);
			break;
		case R.id.iv_tips_luck:
			intent.putExtra("url",
					ip + app.getAppConfig().getTips_luck() + this.urlParams);
			intent.putExtra("title", "今日运势");
			intent.putExtra("traceName", "App:astro");
			startActivity(intent);
			break;
		case R.id.iv_tips_adjustment:
			intent.putExtra("url",
					ip + app.getAppConfig().getTips_24days() + "?vid="
							+ app.getVID());
			intent.putExtra("title", "节气");
			intent.putExtra("traceName", "App:24Days");
			startActivity(intent);
			break;
		case R.id.iv_tips_signin:
			// Checks the current user at click time instead of relying on whether urlParams was
			// filled.
			if (app.getUser_2() != null) {
				intent.putExtra("url",
						ip + app.getAppConfig().getTips_signin()
								+ this.urlParams);
				intent.putExtra("title", "今日签到");
				intent.putExtra("traceName", "App:CheckIn");
				startActivity(intent);
			} else {
				Intent loginIntent = new Intent(TipsMainActivity.this, LoginActivity.class);
				// Request code 20 is what onActivityResult matches to resume sign-in after login.
				startActivityForResult(loginIntent, 20);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Intent intent = new Intent(this, CommonWebViewActivity.class);
		String ip = app.getAppConfig().getRestfulServerIP();
		// Any other request code, or a cancelled login, starts nothing, and the intent built above
		// is discarded.
		if (requestCode == 20 && resultCode == RESULT_OK) {
			// If login reports OK but no user is set, no page is opened.
			if (app.getUser_2() != null) {
				// the user has just logged in, so rebuild the user parameters
				this.urlParams = "?vid=" + app.getVID() + "&username="
						+ app.getUser_2().getUserName() + "&access_token="
						+ app.getUser_2().getAccessToken();
				intent.putExtra("url",
						ip + app.getAppConfig().getTips_signin()
								+ this.urlParams);
				intent.putExtra("title", "今日签到");
				intent.putExtra("traceName", "App:CheckIn");
				startActivity(intent);
			}
		}

	}

}
