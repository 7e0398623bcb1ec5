/*
 * Shows a web page inside the app, reading its address, title and an optional statistics code from
 * the launching Intent, and exposes a JavaScript bridge named "bbg" that lets the page drive
 * native code. Through it the page can retitle the screen, end the screen with a result for its
 * caller, open the topic composer and log events. A successful topic post reloads the page, and
 * the back key walks the web history before closing the screen.
 */
package com.zs.bbg.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.GroupPostTopicActivity;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.widgets.MyWebView;

/**
 * 通用网页：extras url、title、traceName（页面统计码）。
 * 页面通过 JS 接口 window.bbg 回调：SetTitle、SetMemCard（找回会员卡，返回 resultCode 0 和 MemCard）、
 * SetStartResult（返回 resultCode 201 和 startResult）、PostTopic（发布话题）、Record（页面统计）。
 */
@SuppressLint("SetJavaScriptEnabled")
public class CommonWebViewActivity extends BaseActivity {
	private static final int REQUEST_POST_TOPIC = 1;
	private WebView webView;
	private TextView titleView;
	private String traceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_webview_main);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from the topic composer logs the page load again.
		if (traceName != null) {
			UserTrace.Record(this, UserTrace.EventType.PageLoad, traceName, app.getVID());
		}
		super.onResume();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.center_view);
		findViewById(R.id.left_view).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebView.SameHostClient());
		webView.addJavascriptInterface(new JsInterface(), "bbg");
	}

	@Override
	protected void initData() {
		String title = getIntent().getStringExtra("title");
		// Falls back to the "name" extra when no "title" extra was given.
		titleView.setText(title != null ? title : getIntent().getStringExtra("name"));
		traceName = getIntent().getStringExtra("traceName");
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only while the WebView has history; otherwise the normal handling
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_POST_TOPIC && resultCode == RESULT_OK) {
			webView.reload();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 页面调用的方法，在JS线程上执行
	 */
	private class JsInterface {
		@JavascriptInterface
		public void SetTitle(final String title) {
			// Bridge calls arrive off the UI thread, and views may only be changed on the UI
			// thread, so the update is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleView.setText(title);
				}
			});
		}

		@JavascriptInterface
		public void SetMemCard(String json) {
			// Result code 0 equals RESULT_CANCELED, so the MemCard extra is what tells this result
			// apart from a plain back press.
			setResult(0, new Intent().putExtra("MemCard", json));
			finish();
		}

		@JavascriptInterface
		public void SetStartResult(String json) {
			setResult(201, new Intent().putExtra("startResult", json));
			finish();
		}

		@JavascriptInterface
		public void PostTopic(String groupId, String topicId) {
			Intent intent = new Intent(CommonWebViewActivity.this, GroupPostTopicActivity.class);
			intent.putExtra("groupid", groupId);
			intent.putExtra("topicid", topicId);
			// Started for a result so that RESULT_OK from the composer triggers the reload in
			// onActivityResult.
			startActivityForResult(intent, REQUEST_POST_TOPIC);
		}

		@JavascriptInterface
		public void Record(String code) {
			UserTrace.webRecord(CommonWebViewActivity.this, UserTrace.EventType.Other, code, app.getVID());
		}
	}
}
