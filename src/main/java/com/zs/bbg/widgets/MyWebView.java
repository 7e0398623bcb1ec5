/*
 * Sets up a WebView with JavaScript on, a link policy that keeps only same-host navigation inside
 * the view, and a bridge object under JS_NAME. Page calls reach JsBridge, and those that touch
 * views or start activities are reposted to the UI thread, where they reach the host's listeners
 * or start activities whose results go to the host's onActivityResult. The share and weixinUrl
 * fields are written by the page and read by the host.
 */
package com.zs.bbg.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.common.UserTrace.EventType;
import com.zs.bbg.global.GlobalApplication;

/**
 * 带JS接口的WebView。页面通过 window.bbg.XXX() 调用下面JsBridge的方法（与CommonWebViewActivity
 * 的接口同名），客户端通过 WebInit、AmrAudioPlayFinish 调用页面的同名JS函数。
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends WebView {

	/** 页面里JS对象的名字 */
	private static final String JS_NAME = "bbg";
	/** 页面要求登录，登录页返回RESULT_OK后宿主调用 WebInit({"from":"Login"}) */
	private static final int REQUEST_LOGIN = 100;
	/** 页面打开的下一个页面（CommonWebViewActivity），它以201和"startResult"返回 */
	private static final int REQUEST_START = 300;

	private OnAmrListener onAmrListener;
	private OnSetTitleListener onSetTitleListener;
	private OnSetAttentionStatusListener onSetAttentionStatusListener;
	private String shareContent = "";
	private String weixinUrl = "";

	public interface OnAmrListener {
		public void getAmrUrl(String url);

		public void stopAmr();
	}

	public interface OnSetTitleListener {
		public void SetTitle(String title);
	}

	public interface OnSetAttentionStatusListener {
		public void SetAttentionStatus(String status);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new SameHostClient());
		setWebChromeClient(new WebChromeClient());
		// The bridge is added in the constructor, before any page loads, so the first page already
		// sees the object.
		addJavascriptInterface(new JsBridge(), JS_NAME);
	}

	/** 同站点的链接仍在本控件中打开，其他站点的链接交给外部浏览器，使 JS 接口只对本站页面开放 */
	public static class SameHostClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// view.getUrl() is the page now shown; when it is null, as before any page has loaded,
			// sameHost returns false and the link goes to an outside app.
			if (sameHost(url, view.getUrl())) {
				view.loadUrl(url);
			} else {
				try {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// 没有可处理该链接的应用
				}
			}
			// Always returning true means the WebView never loads the link on its own: same-host
			// links load through loadUrl above, and other links are handed off, or dropped
			// silently when no app can open them.
			return true;
		}
	}

	/**
	 * Compares only hosts, ignoring case, scheme, port and path; a URL without a host, such as a
	 * relative or javascript: one, never matches.
	 */
	private static boolean sameHost(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		String host = Uri.parse(a).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(b).getHost());
	}

	public void setOnAmrListener(OnAmrListener onAmrListener) {
		this.onAmrListener = onAmrListener;
	}

	public void setOnSetTitleListener(OnSetTitleListener onSetTitleListener) {
		this.onSetTitleListener = onSetTitleListener;
	}

	public void setOnSetAttentionStatusListener(
			OnSetAttentionStatusListener onSetAttentionStatusListener) {
		this.onSetAttentionStatusListener = onSetAttentionStatusListener;
	}

	/**
	 * 通知页面（重新）初始化，json说明原因，如 {"from":"Comment"}，可为空串
	 */
	public void WebInit(String json) {
		// json must not be null, or replace throws. Backslashes are doubled before quotes are
		// escaped, so the backslashes added for quotes are not doubled again: it's becomes it\'s
		// inside the single-quoted JS string.
		loadUrl("javascript:WebInit('" + json.replace("\\", "\\\\").replace("'", "\\'") + "')");
	}

	/**
	 * 通知页面语音播放完毕
	 */
	public void AmrAudioPlayFinish() {
		loadUrl("javascript:AmrAudioPlayFinish()");
	}

	/**
	 * 页面给出的分享内容，格式为 标题&&&&&内容
	 */
	public String getShareContent() {
		return shareContent;
	}

	public String getWeixinUrl() {
		return weixinUrl;
	}

	/**
	 * 页面调用的方法。它们运行在WebView的JS线程上，涉及界面的都转回UI线程。
	 */
	private class JsBridge {

		@JavascriptInterface
		public void SetTitle(final String title) {
			// post queues the call on the UI thread, and the listener field is read when the call
			// runs, so the listener in place at that moment is the one used.
			post(new Runnable() {
				@Override
				public void run() {
					if (onSetTitleListener != null) {
						onSetTitleListener.SetTitle(title);
					}
				}
			});
		}

		@JavascriptInterface
		public void SetAttentionStatus(final String status) {
			post(new Runnable() {
				@Override
				public void run() {
					if (onSetAttentionStatusListener != null) {
						onSetAttentionStatusListener.SetAttentionStatus(status);
					}
				}
			});
		}

		@JavascriptInterface
		public void SetShareContent(String content) {
			// Stored directly without posting, so getShareContent returns the last value the page
			// sent, or the initial empty string if none arrived.
			shareContent = content;
		}

		@JavascriptInterface
		public void SetWeixinUrl(String url) {
			weixinUrl = url;
		}

		@JavascriptInterface
		public void PlayAmr(final String url) {
			post(new Runnable() {
				@Override
				public void run() {
					if (onAmrListener != null) {
						onAmrListener.getAmrUrl(url);
					}
				}
			});
		}

		@JavascriptInterface
		public void StopAmr() {
			post(new Runnable() {
				@Override
				public void run() {
					if (onAmrListener != null) {
						onAmrListener.stopAmr();
					}
				}
			});
		}

		@JavascriptInterface
		public void Login() {
			post(new Runnable() {
				@Override
				public void run() {
					// getContext() must be an Activity, or this cast throws; the login result
					// arrives under REQUEST_LOGIN in that activity's onActivityResult, not here.
					Activity activity = (Activity) getContext();
					activity.startActivityForResult(new Intent(activity,
							LoginActivity.class), REQUEST_LOGIN);
				}
			});
		}

		/**
		 * 在CommonWebViewActivity中打开下一个页面，那个页面以 SetStartResult 返回结果
		 */
		@JavascriptInterface
		public void OpenPage(final String url, final String title) {
			post(new Runnable() {
				@Override
				public void run() {
					Activity activity = (Activity) getContext();
					Intent intent = new Intent(activity, CommonWebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					// The result comes back to the host activity under REQUEST_START; this view
					// never reads it.
					activity.startActivityForResult(intent, REQUEST_START);
				}
			});
		}

		/**
		 * 页面自己的用户行为统计，code原样上报
		 */
		@JavascriptInterface
		public void Record(final String code) {
			post(new Runnable() {
				@Override
				public void run() {
					// code is passed on untouched with EventType.Other and the VID from the
					// application object, which must be a GlobalApplication for this cast to
					// succeed.
					UserTrace.webRecord(getContext(), EventType.Other, code,
							((GlobalApplication) getContext().getApplicationContext()).getVID());
				}
			});
		}
	}
}
