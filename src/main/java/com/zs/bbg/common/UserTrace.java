/*
 * Sends user-behaviour tracking events as HTTP GET requests. Record and webRecord first fill
 * shared static state on first use (visitor id, screen size, user agent, HTTP client). They then
 * build a query URL from the configured trace address and send it on a new background thread.
 * Record prefixes the event code according to the event type, while webRecord sends the code as
 * given. A failed or non-200 response clears the shared client, so the next event builds a new
 * one.
 */
package com.zs.bbg.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.zs.bbg.global.GlobalApplication;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 移动客户端用户行为统计
 */
public class UserTrace {

	private static final String TAG = "UserTrace";

	/**
	 * Built once by initUserAgent and sent as the User-Agent header of every trace request.
	 */
	public static String userAgent = null;
	/**
	 * Overwritten by each Record or webRecord call with the URL it has just built.
	 */
	private static String requestUrl;
	/**
	 * Screen size as width x height in pixels, for example 720x1280, filled once by
	 * initDisplayMetrics and sent as the s parameter.
	 */
	private static String displayMetrics = null;
	/**
	 * First non-null visitor id passed to Record or webRecord, sent as the vid parameter.
	 */
	private static String vid = null;
	/**
	 * Shared pooled client; null until initHttpClient runs, and set back to null by a sending
	 * thread after a failed request.
	 */
	private static HttpClient httpClient;

	// 跟踪事件
	public enum EventType {
		/**
		 * 页面载入
		 */
		PageLoad,
		/**
		 * 按钮点击
		 */
		ButtonClick,
		/**
		 * ApP启动
		 */
		AppLaunch,
		/**
		 * 其它
		 */
		Other;
	}

	@SuppressWarnings("deprecation")
	private static String getWebRequestUrl(Context Con, EventType eType,
			String eCode) {
		GlobalApplication globalApplication = (GlobalApplication) Con
				.getApplicationContext();
		String strTime = "";
		try {
			// The % is not a pattern letter, so it is written literally between date and time;
			// after URL encoding it becomes %25 and each colon becomes %3A.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd%HH:mm:ss");
			strTime = URLEncoder.encode(format.format(new Date()), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike getRequestUrl, eCode goes into the events parameter unchanged, with no prefix
		// chosen by event type.
		String requestUrl = globalApplication.getAppConfig()
				.getUserTraceAddress()
				+ "?"
				+ "vid="
				+ vid
				+ "&ce=UTF-8"
				+ "&s="
				+ displayMetrics
				+ "&ct="
				+ getNetworkType(Con)
				+ "&events="
				+ eCode
				+ "&t=" + strTime;
		Log.i(TAG, "url->" + requestUrl);
		return requestUrl;
	}

	private static String getRequestUrl(Context Con, EventType eType,
			String eCode) {
		GlobalApplication globalApplication = (GlobalApplication) Con
				.getApplicationContext();
		String strTime = "";
		String strEvent = "";
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd%HH:mm:ss");
			strTime = URLEncoder.encode(format.format(new Date()), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Picks a prefix that goes before eCode in the events parameter: a page load with code
		// home gives events=appScreenView;home, while AppLaunch and Other send the code alone.
		if (eType == EventType.PageLoad) {
			strEvent = "appScreenView;";
		} else if (eType == EventType.ButtonClick) {
			strEvent = "appScreenTap;";
		} else if (eType == EventType.AppLaunch) {
			strEvent = "";
		} else if (eType == EventType.Other) {
			strEvent = "";
		}
		String requestUrl = globalApplication.getAppConfig()
				.getUserTraceAddress()
				+ "?"
				+ "vid="
				+ vid
				+ "&ce=UTF-8&"
				+ "s="
				+ displayMetrics
				+ "&ct="
				+ getNetworkType(Con)
				+ "&events="
				+ strEvent
				+ eCode + "&t=" + strTime;
		Log.i(TAG, "url->" + requestUrl);
		return requestUrl;
	}

	private static void initVid(String vid) {
		// Only the first non-null id is kept and later ids are ignored; a null id leaves the field
		// open for a later call.
		if (UserTrace.vid == null) {
			UserTrace.vid = vid;
		}
	}

	@SuppressWarnings("deprecation")
	public static void initDisplayMetrics(Context con) {
		// The cast requires an Activity on the first call; once the size is stored, later calls
		// with any Context return at once.
		if (displayMetrics == null) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) con).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			displayMetrics = dm.widthPixels + "x" + dm.heightPixels;
		}
	}

	public static void initUserAgent(Context con) {
		if (userAgent == null) {
			// A throwaway WebView supplies the system browser user agent, and the trace account
			// and app version are appended to it with slashes. Android expects WebViews to be
			// created on the UI thread, so the first call should come from there.
			WebView webView = new WebView(con);
			GlobalApplication globalApplication = (GlobalApplication) con
					.getApplicationContext();
			userAgent = webView.getSettings().getUserAgentString() + "/"
					+ globalApplication.getAppConfig().getTraceAccount() + "/"
					+ globalApplication.getAppConfig().getAppVersionDescribe();
		}
	}

	public static String getNetworkType(Context Con) {
		// Kept when nothing is connected or any lookup throws, and returned lowercased as 3g.
		String info = "3G";
		try {
			ConnectivityManager conManager = (ConnectivityManager) Con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conManager != null) {
				NetworkInfo[] networkinfo = conManager.getAllNetworkInfo();
				if (networkinfo != null) {
					// There is no break, so when several networks are connected the last one in
					// the array wins, and a type name such as WIFI is returned as wifi.
					for (int i = 0; i < networkinfo.length; i++) {
						if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
							info = networkinfo[i].getTypeName();
						}
					}
				}
			}

		} catch (Exception e) {
		}
		return info.toLowerCase();
	}

	public static void webRecord(final Context con, EventType type,
			String code, String vid) {
		try {
			// Order matters: the URL built below reads vid and displayMetrics, and the thread
			// reads userAgent and httpClient, so all of them must be set first. A failure here,
			// such as a non-Activity context on the first call, is caught below and no request is
			// sent.
			initVid(vid);
			initDisplayMetrics(con);
			initUserAgent(con);
			initHttpClient();
			// The URL is captured in a local copy here, so each thread sends the URL of its own
			// event.
			final String url = requestUrl = getWebRequestUrl(con, type, code);
			new Thread() {
				@Override
				public void run() {
					setName("AppMobileTrace");
					try {
						HttpGet method = new HttpGet(url);
						method.addHeader("User-Agent", userAgent);

						// httpClient is read when the thread runs, so the thread uses whichever
						// client is current at that moment.
						HttpResponse resp = httpClient.execute(method);
						if (resp.getEntity() != null) {
							// Consuming the body releases the connection back to the pool; without
							// it the pooled connection would stay leased.
							resp.getEntity().consumeContent();
						}
						boolean success = false;

						if (resp.getStatusLine().getStatusCode() == 200) {
							Log.i(TAG, "HttpStatus->用户行为请求成功");
							success = true;
						}
						if (!success) {
							Log.i(TAG, "HttpStatus->用户行为请求失败");
							// Clearing the client makes the next initHttpClient call build a fresh
							// one.
							httpClient = null;
						}
					} catch (Exception e) {
						Log.i(TAG, "HttpStatus->用户行为请求失败");
						httpClient = null;
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same flow as webRecord, but takes its URL from getRequestUrl, which prefixes the
	 * event code according to the event type.
	 */
	public static void Record(final Context con, EventType type, String code,
			String vid) {
		try {
			initVid(vid);
			initDisplayMetrics(con);
			initUserAgent(con);
			initHttpClient();
			final String url = requestUrl = getRequestUrl(con, type, code);
			new Thread() {
				@Override
				public void run() {
					setName("AppMobileTrace");
					try {
						HttpGet method = new HttpGet(url);
						method.addHeader("User-Agent", userAgent);

						HttpResponse resp = httpClient.execute(method);
						if (resp.getEntity() != null) {
							resp.getEntity().consumeContent();
						}
						boolean success = false;

						if (resp.getStatusLine().getStatusCode() == 200) {
							Log.i(TAG, "HttpStatus->用户行为请求成功");
							success = true;
						}
						if (!success) {
							Log.i(TAG, "HttpStatus->用户行为请求失败");
							httpClient = null;
						}
					} catch (Exception e) {
						Log.i(TAG, "HttpStatus->用户行为请求失败");
						httpClient = null;
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that callers arriving together while the field is null build only one
	 * client.
	 */
	public synchronized static void initHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();

			// Timeout in milliseconds for obtaining a connection from the pool.
			int timeoutConnection = 3000;

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");

			HttpProtocolParams.setUseExpectContinue(params, true);

			ConnManagerParams
					.setTimeout(params, timeoutConnection);

			// The pool allows 800 connections in all and 400 to any single host and port.
			ConnManagerParams.setMaxTotalConnections(params, 800);

			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(400);

			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams
					.setConnectionTimeout(params, 4000);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(params, 4000);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http",
					PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https",
					SSLSocketFactory.getSocketFactory(), 443));
			// Port 80 serves plain http and port 443 serves https; the thread-safe manager lets
			// the many sending threads share one client.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			httpClient = new DefaultHttpClient(conMgr, params);
		}
	}
}
